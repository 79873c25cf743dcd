package unnamed;

/**
 * Elegance filter 4 of 11: muted, cool, crisp.
 */
public final class EleganceFilter4 extends ToneFilter {
    public EleganceFilter4() {
        super(0.73f, 1.095f, 0.008f, 0.961f, 1.0f, 1.058f, 0.0f);
    }
}
