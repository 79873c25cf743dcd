package unnamed;

/**
 * Elegance filter 11 of 11: muted, cool, crisp.
 */
public final class EleganceFilter11 extends ToneFilter {
    public EleganceFilter11() {
        super(0.45f, 1.2f, -0.02f, 0.94f, 1.0f, 1.1f, 0.0f);
    }
}
