package unnamed;

/**
 * Analog filter 18 of 21: faded film, sepia and tint.
 */
public final class AnalogFilter18 extends ToneFilter {
    public AnalogFilter18() {
        super(0.645f, 0.812f, 0.05f, 1.022f, 0.941f, 1.037f, 0.66f);
    }
}
