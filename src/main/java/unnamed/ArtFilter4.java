package unnamed;

/**
 * Art filter 4 of 11: strong colour and contrast.
 */
public final class ArtFilter4 extends ToneFilter {
    public ArtFilter4() {
        super(1.78f, 1.36f, -0.03f, 0.972f, 1.186f, 0.843f, 0.0f);
    }
}
