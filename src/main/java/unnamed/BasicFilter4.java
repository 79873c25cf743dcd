package unnamed;

/**
 * Basic filter 4 of 22: simple adjustments.
 */
public final class BasicFilter4 extends ToneFilter {
    public BasicFilter4() {
        super(1.0f, 1.0f, -0.1f, 1.0f, 1.0f, 1.0f, 0.0f);
    }
}
