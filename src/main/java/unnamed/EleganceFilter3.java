package unnamed;

/**
 * Elegance filter 3 of 11: muted, cool, crisp.
 */
public final class EleganceFilter3 extends ToneFilter {
    public EleganceFilter3() {
        super(0.77f, 1.08f, 0.012f, 0.964f, 1.0f, 1.052f, 0.0f);
    }
}
