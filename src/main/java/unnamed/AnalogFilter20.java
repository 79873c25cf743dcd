package unnamed;

/**
 * Analog filter 20 of 21: faded film, sepia and tint.
 */
public final class AnalogFilter20 extends ToneFilter {
    public AnalogFilter20() {
        super(0.615f, 0.804f, 0.05f, 1.05f, 0.946f, 1.005f, 0.72f);
    }
}
