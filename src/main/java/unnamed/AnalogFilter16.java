package unnamed;

/**
 * Analog filter 16 of 21: faded film, sepia and tint.
 */
public final class AnalogFilter16 extends ToneFilter {
    public AnalogFilter16() {
        super(0.675f, 0.82f, 0.05f, 0.987f, 0.956f, 1.057f, 0.6f);
    }
}
