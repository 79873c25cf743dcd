package unnamed;

/**
 * Natural filter 8 of 12: lively, slightly warm.
 */
public final class NaturalFilter8 extends ToneFilter {
    public NaturalFilter8() {
        super(1.155f, 1.07f, -0.004f, 1.026f, 1.01f, 0.971f, 0.0f);
    }
}
