/*
 * Drives an Android Camera2 camera for a GL preview and JPEG still capture. open() reads the
 * camera's characteristics and opens it on a private handler thread. DeviceStateCallback then
 * chooses the preview and capture sizes, creates a one-image JPEG ImageReader and a session over
 * the preview surface and that reader. SessionStateCallback stores the session, builds the feature
 * object and posts apiOpened to the main thread. Preview settings accumulate in the shared
 * previewBuilder and go out as repeating requests whose results reach FocusCaptureCallback, which
 * reports focus changes while idle and, during capture(), steps the state field through focus
 * lock, optional AE precapture and the still shot, whose JPEG bytes arrive through the reader
 * listener.
 */
package com.privodex.lib.gl.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Size;
import android.view.Surface;

import com.privodex.lib.gl.capture.model.JBGLCaptureSize;
import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 카메라 API Two 어댑터
 */

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JBGLCameraApiTwoAdapter extends JBGLCameraApiAdapter {

    /**
     * A single zero-size, zero-weight region; ResetMeteringRunnable writes it in place of any
     * tapped AF and AE region.
     */
    private final MeteringRectangle[] DEFAULT_METERING_RECT = { new MeteringRectangle(0, 0, 0, 0, 0) };

    /**
     * Milliseconds that process() waits for focus to settle in WAITING_AUTOFOCUS, counted from
     * captureBeginTime, before shooting anyway.
     */
    private final long MAX_WAITING_TIME = 100;

    private final String TAG = JBGLCameraApiTwoAdapter.class.getSimpleName();

    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;

    /**
     * Camera opening, session setup, repeating requests and their result callbacks all run on this
     * thread's looper through cameraHandler.
     */
    private HandlerThread cameraHandlerThread = new HandlerThread("JBGLCameraApiTwoAdapterHandlerThread");
    private Handler cameraHandler;
    
    private String cameraId;
    /**
     * Characteristics of the selected camera, read in open() and used for sizes, orientation,
     * facing and metering limits; null until open() has read them.
     */
    private CameraCharacteristics cameraCharacter;

    /**
     * Step of the still-capture sequence; process() consults it only while cameraCapturing is set.
     */
    private State state;
    /**
     * True while AF is inactive or scanning, so process() reports only the first settled focus
     * result after each scan and not every later frame.
     */
    private boolean focusPassiveWaiting = true;
    /**
     * Set from preview results when flash is AUTO and AE reports that flash is required; capture
     * then fires the torch as if flash were ON.
     */
    private boolean forceFlashMode = false;
    private ImageReader imageReader;

    /**
     * Wall-clock start of the current capture, compared with MAX_WAITING_TIME as the autofocus
     * timeout.
     */
    private long captureBeginTime;

    /* 초기화 */

    public JBGLCameraApiTwoAdapter(Context context) {
        super(context);

        openSessionStateCallback = new SessionStateCallback();
        openStateCallback = new DeviceStateCallback();
        previewBuilder = null;
        state = State.PREVIEW;
        // The looper exists only once the thread has started, so start() must precede getLooper();
        // open() needs cameraHandler afterwards.
        cameraHandlerThread.start();
        cameraHandler = new Handler(cameraHandlerThread.getLooper());
    }

    @Override
    protected void finalize() throws Throwable {
        // Lets the handler thread finish its queued messages and then end.
        cameraHandlerThread.quitSafely();
        cameraHandlerThread = null;
        cameraHandler = null;

        super.finalize();
    }

    @Override
    public void checkMaximumCaptureSize(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        int maximumCaptureWidth = 0;
        int maximumCaptureHeight = 0;

        // The chosen size is cached in the default preferences, so the camera scan below runs only
        // when either key is missing.
        if (preferences.contains("JBGLCamera_MaximumCaptureWidth") &&
                preferences.contains("JBGLCamera_MaximumCaptureHeight")) {

            maximumCaptureWidth = preferences.getInt("JBGLCamera_MaximumCaptureWidth", 0);
            maximumCaptureHeight = preferences.getInt("JBGLCamera_MaximumCaptureHeight", 0);

        } else {
            List<JBSize> captureSizeList = new ArrayList<>();
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

            // Probes ids "0" to "998"; an id with no camera throws and is skipped, so the list
            // collects JPEG output sizes from every camera that answered.
            for (int cameraIndex = 0; cameraIndex < 999; cameraIndex++) {

                try {
                    String id = String.valueOf(cameraIndex);
                    CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(id);

                    StreamConfigurationMap streamConfigurations = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    captureSizeList.addAll(JBGLCaptureSize.getSizeList(streamConfigurations.getOutputSizes(ImageFormat.JPEG)));
                } catch (Exception e) {
                    // 해당 id 의 카메라가 없으면 건너뜀
                }
            }

            // Reduces the sizes from all cameras to one 4:3 size bounded by the GL maximum texture
            // length.
            JBGLCaptureSize onlyCaptureSize = JBGLCaptureSize.getOnlyCaptureSize(captureSizeList, JBDevice.getGlMaximumTextureLength(), 4, 3);
            maximumCaptureWidth = onlyCaptureSize.captureWidth;
            maximumCaptureHeight = onlyCaptureSize.captureHeight;

            editor.putInt("JBGLCamera_MaximumCaptureWidth", maximumCaptureWidth);
            editor.putInt("JBGLCamera_MaximumCaptureHeight", maximumCaptureHeight);
            // commit() writes synchronously, so the cache is stored before the device limit is set
            // below.
            editor.commit();
        }

        // 최대 카메라 사이즈 지정
        JBDevice.setMaximumCameraCaptureSize(maximumCaptureWidth, maximumCaptureHeight);
    }

    /* Start / Stop 등 */

    @Override
    public void open(Context context, int selectedCameraIndex) {
        super.open(context, selectedCameraIndex);

        // Camera2 ids are strings; the index is used directly, so index 1 opens camera "1".
        cameraId = String.valueOf(selectedCameraIndex);

        CameraManager cameraManager = (CameraManager) this.context.getSystemService(Context.CAMERA_SERVICE);
        try {
            cameraCharacter = cameraManager.getCameraCharacteristics(cameraId);
            // Returns at once; the device arrives in DeviceStateCallback.onOpened on
            // cameraHandler, which continues the setup. If access fails the exception is only
            // printed and apiOpened is never posted.
            cameraManager.openCamera(cameraId, openStateCallback, cameraHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start(Runnable completion) {
        super.start();
        if (completion != null) {
            // The completion is posted to the main thread instead of running inline.
            JBThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {
                    completion.run();
                }
            });
        }
    }

    @Override
    public void stop(Runnable completion) {
        super.stop();
        // Stops only the repeating preview request; the session and device stay open until
        // close().
        if (captureSession != null) {
            try {
                captureSession.stopRepeating();
            } catch (CameraAccessException e) {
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
        // Releases session, then device, then reader, nulling each so a second close() skips them.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }

        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }

        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }

        super.close();
    }

    @Override
    public boolean useCapture() {
        return true;
    }

    @Override
    public void setZoomScale(float zoomScale) {
        // Only stored; this method does not touch the preview request, and min and max zoom both
        // report 1.0.
        this.zoomScale = zoomScale;
    }

    @Override
    public void setFeatureValues() {
        // Metering is reset and continuous picture focus set before super.setFeatureValues()
        // applies the rest; the final setRepeatingRequest sends the combined builder state.
        changeToContinuousFocusMode();

        super.setFeatureValues();
        setRepeatingRequest();
    }

    @Override
    public float getMaximumZoomScale() {
        return 1.0f;
    }

    @Override
    public float getMinimumZoomScale() {
        return 1.0f;
    }

    /* 기본 방향성 */

    @Override
    public JBGLTransformMode getPreviewBaseTransformMode() {
        return JBGLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS.rotate(JBDevice.getDisplayDefaultRotation());
    }

    @Override
    public JBGLTransformMode getPreviewCaptureTransformMode() {
        return JBGLTransformMode.getInvertTransformMode(getPreviewInputTransformMode()).rotate(90);
    }

    @Override
    public JBOrientation getCameraOrientation() {
        // Needs cameraCharacter from open(); the Integer from the characteristics is unboxed, so a
        // null would throw here and in isFrontFacing.
        return JBOrientation.fromInt(cameraCharacter.get(CameraCharacteristics.SENSOR_ORIENTATION));
    }

    @Override
    public boolean isFrontFacing() {
        return cameraCharacter.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;
    }

    /* Preview */

    private void setImageReader() {
        // One image at a time: the listener in capture() must close each image before the next one
        // can be acquired. Depends on captureSize being chosen first.
        imageReader = ImageReader.newInstance(
                captureSize.captureWidth, captureSize.captureHeight,
                ImageFormat.JPEG, /* maxImages */ 1);
    }

    private CameraCaptureSession.StateCallback openSessionStateCallback;
    private CameraDevice.StateCallback openStateCallback;
    /**
     * Shared by the repeating preview and the single lock, precapture, cancel and unlock requests,
     * so all their results reach process().
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new FocusCaptureCallback();

    /**
     * Preview request builder shared by every setter; values persist in it and each
     * setRepeatingRequest sends a fresh build. Null until onOpened.
     */
    private CaptureRequest.Builder previewBuilder = null;
    private Surface surface;

    /**
     * Handles the device lifecycle on cameraHandler; losing or failing the device closes it and
     * clears cameraDevice, which makes later setRepeatingRequest calls do nothing.
     */
    class DeviceStateCallback extends CameraDevice.StateCallback {

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;

            StreamConfigurationMap streamConfigurations = cameraCharacter.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

            // 카메라 프리뷰 사이즈 재설정
            List<JBSize> cameraSupportSizeList = JBGLCaptureSize.getSizeList(streamConfigurations.getOutputSizes(SurfaceTexture.class));
            List<JBSize> imageSupportSizeList = JBGLCaptureSize.getSizeList(streamConfigurations.getOutputSizes(ImageFormat.JPEG));

            // Preview size comes from the SurfaceTexture outputs and capture size from the JPEG
            // outputs, bounded by the GL texture limit and the screen length, preferring 4:3.
            captureSize = JBGLCaptureSize.getCaptureAndPreviewSize(cameraSupportSizeList, imageSupportSizeList,
                    JBDevice.getGlMaximumTextureLength(), JBDevice.getScreenStandardLength(), 4, 3);

            // 최근 사이즈 기록
            JBGLCameraDevice.setRecentCaptureSize(captureSize.captureWidth, captureSize.captureHeight);
            JBGLCameraDevice.setRecentPreviewSize(captureSize.previewWidth, captureSize.previewHeight);

            // Must follow the size choice, since the reader uses captureSize, and precede the
            // session, which includes the reader's surface.
            setImageReader();

            // Sizes the texture's buffer to the chosen preview size before the Surface wraps it,
            // so the camera streams frames of that size into it.
            surfaceTexture.setDefaultBufferSize(captureSize.previewWidth, captureSize.previewHeight);
            surface = new Surface(surfaceTexture.getTexture());

            try {
                // Only the preview surface is a target of the repeating request; the reader's
                // surface joins the session too so still captures can target it later.
                previewBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                previewBuilder.addTarget(surface);

                // Create Camera Capture Session
                cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()), openSessionStateCallback, cameraHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Preview Request 시작
    private void setRepeatingRequest() {
        if (previewBuilder != null) {
            try {
                setRepeatingRequest(previewBuilder.build());
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        } else {
            Thread.currentThread().getStackTrace();
        }
    }

    private void setRepeatingRequest(CaptureRequest request) throws CameraAccessException {
        // Before onConfigured, or once the device is gone, the request is silently skipped; the
        // values stay in previewBuilder for the next send.
        if (cameraDevice != null && captureSession != null) {
            captureSession.setRepeatingRequest(request, captureCallback, cameraHandler);
        }
    }

    // 프리뷰 시작
    class SessionStateCallback extends CameraCaptureSession.StateCallback {

        @Override
        public void onConfigured(CameraCaptureSession session) {
            // A device closed while the session was being configured leaves cameraDevice null, and
            // the new session is then not kept.
            if (cameraDevice == null) {
                return;
            }

            captureSession = session;

            // cameraFeature is created anew for each configured session from the stored
            // characteristics and facing.
            cameraFeature = new JBGLCameraApiTwoFeature((CameraManager) context.getSystemService(Context.CAMERA_SERVICE), cameraCharacter, isFrontFacing());

            configuredCameraFeature();
            JBThread.runAsyncOnMain(new ApiOpenedRunnable());
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
        }

        class ApiOpenedRunnable implements Runnable {
            @Override
            public void run() {
                apiCallback.apiOpened();
            }
        }
    }

    /**
     * Turns the torch on in the preview when the shot will flash (ON, TORCH, or AUTO with
     * forceFlashMode); a true result makes capture() delay the focus lock so the light is already
     * on.
     */
    private boolean setStillCaptureFlashMode() {
        if (cameraFeature.flashMode == JBGLCameraApiFeature.FlashMode.ON ||
                cameraFeature.flashMode == JBGLCameraApiFeature.FlashMode.TORCH ||
                (cameraFeature.flashMode == JBGLCameraApiFeature.FlashMode.AUTO && forceFlashMode)) {

            previewBuilder.set(CaptureRequest.CONTROL_AE_MODE, JBGLCameraApiFeature.FlashMode.TORCH.asApiTwoAeInt());
            previewBuilder.set(CaptureRequest.FLASH_MODE, JBGLCameraApiFeature.FlashMode.TORCH.asApiTwoFlashInt());

            setRepeatingRequest();
            return true;
        }

        return false;
    }

    enum State {
        PREVIEW,
        WAITING_LOCK,
        WAITING_PRECAPTURE,
        WAITING_NON_PRECAPTURE,
        CAPTURING,
        CAPTURED,
        WAITING_AUTOFOCUS
    }

    class FocusCaptureCallback extends CameraCaptureSession.CaptureCallback {

        /**
         * Runs on cameraHandler for partial and complete results. Every branch that shoots first
         * sets CAPTURING, which matches no branch, so one capture sequence shoots once. When not
         * capturing and a focus listener exists, it updates forceFlashMode and reports focus
         * changes.
         */
        private void process(CaptureResult result) {
            final Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
            final Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);

            if (cameraCapturing) {
                if (state == State.WAITING_AUTOFOCUS) {

                    // With no AE state, the shot waits only for a complete result rather than a
                    // partial one.
                    if (aeState == null) {
                        if (result instanceof TotalCaptureResult) {
                            state = State.CAPTURING;
                            startCaptureStillPicture();
                        }

                    } else if (Util.isFocusedState(afState, true)) {
                        // Shoots on converged exposure or when flash is forced; otherwise an AE
                        // precapture starts and the state moves to WAITING_PRECAPTURE.
                        if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED ||
                                (cameraFeature.flashMode == JBGLCameraApiFeature.FlashMode.AUTO && forceFlashMode)) {

                            state = State.CAPTURING;
                            startCaptureStillPicture();

                        } else {
                            startPrecapture();
                        }
                    } else {
                        // Focus not yet settled: e.g. a capture begun at 5000 ms shoots on the
                        // first such result after 5100 ms.
                        if (captureBeginTime + MAX_WAITING_TIME < System.currentTimeMillis()) {
                            state = State.CAPTURING;
                            startCaptureStillPicture();
                        }
                    }

                } else if (state == State.WAITING_PRECAPTURE) {
                    // After the precapture trigger, waits for AE to leave SEARCHING, then in the
                    // next state for the precapture itself to end before shooting.
                    if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_SEARCHING) {
                        state = State.WAITING_NON_PRECAPTURE;
                    }

                } else if (state == State.WAITING_NON_PRECAPTURE) {
                    if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                        state = State.CAPTURING;
                        startCaptureStillPicture();
                    }

                }
            }

            else if (focusCallback != null) {

                // Check for flash mode
                if (cameraFeature.flashMode == JBGLCameraApiFeature.FlashMode.AUTO && aeState != null && aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) {
                    // Tracks the latest preview result, so forceFlashMode is true only while flash
                    // is AUTO and the last AE state was FLASH_REQUIRED.
                    forceFlashMode = true;
                } else {
                    forceFlashMode = false;
                }

                // Null counts as focusing here since this test runs first. E.g. ACTIVE_SCAN arms
                // reporting, FOCUSED_LOCKED then posts one success and disarms it, and repeated
                // FOCUSED_LOCKED frames are ignored until a scan or inactive state returns.
                if (Util.isFocusingState(afState)) {
                    focusPassiveWaiting = true;
                } else if (focusPassiveWaiting && Util.isFocusedState(afState, false)) {
                    if (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED) {
                        JBThread.runAsyncOnMain(new ActiveFocusSuccessRunnable());

                        // A tap focus in AUTO flash leaves precapture START in previewBuilder;
                        // once focus locks in AUTO focus mode, the main thread switches it to
                        // CANCEL and re-sends the preview.
                        if (cameraFeature.flashMode == JBGLCameraApiFeature.FlashMode.AUTO &&
                                cameraFeature.focusMode == JBGLCameraApiFeature.FocusMode.AUTO &&
                                previewBuilder.get(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER) == CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START) {

                            JBThread.runAsyncOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    previewBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_CANCEL);
                                    setRepeatingRequest();
                                }
                            });
                        }

                    } else if (afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                        JBThread.runAsyncOnMain(new ActiveFocusFailRunnable());

                    } else if (afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED) {
                        JBThread.runAsyncOnMain(new PassiveFocusSuccessRunnable());

                    } else if (afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED) {
                        JBThread.runAsyncOnMain(new PassiveFocusFailRunnable());
                    }

                    focusPassiveWaiting = false;
                }
            }
        }

        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
            // Partial results are processed too, so state changes can happen before a frame
            // completes.
            process(partialResult);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            process(result);
        }

        class ActiveFocusSuccessRunnable implements Runnable {
            @Override
            public void run() {
                focusCallback.focusChanged(true, false);
            }
        }

        class ActiveFocusFailRunnable implements Runnable {

            @Override
            public void run() {
                focusCallback.focusChanged(false, false);
            }
        }

        class PassiveFocusSuccessRunnable implements Runnable {
            @Override
            public void run() {
                focusCallback.focusChanged(true, true);
            }
        }

        class PassiveFocusFailRunnable implements Runnable {
            @Override
            public void run() {
                focusCallback.focusChanged(false, true);
            }
        }
    };

    /* 잠금, 촬영 처리 */

    static class Util {
        /**
         * Both branches test the same set, so checkRelaxed does not change the result: true for
         * null, either locked state or either passive state.
         */
        public static boolean isFocusedState(Integer afState, boolean checkRelaxed) {

            if (checkRelaxed) {
                return afState == null ||
                        afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED ||
                        afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED || afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED;
            } else {
                return afState == null ||
                        afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED ||
                        afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED || afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED;
            }
        }

        /**
         * True for null, inactive or a scan in progress.
         */
        public static boolean isFocusingState(Integer afState) {
            return afState == null || afState == CaptureResult.CONTROL_AF_STATE_INACTIVE ||
                    afState == CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN || afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN;
        }

        private Util() { }
    }

    private void startLockFocus() {
        try {
            // Single request carrying AF trigger START; the builder keeps START until a later
            // setter or startUnlockFocus replaces it.
            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);

            // The state is set before sending so the first result of this request already finds
            // WAITING_AUTOFOCUS.
            state = State.WAITING_AUTOFOCUS;
            captureSession.capture(previewBuilder.build(), captureCallback, cameraHandler);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void startPrecapture() {
        try {
            // Same pattern as the lock: trigger, state, then one request whose results process()
            // follows.
            previewBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);

            state = State.WAITING_PRECAPTURE;
            captureSession.capture(previewBuilder.build(), captureCallback, cameraHandler);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public void startCaptureStillPicture() {

        // The new thread only posts CaptureStillRunnable, so the still request is built and sent
        // on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                JBThread.runAsyncOnMain(new CaptureStillRunnable());
            }

            class CaptureStillRunnable implements Runnable {
                @Override
                public void run() {
                    try {
                        // The device may have closed between the state change and this posted
                        // task.
                        if (cameraDevice == null) {
                            return;
                        }

                        CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);

                        // Use the same AF and white balance modes as the preview.
                        captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, cameraFeature.focusMode.asApiTwoInt());
                        captureBuilder.set(CaptureRequest.CONTROL_AWB_MODE, cameraFeature.whiteBalanceMode.asApiTwoInt());

                        // A forced flash uses torch values, matching setStillCaptureFlashMode;
                        // otherwise the feature's own AE and flash values apply.
                        if (cameraFeature.flashMode == JBGLCameraApiFeature.FlashMode.ON ||
                                cameraFeature.flashMode == JBGLCameraApiFeature.FlashMode.TORCH ||
                                (cameraFeature.flashMode == JBGLCameraApiFeature.FlashMode.AUTO && forceFlashMode)) {
                            captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, JBGLCameraApiFeature.FlashMode.TORCH.asApiTwoAeInt());
                            captureBuilder.set(CaptureRequest.FLASH_MODE, JBGLCameraApiFeature.FlashMode.TORCH.asApiTwoFlashInt());
                        } else {
                            captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, cameraFeature.flashMode.asApiTwoAeInt());
                            captureBuilder.set(CaptureRequest.FLASH_MODE, cameraFeature.flashMode.asApiTwoFlashInt());
                        }

                        // Orientation
                        captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, getCameraOrientation().add(90).asInt());
                        captureBuilder.set(CaptureRequest.JPEG_QUALITY, (byte) 95);
                        // A 0x0 thumbnail size tells Camera2 to embed no thumbnail in the JPEG.
                        captureBuilder.set(CaptureRequest.JPEG_THUMBNAIL_SIZE, new Size(0, 0));

                        // Only the reader surface is targeted, so the still reaches capture()'s
                        // listener and not the preview texture.
                        captureBuilder.addTarget(imageReader.getSurface());

                        // Preview repetition stops before the still; the null callback keeps the
                        // still's results out of process().
                        captureSession.stopRepeating();
                        captureSession.capture(captureBuilder.build(),  null, cameraHandler);

                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void startUnlockFocus() {
        try {
            // Both triggers are cancelled. The flash is returned to the preview setting of the
            // current mode only if it had been forced on for the capture, and forceFlashMode is
            // cleared for the next shot.
            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            previewBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_CANCEL);

            // UnlockFocusRunnable sets CAPTURED right after this call, so PREVIEW here is
            // overwritten.
            state = State.PREVIEW;

            if (cameraFeature.flashMode == JBGLCameraApiFeature.FlashMode.ON ||
                    cameraFeature.flashMode == JBGLCameraApiFeature.FlashMode.TORCH ||
                    (cameraFeature.flashMode == JBGLCameraApiFeature.FlashMode.AUTO && forceFlashMode)) {

                // 플래시 초기화
                JBGLCameraApiFeature.FlashMode previewFlashMode = cameraFeature.flashMode == JBGLCameraApiFeature.FlashMode.ON ?
                        JBGLCameraApiFeature.FlashMode.OFF : cameraFeature.flashMode;
                // ON returns to OFF for the preview, TORCH stays TORCH, and forced AUTO goes back
                // to AUTO.
                previewBuilder.set(CaptureRequest.CONTROL_AE_MODE, previewFlashMode.asApiTwoAeInt());
                previewBuilder.set(CaptureRequest.FLASH_MODE, previewFlashMode.asApiTwoFlashInt());
            }

            forceFlashMode = false;

            // One request sends the cancels; the builder's AF trigger is then set to IDLE so later
            // builds do not cancel again.
            captureSession.capture(previewBuilder.build(), captureCallback, cameraHandler);

            // 포커스 초기화
            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void capture(final JBGLCameraApiAdapter.CaptureDataCallback captureDataCallback) {
        // Set on every capture, replacing the previous listener; a null handler runs it on the
        // looper of the thread calling capture().
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override public void onImageAvailable(ImageReader reader) {
                // Bytes are copied before close(), since the buffer is not valid afterwards and
                // the reader holds one image.
                Image image  = reader.acquireNextImage();

                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                final byte[] data = new byte[buffer.remaining()];
                buffer.get(data);

                image.close();

                if (captureDataCallback != null) {

                    // The data callback runs on a new thread and receives UnlockFocusRunnable;
                    // until something runs it, cameraCapturing stays true and the triggers stay
                    // set.
                    JBThread.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            captureDataCallback.captureDataUpdated(data, new UnlockFocusRunnable());
                        }

                        class UnlockFocusRunnable implements Runnable {
                            @Override
                            public void run() {
                                startUnlockFocus();

                                state = State.CAPTURED;
                                cameraCapturing = false;
                            }
                        }
                    }, JBThread.Type.NEW);
                }
            }
        }, null);


        // cameraCapturing is set just before the lock request so process() follows capture states
        // only from this capture.
        Runnable captureRunnable = new Runnable() {
            @Override
            public void run() {
                captureBeginTime = System.currentTimeMillis();
                cameraCapturing = true;
                startLockFocus();
            }
        };

        // If the torch was just switched on, the lock starts after a JBThread delay of 0.1;
        // otherwise it starts at once on the calling thread.
        if (setStillCaptureFlashMode()) {
            JBThread.runAsync(captureRunnable, 0.1f);
        } else {
            captureRunnable.run();
        }

    }

    /* 포커스 */

    public void setFocusArea(Rect rect, boolean locked, JBGLCameraApiFeature.FocusMode focusMode) {
        // In AUTO flash mode the precapture trigger START stays in previewBuilder after this call.
        // It is cleared only by the focus-locked path in process(), startUnlockFocus, or a later
        // setFocusArea.
        previewBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                cameraFeature.flashMode == JBGLCameraApiFeature.FlashMode.AUTO ?
                        CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START : CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);

        // cancelAutoFocus sends an AF cancel, resets the state to PREVIEW and resumes repetition
        // before the new focus values are written.
        cancelAutoFocus();

        cameraFeature.focusMode = focusMode;
        previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, focusMode.asApiTwoInt());
        previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);

        previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);

        /* Focus Metering */
        Rect activeArraySize = cameraCharacter.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

        // Regions are set only when the camera supports at least one AF or AE region; each gets
        // its own rectangle from getMeteringRect over the active sensor array.
        if (cameraCharacter.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) > 0) {
            previewBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{getMeteringRect(activeArraySize, rect, 1000)});
        }

        if (cameraCharacter.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) > 0) {
            MeteringRectangle meteringRect = getMeteringRect(activeArraySize, rect, 1000);
            previewBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{meteringRect});
        }

        if (locked) {
            previewBuilder.set(CaptureRequest.CONTROL_AE_LOCK, true);
        } else {
            previewBuilder.set(CaptureRequest.CONTROL_AE_LOCK, false);
        }

        // The repeating request is built with trigger START; the builder is then set back to IDLE
        // so requests built afterwards do not carry START.
        setRepeatingRequest();

        previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
    }

    @Override
    public void setMeteringArea(Rect rect, JBGLCameraApiFeature.MeteringMode meteringMode) {
        // Metering reuses the tap-focus path with AUTO focus; LOCK metering also locks exposure.
        setFocusArea(rect, meteringMode == JBGLCameraApiFeature.MeteringMode.LOCK, JBGLCameraApiFeature.FocusMode.AUTO);
    }

    @Override
    public void changeToContinuousFocusMode() {
        cancelFocusAndMetering();
        setFocusMode(JBGLCameraApiFeature.FocusMode.CONTINUOUS_PICTURE);
    }

    /**
     * Clears tapped regions with DEFAULT_METERING_RECT, unlocks exposure and re-sends the preview.
     */
    class ResetMeteringRunnable implements Runnable {
        @Override
        public void run() {
            previewBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, DEFAULT_METERING_RECT);
            previewBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, DEFAULT_METERING_RECT);
            previewBuilder.set(CaptureRequest.CONTROL_AE_LOCK, false);

            setRepeatingRequest();
        }
    };

    public void cancelFocusAndMetering() {
        final Runnable runnable = new ResetMeteringRunnable();

        // Before onOpened the builder is null, so a new thread polls every 0.01 until it exists
        // and then runs the reset synchronously on the main thread.
        if (previewBuilder != null) {
            runnable.run();
        } else {
            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {

                    while (previewBuilder == null) {

                        JBThread.sleepCurrentThreadUnException(0.01f);

                    }

                    JBThread.runSyncOnMain(runnable);
                }
            }, JBThread.Type.NEW);

        }

    }

    // 포커스 아이들 상태로 가기
    public void cancelAutoFocus() {
        // Does nothing until the device is open and the session configured.
        if (cameraDevice != null && captureSession != null) {
            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            try {
                captureSession.capture(previewBuilder.build(), captureCallback, cameraHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);

            state = State.PREVIEW;
            setRepeatingRequest();
        }
    }

    // FlashMode 변경
    @Override
    public void setFlashMode(JBGLCameraApiFeature.FlashMode flashMode) {

        // A null mode is ignored and the feature value is left unchanged.
        if (flashMode != null) {
            if (flashMode == JBGLCameraApiFeature.FlashMode.TORCH) {
                previewBuilder.set(CaptureRequest.CONTROL_AE_MODE, JBGLCameraApiFeature.FlashMode.TORCH.asApiTwoAeInt());
                previewBuilder.set(CaptureRequest.FLASH_MODE, JBGLCameraApiFeature.FlashMode.TORCH.asApiTwoFlashInt());
                setRepeatingRequest();

                cameraFeature.flashMode = flashMode;
            } else {
                // Every mode other than TORCH first drives the preview with flash off; ON then
                // flashes only through the torch during capture.
                previewBuilder.set(CaptureRequest.CONTROL_AE_MODE, JBGLCameraApiFeature.FlashMode.OFF.asApiTwoAeInt());
                previewBuilder.set(CaptureRequest.FLASH_MODE, JBGLCameraApiFeature.FlashMode.OFF.asApiTwoFlashInt());
                setRepeatingRequest();

                // AUTO is applied on the main thread after a 0.1 delay, and
                // cameraFeature.flashMode keeps its old value until then.
                if (flashMode == JBGLCameraApiFeature.FlashMode.AUTO) {
                    JBThread.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            previewBuilder.set(CaptureRequest.CONTROL_AE_MODE, JBGLCameraApiFeature.FlashMode.AUTO.asApiTwoAeInt());
                            previewBuilder.set(CaptureRequest.FLASH_MODE, JBGLCameraApiFeature.FlashMode.AUTO.asApiTwoFlashInt());
                            setRepeatingRequest();

                            cameraFeature.flashMode = flashMode;
                        }
                    }, JBThread.Type.MAIN, 0.1f);
                } else {
                    cameraFeature.flashMode = flashMode;
                }
            }
        }
    }

    // FocusMode 변경
    @Override
    public void setFocusMode(JBGLCameraApiFeature.FocusMode focusMode) {
        previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, focusMode.asApiTwoInt());
        // Also re-sends the stored focus distance and sets the AF trigger to IDLE so a leftover
        // START is not repeated.
        previewBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, cameraFeature.focusDistance);
        previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        setRepeatingRequest();

        cameraFeature.focusMode = focusMode;
    }

    // WhiteBalanceMode 변경
    @Override
    public void setWhiteBalanceMode(JBGLCameraApiFeature.WhiteBalanceMode whiteBalanceMode) {
        previewBuilder.set(CaptureRequest.CONTROL_AWB_MODE, whiteBalanceMode.asApiTwoInt());
        setRepeatingRequest();

        cameraFeature.whiteBalanceMode = whiteBalanceMode;
    }

}
