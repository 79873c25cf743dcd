package unnamed;

/**
 * Basic filter 16 of 22: simple adjustments.
 */
public final class BasicFilter16 extends ToneFilter {
    public BasicFilter16() {
        super(1.0f, 1.0f, -0.2f, 1.0f, 1.0f, 1.0f, 0.0f);
    }
}
