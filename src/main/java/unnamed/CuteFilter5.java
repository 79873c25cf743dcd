package unnamed;

/**
 * Cute filter 5 of 11: soft, bright, pink-tinted.
 */
public final class CuteFilter5 extends ToneFilter {
    public CuteFilter5() {
        super(1.1f, 0.93f, 0.054f, 1.058f, 0.978f, 1.01f, 0.0f);
    }
}
