package unnamed;

/**
 * Art filter 11 of 11: strong colour and contrast.
 */
public final class ArtFilter11 extends ToneFilter {
    public ArtFilter11() {
        super(2.2f, 1.5f, -0.03f, 1.168f, 0.822f, 1.01f, 0.0f);
    }
}
