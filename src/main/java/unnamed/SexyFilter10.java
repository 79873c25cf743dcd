package unnamed;

/**
 * Sexy filter 10 of 11: warm, red, contrasty.
 */
public final class SexyFilter10 extends ToneFilter {
    public SexyFilter10() {
        super(1.28f, 1.285f, -0.036f, 1.188f, 0.934f, 0.904f, 0.0f);
    }
}
