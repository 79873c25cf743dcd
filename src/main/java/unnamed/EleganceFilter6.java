package unnamed;

/**
 * Elegance filter 6 of 11: muted, cool, crisp.
 */
public final class EleganceFilter6 extends ToneFilter {
    public EleganceFilter6() {
        super(0.65f, 1.125f, 0.0f, 0.955f, 1.0f, 1.07f, 0.0f);
    }
}
