package unnamed;

/**
 * Natural filter 5 of 12: lively, slightly warm.
 */
public final class NaturalFilter5 extends ToneFilter {
    public NaturalFilter5() {
        super(1.11f, 1.04f, 0.002f, 1.032f, 1.01f, 0.98f, 0.0f);
    }
}
