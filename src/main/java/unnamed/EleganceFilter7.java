package unnamed;

/**
 * Elegance filter 7 of 11: muted, cool, crisp.
 */
public final class EleganceFilter7 extends ToneFilter {
    public EleganceFilter7() {
        super(0.61f, 1.14f, -0.004f, 0.952f, 1.0f, 1.076f, 0.0f);
    }
}
