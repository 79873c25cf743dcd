package unnamed;

/**
 * Analog filter 11 of 21: faded film, sepia and tint.
 */
public final class AnalogFilter11 extends ToneFilter {
    public AnalogFilter11() {
        super(0.75f, 0.84f, 0.05f, 0.941f, 1.037f, 1.022f, 0.45f);
    }
}
