package unnamed;

/**
 * Basic filter 22 of 22: simple adjustments.
 */
public final class BasicFilter22 extends ToneFilter {
    public BasicFilter22() {
        super(0.8f, 0.95f, 0.04f, 1.0f, 1.0f, 1.05f, 0.3f);
    }
}
