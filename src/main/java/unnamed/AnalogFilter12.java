package unnamed;

/**
 * Analog filter 12 of 21: faded film, sepia and tint.
 */
public final class AnalogFilter12 extends ToneFilter {
    public AnalogFilter12() {
        super(0.735f, 0.836f, 0.05f, 0.941f, 1.022f, 1.037f, 0.48f);
    }
}
