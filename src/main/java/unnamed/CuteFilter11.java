package unnamed;

/**
 * Cute filter 11 of 11: soft, bright, pink-tinted.
 */
public final class CuteFilter11 extends ToneFilter {
    public CuteFilter11() {
        super(1.25f, 0.9f, 0.09f, 1.1f, 0.96f, 1.018f, 0.0f);
    }
}
