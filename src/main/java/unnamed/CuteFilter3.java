package unnamed;

/**
 * Cute filter 3 of 11: soft, bright, pink-tinted.
 */
public final class CuteFilter3 extends ToneFilter {
    public CuteFilter3() {
        super(1.05f, 0.94f, 0.042f, 1.044f, 0.984f, 1.018f, 0.0f);
    }
}
