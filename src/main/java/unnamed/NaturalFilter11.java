package unnamed;

/**
 * Natural filter 11 of 12: lively, slightly warm.
 */
public final class NaturalFilter11 extends ToneFilter {
    public NaturalFilter11() {
        super(1.2f, 1.1f, -0.01f, 1.02f, 1.01f, 0.974f, 0.0f);
    }
}
