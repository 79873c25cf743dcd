package unnamed;

/**
 * Basic filter 2 of 22: simple adjustments.
 */
public final class BasicFilter2 extends ToneFilter {
    public BasicFilter2() {
        super(1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f);
    }
}
