package unnamed;

/**
 * Natural filter 7 of 12: lively, slightly warm.
 */
public final class NaturalFilter7 extends ToneFilter {
    public NaturalFilter7() {
        super(1.14f, 1.06f, -0.002f, 1.023f, 1.01f, 0.974f, 0.0f);
    }
}
