package unnamed;

/**
 * Basic filter 18 of 22: simple adjustments.
 */
public final class BasicFilter18 extends ToneFilter {
    public BasicFilter18() {
        super(0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.5f);
    }
}
