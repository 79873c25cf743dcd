package unnamed;

/**
 * Analog filter 19 of 21: faded film, sepia and tint.
 */
public final class AnalogFilter19 extends ToneFilter {
    public AnalogFilter19() {
        super(0.63f, 0.808f, 0.05f, 1.037f, 0.941f, 1.022f, 0.69f);
    }
}
