package unnamed;

/**
 * Analog filter 10 of 21: faded film, sepia and tint.
 */
public final class AnalogFilter10 extends ToneFilter {
    public AnalogFilter10() {
        super(0.765f, 0.844f, 0.05f, 0.946f, 1.05f, 1.004f, 0.42f);
    }
}
