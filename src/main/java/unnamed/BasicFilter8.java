package unnamed;

/**
 * Basic filter 8 of 22: simple adjustments.
 */
public final class BasicFilter8 extends ToneFilter {
    public BasicFilter8() {
        super(0.5f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f);
    }
}
