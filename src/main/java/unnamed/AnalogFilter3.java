package unnamed;

/**
 * Analog filter 3 of 21: faded film, sepia and tint.
 */
public final class AnalogFilter3 extends ToneFilter {
    public AnalogFilter3() {
        super(0.87f, 0.872f, 0.05f, 1.05f, 1.005f, 0.946f, 0.21f);
    }
}
