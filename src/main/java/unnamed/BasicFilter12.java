package unnamed;

/**
 * Basic filter 12 of 22: simple adjustments.
 */
public final class BasicFilter12 extends ToneFilter {
    public BasicFilter12() {
        super(1.0f, 1.0f, 0.0f, 0.95f, 1.15f, 0.95f, 0.0f);
    }
}
