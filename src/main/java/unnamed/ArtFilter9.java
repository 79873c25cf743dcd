package unnamed;

/**
 * Art filter 9 of 11: strong colour and contrast.
 */
public final class ArtFilter9 extends ToneFilter {
    public ArtFilter9() {
        super(0.0f, 1.8f, -0.02f, 1.0f, 1.0f, 1.0f, 0.0f);
    }
}
