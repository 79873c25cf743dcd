package unnamed;

/**
 * Sexy filter 11 of 11: warm, red, contrasty.
 */
public final class SexyFilter11 extends ToneFilter {
    public SexyFilter11() {
        super(1.3f, 1.3f, -0.04f, 1.2f, 0.93f, 0.9f, 0.0f);
    }
}
