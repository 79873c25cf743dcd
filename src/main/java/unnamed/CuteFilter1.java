package unnamed;

/**
 * Cute filter 1 of 11: soft, bright, pink-tinted.
 */
public final class CuteFilter1 extends ToneFilter {
    public CuteFilter1() {
        super(1.0f, 0.95f, 0.03f, 1.03f, 0.99f, 1.01f, 0.0f);
    }
}
