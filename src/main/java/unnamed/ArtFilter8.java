package unnamed;

/**
 * Art filter 8 of 11: strong colour and contrast.
 */
public final class ArtFilter8 extends ToneFilter {
    public ArtFilter8() {
        super(2.02f, 1.44f, -0.03f, 0.869f, 0.935f, 1.196f, 0.0f);
    }
}
