package com.privodex.lib.others;

import android.graphics.SurfaceTexture;

/**
 * A SurfaceTexture on an external (OES) GL texture, which the camera streams its preview into.
 * updateTexImage and getTransformMatrix must run on the GL thread with the owning context bound.
 */
public class JBSurfaceTexture {

    private final int texName;
    private final SurfaceTexture texture;

    public JBSurfaceTexture(int texName) {
        this.texName = texName;
        this.texture = new SurfaceTexture(texName);
    }

    public SurfaceTexture getTexture() {
        return texture;
    }

    public int getTexName() {
        return texName;
    }

    /**
     * Latches the newest frame into the texture.
     */
    public void updateTexImage() {
        texture.updateTexImage();
    }

    /**
     * Fills the 4x4 matrix that maps texture coordinates for the latched frame.
     */
    public void getTransformMatrix(float[] matrix) {
        texture.getTransformMatrix(matrix);
    }

    public void setDefaultBufferSize(int width, int height) {
        texture.setDefaultBufferSize(width, height);
    }

    public void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener listener) {
        texture.setOnFrameAvailableListener(listener);
    }

    public void release() {
        texture.release();
    }
}
