package unnamed;

/**
 * Natural filter 12 of 12: lively, slightly warm.
 */
public final class NaturalFilter12 extends ToneFilter {
    public NaturalFilter12() {
        super(1.215f, 1.11f, -0.012f, 1.023f, 1.01f, 0.971f, 0.0f);
    }
}
