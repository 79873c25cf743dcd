package unnamed;

/**
 * Basic filter 1 of 22: simple adjustments.
 */
public final class BasicFilter1 extends ToneFilter {
    public BasicFilter1() {
        super(0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f);
    }
}
