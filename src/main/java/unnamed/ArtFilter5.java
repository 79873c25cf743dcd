package unnamed;

/**
 * Art filter 5 of 11: strong colour and contrast.
 */
public final class ArtFilter5 extends ToneFilter {
    public ArtFilter5() {
        super(1.84f, 1.38f, -0.03f, 0.869f, 1.196f, 0.935f, 0.0f);
    }
}
