package unnamed;

/**
 * Basic filter 6 of 22: simple adjustments.
 */
public final class BasicFilter6 extends ToneFilter {
    public BasicFilter6() {
        super(1.0f, 0.75f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f);
    }
}
