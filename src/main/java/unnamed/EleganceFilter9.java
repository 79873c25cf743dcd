package unnamed;

/**
 * Elegance filter 9 of 11: muted, cool, crisp.
 */
public final class EleganceFilter9 extends ToneFilter {
    public EleganceFilter9() {
        super(0.53f, 1.17f, -0.012f, 0.946f, 1.0f, 1.088f, 0.0f);
    }
}
