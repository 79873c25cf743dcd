package unnamed;

/**
 * Basic filter 7 of 22: simple adjustments.
 */
public final class BasicFilter7 extends ToneFilter {
    public BasicFilter7() {
        super(1.5f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f);
    }
}
