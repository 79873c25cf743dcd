package unnamed;

/**
 * Basic filter 20 of 22: simple adjustments.
 */
public final class BasicFilter20 extends ToneFilter {
    public BasicFilter20() {
        super(1.0f, 0.6f, 0.1f, 1.0f, 1.0f, 1.0f, 0.0f);
    }
}
