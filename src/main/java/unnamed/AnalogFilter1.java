package unnamed;

/**
 * Analog filter 1 of 21: faded film, sepia and tint.
 */
public final class AnalogFilter1 extends ToneFilter {
    public AnalogFilter1() {
        super(0.9f, 0.88f, 0.05f, 1.06f, 0.97f, 0.97f, 0.15f);
    }
}
