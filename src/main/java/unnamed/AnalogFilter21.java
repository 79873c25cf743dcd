package unnamed;

/**
 * Analog filter 21 of 21: faded film, sepia and tint.
 */
public final class AnalogFilter21 extends ToneFilter {
    public AnalogFilter21() {
        super(0.6f, 0.8f, 0.05f, 1.057f, 0.956f, 0.987f, 0.75f);
    }
}
