package unnamed;

/**
 * Sexy filter 1 of 11: warm, red, contrasty.
 */
public final class SexyFilter1 extends ToneFilter {
    public SexyFilter1() {
        super(1.1f, 1.15f, -0.0f, 1.08f, 0.97f, 0.94f, 0.0f);
    }
}
