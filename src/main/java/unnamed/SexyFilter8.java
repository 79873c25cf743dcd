package unnamed;

/**
 * Sexy filter 8 of 11: warm, red, contrasty.
 */
public final class SexyFilter8 extends ToneFilter {
    public SexyFilter8() {
        super(1.24f, 1.255f, -0.028f, 1.164f, 0.942f, 0.912f, 0.0f);
    }
}
