package unnamed;

/**
 * Cute filter 4 of 11: soft, bright, pink-tinted.
 */
public final class CuteFilter4 extends ToneFilter {
    public CuteFilter4() {
        super(1.075f, 0.935f, 0.048f, 1.051f, 0.981f, 1.022f, 0.0f);
    }
}
