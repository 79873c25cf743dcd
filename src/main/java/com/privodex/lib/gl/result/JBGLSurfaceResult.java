/*
 * Draws a finished frame-buffer texture onto the default framebuffer and presents it with
 * swapBuffers. The constructor queues shader setup on the GL thread. That job compiles a
 * pass-through program and stores its attribute and uniform locations in fields that
 * receivedResultBuffer reads later, so drawing depends on setup having already run. Each received
 * buffer is drawn as a four-vertex quad. Its texture coordinates come from the transform mode and
 * the fill mode, fitted to resultOutputSize.
 */
package com.privodex.lib.gl.result;

import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.gl.JBGLResult;
import com.privodex.lib.gl.model.JBGLFillMode;
import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.gl.process.JBGLFilter;
import com.privodex.lib.gl.util.JBGLAssist;
import com.privodex.lib.others.geometry.JBSize;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class JBGLSurfaceResult implements JBGLResult {
    static final String TAG = "SurfaceResult";

    // Result
    public JBGLFillMode resultFillMode = JBGLFillMode.ASPECT_FILL;
    /**
     * Output size in pixels, which also sets the viewport; drawing is skipped while it is null or
     * either side is zero.
     */
    public JBSize<Integer> resultOutputSize = new JBSize<Integer>();
    /**
     * Picks the base texture coordinates; for modes where needSwapTransformMode is true, width and
     * height trade places before fill fitting.
     */
    public JBGLTransformMode textureTransformMode = JBGLTransformMode.NONE;

    // Display
    protected int programId;
    protected int displayTextureCoordinateAttribute;
    protected int displayPositionAttribute;
    protected int displayTextureUniform;

    public JBGLSurfaceResult() {
        // Setup is asynchronous, so programId and the locations stay 0 until the GL thread has run
        // it.
        JBGLManager.getManager().runAsyncOnGLThread(new ProgramSetupRunnable());
    }

    class ProgramSetupRunnable implements Runnable {

        @Override
        public void run() {
            // The context is bound only for the GL calls below and released again at the end of
            // run.
            JBGLManager.getManager().bindContext();

            final String VERTEX_SHADER = " attribute vec4 position;\n" +
                    " attribute vec4 inputTextureCoordinateIn;\n" +
                    " \n" +
                    " varying vec2 inputTextureCoordinate;\n" +
                    " \n" +
                    " void main()\n" +
                    " {\n" +
                    "     gl_Position = position;\n" +
                    "     inputTextureCoordinate = inputTextureCoordinateIn.xy;\n" +
                    " }\n";
            final String FRAGMENT_SHADER = " varying highp vec2 inputTextureCoordinate;\n" +
                    " \n" +
                    " uniform sampler2D inputTexture;\n" +
                    " \n" +
                    " void main()\n" +
                    " {\n" +
                    "     gl_FragColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
                    " }\n";

            programId = JBGLAssist.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);

            // These names must match the attribute and uniform names declared in the shader
            // sources above.
            displayPositionAttribute = GLES20.glGetAttribLocation(programId, "position");
            displayTextureCoordinateAttribute = GLES20.glGetAttribLocation(programId, "inputTextureCoordinateIn");
            displayTextureUniform = GLES20.glGetUniformLocation(programId, "inputTexture");

            GLES20.glUseProgram(programId);

            JBGLManager.getManager().unbindContext();
        }

    }

    private FloatBuffer resultTextureCoordinatesBuffer(JBSize<Integer> inputSize) {
        FloatBuffer platformTextureCoordinates = JBGLAssist.getTextureCoordinatesForTransformMode(textureTransformMode);

        float targetWidth;
        float targetHeight;
        // Example: an output of 1080x1920 with a swapping mode gives a target of 1920 wide by 1080
        // high for the fill calculation.
        if (JBGLAssist.needSwapTransformMode(textureTransformMode)) {
            targetWidth = resultOutputSize.height;
            targetHeight = resultOutputSize.width;
        }
        else {
            targetWidth = resultOutputSize.width;
            targetHeight = resultOutputSize.height;
        }

        return JBGLAssist.getTextureCoordinatesForFill(resultFillMode,
                targetWidth, targetHeight,
                platformTextureCoordinates,
                inputSize.width, inputSize.height);
    }

    /**
     * Binds framebuffer 0, clears its colour and depth, then presents the cleared surface.
     */
    public void clear() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        JBGLManager.getManager().swapBuffers();
    }

    @Override
    public void receivedResultBuffer(JBGLImageFrameBuffer frameBuffer) {

        if (resultOutputSize == null || resultOutputSize.width == 0 || resultOutputSize.height == 0) {
            return;
        }

        // Framebuffer 0 is the default target, not any filter's offscreen buffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        GLES20.glUseProgram(programId);
        GLES20.glViewport(0, 0, resultOutputSize.width, resultOutputSize.height);

        // Texture unit 4 is used here, and the sampler uniform below is set to 4 to match.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);

        // Reads what unit 4 currently has bound, so an unneeded rebind of the same texture is
        // skipped.
        IntBuffer intBuffer = IntBuffer.allocate(1);
        GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, intBuffer);
        int currentTextureId = intBuffer.get(0);
        if (currentTextureId != frameBuffer.getTextureId()) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBuffer.getTextureId());
        }

        GLES20.glUniform1i(displayTextureUniform, 4);

        GLES20.glVertexAttribPointer(displayPositionAttribute, 2, GLES20.GL_FLOAT, false, 0, JBGLFilter.defaultPositionVerticesBuffer);
        GLES20.glEnableVertexAttribArray(displayPositionAttribute);

        // Coordinates are rebuilt on every frame from the buffer's size, so changes to the fill or
        // transform mode show on the next draw.
        GLES20.glVertexAttribPointer(displayTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, resultTextureCoordinatesBuffer(frameBuffer.size));
        GLES20.glEnableVertexAttribArray(displayTextureCoordinateAttribute);

        // Four vertices of two floats each, drawn as a triangle strip, form the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(displayPositionAttribute);
        GLES20.glDisableVertexAttribArray(displayTextureCoordinateAttribute);

        // Unbinding leaves unit 4 empty, so the check before the next draw sees texture 0.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        JBGLManager.getManager().swapBuffers();

    }

    @Override
    public boolean useResult() {
        // Always reports that this result is in use.
        return true;
    }
}
