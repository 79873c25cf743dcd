package unnamed;

/**
 * Analog filter 13 of 21: faded film, sepia and tint.
 */
public final class AnalogFilter13 extends ToneFilter {
    public AnalogFilter13() {
        super(0.72f, 0.832f, 0.05f, 0.946f, 1.004f, 1.05f, 0.51f);
    }
}
