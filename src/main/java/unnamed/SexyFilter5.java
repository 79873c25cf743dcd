package unnamed;

/**
 * Sexy filter 5 of 11: warm, red, contrasty.
 */
public final class SexyFilter5 extends ToneFilter {
    public SexyFilter5() {
        super(1.18f, 1.21f, -0.016f, 1.128f, 0.954f, 0.924f, 0.0f);
    }
}
