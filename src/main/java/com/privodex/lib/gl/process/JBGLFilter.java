/*
 * Renders an input texture through a GLSL program onto an output frame buffer as a full-screen
 * quad. The base shaders copy the texture unchanged, and subclasses change the effect by
 * overriding the shader strings, textureCoordinates, initAttributes and
 * processAdditionalRenderOptionsBuffer. Program setup is queued asynchronously on the GL thread
 * and stores the program id and the attribute and uniform locations in fields.
 * processWithInputOutputBuffer later runs synchronously on the GL thread and reads those fields:
 * it resolves the buffers, binds the input to texture unit 2, wires the attributes, draws, then
 * disables the attributes and unbinds the texture.
 */
package com.privodex.lib.gl.process;

import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.JBGLImageFrameBufferInputOutput;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.gl.util.JBGLAssist;
import com.privodex.lib.others.geometry.JBPoint;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicReference;

import hostdevice.SoftwareGpu;

public class JBGLFilter extends JBGLProcess {

    private static String TAG = "JBGLFilter";

    public static final String DEFAULT_VERTEX_SHADER =
            " attribute vec4 position;\n" +
            " attribute vec4 inputTextureCoordinateIn;\n" +
            " \n" +
            " varying vec2 inputTextureCoordinate;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     gl_Position = position;\n" +
            "     inputTextureCoordinate = inputTextureCoordinateIn.xy;\n" +
            " }\n";

    public static final String DEFAULT_FRAGMENT_SHADER =
            " varying highp vec2 inputTextureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputTexture;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     gl_FragColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
            " }\n";

