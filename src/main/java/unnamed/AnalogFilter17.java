package unnamed;

/**
 * Analog filter 17 of 21: faded film, sepia and tint.
 */
public final class AnalogFilter17 extends ToneFilter {
    public AnalogFilter17() {
        super(0.66f, 0.816f, 0.05f, 1.004f, 0.946f, 1.05f, 0.63f);
    }
}
