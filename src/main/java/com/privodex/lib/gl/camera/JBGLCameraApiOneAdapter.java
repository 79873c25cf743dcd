/*
 * Adapts the legacy android.hardware.Camera API to the JBGLCameraApiAdapter base class. open picks
 * capture and preview sizes and the fastest preview frame range, sets JPEG output, binds the
 * preview to the base class's surface texture, then builds the feature object and posts an "API
 * opened" notice to the main thread. A single cached Camera.Parameters object is changed by the
 * zoom, focus, metering, flash and white balance setters, and each one pushes it to the device
 * through setCameraParameters. The setters and start assume open has run and close has not,
 * because close sets the camera to null.
 */
package com.privodex.lib.gl.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.preference.PreferenceManager;

import com.privodex.lib.gl.JBGLEngine;
import com.privodex.lib.gl.camera.JBGLCameraApiFeature.FocusMode;
import com.privodex.lib.gl.camera.JBGLCameraApiFeature.MeteringMode;
import com.privodex.lib.gl.camera.JBGLCameraApiFeature.WhiteBalanceMode;
import com.privodex.lib.gl.capture.model.JBGLCaptureSize;
import com.privodex.lib.gl.model.JBFaceInfo;
import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JBGLCameraApiOneAdapter extends JBGLCameraApiAdapter {

    private Camera camera;
    private Camera.Parameters cameraParameters;
    private Camera.CameraInfo  cameraInfo = new Camera.CameraInfo();

    public JBGLCameraApiOneAdapter(Context context) {
        super(context);
    }

    /**
     * Pushes the cached parameters to the device. A RuntimeException from a rejected value is
     * printed and dropped, so afterwards the cached object can hold values that the device did not
     * take.
     */
    private void setCameraParameters(Camera.Parameters parameters) {
        try {
            this.camera.setParameters(parameters);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean useCapture() {
        return true;
    }

    @Override
    public void open(final Context context, int targetApiFacing) {
        super.open(context, targetApiFacing);

        // Camera setting.
        camera = Camera.open(targetApiFacing);
        Camera.getCameraInfo(targetApiFacing, cameraInfo);
        this.cameraParameters = camera.getParameters();

        // Capture or preview
        captureSize = JBGLCaptureSize.getCaptureAndPreviewSize(
                JBGLCaptureSize.getSizeList(cameraParameters.getSupportedPreviewSizes()),
                JBGLCaptureSize.getSizeList(cameraParameters.getSupportedPictureSizes()),
                JBDevice.getGlMaximumTextureLength(),
                JBDevice.getScreenStandardLength(), 4, 3);

        this.cameraParameters.setPictureSize(captureSize.captureWidth, captureSize.captureHeight);
        this.cameraParameters.setPreviewSize(captureSize.previewWidth, captureSize.previewHeight);

        // SET DUMP LOG.
        JBGLCameraDevice.setRecentParameterString(cameraParameters.flatten());
        JBGLCameraDevice.setRecentOrientationString(getCameraOrientation().toString());
        JBGLCameraDevice.setRecentCaptureSize(captureSize.captureWidth, captureSize.captureHeight);
        JBGLCameraDevice.setRecentPreviewSize(captureSize.previewWidth, captureSize.previewHeight);
        JBGLCameraDevice.setRecentEngineSupported(JBGLEngine.isSupport());

        // Get max FPS.
        int maxFPS = 0;
        for (int[] fps : this.cameraParameters.getSupportedPreviewFpsRange()) {
            if (maxFPS < fps[1]) {
                maxFPS = fps[1];
            }
        }
        // Get max FPS range.
        int[] valueRange = new int[2];
        cameraParameters.getPreviewFpsRange(valueRange);
        // When the current range does not already reach maxFPS, the ranges whose upper bound
        // equals it are compared, and the one with the lowest lower bound wins. The example above
        // picks [15000,30000]. The guard skips the change if nothing matched or if the lower bound
        // is 0.
        if (maxFPS != valueRange[1]) {
            int maxFPSMax = 0;
            int maxFPSMin = 999999;
            for (int[] fps : this.cameraParameters.getSupportedPreviewFpsRange()) {
                if (maxFPS == fps[1] && maxFPSMin > fps[0]) {
                    maxFPSMin = fps[0];
                    maxFPSMax = fps[1];
                }
            }
            if (maxFPSMax != 0 && maxFPSMin != 0)
                this.cameraParameters.setPreviewFpsRange(maxFPSMin, maxFPSMax);
        }

        this.cameraParameters.setPictureFormat(ImageFormat.JPEG);
        // A size of 0 by 0 tells the driver to put no thumbnail in the JPEG EXIF data.
        this.cameraParameters.setJpegThumbnailSize(0, 0);

        // Apply.
        camera.setParameters(this.cameraParameters);

        // SurfaceTexture.
        try {
            camera.setPreviewTexture(this.surfaceTexture.getTexture());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Feature.
        this.cameraFeature = new JBGLCameraApiOneFeature(this.camera, this.cameraParameters, isFrontFacing());
        // API opened notify!
        JBThread.runAsyncOnMain(new ApiOpenedNotifier());

        // Feature.
        configuredCameraFeature();
    }

    @Override
    public void start(Runnable completion) {

        try {
            // completion is posted only when startPreview and super.start both succeed. Face
            // detection and logging still run if they fail.
            camera.startPreview();
            super.start();

            if (completion != null) JBThread.runAsyncOnMain(completion);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Face detection is started only when the driver reports at least one detectable face, and
        // a failure to start it is printed and ignored.
        if (this.cameraParameters.getMaxNumDetectedFaces() > 0) {
            camera.setFaceDetectionListener(new FaceDetectionHandler());
            try {
                camera.startFaceDetection();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        logCameraParameters();
    }

    @Override
    public void stop(final Runnable completion) {
        // Before the preview stops, flash is forced off so a torch does not stay lit. The camera
        // is not released here, and completion is posted even when no camera is open.
        super.stop();

        if (camera != null) {
            try {
                cameraParameters.setFlashMode("off");
                setCameraParameters(cameraParameters);

                camera.cancelAutoFocus();
                camera.stopPreview();
                camera.setPreviewCallback(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (completion != null) {
            JBThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {
                    completion.run();
                }
            });
        }
    }

    @Override
    public void close() {
        // Releases the device and clears the field, so a second close call, or a close call
        // without open, skips straight to super.close.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();

            camera = null;
        }

        super.close();
    }

    @Override
    public JBOrientation getCameraOrientation() {
        // A front camera adds the display rotation to the sensor orientation and a back camera
        // subtracts it. The raw result goes to fromInt without being brought into range: for
        // example 270 + 90 gives 360, and 90 - 180 gives -90.
        int screenRotation = JBDevice.getDisplayDefaultRotation();

        if (isFrontFacing()) {
            return JBOrientation.fromInt(cameraInfo.orientation + screenRotation);
        } else {
            return JBOrientation.fromInt(cameraInfo.orientation - screenRotation);
        }
    }

    @Override
    public boolean isFrontFacing() {
        return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public void checkMaximumCaptureSize(Context context) {
        // The result is cached in the default SharedPreferences under two keys, so the camera is
        // probed only once per install. Later calls read the stored width and height.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sharedEditor = sharedPref.edit();

        int width;
        int height;

        if (sharedPref.contains("JBGLCamera_MaximumCaptureWidth") && sharedPref.contains("JBGLCamera_MaximumCaptureHeight")) {
            width = sharedPref.getInt("JBGLCamera_MaximumCaptureWidth", 0);
            height = sharedPref.getInt("JBGLCamera_MaximumCaptureHeight", 0);
        } else {
            List<JBSize> captureSizeList = new ArrayList<JBSize>();

            int cameraFacing = 0;
            // The loop keeps the last back-facing index it finds. If there is no back camera,
            // index 0 is probed. Camera.open throws if that camera is already held, so this probe
            // needs the device free.
            if (Camera.getNumberOfCameras() > 1) {
                Camera.CameraInfo info = new Camera.CameraInfo();

                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                    Camera.getCameraInfo(i, info);

                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        cameraFacing = i;
                    }
                }
            } else {
                cameraFacing = 0;
            }

            Camera probeCamera = Camera.open(cameraFacing);
            List<Camera.Size> sizeList = probeCamera.getParameters().getSupportedPictureSizes();
            captureSizeList.addAll(JBGLCaptureSize.getSizeList(sizeList));
            probeCamera.release();

            // Only picture sizes count here, limited by the GL maximum texture length at 4:3.
            // commit writes synchronously before the size is published to JBDevice.
            JBGLCaptureSize glCaptureSize = JBGLCaptureSize.getOnlyCaptureSize(captureSizeList, JBDevice.getGlMaximumTextureLength(), 4, 3);
            width = glCaptureSize.captureWidth;
            height = glCaptureSize.captureHeight;

            sharedEditor.putInt("JBGLCamera_MaximumCaptureWidth", width);
            sharedEditor.putInt("JBGLCamera_MaximumCaptureHeight", height);
            sharedEditor.commit();
        }

        JBDevice.setMaximumCameraCaptureSize(width, height);
    }

    /*
     #pragma mark -
     #pragma mark Capture
     */
    @Override
    public void capture(final JBGLCameraApiAdapter.CaptureDataCallback listener) {
        // cameraCapturing blocks overlapping takePicture calls. It is cleared only by
        // CaptureFlashResetTask, which is handed to the listener, so further capture calls do
        // nothing until the listener runs that task.
        if (cameraCapturing == false) {
            camera.cancelAutoFocus();

            cameraCapturing = true;

            // Only the JPEG callback is given; the shutter and raw callbacks are null. The bytes
            // reach the listener on a new thread, off the camera callback thread.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(final byte[] data, final Camera camera) {
                    if (listener != null) {
                        JBThread.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                listener.captureDataUpdated(data, new CaptureFlashResetTask());
                            }

                            class CaptureFlashResetTask implements Runnable {
                                @Override
                                public void run() {
                                    // A torch left on during capture is switched off once the
                                    // listener finishes. cameraFeature.flashMode still says TORCH
                                    // afterwards.
                                    if (cameraFeature.flashMode == JBGLCameraApiFeature.FlashMode.TORCH) {
                                        cameraParameters.setFlashMode("off");

                                        setCameraParameters(cameraParameters);
                                    }
                                    cameraCapturing = false;
                                }
                            }
                        }, JBThread.Type.NEW);
                    }
                }
            });
        }
    }

    /*
     #pragma mark -
     #pragma mark Zoom
     */

    @Override
    public float getMinimumZoomScale() {
        return 1.0f;
    }

    @Override
    public float getMaximumZoomScale() {
        // Zoom ratios are hundredths of the 1x scale, so a ratio of 400 at index getMaxZoom
        // returns 4.0. With no ratio list the result is 1.0.
        List<Integer> zoomRatios = this.cameraParameters.getZoomRatios();
        int maxZoomScale = cameraParameters.getMaxZoom();
        if (zoomRatios != null && zoomRatios.size() > 0) {
            return zoomRatios.get(maxZoomScale) / 100.0f;
        }
        return 1.0f;
    }

    @Override
    public void setZoomScale(float scale) {
        this.zoomScale = scale;

        List<Integer> zoomRatios = cameraParameters.getZoomRatios();
        float upScale = scale * 100.0f;
        int indexFloor = 0;
        int indexCeil = cameraParameters.getMaxZoom();
        int currentZoom = cameraParameters.getZoom();

        // indexFloor becomes the highest index whose ratio is at or below upScale. The reverse
        // loop makes indexCeil the lowest index whose ratio is at or above it.
        for (int i = 0; i <= cameraParameters.getMaxZoom(); i++) {
            if (upScale >= zoomRatios.get(i)) {
                indexFloor = i;
            }
        }
        for (int i = cameraParameters.getMaxZoom(); i >= 0; i--) {
            if (upScale <= zoomRatios.get(i)) {
                indexCeil = i;
            }
        }

        int currentIndex = indexFloor;
        // The nearer ratio wins, and ties go to the ceiling. With ratios [100,150,200,300] and
        // scale 1.7, upScale is 170, floor is 1 and ceil is 2; since 20 < 30, index 1 is chosen. A
        // scale below 1 clamps to index 0 and one above the maximum clamps to getMaxZoom.
        if (Math.abs(zoomRatios.get(indexFloor) - upScale) < Math.abs(zoomRatios.get(indexCeil) - upScale)) {
            currentIndex = indexFloor;
        } else {
            currentIndex = indexCeil;
        }

        // The device is written only when the index actually changes, but zoomScale above always
        // keeps the requested value.
        if (currentZoom != currentIndex) {
            cameraParameters.setZoom(currentIndex);

            setCameraParameters(cameraParameters);
        }
    }

    /*
     #pragma mark -
     #pragma mark Camera Focus
     */

    @Override
    public void setMeteringArea(Rect area, MeteringMode meteringMode) {
        // Clearing and the focus mode change are staged without pushing, so this whole update
        // reaches the device in one setParameters call before autofocus starts.
        cancelFocusAndMetering(false);

        setFocusMode(meteringMode == MeteringMode.CONTINUOUS ? FocusMode.CONTINUOUS_PICTURE : FocusMode.AUTO, false);

        List<Camera.Area> lists = new ArrayList<Camera.Area>();
        // The single area gets weight 1000, the highest the API allows. area must already be in
        // the driver's coordinate space of -1000 to 1000.
        lists.add(new Camera.Area(area, 1000));

        if (cameraParameters.getMaxNumFocusAreas() != 0) {
            cameraParameters.setFocusAreas(lists);
        }

        if (cameraParameters.getMaxNumMeteringAreas() != 0) {
            cameraParameters.setMeteringAreas(lists);
        }

        if (cameraParameters.isAutoExposureLockSupported()) {
            // Auto exposure is locked only for LOCK, and only where the device supports it; the
            // other modes unlock it.
            if (meteringMode == MeteringMode.LOCK) {
                cameraParameters.setAutoExposureLock(true);
            } else {
                cameraParameters.setAutoExposureLock(false);
            }
        }

        setCameraParameters(cameraParameters);
        setAutoFocusCallBack();
    }

    @Override
    public void changeToContinuousFocusMode() {
        if (cameraParameters.getMaxNumFocusAreas() != 0) {
            cameraParameters.setFocusAreas(null);
        }

        if (cameraParameters.getMaxNumMeteringAreas() != 0) {
            cameraParameters.setMeteringAreas(null);
        }

        if (cameraParameters.isAutoExposureLockSupported()) {
            cameraParameters.setAutoExposureLock(false);
        }

        // Any autofocus run in progress is cancelled before continuous mode is set. focusCallback
        // is called without a null check, so it must be assigned before this runs.
        camera.cancelAutoFocus();

        setFocusMode(FocusMode.CONTINUOUS_PICTURE);
        focusCallback.focusChanged(true, true);
    }

    @Override
    public void setFocusMode(FocusMode focusMode) {
        setFocusMode(focusMode, true);
    }

    public void setFocusMode(FocusMode focusMode, boolean setParameter) {
        // The requested mode is stored even when the device lacks it. CONTINUOUS_PICTURE falls
        // back to AUTO; any other unsupported mode leaves the parameters unchanged.
        cameraFeature.focusMode = focusMode;

        if (cameraFeature.isSupportedFocusMode(focusMode)) {
            cameraParameters.setFocusMode(focusMode.asApiOneString());

            // Passing false lets callers such as setMeteringArea stage the change and push it
            // together with other settings.
            if (setParameter == true) {
                setCameraParameters(cameraParameters);
            }
        } else if (focusMode == FocusMode.CONTINUOUS_PICTURE && cameraFeature.isSupportedFocusMode(FocusMode.AUTO)) {
            cameraParameters.setFocusMode(FocusMode.AUTO.asApiOneString());

            if (setParameter == true) {
                setCameraParameters(cameraParameters);
            }
        }
    }

    /**
     * Removes focus and metering areas only where the device has them, and releases the exposure
     * lock.
     */
    public void cancelFocusAndMetering(boolean setParameter) {
        if (cameraParameters.getMaxNumFocusAreas() != 0) {
            cameraParameters.setFocusAreas(null);
        }

        if (cameraParameters.getMaxNumMeteringAreas() != 0) {
            cameraParameters.setMeteringAreas(null);
        }

        if (cameraParameters.isAutoExposureLockSupported()) {
            cameraParameters.setAutoExposureLock(false);
        }

        if (setParameter == true) {
            setCameraParameters(cameraParameters);
        }
    }

    /*
     #pragma mark -
     #pragma mark Camera Flash
     */
    @Override
    public void setFlashMode(final JBGLCameraApiFeature.FlashMode flashMode) {
        // When leaving TORCH for a mode other than OFF, the torch is switched off first and the
        // new mode follows after a delay on the main thread. Until then cameraFeature.flashMode
        // still reads TORCH, and the delayed step is skipped if the camera has been closed.
        if (cameraFeature.flashMode == JBGLCameraApiFeature.FlashMode.TORCH && flashMode != JBGLCameraApiFeature.FlashMode.OFF) {
            // Turn the torch off first, then apply the new mode after a short delay.
            cameraParameters.setFlashMode("off");

            setCameraParameters(cameraParameters);

            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    if (camera != null) {
                        cameraParameters.setFlashMode(flashMode.asApiOneString());

                        setCameraParameters(cameraParameters);
                        cameraFeature.flashMode = flashMode;
                    }
                }
            }, JBThread.Type.MAIN, 0.1f);
        } else {
            cameraParameters.setFlashMode(flashMode.asApiOneString());
            setCameraParameters(cameraParameters);

            cameraFeature.flashMode = flashMode;
        }
    }

    /*
     #pragma mark -
     #pragma mark White Balance
     */
    @Override
    public void setWhiteBalanceMode(WhiteBalanceMode whiteBalanceMode) {
        // Raw parameter keys are written directly, and any white balance lock is released. The
        // feature value is updated even if the device rejects the write.
        cameraParameters.set("whitebalance", whiteBalanceMode.asApiOneString());
        cameraParameters.set("auto-whitebalance-lock", "false");

        setCameraParameters(cameraParameters);

        cameraFeature.whiteBalanceMode = whiteBalanceMode;
    }

    /*
     #pragma mark -
     #pragma mark Preview Display
     */
    @Override
    public JBGLTransformMode getPreviewBaseTransformMode() {
        // Both facings flip around the vertical axis, but the front camera rotates by 90 and the
        // back by -90 on top of the computed orientation.
        return isFrontFacing() ? JBGLTransformMode.getTransformMode(getCameraOrientation(), JBFlip.VERTICAL_AXIS, 90) : JBGLTransformMode.getTransformMode(getCameraOrientation(), JBFlip.VERTICAL_AXIS, -90);
    }

    @Override
    public JBGLTransformMode getPreviewCaptureTransformMode() {
        // Capture output uses the inverse of the preview transform, turned a further 90.
        return JBGLTransformMode.getInvertTransformMode(getPreviewBaseTransformMode()).rotate(90);
    }

    /*
     #pragma mark -
     #pragma mark Callback
     */
    class FaceDetectionHandler implements Camera.FaceDetectionListener {

        @Override
        public void onFaceDetection(Camera.Face[] faces, Camera camera) {
            // An empty face array produces no callback. Rectangles more than twice as tall as they
            // are wide are dropped: 100x250 fails because 200 < 250, while 100x150 is kept.
            if (faces.length > 0) {
                List<JBFaceInfo> faceInfoList = new ArrayList<>();

                for (Camera.Face f : faces) {
                    if (f.rect.width() * 2 > f.rect.height()) {
                        faceInfoList.add(new JBFaceInfo(f.id, f.leftEye, f.rightEye, f.mouth, f.rect, f.score, 0.75f, getOptimizedOrientation().asInt()));
                    }
                }

                JBFaceInfo[] faceInfos = faceInfoList.toArray(new JBFaceInfo[faceInfoList.size()]);

                if (faceCallback != null) {
                    faceCallback.faceDetected(faceInfos);
                }
            }
        }
    }

    class AutoFocusListener implements Camera.AutoFocusCallback {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (focusCallback != null) {
                // Results are ignored while a capture is in progress. In continuous-picture mode
                // the run is cancelled to resume continuous focus, and only auto mode reports
                // success to the callback.
                if (cameraCapturing == false) {
                    if (cameraParameters.getFocusMode().equals("continuous-picture")) {
                        camera.cancelAutoFocus();
                    } else if (cameraParameters.getFocusMode().equals("auto")) {
                        focusCallback.focusChanged(success, false);
                    }
                }
            }
        }
    }

    class ApiOpenedNotifier implements Runnable {
        @Override
        public void run() {
            apiCallback.apiOpened();
        }
    }

    public void logCameraParameters() {
        try {
            String flatten = this.cameraParameters.flatten();

            if (flatten != null && flatten.length() > 2000) {
                flatten = flatten.substring(flatten.length() - 2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAutoFocusCallBack() {
        try {
            // Starts one autofocus run whose result reaches AutoFocusListener; a RuntimeException
            // from the driver is printed and ignored.
            camera.autoFocus(new AutoFocusListener());
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setFeatureValues() {
        // After the base class applies its values, focus is reset to continuous mode, which also
        // clears any focus and metering areas.
        super.setFeatureValues();
        changeToContinuousFocusMode();
    }
}
