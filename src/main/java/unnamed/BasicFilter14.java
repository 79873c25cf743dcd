package unnamed;

/**
 * Basic filter 14 of 22: simple adjustments.
 */
public final class BasicFilter14 extends ToneFilter {
    public BasicFilter14() {
        super(0.0f, 1.3f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f);
    }
}
