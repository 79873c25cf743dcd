package unnamed;

/**
 * Analog filter 4 of 21: faded film, sepia and tint.
 */
public final class AnalogFilter4 extends ToneFilter {
    public AnalogFilter4() {
        super(0.855f, 0.868f, 0.05f, 1.037f, 1.022f, 0.941f, 0.24f);
    }
}
