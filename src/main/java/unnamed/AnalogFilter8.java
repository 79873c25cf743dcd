package unnamed;

/**
 * Analog filter 8 of 21: faded film, sepia and tint.
 */
public final class AnalogFilter8 extends ToneFilter {
    public AnalogFilter8() {
        super(0.795f, 0.852f, 0.05f, 0.97f, 1.06f, 0.97f, 0.36f);
    }
}
