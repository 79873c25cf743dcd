package unnamed;

/**
 * Basic filter 5 of 22: simple adjustments.
 */
public final class BasicFilter5 extends ToneFilter {
    public BasicFilter5() {
        super(1.0f, 1.3f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f);
    }
}
