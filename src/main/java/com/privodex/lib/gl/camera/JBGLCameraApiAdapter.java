package com.privodex.lib.gl.camera;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.params.MeteringRectangle;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.privodex.lib.gl.capture.model.JBGLCaptureSize;
import com.privodex.lib.gl.model.JBFaceInfo;
import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBSurfaceTexture;
import com.privodex.lib.others.geometry.JBPoint;
import com.privodex.lib.others.geometry.JBSize;

/**
 * Common part of the camera API adapters (Camera1, camera2, none). It owns the preview surface
 * texture, keeps the started / paused state, the chosen capture and preview sizes, the
 * feature set of the open camera and the zoom, and reports to the camera through its callbacks.
 */
public abstract class JBGLCameraApiAdapter {

    /** Half the side of the metering square around a touch, in camera area units (-1000..1000). */
    private static final int METERING_AREA_HALF_LENGTH = 100;

    protected Context context;

    protected int cameraId;

    /** Capture and preview size chosen on open. */
    protected JBGLCaptureSize captureSize;

    /** Preview stream target, created on the GL thread by createCameraSurfaceTexture. */
    protected JBSurfaceTexture surfaceTexture;

    /** Supported modes and current settings of the open camera; set on open. */
    protected JBGLCameraApiFeature cameraFeature;

    protected ApiCallback apiCallback;
    protected FocusCallback focusCallback;
    protected FaceCallback faceCallback;

    /** True from a capture request until its data has been handed over. */
    protected boolean cameraCapturing;

    protected float zoomScale = 1.0f;

    protected boolean started;
    protected boolean paused;

