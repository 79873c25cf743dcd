package unnamed;

/**
 * Cute filter 7 of 11: soft, bright, pink-tinted.
 */
public final class CuteFilter7 extends ToneFilter {
    public CuteFilter7() {
        super(1.15f, 0.92f, 0.066f, 1.072f, 0.972f, 1.018f, 0.0f);
    }
}
