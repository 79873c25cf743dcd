package unnamed;

/**
 * Analog filter 9 of 21: faded film, sepia and tint.
 */
public final class AnalogFilter9 extends ToneFilter {
    public AnalogFilter9() {
        super(0.78f, 0.848f, 0.05f, 0.956f, 1.057f, 0.987f, 0.39f);
    }
}
