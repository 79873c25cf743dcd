/*
 * Combines the input with an image texture. The shader blends each input pixel with the image
 * pixel, weights that blend by the image's alpha times blendOpacity, and then mixes the result
 * back with the input by opacity, keeping the input's alpha. The image texture and its coordinates
 * come from the base image filter. This class adds only the blend mode and blend opacity uniforms,
 * which are looked up once and set on every render after the base uniforms.
 */
package com.privodex.lib.gl.process;

import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.model.JBGLBlendMode;

import java.nio.FloatBuffer;

/**
 * Blends an image texture (light leak, paper texture) over the input with a blend mode. The blend
 * is weighted by blendOpacity and the result mixed with the input by the opacity.
 */
public class JBGLFilterImageBlend extends JBGLFilterImage {

    public static final String IMAGE_BLEND_FRAGMENT_SHADER =
            " varying highp vec2 inputTextureCoordinate;\n" +
            " varying highp vec2 imageTextureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputTexture;\n" +
            " uniform sampler2D imageTexture;\n" +
            " uniform lowp float opacity;\n" +
            " uniform lowp float blendOpacity;\n" +
            " uniform lowp int blendMode;\n" +
            " \n" +
            " lowp vec3 blend(lowp vec3 base, lowp vec3 top)\n" +
            " {\n" +
            "     if (blendMode == 1) return base * top;\n" +
            "     if (blendMode == 2) return 1.0 - (1.0 - base) * (1.0 - top);\n" +
            "     if (blendMode == 3) return min(base / max(1.0 - top, 0.001), 1.0);\n" +
            "     if (blendMode == 4) return mix(2.0 * base * top, 1.0 - 2.0 * (1.0 - base) * (1.0 - top), step(0.5, base));\n" +
            "     if (blendMode == 5) return mix(2.0 * base * top + base * base * (1.0 - 2.0 * top),\n" +
            "                                    sqrt(base) * (2.0 * top - 1.0) + 2.0 * base * (1.0 - top), step(0.5, top));\n" +
            "     if (blendMode == 6) return base + top - 2.0 * base * top;\n" +
            "     return top;\n" +
            " }\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 inputColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
            "     lowp vec4 imageColor = texture2D(imageTexture, imageTextureCoordinate);\n" +
            "     lowp vec3 blended = mix(inputColor.rgb, blend(inputColor.rgb, imageColor.rgb), imageColor.a * blendOpacity);\n" +
            "     gl_FragColor = vec4(mix(inputColor.rgb, blended, opacity), inputColor.a);\n" +
            " }\n";

    public JBGLBlendMode blendMode = JBGLBlendMode.NORMAL;
    public float blendOpacity = 1.0f;

    protected int blendModeUniform = -1;
    protected int blendOpacityUniform = -1;

    @Override
    protected String fragmentShaderString() {
        return IMAGE_BLEND_FRAGMENT_SHADER;
    }

    @Override
    protected void initAttributes() {
        // The base lookups run first, so the uniforms for the image texture and opacity are also
        // ready.
        super.initAttributes();
        if (blendModeUniform == -1) {
            blendModeUniform = GLES20.glGetUniformLocation(programId, "blendMode");
        }
        if (blendOpacityUniform == -1) {
            blendOpacityUniform = GLES20.glGetUniformLocation(programId, "blendOpacity");
        }
    }

    @Override
    public void processAdditionalRenderOptionsBuffer(JBGLImageFrameBuffer inputBuffer, JBGLImageFrameBuffer outputBuffer, FloatBuffer positionBuffer) {
        super.processAdditionalRenderOptionsBuffer(inputBuffer, outputBuffer, positionBuffer);
        // blendMode.asInt() has to produce the codes that the shader's blend function tests; any
        // other code draws the image colour as is.
        GLES20.glUniform1i(blendModeUniform, blendMode.asInt());
        GLES20.glUniform1f(blendOpacityUniform, blendOpacity);
    }
}
