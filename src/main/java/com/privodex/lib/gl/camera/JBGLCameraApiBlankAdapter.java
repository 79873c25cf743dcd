/*
 * Answers every camera query with fixed values: orientation 0, back facing, and a zoom range of
 * exactly 1.0. open sets an empty capture size and feature object and posts apiOpened to the main
 * thread, so the owner carries on as it would with a real camera. The focus, flash and white
 * balance setters only record the mode in that feature object, so they need open to have run
 * first.
 */
package com.privodex.lib.gl.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.preference.PreferenceManager;

import com.privodex.lib.gl.capture.model.JBGLCaptureSize;
import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBThread;

/**
 * Adapter without a camera, installed when the camera permission is denied. It "opens" with an
 * empty feature set (no flash, white balance, focus or metering) so the capture screen can finish
 * its setup, streams no preview and cannot capture.
 */
public class JBGLCameraApiBlankAdapter extends JBGLCameraApiAdapter {

    public JBGLCameraApiBlankAdapter(Context context) {
        super(context);
    }

    @Override
    public boolean useCapture() {
        return false;
    }

    @Override
    public void open(Context context, int cameraId) {
        super.open(context, cameraId);

        // Both are set before apiOpened is posted, so code reacting to it finds non-null
        // captureSize and cameraFeature.
        captureSize = new JBGLCaptureSize();
        cameraFeature = new JBGLCameraApiFeature();

        // Posted rather than called, so apiOpened arrives after open (and a switchTo calling it)
        // has returned.
        JBThread.runAsyncOnMain(new Runnable() {
            @Override
            public void run() {
                // Read when the post runs, so a callback set just after open still receives it.
                if (apiCallback != null) {
                    apiCallback.apiOpened();
                }
            }
        });
    }

    @Override
    public void start(Runnable completion) {
        super.start();

        // A null completion is allowed and simply skipped; otherwise it is posted, never run
        // inline.
        if (completion != null) {
            JBThread.runAsyncOnMain(completion);
        }
    }

    @Override
    public void stop(Runnable completion) {
        super.stop();

        if (completion != null) {
            JBThread.runAsyncOnMain(completion);
        }
    }

    /** No camera to ask: the size an earlier camera stored, else none (0 x 0). */
    @Override
    public void checkMaximumCaptureSize(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        JBDevice.setMaximumCameraCaptureSize(preferences.getInt("JBGLCamera_MaximumCaptureWidth", 0),
                preferences.getInt("JBGLCamera_MaximumCaptureHeight", 0));
    }

    @Override
    public void capture(CaptureDataCallback callback) {
    }

    @Override
    public JBOrientation getCameraOrientation() {
        return JBOrientation.DEGREE_0;
    }

    @Override
    public boolean isFrontFacing() {
        return false;
    }

    @Override
    public float getMinimumZoomScale() {
        // Minimum equal to maximum makes isZoomScaleSupported false.
        return 1.0f;
    }

    @Override
    public float getMaximumZoomScale() {
        return 1.0f;
    }

    @Override
    public void setZoomScale(float zoomScale) {
        // Stored without clamping, so getZoomScale returns whatever was asked.
        this.zoomScale = zoomScale;
    }

    @Override
    public void setMeteringArea(Rect area, JBGLCameraApiFeature.MeteringMode meteringMode) {
    }

    @Override
    public void changeToContinuousFocusMode() {
    }

    @Override
    public void setFocusMode(JBGLCameraApiFeature.FocusMode focusMode) {
        // Throws if called before open, since cameraFeature is null until then.
        cameraFeature.focusMode = focusMode;
    }

    @Override
    public void setFlashMode(JBGLCameraApiFeature.FlashMode flashMode) {
        cameraFeature.flashMode = flashMode;
    }

    @Override
    public void setWhiteBalanceMode(JBGLCameraApiFeature.WhiteBalanceMode whiteBalanceMode) {
        cameraFeature.whiteBalanceMode = whiteBalanceMode;
    }

    @Override
    public JBGLTransformMode getPreviewBaseTransformMode() {
        return JBGLTransformMode.NONE;
    }

    @Override
    public JBGLTransformMode getPreviewCaptureTransformMode() {
        return JBGLTransformMode.NONE;
    }
}
