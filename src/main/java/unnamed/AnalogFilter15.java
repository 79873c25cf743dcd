package unnamed;

/**
 * Analog filter 15 of 21: faded film, sepia and tint.
 */
public final class AnalogFilter15 extends ToneFilter {
    public AnalogFilter15() {
        super(0.69f, 0.824f, 0.05f, 0.97f, 0.97f, 1.06f, 0.57f);
    }
}
