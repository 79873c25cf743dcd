/*
 * Draws a cartoon look by swapping only the fragment shader of the sketch filter; the texel-size
 * uniforms and their per-render setup are inherited unchanged.
 */
package com.privodex.lib.gl.process;

/**
 * Cartoon look: colours quantized to a few levels, with strong Sobel edges drawn black; mixed
 * with the input by the opacity.
 */
public class JBGLFilterToon extends JBGLFilterSketch {

    /**
     * Each channel rounds to the nearest tenth: 0.34 * 10 + 0.5 = 3.9, floor 3, gives 0.3. step
     * returns 1 once the edge strength reaches 0.2, which multiplies the colour to black there.
     */
    public static final String TOON_FRAGMENT_SHADER =
            " varying highp vec2 inputTextureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputTexture;\n" +
            " uniform highp float texelWidth;\n" +
            " uniform highp float texelHeight;\n" +
            " uniform lowp float opacity;\n" +
            " \n" +
            " const highp float threshold = 0.2;\n" +
            " const highp float levels = 10.0;\n" +
            " \n" +
            SOBEL_FUNCTIONS +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 inputColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
            "     lowp vec3 quantized = floor(inputColor.rgb * levels + 0.5) / levels;\n" +
            "     lowp vec3 toon = quantized * (1.0 - step(threshold, edge()));\n" +
            "     gl_FragColor = vec4(mix(inputColor.rgb, toon, opacity), inputColor.a);\n" +
            " }\n";

    @Override
    protected String fragmentShaderString() {
        return TOON_FRAGMENT_SHADER;
    }
}
