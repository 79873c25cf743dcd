package unnamed;

/**
 * Elegance filter 5 of 11: muted, cool, crisp.
 */
public final class EleganceFilter5 extends ToneFilter {
    public EleganceFilter5() {
        super(0.69f, 1.11f, 0.004f, 0.958f, 1.0f, 1.064f, 0.0f);
    }
}
