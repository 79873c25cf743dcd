package unnamed;

/**
 * Basic filter 9 of 22: simple adjustments.
 */
public final class BasicFilter9 extends ToneFilter {
    public BasicFilter9() {
        super(1.0f, 1.0f, 0.0f, 1.1f, 1.0f, 0.9f, 0.0f);
    }
}
