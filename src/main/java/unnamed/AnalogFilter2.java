package unnamed;

/**
 * Analog filter 2 of 21: faded film, sepia and tint.
 */
public final class AnalogFilter2 extends ToneFilter {
    public AnalogFilter2() {
        super(0.885f, 0.876f, 0.05f, 1.057f, 0.987f, 0.956f, 0.18f);
    }
}
