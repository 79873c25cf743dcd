package unnamed;

/**
 * Natural filter 6 of 12: lively, slightly warm.
 */
public final class NaturalFilter6 extends ToneFilter {
    public NaturalFilter6() {
        super(1.125f, 1.05f, 0.0f, 1.02f, 1.01f, 0.977f, 0.0f);
    }
}
