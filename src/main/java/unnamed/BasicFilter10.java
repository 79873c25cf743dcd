package unnamed;

/**
 * Basic filter 10 of 22: simple adjustments.
 */
public final class BasicFilter10 extends ToneFilter {
    public BasicFilter10() {
        super(1.0f, 1.0f, 0.0f, 0.9f, 1.0f, 1.1f, 0.0f);
    }
}
