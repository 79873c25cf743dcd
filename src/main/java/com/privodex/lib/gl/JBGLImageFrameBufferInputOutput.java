package com.privodex.lib.gl;

/**
 * The buffers one pipeline step reads from and renders into. After a step has rendered into
 * outputBuffer, swapBuffers makes that result the next step's input. swapBuffer is a spare
 * buffer of the output size for steps that render in several passes.
 */
public class JBGLImageFrameBufferInputOutput {

    public JBGLImageFrameBuffer inputBuffer;
    public JBGLImageFrameBuffer outputBuffer;
    public JBGLImageFrameBuffer swapBuffer;

    /**
     * Exchanges input and output.
     */
    public void swapBuffers() {
        JBGLImageFrameBuffer buffer = inputBuffer;
        inputBuffer = outputBuffer;
        outputBuffer = buffer;
    }

    /**
     * Destroys the held buffers that no process manages. Managed buffers (a process's cache or swap
     * buffer, the camera's frame buffers) are destroyed by their owners. Needs the GL context.
     */
    public void destroyBuffers() {
        destroyBuffer(inputBuffer);
        if (outputBuffer != inputBuffer) {
            destroyBuffer(outputBuffer);
        }
        if (swapBuffer != inputBuffer && swapBuffer != outputBuffer) {
            destroyBuffer(swapBuffer);
        }
    }

    /**
     * Drops the references without destroying anything.
     */
    public void releaseBuffers() {
        inputBuffer = null;
        outputBuffer = null;
        swapBuffer = null;
    }

    private static void destroyBuffer(JBGLImageFrameBuffer buffer) {
        if (buffer != null && !buffer.isManaged()) {
            buffer.destroy();
        }
    }
}
