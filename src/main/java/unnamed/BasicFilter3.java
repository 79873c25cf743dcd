package unnamed;

/**
 * Basic filter 3 of 22: simple adjustments.
 */
public final class BasicFilter3 extends ToneFilter {
    public BasicFilter3() {
        super(1.0f, 1.0f, 0.1f, 1.0f, 1.0f, 1.0f, 0.0f);
    }
}
