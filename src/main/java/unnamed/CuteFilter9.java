package unnamed;

/**
 * Cute filter 9 of 11: soft, bright, pink-tinted.
 */
public final class CuteFilter9 extends ToneFilter {
    public CuteFilter9() {
        super(1.2f, 0.91f, 0.078f, 1.086f, 0.966f, 1.01f, 0.0f);
    }
}
