package unnamed;

/**
 * Sexy filter 6 of 11: warm, red, contrasty.
 */
public final class SexyFilter6 extends ToneFilter {
    public SexyFilter6() {
        super(1.2f, 1.225f, -0.02f, 1.14f, 0.95f, 0.92f, 0.0f);
    }
}
