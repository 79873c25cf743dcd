package unnamed;

/**
 * Sexy filter 7 of 11: warm, red, contrasty.
 */
public final class SexyFilter7 extends ToneFilter {
    public SexyFilter7() {
        super(1.22f, 1.24f, -0.024f, 1.152f, 0.946f, 0.916f, 0.0f);
    }
}
