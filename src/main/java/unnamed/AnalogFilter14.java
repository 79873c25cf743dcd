package unnamed;

/**
 * Analog filter 14 of 21: faded film, sepia and tint.
 */
public final class AnalogFilter14 extends ToneFilter {
    public AnalogFilter14() {
        super(0.705f, 0.828f, 0.05f, 0.956f, 0.987f, 1.057f, 0.54f);
    }
}
