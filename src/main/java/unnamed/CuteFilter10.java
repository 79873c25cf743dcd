package unnamed;

/**
 * Cute filter 10 of 11: soft, bright, pink-tinted.
 */
public final class CuteFilter10 extends ToneFilter {
    public CuteFilter10() {
        super(1.225f, 0.905f, 0.084f, 1.093f, 0.963f, 1.014f, 0.0f);
    }
}
