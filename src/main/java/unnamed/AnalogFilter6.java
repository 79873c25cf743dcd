package unnamed;

/**
 * Analog filter 6 of 21: faded film, sepia and tint.
 */
public final class AnalogFilter6 extends ToneFilter {
    public AnalogFilter6() {
        super(0.825f, 0.86f, 0.05f, 1.004f, 1.05f, 0.946f, 0.3f);
    }
}
