package unnamed;

/**
 * Cute filter 8 of 11: soft, bright, pink-tinted.
 */
public final class CuteFilter8 extends ToneFilter {
    public CuteFilter8() {
        super(1.175f, 0.915f, 0.072f, 1.079f, 0.969f, 1.022f, 0.0f);
    }
}
