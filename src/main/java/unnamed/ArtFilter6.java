package unnamed;

/**
 * Art filter 6 of 11: strong colour and contrast.
 */
public final class ArtFilter6 extends ToneFilter {
    public ArtFilter6() {
        super(0.0f, 1.65f, -0.02f, 1.0f, 1.0f, 1.0f, 0.0f);
    }
}
