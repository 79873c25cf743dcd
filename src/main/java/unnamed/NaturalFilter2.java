package unnamed;

/**
 * Natural filter 2 of 12: lively, slightly warm.
 */
public final class NaturalFilter2 extends ToneFilter {
    public NaturalFilter2() {
        super(1.065f, 1.01f, 0.008f, 1.023f, 1.01f, 0.977f, 0.0f);
    }
}
