package unnamed;

/**
 * Elegance filter 1 of 11: muted, cool, crisp.
 */
public final class EleganceFilter1 extends ToneFilter {
    public EleganceFilter1() {
        super(0.85f, 1.05f, 0.02f, 0.97f, 1.0f, 1.04f, 0.0f);
    }
}
