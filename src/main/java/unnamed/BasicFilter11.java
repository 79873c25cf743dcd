package unnamed;

/**
 * Basic filter 11 of 22: simple adjustments.
 */
public final class BasicFilter11 extends ToneFilter {
    public BasicFilter11() {
        super(1.0f, 1.0f, 0.0f, 1.15f, 0.95f, 0.95f, 0.0f);
    }
}
