package unnamed;

/**
 * Natural filter 10 of 12: lively, slightly warm.
 */
public final class NaturalFilter10 extends ToneFilter {
    public NaturalFilter10() {
        super(1.185f, 1.09f, -0.008f, 1.032f, 1.01f, 0.977f, 0.0f);
    }
}
