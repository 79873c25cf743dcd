package unnamed;

/**
 * Natural filter 1 of 12: lively, slightly warm.
 */
public final class NaturalFilter1 extends ToneFilter {
    public NaturalFilter1() {
        super(1.05f, 1.0f, 0.01f, 1.02f, 1.01f, 0.98f, 0.0f);
    }
}
