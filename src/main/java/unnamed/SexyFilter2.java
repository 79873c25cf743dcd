package unnamed;

/**
 * Sexy filter 2 of 11: warm, red, contrasty.
 */
public final class SexyFilter2 extends ToneFilter {
    public SexyFilter2() {
        super(1.12f, 1.165f, -0.004f, 1.092f, 0.966f, 0.936f, 0.0f);
    }
}
