package unnamed;

/**
 * Elegance filter 2 of 11: muted, cool, crisp.
 */
public final class EleganceFilter2 extends ToneFilter {
    public EleganceFilter2() {
        super(0.81f, 1.065f, 0.016f, 0.967f, 1.0f, 1.046f, 0.0f);
    }
}
