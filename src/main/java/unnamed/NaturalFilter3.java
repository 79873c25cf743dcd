package unnamed;

/**
 * Natural filter 3 of 12: lively, slightly warm.
 */
public final class NaturalFilter3 extends ToneFilter {
    public NaturalFilter3() {
        super(1.08f, 1.02f, 0.006f, 1.026f, 1.01f, 0.974f, 0.0f);
    }
}
