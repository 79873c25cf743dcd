package unnamed;

/**
 * Basic filter 21 of 22: simple adjustments.
 */
public final class BasicFilter21 extends ToneFilter {
    public BasicFilter21() {
        super(1.2f, 1.1f, 0.03f, 1.05f, 1.0f, 0.95f, 0.0f);
    }
}
