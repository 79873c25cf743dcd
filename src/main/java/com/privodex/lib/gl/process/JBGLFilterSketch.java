/*
 * Renders a pencil-sketch look on the GPU. The fragment shader takes the luminance of the 3x3
 * texel neighbourhood, turns the Sobel gradient length into a grey that is white on flat areas and
 * dark on edges, mixes it with the input by opacity and keeps the input alpha. Uniform locations
 * are looked up once and cached. Texel sizes are written before each render from the input
 * buffer's size. The toon subclass reuses the same Sobel functions and uniforms.
 */
package com.privodex.lib.gl.process;

import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;

import java.nio.FloatBuffer;

/**
 * Pencil sketch: the Sobel edge strength of the luminance, inverted (dark lines on white), mixed
 * with the input by the opacity.
 */
public class JBGLFilterSketch extends JBGLFilter {

    /** Shader functions: luminance at a texel offset, and the Sobel edge strength (also used by the toon filter). */
    static final String SOBEL_FUNCTIONS =
            " lowp float luminance(highp vec2 offset)\n" +
            " {\n" +
            "     lowp vec3 color = texture2D(inputTexture, inputTextureCoordinate + offset * vec2(texelWidth, texelHeight)).rgb;\n" +
            "     return dot(color, vec3(0.2125, 0.7154, 0.0721));\n" +
            " }\n" +
            " \n" +
            " lowp float edge()\n" +
            " {\n" +
            "     lowp float tl = luminance(vec2(-1.0, -1.0));\n" +
            "     lowp float t = luminance(vec2(0.0, -1.0));\n" +
            "     lowp float tr = luminance(vec2(1.0, -1.0));\n" +
            "     lowp float l = luminance(vec2(-1.0, 0.0));\n" +
            "     lowp float r = luminance(vec2(1.0, 0.0));\n" +
            "     lowp float bl = luminance(vec2(-1.0, 1.0));\n" +
            "     lowp float b = luminance(vec2(0.0, 1.0));\n" +
            "     lowp float br = luminance(vec2(1.0, 1.0));\n" +
            "     lowp float h = -tl - 2.0 * t - tr + bl + 2.0 * b + br;\n" +
            "     lowp float v = -bl - 2.0 * l - tl + br + 2.0 * r + tr;\n" +
            "     return length(vec2(h, v));\n" +
            " }\n";

    /**
     * SOBEL_FUNCTIONS is spliced in after the uniform declarations because GLSL needs
     * inputTexture, texelWidth and texelHeight declared before the functions use them. Example:
     * dark left column, bright centre and right columns gives h = 0, v = 1 + 2 + 1 = 4, and the
     * length 4 clamps to 1, so the pixel is black. A flat area gives 0 and stays white.
     */
    public static final String SKETCH_FRAGMENT_SHADER =
            " varying highp vec2 inputTextureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputTexture;\n" +
            " uniform highp float texelWidth;\n" +
            " uniform highp float texelHeight;\n" +
            " uniform lowp float opacity;\n" +
            " \n" +
            SOBEL_FUNCTIONS +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 inputColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
            "     lowp vec3 sketch = vec3(1.0 - clamp(edge(), 0.0, 1.0));\n" +
            "     gl_FragColor = vec4(mix(inputColor.rgb, sketch, opacity), inputColor.a);\n" +
            " }\n";

    /**
     * -1 marks a location not yet looked up, and initAttributes fills each field only while it is
     * -1.
     */
    protected int texelWidthUniform = -1;
    protected int texelHeightUniform = -1;

    @Override
    protected String fragmentShaderString() {
        return SKETCH_FRAGMENT_SHADER;
    }

    @Override
    protected void initAttributes() {
        if (texelWidthUniform == -1) {
            texelWidthUniform = GLES20.glGetUniformLocation(programId, "texelWidth");
        }
        if (texelHeightUniform == -1) {
            texelHeightUniform = GLES20.glGetUniformLocation(programId, "texelHeight");
        }
    }

    /**
     * glUniform1f writes to the program in use, so this must run while this filter's program is
     * current.
     */
    @Override
    public void processAdditionalRenderOptionsBuffer(JBGLImageFrameBuffer inputBuffer, JBGLImageFrameBuffer outputBuffer, FloatBuffer positionBuffer) {
        // Converts a one-texel offset into texture-coordinate units. A 640-wide input gives 1/640
        // = 0.0015625, so luminance(vec2(1.0, 0.0)) samples exactly the next column.
        GLES20.glUniform1f(texelWidthUniform, 1.0f / inputBuffer.size.width);
        GLES20.glUniform1f(texelHeightUniform, 1.0f / inputBuffer.size.height);
    }
}
