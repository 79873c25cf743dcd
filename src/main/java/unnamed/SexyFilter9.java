package unnamed;

/**
 * Sexy filter 9 of 11: warm, red, contrasty.
 */
public final class SexyFilter9 extends ToneFilter {
    public SexyFilter9() {
        super(1.26f, 1.27f, -0.032f, 1.176f, 0.938f, 0.908f, 0.0f);
    }
}
