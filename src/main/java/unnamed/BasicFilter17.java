package unnamed;

/**
 * Basic filter 17 of 22: simple adjustments.
 */
public final class BasicFilter17 extends ToneFilter {
    public BasicFilter17() {
        super(2.0f, 1.1f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f);
    }
}
