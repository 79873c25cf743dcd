package unnamed;

/**
 * Art filter 2 of 11: strong colour and contrast.
 */
public final class ArtFilter2 extends ToneFilter {
    public ArtFilter2() {
        super(1.66f, 1.32f, -0.03f, 1.168f, 1.01f, 0.822f, 0.0f);
    }
}
