package com.privodex.lib.gl;

/**
 * End of a GL pipeline: receives the frame buffer holding the final image of a pass, for example
 * to draw it on the window surface (JBGLSurfaceResult).
 */
public interface JBGLResult {

    void receivedResultBuffer(JBGLImageFrameBuffer frameBuffer);

    boolean useResult();
}
