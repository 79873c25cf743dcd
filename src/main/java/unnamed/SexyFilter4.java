package unnamed;

/**
 * Sexy filter 4 of 11: warm, red, contrasty.
 */
public final class SexyFilter4 extends ToneFilter {
    public SexyFilter4() {
        super(1.16f, 1.195f, -0.012f, 1.116f, 0.958f, 0.928f, 0.0f);
    }
}
