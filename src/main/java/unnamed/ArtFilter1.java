package unnamed;

/**
 * Art filter 1 of 11: strong colour and contrast.
 */
public final class ArtFilter1 extends ToneFilter {
    public ArtFilter1() {
        super(1.6f, 1.3f, -0.03f, 1.2f, 0.9f, 0.9f, 0.0f);
    }
}
