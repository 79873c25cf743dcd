package unnamed;

/**
 * Art filter 7 of 11: strong colour and contrast.
 */
public final class ArtFilter7 extends ToneFilter {
    public ArtFilter7() {
        super(1.96f, 1.42f, -0.03f, 0.808f, 1.047f, 1.145f, 0.0f);
    }
}
