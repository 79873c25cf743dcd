package unnamed;

/**
 * Natural filter 9 of 12: lively, slightly warm.
 */
public final class NaturalFilter9 extends ToneFilter {
    public NaturalFilter9() {
        super(1.17f, 1.08f, -0.006f, 1.029f, 1.01f, 0.98f, 0.0f);
    }
}
