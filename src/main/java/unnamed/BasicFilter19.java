package unnamed;

/**
 * Basic filter 19 of 22: simple adjustments.
 */
public final class BasicFilter19 extends ToneFilter {
    public BasicFilter19() {
        super(1.0f, 1.5f, -0.05f, 1.0f, 1.0f, 1.0f, 0.0f);
    }
}
