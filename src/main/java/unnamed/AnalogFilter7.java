package unnamed;

/**
 * Analog filter 7 of 21: faded film, sepia and tint.
 */
public final class AnalogFilter7 extends ToneFilter {
    public AnalogFilter7() {
        super(0.81f, 0.856f, 0.05f, 0.987f, 1.057f, 0.956f, 0.33f);
    }
}
