package unnamed;

/**
 * Elegance filter 10 of 11: muted, cool, crisp.
 */
public final class EleganceFilter10 extends ToneFilter {
    public EleganceFilter10() {
        super(0.49f, 1.185f, -0.016f, 0.943f, 1.0f, 1.094f, 0.0f);
    }
}
