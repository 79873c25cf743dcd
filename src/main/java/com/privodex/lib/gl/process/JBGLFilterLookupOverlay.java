/*
 * Extends the lookup filter with one extra step in the shader. The looked-up colour is mixed, by
 * overlay, with an overlay blend of the input (as base) and that colour (as top), and the result
 * is then mixed with the input by opacity. Loading the lookup texture and setting the other
 * uniforms are left to the parent; this class only adds the overlay uniform.
 */
package com.privodex.lib.gl.process;

import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;

import java.nio.FloatBuffer;

/**
 * Lookup filter whose result is additionally overlay-blended over the input by "overlay"
 * (0: plain lookup, 1: full overlay).
 */
public class JBGLFilterLookupOverlay extends JBGLFilterLookup {

    public static final String LOOKUP_OVERLAY_FRAGMENT_SHADER =
            " varying highp vec2 inputTextureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputTexture;\n" +
            " uniform sampler2D imageTexture;\n" +
            " uniform lowp float opacity;\n" +
            " uniform lowp float overlay;\n" +
            " \n" +
            LOOKUP_FUNCTION +
            " \n" +
            " lowp vec3 overlayBlend(lowp vec3 base, lowp vec3 blend)\n" +
            " {\n" +
            "     return mix(2.0 * base * blend, 1.0 - 2.0 * (1.0 - base) * (1.0 - blend), step(0.5, base));\n" +
            " }\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 inputColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
            "     lowp vec3 lookupColor = lookup(inputColor).rgb;\n" +
            "     lookupColor = mix(lookupColor, overlayBlend(inputColor.rgb, lookupColor), overlay);\n" +
            "     gl_FragColor = vec4(mix(inputColor.rgb, lookupColor, opacity), inputColor.a);\n" +
            " }\n";

    /**
     * The default of 0 gives the plain lookup, 1 gives the full overlay, and 0.5 takes half of
     * each.
     */
    public float overlay;

    protected int overlayUniform = -1;

    @Override
    protected String fragmentShaderString() {
        return LOOKUP_OVERLAY_FRAGMENT_SHADER;
    }

    @Override
    protected void initAttributes() {
        super.initAttributes();
        if (overlayUniform == -1) {
            overlayUniform = GLES20.glGetUniformLocation(programId, "overlay");
        }
    }

    @Override
    public void processAdditionalRenderOptionsBuffer(JBGLImageFrameBuffer inputBuffer, JBGLImageFrameBuffer outputBuffer, FloatBuffer positionBuffer) {
        super.processAdditionalRenderOptionsBuffer(inputBuffer, outputBuffer, positionBuffer);
        // Set on every render, after the parent has set its uniforms.
        GLES20.glUniform1f(overlayUniform, overlay);
    }
}
