/*
 * Samples the camera's external OES texture through a per-frame texture transform and writes it as
 * an ordinary 2D image, so that later filters can read it with a normal sampler. The vertex shader
 * multiplies each texture coordinate by the textureTransform matrix, which is loaded from
 * projectionMatrix on every render. textureCoordinates picks a coordinate set for
 * textureTransformMode and caches it until that mode changes. externalTextureId, projectionMatrix
 * and textureTransformMode are public fields read at render time, so changes take effect on the
 * next frame.
 */
package com.privodex.lib.gl.process;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.gl.util.JBGLAssist;
import com.privodex.lib.others.geometry.JBSize;

import java.nio.FloatBuffer;

/**
 * First step of the camera preview: draws the camera's external (OES) texture into a normal 2D
 * frame buffer. projectionMatrix is the surface texture's transform for the current frame, and
 * textureTransformMode turns the frame upright.
 */
public class JBGLFilterConvertOES extends JBGLFilter {

    /**
     * Texture coordinates are extended to (x, y, 0, 1), so a 4x4 matrix can scale, flip and
     * translate them.
     */
    private static final String CONVERT_OES_VERTEX_SHADER =
            " attribute vec4 position;\n" +
            " attribute vec4 inputTextureCoordinateIn;\n" +
            " \n" +
            " uniform mat4 textureTransform;\n" +
            " \n" +
            " varying vec2 inputTextureCoordinate;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     gl_Position = position;\n" +
            "     inputTextureCoordinate = (textureTransform * vec4(inputTextureCoordinateIn.xy, 0.0, 1.0)).xy;\n" +
            " }\n";

    /**
     * The extension directive has to come before any other code, and samplerExternalOES is the
     * sampler type that can read an external camera texture.
     */
    private static final String CONVERT_OES_FRAGMENT_SHADER =
            " #extension GL_OES_EGL_image_external : require\n" +
            " varying highp vec2 inputTextureCoordinate;\n" +
            " \n" +
            " uniform samplerExternalOES inputTexture;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     gl_FragColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
            " }\n";

    public final float[] defaultProjectionMatrix = new float[16];
    public float[] projectionMatrix = new float[16];

    public int externalTextureId = -1;
    public JBSize<Integer> externalTextureSize = new JBSize<Integer>(0, 0);

    public JBGLTransformMode textureTransformMode = JBGLTransformMode.NONE;

    private JBGLTransformMode coordinatesTransformMode;
    private FloatBuffer coordinates;

    protected int textureTransformUniform = -1;

    public JBGLFilterConvertOES() {
        super(false);

        // Both matrices start as identity, so a frame drawn before any matrix is supplied is left
        // untransformed.
        Matrix.setIdentityM(defaultProjectionMatrix, 0);
        Matrix.setIdentityM(projectionMatrix, 0);

        // Runs after the matrices are set up; the shader sources come from the overrides below.
        initProgram();
    }

    @Override
    protected String vertexShaderString() {
        return CONVERT_OES_VERTEX_SHADER;
    }

    @Override
    protected String fragmentShaderString() {
        return CONVERT_OES_FRAGMENT_SHADER;
    }

    @Override
    protected void initAttributes() {
        // The location is looked up once and then kept.
        if (textureTransformUniform == -1) {
            textureTransformUniform = GLES20.glGetUniformLocation(programId, "textureTransform");
        }
    }

    @Override
    protected FloatBuffer textureCoordinates() {
        // A new buffer is built only on first use or after textureTransformMode changes; otherwise
        // the cached one is reused on every frame.
        if (coordinates == null || coordinatesTransformMode != textureTransformMode) {
            coordinatesTransformMode = textureTransformMode;
            coordinates = JBGLAssist.getTextureCoordinatesForTransformMode(textureTransformMode);
        }
        return coordinates;
    }

    @Override
    public void processAdditionalRenderOptionsBuffer(JBGLImageFrameBuffer inputBuffer, JBGLImageFrameBuffer outputBuffer, FloatBuffer positionBuffer) {
        // The sampler reads unit 2, where the base class bound the 2D input; the external texture
        // has its own target on the same unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, externalTextureId);
        GLES20.glUniform1i(filterTextureUniform, 2);

        // GLES 2.0 requires transpose to be false, so the array must already be column-major, as
        // android.opengl.Matrix produces it.
        GLES20.glUniformMatrix4fv(textureTransformUniform, 1, false, projectionMatrix, 0);
    }
}