    /**
     * Four clip-space corners in triangle-strip order; drawn as triangles (0,1,2) and (1,2,3),
     * they cover the whole viewport.
     */
    private static final float[] defaultPositionVertices = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f };
    public static final java.nio.FloatBuffer defaultPositionVerticesBuffer = JBGLAssist.getNativeByteBuffer(defaultPositionVertices);

    /**
     * Corners in texture space matching the position order, so each output pixel samples the same
     * relative spot of the input.
     */
    private static final float[] defaultTextureCoordinates = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f };
    public static final java.nio.FloatBuffer defaultTextureCoordinatesBuffer = JBGLAssist.getNativeByteBuffer(defaultTextureCoordinates);

    /** Filter Program ID */
    protected int programId;

    /** Attributes */
    protected int filterPositionAttribute = -1;
    protected int filterTextureCoordinateAttribute = -1;
    // - Texture
    protected int filterTextureUniform = -1;
    /** Uniforms - Float type */
    protected int opacityUniform = -1;

    /** Constructor - initialize (Base filter) */
    public JBGLFilter() {

        this(true);
    }

    /** Constructor - option initialize (Base filter) */
    public JBGLFilter(boolean configurateProgram) {

        // Passing false leaves programId at 0 and the locations at -1 until a subclass calls
        // initProgram itself.
        if(configurateProgram)
            initProgram();
    }

    class ProgramInitRunnable implements Runnable {
        @Override
        public void run() {

            JBGLManager.getManager().bindContext();

            programId = JBGLAssist.loadProgram(vertexShaderString(), fragmentShaderString());
            GLES20.glUseProgram(programId);

            // Attributes
            opacityUniform          = GLES20.glGetUniformLocation(programId, "opacity");
            filterPositionAttribute = GLES20.glGetAttribLocation(programId, "position");
            filterTextureCoordinateAttribute = GLES20.glGetAttribLocation(programId, "inputTextureCoordinateIn");

            // Uniforms
            filterTextureUniform = GLES20.glGetUniformLocation(programId, "inputTexture");

            // Runs with the program current, so a subclass can look up extra locations here; it is
            // called again before every draw.
            initAttributes();

            JBGLManager.getManager().unbindContext();
        }
    }

    /** Initialize GL Program. */
    protected void initProgram() {

        setOpacity(1.0f);
        JBGLManager.getManager().runAsyncOnGLThread(new ProgramInitRunnable());
    }

    // Attribute initialize
    protected void initAttributes() {
    }

    /** Override and get vertex shader */
    protected String vertexShaderString() {

        return DEFAULT_VERTEX_SHADER;
    }

    /** Override and get fragment shader */
    protected String fragmentShaderString() {

        return DEFAULT_FRAGMENT_SHADER;
    }

    protected FloatBuffer textureCoordinates() {

        return defaultTextureCoordinatesBuffer;
    }
    
    /** Handle image process and output */
    @Override
    public JBGLImageFrameBufferInputOutput processWithInputOutputBuffer(final JBGLImageFrameBufferInputOutput inputOutputBuffer, final boolean destroyAfter) {

        // Carries the result out of the GL-thread Runnable, which cannot assign a local; it is
        // read after runSyncOnGLThread returns.
        final AtomicReference<JBGLImageFrameBufferInputOutput> inputOutput = new AtomicReference<JBGLImageFrameBufferInputOutput>();
        JBGLManager.getManager().runSyncOnGLThread(new Runnable() {
            @Override
            public void run() {

                JBGLManager.getManager().bindContext();

                inputOutput.set(processInputOutputBufferWithInputOutputBuffer(inputOutputBuffer));

                GLES20.glUseProgram(programId);

                initAttributes();

                processBasicRenderOptionsWithBuffer(inputOutput.get().inputBuffer, inputOutput.get().outputBuffer, JBGLFilter.defaultPositionVerticesBuffer);
                // The subclass hook runs after the base setup and before glDrawArrays, so its
                // uniforms and attributes are in place for the draw.
                processAdditionalRenderOptionsBuffer(inputOutput.get().inputBuffer, inputOutput.get().outputBuffer, JBGLFilter.defaultPositionVerticesBuffer);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                SoftwareGpu.drawFilter(JBGLFilter.this, inputOutput.get().inputBuffer, inputOutput.get().outputBuffer, textureCoordinates());

                // Resets this filter's bindings for the next user of the context; the texture
                // unbind hits unit 2, which is still active.
                GLES20.glDisableVertexAttribArray(filterPositionAttribute);
                GLES20.glDisableVertexAttribArray(filterTextureCoordinateAttribute);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

                JBGLManager.getManager().unbindContext();
            }
        });

        if(destroyAfter)
            destroy();

        return inputOutput.get();
    }

    /** Message handle for additional digit parameters (int, float, vec2, vec3, vec4, vector..) */
    protected void setInteger(int value, int uniformIndex) {

        // The first argument is passed as the uniform location and the second as the value. Like
        // the other setters below, it acts on the current program, so it belongs where this
        // filter's program is in use.
        GLES20.glUniform1i(value, uniformIndex);
    }

    protected void setFloat(int value, float uniformIndex) {

        GLES20.glUniform1f(value, uniformIndex);
    }

    protected void setFloatVec2(int value, float[] uniformIndex) {

        GLES20.glUniform2fv(value, 1, FloatBuffer.wrap(uniformIndex));
    }

    protected void setFloatVec3(int value, float[] uniformIndex) {

        GLES20.glUniform3fv(value, 1, FloatBuffer.wrap(uniformIndex));
    }

    protected void setFloatVec4(int value, float[] uniformIndex) {

        GLES20.glUniform4fv(value, 1, FloatBuffer.wrap(uniformIndex));
    }

    protected void setFloatArray(int value, float[] uniformIndex) {

        // The array length is the element count, so the uniform needs at least that many float
        // entries.
        GLES20.glUniform1fv(value, uniformIndex.length, FloatBuffer.wrap(uniformIndex));
    }

    protected void setUniformMatrix3f(int value, float[] uniformIndex) {

        // transpose is false, so the array is read in column-major order.
        GLES20.glUniformMatrix3fv(value, 1, false, uniformIndex, 0);
    }

    protected void setUniformMatrix4f(int value, float[] uniformIndex) {

        GLES20.glUniformMatrix4fv(value, 1, false, uniformIndex, 0);
    }

    protected void setPoint(int value, JBPoint<Float> uniformIndex) {

        float[] values = new float[] { uniformIndex.x, uniformIndex.y };
        GLES20.glUniform2fv(value, 1, values, 0);
    }

    /** Attribute */
    public void processBasicRenderOptionsWithBuffer(JBGLImageFrameBuffer inputBuffer, JBGLImageFrameBuffer outputBuffer, FloatBuffer positionBuffer) {

        // Activate frame buffer
        outputBuffer.activateFrameBuffer();
        // Only the filter's own cacheBuffer is cleared; any other output buffer keeps its
        // contents.
        if(outputBuffer == cacheBuffer)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Active Textures
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);

        // Texture ID - bind only if not already bound
        IntBuffer currentTextureId = IntBuffer.allocate(1);
        // The query reads unit 2, made active just above, so an equal id skips a redundant bind on
        // that unit.
        GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, currentTextureId);
        if(currentTextureId.get(0) != inputBuffer.getTextureId())
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputBuffer.getTextureId());

        // Texture id
        GLES20.glUniform1i(filterTextureUniform, 2);

        // Opacity
        if(opacityUniform >= 0)
            GLES20.glUniform1f(opacityUniform, getOpacity());

        // Positions
        // Default positions texture
        GLES20.glVertexAttribPointer(filterPositionAttribute, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        // Two floats per vertex, tightly packed with stride 0, for both positions and texture
        // coordinates.
        GLES20.glEnableVertexAttribArray(filterPositionAttribute);

        // Texture coordinates
        GLES20.glVertexAttribPointer(filterTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, textureCoordinates());
        GLES20.glEnableVertexAttribArray(filterTextureCoordinateAttribute);
    }

    /** Set additional attributes */
    public void processAdditionalRenderOptionsBuffer(JBGLImageFrameBuffer inputBuffer, JBGLImageFrameBuffer outputBuffer, FloatBuffer positionBuffer) {}

}
