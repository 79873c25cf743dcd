package unnamed;

/**
 * Cute filter 2 of 11: soft, bright, pink-tinted.
 */
public final class CuteFilter2 extends ToneFilter {
    public CuteFilter2() {
        super(1.025f, 0.945f, 0.036f, 1.037f, 0.987f, 1.014f, 0.0f);
    }
}
