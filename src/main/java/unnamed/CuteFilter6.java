package unnamed;

/**
 * Cute filter 6 of 11: soft, bright, pink-tinted.
 */
public final class CuteFilter6 extends ToneFilter {
    public CuteFilter6() {
        super(1.125f, 0.925f, 0.06f, 1.065f, 0.975f, 1.014f, 0.0f);
    }
}
