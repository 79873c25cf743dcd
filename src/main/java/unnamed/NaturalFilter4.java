package unnamed;

/**
 * Natural filter 4 of 12: lively, slightly warm.
 */
public final class NaturalFilter4 extends ToneFilter {
    public NaturalFilter4() {
        super(1.095f, 1.03f, 0.004f, 1.029f, 1.01f, 0.971f, 0.0f);
    }
}
