package unnamed;

/**
 * Art filter 3 of 11: strong colour and contrast.
 */
public final class ArtFilter3 extends ToneFilter {
    public ArtFilter3() {
        super(0.0f, 1.5f, -0.02f, 1.0f, 1.0f, 1.0f, 0.0f);
    }
}