    public JBGLCameraApiAdapter(Context context) {
        this.context = context;

        // Records the largest capture size (JBDevice.getMaximumCameraCaptureSize), which sizes
        // the GL cache buffer and the layout image limit.
        checkMaximumCaptureSize(context);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Callbacks
    ///////////////////////////////////////////////////////////////////////////

    public interface ApiCallback {

        /** The camera is open and its feature set is known. */
        void apiOpened();

        /** A new preview frame is waiting in the surface texture. */
        void apiSurfaceTextureUpdated(JBSurfaceTexture surfaceTexture, JBSize<Integer> previewOutputSize);
    }

    public interface FocusCallback {

        void focusChanged(boolean success, boolean isPassiveFocus);
    }

    public interface FaceCallback {

        void faceDetected(JBFaceInfo[] faces);
    }

    public interface CaptureDataCallback {

        /** JPEG data of a still capture. completed must be run once the data has been used. */
        void captureDataUpdated(byte[] data, Runnable completed);
    }

    public void setApiCallback(ApiCallback apiCallback) {
        this.apiCallback = apiCallback;
    }

    public void setFocusCallback(FocusCallback focusCallback) {
        this.focusCallback = focusCallback;
    }

    public void setFaceCallback(FaceCallback faceCallback) {
        this.faceCallback = faceCallback;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Camera life cycle
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Subclasses open the camera with the given id after calling this.
     */
    public void open(Context context, int cameraId) {
        this.context = context;
        this.cameraId = cameraId;
        this.cameraCapturing = false;
        this.zoomScale = getDefaultZoomScale();
    }

    public void start() {
        started = true;
        paused = false;
    }

    public void stop() {
        started = false;
    }

    public void close() {
        started = false;
    }

    /** Frames stop reaching the camera until resume. */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Closes the open camera and opens the one with the given id. The reopened camera reports
     * apiOpened and is started again by the camera's owner.
     */
    public void switchTo(int cameraId) {
        stop(null);
        close();
        open(context, cameraId);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Preview texture (GL thread, context bound)
    ///////////////////////////////////////////////////////////////////////////

    public void createCameraSurfaceTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        surfaceTexture = new JBSurfaceTexture(textures[0]);
        surfaceTexture.setOnFrameAvailableListener(new FrameAvailableListener());
    }

    public void destroyCameraSurfaceTexture() {
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            GLES20.glDeleteTextures(1, new int[]{surfaceTexture.getTexName()}, 0);
            surfaceTexture = null;
        }
    }

    class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {

        @Override
        public void onFrameAvailable(SurfaceTexture texture) {
            notifyFrameAvailable();
        }
    }

    /**
     * Hands the newest frame to the camera unless paused or not started. The size object is new
     * for every frame, because the camera resizes it in place.
     */
    protected void notifyFrameAvailable() {
        if (apiCallback == null || paused || !started || surfaceTexture == null || captureSize == null) {
            return;
        }
        apiCallback.apiSurfaceTextureUpdated(surfaceTexture, new JBSize<Integer>(captureSize.previewWidth, captureSize.previewHeight));
    }

    ///////////////////////////////////////////////////////////////////////////
    // Feature
    ///////////////////////////////////////////////////////////////////////////

    public JBGLCameraApiFeature getCameraFeature() {
        return cameraFeature;
    }

    /**
     * Called by subclasses once cameraFeature describes the opened camera.
     */
    protected void configuredCameraFeature() {
        setFeatureValues();
    }

    /**
     * Applies the feature's cached flash and white balance to the camera, where supported.
     */
    public void setFeatureValues() {
        if (cameraFeature == null) {
            return;
        }
        if (cameraFeature.isSupportedFlashMode(cameraFeature.flashMode)) {
            setFlashMode(cameraFeature.flashMode);
        }
        if (cameraFeature.isSupportedWhiteBalanceMode(cameraFeature.whiteBalanceMode)) {
            setWhiteBalanceMode(cameraFeature.whiteBalanceMode);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Orientation
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Orientation the camera's pictures are taken in, relative to the display (face rectangles are
     * given in it).
     */
    public JBOrientation getOptimizedOrientation() {
        return getCameraOrientation();
    }

    /** Front camera pictures are mirrored about the vertical axis. */
    public JBFlip getFlip() {
        return isFrontFacing() ? JBFlip.VERTICAL_AXIS : JBFlip.NONE;
    }

    /** Transform that turns a preview frame upright for the display. */
    public JBGLTransformMode getPreviewInputTransformMode() {
        return getPreviewBaseTransformMode();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Zoom
    ///////////////////////////////////////////////////////////////////////////

    public float getZoomScale() {
        return zoomScale;
    }

    public float getDefaultZoomScale() {
        return 1.0f;
    }

    public boolean isZoomScaleSupported() {
        return getMaximumZoomScale() > getMinimumZoomScale();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Metering
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Camera area (-1000..1000 on both axes) centred on a normalized camera point, kept inside the
     * field. For example (0.5, 0.5) gives (-100, -100, 100, 100).
     */
    public static Rect getMeteringArea(JBPoint<Float> point) {
        int centerX = Math.round(point.x * 2000f - 1000f);
        int centerY = Math.round(point.y * 2000f - 1000f);

        int half = METERING_AREA_HALF_LENGTH;
        centerX = Math.max(-1000 + half, Math.min(1000 - half, centerX));
        centerY = Math.max(-1000 + half, Math.min(1000 - half, centerY));

        return new Rect(centerX - half, centerY - half, centerX + half, centerY + half);
    }

    /**
     * camera2 region of a camera area (-1000..1000 on both axes) on the sensor's active pixel
     * array, kept inside the array.
     */
    protected static MeteringRectangle getMeteringRect(Rect activeArraySize, Rect area, int weight) {
        int width = activeArraySize.width();
        int height = activeArraySize.height();

        int left = activeArraySize.left + Math.round((area.left + 1000) / 2000f * width);
        int top = activeArraySize.top + Math.round((area.top + 1000) / 2000f * height);
        int right = activeArraySize.left + Math.round((area.right + 1000) / 2000f * width);
        int bottom = activeArraySize.top + Math.round((area.bottom + 1000) / 2000f * height);

        left = Math.max(activeArraySize.left, Math.min(activeArraySize.right - 1, left));
        top = Math.max(activeArraySize.top, Math.min(activeArraySize.bottom - 1, top));
        right = Math.max(left + 1, Math.min(activeArraySize.right, right));
        bottom = Math.max(top + 1, Math.min(activeArraySize.bottom, bottom));

        return new MeteringRectangle(left, top, right - left, bottom - top, weight);
    }

    ///////////////////////////////////////////////////////////////////////////
    // API specific
    ///////////////////////////////////////////////////////////////////////////

    /** Whether still capture is possible. */
    public abstract boolean useCapture();

    /** Starts the preview; completion runs on the main thread once started. */
    public abstract void start(Runnable completion);

    /** Stops the preview; completion runs on the main thread. */
    public abstract void stop(Runnable completion);

    /** Finds the largest capture size and stores it with JBDevice.setMaximumCameraCaptureSize. */
    public abstract void checkMaximumCaptureSize(Context context);

    public abstract void capture(CaptureDataCallback callback);

    public abstract JBOrientation getCameraOrientation();

    public abstract boolean isFrontFacing();

    public abstract float getMinimumZoomScale();

    public abstract float getMaximumZoomScale();

    public abstract void setZoomScale(float zoomScale);

    public abstract void setMeteringArea(Rect area, JBGLCameraApiFeature.MeteringMode meteringMode);

    public abstract void changeToContinuousFocusMode();

    public abstract void setFocusMode(JBGLCameraApiFeature.FocusMode focusMode);

    public abstract void setFlashMode(JBGLCameraApiFeature.FlashMode flashMode);

    public abstract void setWhiteBalanceMode(JBGLCameraApiFeature.WhiteBalanceMode whiteBalanceMode);

    public abstract JBGLTransformMode getPreviewBaseTransformMode();

    public abstract JBGLTransformMode getPreviewCaptureTransformMode();
}
