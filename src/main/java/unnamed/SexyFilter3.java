package unnamed;

/**
 * Sexy filter 3 of 11: warm, red, contrasty.
 */
public final class SexyFilter3 extends ToneFilter {
    public SexyFilter3() {
        super(1.14f, 1.18f, -0.008f, 1.104f, 0.962f, 0.932f, 0.0f);
    }
}
