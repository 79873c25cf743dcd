package unnamed;

/**
 * Basic filter 15 of 22: simple adjustments.
 */
public final class BasicFilter15 extends ToneFilter {
    public BasicFilter15() {
        super(1.0f, 1.0f, 0.2f, 1.0f, 1.0f, 1.0f, 0.0f);
    }
}
