package unnamed;

/**
 * Art filter 10 of 11: strong colour and contrast.
 */
public final class ArtFilter10 extends ToneFilter {
    public ArtFilter10() {
        super(2.14f, 1.48f, -0.03f, 1.083f, 0.801f, 1.116f, 0.0f);
    }
}
