package unnamed;

/**
 * Elegance filter 8 of 11: muted, cool, crisp.
 */
public final class EleganceFilter8 extends ToneFilter {
    public EleganceFilter8() {
        super(0.57f, 1.155f, -0.008f, 0.949f, 1.0f, 1.082f, 0.0f);
    }
}
