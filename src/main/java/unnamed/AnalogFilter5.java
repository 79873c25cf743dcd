package unnamed;

/**
 * Analog filter 5 of 21: faded film, sepia and tint.
 */
public final class AnalogFilter5 extends ToneFilter {
    public AnalogFilter5() {
        super(0.84f, 0.864f, 0.05f, 1.022f, 1.037f, 0.941f, 0.27f);
    }
}
