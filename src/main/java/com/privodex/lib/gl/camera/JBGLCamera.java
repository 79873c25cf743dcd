/*
 * Runs a live camera preview through an OpenGL filter chain and turns preview frames or full
 * captures into processed bitmaps. One shared instance is built from a context and a settings map.
 * It picks a camera api adapter once camera permission is known, and that adapter feeds it frames,
 * focus results and face batches. In normal operation each frame is converted on the GL thread
 * from the camera texture into a pair of swapped frame buffers, then passes optional smoothing,
 * circle blur and the static currentProcess before reaching the surface result, while a running
 * frame-time average scales the working resolution. Captures hold back frame rendering through the
 * processing and capturingPreview flags, hand a bitmap to JBGLCameraBitmap and report through
 * listener interfaces. The preview surface must exist before frames render, because surfaceCreated
 * builds the GL processes, and release tears them down on the GL thread.
 */
package com.privodex.lib.gl.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.view.SurfaceHolder;
import android.view.View;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.JBGLImageFrameBufferInputOutput;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.gl.camera.ui.JBGLCameraLayout;
import com.privodex.lib.gl.model.JBFaceInfo;
import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.gl.process.JBGLFilterCircleMaskResizeFastBlur;
import com.privodex.lib.gl.process.JBGLFilterConvertOES;
import com.privodex.lib.gl.process.JBGLFilterSmoothing;
import com.privodex.lib.gl.process.JBGLProcess;
import com.privodex.lib.gl.process.JBGLProcessGroup;
import com.privodex.lib.gl.process.JBGLProcessSmoothing;
import com.privodex.lib.gl.result.JBGLSurfaceResult;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.JBMetadata;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBSurfaceTexture;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBPoint;
import com.privodex.lib.others.geometry.JBSize;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

import hostdevice.StandInCameraAdapter;
import unnamed.ByteArraySource;
import unnamed.MetadataParserFinder;

/**
 * Registered as the preview surface's holder callback and as the adapter's api, focus and face
 * callback, so surface lifecycle, frames, focus results and face batches all arrive at the methods
 * below on the threads that deliver them.
 */
public class JBGLCamera implements
        SurfaceHolder.Callback,
        JBGLCameraApiAdapter.ApiCallback,
        JBGLCameraApiAdapter.FaceCallback,
        JBGLCameraApiAdapter.FocusCallback {

    // Camera

    private static JBGLCamera sharedInstance;

    /**
     * Returns the instance installed by newCamera, or null before that and after releaseCamera.
     * The blur center mapping, the face mode check, metering and preview capture's pause and
     * resume go through this shared reference instead of the current object.
     */
    public static JBGLCamera getCamera() {
        return sharedInstance;
    }

    /**
     * Overwrites sharedInstance; an earlier instance is released only through releaseCamera. The
     * map must hold the devicePosition, flashMode, whiteBalanceMode and useBlur entries that the
     * constructor casts.
     */
    public static void newCamera(Context context, Map cameraInfo) {
        sharedInstance = new JBGLCamera(context, cameraInfo);
    }

    /**
     * release blocks until the GL thread has destroyed the processes and buffers, so the reference
     * is cleared only after teardown; with no instance it just stores null.
     */
    public static void releaseCamera() {
        if (sharedInstance != null) {
            sharedInstance.release();
        }

        sharedInstance = null;
    }

    // Default

    public static final float DEFAULT_SMOOTHING_STRENGTH = 0.55f;

    /**
     * initCamera treats true as a request for a real camera adapter and false as a request for
     * JBGLCameraApiBlankAdapter; the constructor passes false only after camera permission is
     * refused.
     */
    public static final boolean FORCE_API_ONE = true;
    public static final boolean FORCE_API_TWO = false;

    private static String TAG = JBGLCamera.class.getSimpleName();

    // Camera process

    private JBGLCameraApiAdapter apiAdapter;

    private Context context;
    /**
     * Fetched once in the constructor; frame, surface and release work is posted through it, and
     * while it is null apiSurfaceTextureUpdated drops every frame.
     */
    private JBGLManager jbglManager;
    /**
     * Size of the preview surface, set by surfaceCreated and surfaceChanged and cleared by
     * surfaceDestroyed; while it is null incoming frames are dropped before any GL work.
     */
    private JBSize<Integer> viewSize;

    /**
     * Holds the surface view plus a black view and a pause view that cover the preview; frame
     * processing uncovers them by posting to the layout's main thread.
     */
    public JBGLCameraLayout previewLayout;
    /**
     * faceDetected cancels and replaces this timer on each accepted batch, so only the timeout of
     * the newest batch can fire.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Camera index handed to the adapter; the constructor takes it from devicePosition and
     * switchCamera flips it between 0 and 1.
     */
    private int cameraId = 0;

    /**
     * Auto is the initial mode, executeFaceFocusExposureBounds sets Face and setFocusPoint sets
     * Control; in Control mode faceDetected stops choosing a face. asInt maps the three values to
     * 0, 1 and 2 in declaration order.
     */
    public enum JBGLCameraMode {
        JBGLCameraModeAuto,
        JBGLCameraModeFace,
        JBGLCameraModeControl;

        public final int asInt() {
            if (this == JBGLCameraMode.JBGLCameraModeAuto) {
                return 0;
            } else if (this == JBGLCameraModeFace) {
                return 1;
            } else {
                return 2;
            }
        }
    };

    private JBGLCameraMode cameraMode;

    /**
     * NONE skips the smoothing stage, DEFAULT uses the smoothing flag and strength as set, and
     * PROCESS recomputes both on every frame from the smoothing step inside currentProcess.
     */
    public enum SmoothingMode {

        NONE,
        DEFAULT,
        PROCESS;

        /**
         * Matches exact lowercase text only; any other value, including "none", gives NONE, and a
         * null value throws because equals is called on it. asString returns the matching text for
         * each of the three values.
         */
        public static SmoothingMode fromString(String value) {
            if (value.equals("default")) {
                return SmoothingMode.DEFAULT;
            } else if (value.equals("process")) {
                return SmoothingMode.PROCESS;
            } else {
                return SmoothingMode.NONE;
            }
        }

        public final String asString() {
            if (this == DEFAULT) {
                return "default";
            } else if (this == PROCESS) {
                return "process";
            } else {
                return "none";
            }
        }
    }

    // Buffer

    private JBGLImageFrameBuffer inputBuffer;
    private JBGLImageFrameBuffer outputBuffer;
    /**
     * Holds the buffer pair handed to each filter; swapBuffers before a later stage turns the
     * previous output into its input, so the finished frame is whatever inputOutput.outputBuffer
     * points to, which may be either field above.
     */
    private JBGLImageFrameBufferInputOutput inputOutput;
    /**
     * Makes destroyBuffers run once per surface; surfaceCreated clears it.
     */
    private boolean destroyedBuffers;
    /**
     * Makes destroyCamera run once; openCamera clears it.
     */
    private boolean destroyedCamera;

    // Listener

    private CameraOperationCallback cameraOperationCallback;
    private AdjustingFocusCallback adjustingFocusCallback;
    private CameraBitmapCallback cameraBitmapCallback;
    private OnCaptureListener cameraCaptureListener;

    // Capture

    private boolean processing;

    /**
     * Created in surfaceCreated; each rendered frame is handed to it, and a capture-pass frame
     * clears it instead of rendering.
     */
    private JBGLSurfaceResult surfaceResult;
    /**
     * Snapshot of one converted frame taken on the GL thread for capturePreview; while it is
     * non-null every new frame is dropped, and it is cleared when the capture finishes processing.
     */
    private Bitmap capturingPreviewBitmap;

    /**
     * Set after a capture and by switchCamera; the next frame clears the surface result, renders
     * nothing and resets the flag.
     */
    private boolean capturingPass;
    /**
     * Request flag raised by capturePreview; the GL thread clears it right after storing
     * capturingPreviewBitmap, which is what the capture worker waits for.
     */
    private boolean capturingPreview;
    /**
     * Scale applied to the preview output size, kept between capturingRatioMinimum and 1 and moved
     * in steps of 0.125 or 0.25 until it is locked.
     */
    private float capturingRatio;
    private boolean capturingRatioLocked;
    /**
     * Number of ratio changes since the last reset; the fourth change locks the ratio to the
     * average of the four.
     */
    private int capturingRatioCount;
    /**
     * Frames since the last ratio change; a change is considered only once this exceeds 10.
     */
    private int capturingRatioChangedCount;
    /**
     * Running sum of the ratio after each change, divided by capturingRatioCount when the ratio
     * locks.
     */
    private float capturingRatioTotal;
    /**
     * Lowest allowed ratio, 0.5 on screens of density 2 or more and 0.75 otherwise.
     */
    private float capturingRatioMinimum;

    /**
     * Smoothed frame processing time in microseconds; capturingDurationRaw below holds the latest
     * single measurement.
     */
    private long capturingDuration;
    private long capturingDurationRaw;
    /**
     * Pipeline signature from getCapturingName at the last reset; any mismatch with the current
     * signature restarts resolution adaptation.
     */
    private String capturingName;

    // Multiple Capture

    private List<Boolean> capturingImageIsPreviews = new ArrayList<>();
    /**
     * Parallel to capturingImageIsPreviews: entry i holds the pixel size of the i-th shot to
     * finish saving, and both lists are cleared only by clearCapturingValuesAndCaches.
     */
    private List<JBSize<Float>> capturingImageSizes = new ArrayList<>();

    /**
     * capturePreview's worker waits until this is zero as well as until capturingPreview is false.
     */
    private int capturingSaveCount;
    /**
     * Shots started since clearCapturingValuesAndCaches; zero marks the first shot of a multi
     * sequence, which resets the temp directory and reports onCaptureMultiBegan.
     */
    private int capturingTotalCount;
    /**
     * Temp file index handed to the next multi shot, read before it is incremented so shots are
     * numbered 0, 1, 2 and so on.
     */
    private int capturingStepRealtimeIndex;

    // Control

    private int focusChangedEventCount = 0;
    /**
     * Nesting depth of beginIgnoringCameraEvent calls; focusChanged discards events while it is
     * above zero.
     */
    private int ignoringCameraEventCount = 0;

    // Face

    private long faceDetectedTime;

    /**
     * Last accepted face batch; selectedFace is the largest face of that batch and oldSelectedFace
     * the previous selection, and resetSelectedFace clears both selections.
     */
    public List<JBFaceInfo> faces = new ArrayList<>();
    public JBFaceInfo selectedFace;
    public JBFaceInfo oldSelectedFace;

    private final static float FACE_DISTANCE = 0.3f;
    /**
     * Milliseconds: face batches arriving within 150 ms of the last accepted one are dropped, and
     * the selection times out after three intervals, 450 ms, without a new accepted batch.
     */
    private final static long FACE_DETECT_INTERVAL = 150;

    private FaceDetectCallback faceDetectCallback;

    private BlurAreaChangeCallback blurAreaChangeCallback;
    /**
     * Flip and orientation are copied when a capture begins, so the bitmap is prepared with the
     * values in force at that moment even if the camera or screen changes while it processes.
     */
    private JBFlip processingFlip;
    private JBOrientation processingOrientation;

    // Filters

    public boolean crop;
    /**
     * crop and cropRatio are passed unchanged to JBGLCameraBitmap.initBitmap for every capture.
     */
    public float cropRatio;
    public boolean mirrorMode = false;

    /**
     * Taken from the useBlur entry; turns the blur stage on and adds "-BR" to the capturing name,
     * so toggling it restarts resolution adaptation.
     */
    public boolean blur;
    /**
     * Set true only when the adapter's start completes, and cleared by stop and switchCamera; it
     * gates the black view reveal and the focus and blur callbacks.
     */
    public boolean startedCamera;

    /**
     * Static, so it is shared by every instance; it runs last in the frame chain and in captures,
     * and release destroys and clears it for all of them.
     */
    static public JBGLProcess currentProcess;
    /**
     * Converts the camera's external texture into the buffer pair; created in surfaceCreated and
     * cleared by release, after which queued frames drop out at the GL thread.
     */
    public JBGLFilterConvertOES convertProcess;

    /**
     * Created in surfaceCreated, so the blur getters and setters need the surface to exist first.
     */
    public JBGLFilterCircleMaskResizeFastBlur blurProcess;

    /**
     * Read on the GL thread for every frame, so a change takes effect from the next frame.
     */
    private SmoothingMode smoothingMode;
    private boolean smoothing;
    /**
     * Created in the constructor only when the mode is not NONE there.
     */
    public  JBGLFilterSmoothing smoothingProcess;
    /**
     * Strength as last given to setSmoothingStrength; the smoothing stage runs only while it is
     * above zero.
     */
    private float smoothingStrength;

    /**
     * Weight of the newest sample in the frame-time average. Example: average 14500 and a 30000 µs
     * frame give 14500×0.9 + 30000×0.1 = 16050.
     */
    private final static float CAMERA_DURATION_FILTER = 0.1f;
    public final static long CAMERA_RENDER_DURATION = 33;

    /**
     * True between surfaceCreated's GL work and surfaceDestroyed.
     */
    private boolean surfaceContained;

    /**
     * Set through setScreenOrientation and copied into processingOrientation when a capture
     * begins.
     */
    private JBOrientation screenOrientation = JBOrientation.DEGREE_0;

    // Camera pause

    private boolean pauseViewGone;
    /**
     * Frames rendered while the pause view is visible; after pauseViewPassFrameNumber of them the
     * view is hidden.
     */
    private int pauseViewPassCount;
    /**
     * Number of rendered frames the pause view stays up after a pause or start, three as set in
     * the constructor.
     */
    private int pauseViewPassFrameNumber;

    /**
     * Only ever set true from the availableFaceDetecting default.
     */
    private boolean availableFaceDetecting;

    /**
     * One permit: the adapter's thread takes it before posting a frame and the GL task returns it,
     * so at most one frame is queued or running and the next update blocks until then.
     */
    private Semaphore jbglSemaphore;

    // JBGLCamera

    public JBGLCamera(Context context, Map cameraInfo) {
        pauseViewPassCount = pauseViewPassFrameNumber;
        // Three frames must render before the pause view is hidden.
        pauseViewPassFrameNumber = 3;
        screenOrientation = JBOrientation.DEGREE_0;

        this.context = context;

        jbglManager = JBGLManager.getManager();

        // The layout's surface callbacks come to this object, which is how surfaceCreated,
        // surfaceChanged and surfaceDestroyed get called.
        previewLayout = new JBGLCameraLayout(context);
        previewLayout.getSurfaceView().getHolder().addCallback(this);

        // The black view starts opaque and is only made transparent by a frame rendered after
        // start has completed.
        previewLayout.getBlackView().setAlpha(1);

        // Created once and reused for every frame; apiSurfaceTextureUpdated points it at the
        // current buffers before each use.
        inputOutput = new JBGLImageFrameBufferInputOutput();

        // Default check - smoothing
        JBGLCameraDefaults.getDefaults();
        // The stored mode is read first, then overridden with DEFAULT and smoothing switched on
        // when the availableSmoothing default is set.
        smoothingMode = JBGLCameraDefaults.getSmoothingMode();
        if (JBGLCameraDefaults.getBoolean("availableSmoothing")) {
            smoothingMode = SmoothingMode.DEFAULT;
            setSmoothing(true);
        }

        // Default check - smoothing
        if (smoothingMode != SmoothingMode.NONE) {
            // Resize length 699 and strength 0.55, which setSmoothingStrength turns into an
            // opacity of 0.44.
            smoothingProcess = new JBGLFilterSmoothing();
            smoothingProcess.setResizeStandardLength(699);
            setSmoothingStrength(JBGLCamera.DEFAULT_SMOOTHING_STRENGTH);
            smoothing = true;
        }

        // Default check - face detect
        if (JBGLCameraDefaults.getBoolean("availableFaceDetecting")) {
            availableFaceDetecting = JBGLCameraDefaults.getBoolean("availableFaceDetecting");
        }

        this.jbglSemaphore = availableFaceDetecting ? new Semaphore(1, false) : new Semaphore(1, false);

        // The casts unbox, so the map must hold an Integer devicePosition and a Boolean useBlur; a
        // missing entry throws NullPointerException here.
        this.cameraId = (Integer) cameraInfo.get("devicePosition");
        // Flash and white balance go to static defaults on JBGLCameraApiFeature rather than to
        // this instance.
        JBGLCameraApiFeature.setDefaultFlashMode((JBGLCameraApiFeature.FlashMode) cameraInfo.get("flashMode"));
        JBGLCameraApiFeature.setDefaultWhiteBalanceMode((JBGLCameraApiFeature.WhiteBalanceMode) cameraInfo.get("whiteBalanceMode"));

        this.blur = (boolean) cameraInfo.get("useBlur");
        this.ignoringCameraEventCount = 0;

        // Every new camera starts in Auto mode; face and control modes are entered only through
        // the methods below.
        cameraMode = JBGLCameraMode.JBGLCameraModeAuto;

        // Leftover files from an earlier camera are deleted before any capture writes new ones.
        JBGLCamera.resetTempDirectory();

        // With permission already granted the adapter exists when the constructor returns;
        // otherwise apiAdapter stays null until the permission result arrives, and methods that
        // delegate to it must wait until then.
        if (JBFeature.isGrantedPermission(Manifest.permission.CAMERA)) {
            initCamera(context, FORCE_API_ONE);
        } else {
            // Only the camera entry of the result is looked at; other permissions in the same
            // request are skipped by the loop.
            JBFeature.cacheRequestPermission(Manifest.permission.CAMERA, new JBFeature.OnRequestPermissionResult() {
                @Override
                public void onRequestPermissionResult(String[] requestedPermissions, int[] grantResults) {
                    for (int i = 0; i < requestedPermissions.length; i++) {
                        String permission = requestedPermissions[i];
                        if (!permission.equals(Manifest.permission.CAMERA)) {
                            continue;
                        }

                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            initCamera(context, FORCE_API_ONE);
                        } else {
                            // A refusal still creates an adapter, the blank one, so
                            // surfaceCreated's wait for apiAdapter ends either way.
                            initCamera(context, FORCE_API_TWO);
                        }
                    }
                }
            });
        }
    }

    public void initCamera(Context context, boolean forceApiOne) {
        // The real path uses StandInCameraAdapter when StandInCameraAdapter.isHostWithoutCamera()
        // returns true and JBGLCameraApiOneAdapter otherwise. This object becomes the adapter's
        // api, focus and face callback, which is how frames, focus results and faces reach it.
        apiAdapter = forceApiOne ? (StandInCameraAdapter.isHostWithoutCamera() ? new StandInCameraAdapter(context) : new JBGLCameraApiOneAdapter(context)) : new JBGLCameraApiBlankAdapter(context);
        apiAdapter.setApiCallback(this);
        apiAdapter.setFocusCallback(this);
        apiAdapter.setFaceCallback(this);
    }

    public static String getTempDirectoryPath() {
        // Both temp image path builders below place files directly in this directory.
        return JBFeature.getTempPath() + "/tmp_camera";
    }

    public static String getTempImagePath(String name, String extension) {
        return JBFeature.getTempPath() + "/tmp_camera/" + name + "." + extension;
    }

    /**
     * Example: index 3 with "jpg" gives the temp path followed by /tmp_camera/3.jpg; multi capture
     * writes and later lists shots by this index.
     */
    public static String getTempImagePath(int index, String extension) {
        return JBFeature.getTempPath() + "/tmp_camera/" + index + "." + extension;
    }

    /**
     * Deletes each entry directly inside the directory; File.delete does not remove a directory
     * that still has content, so nested folders with files survive. A missing directory is created
     * with its parents.
     */
    public static void resetTempDirectory() {
        File tempDirectory = new File(JBGLCamera.getTempDirectoryPath());
        if (tempDirectory.exists()) {
            for (String fileName : tempDirectory.list()) {
                File file = new File(tempDirectory, fileName);
                file.delete();
            }
        } else {
            tempDirectory.mkdirs();
        }
    }

    /**
     * Reuses the existing JBSize, so the same object assigned to surfaceResult.resultOutputSize
     * sees the new size; after surfaceDestroyed clears it a fresh object is made.
     */
    private void setViewSize(int width, int height) {
        if (this.viewSize == null) {
            this.viewSize = new JBSize<>(width, height);
        } else {
            this.viewSize.set(width, height);
        }
    }

    public boolean isZoomScaleSupported() {
        // Zoom calls go straight to apiAdapter and need initCamera to have run; the blur center
        // mapping reads getZoomScale on every set and get.
        return apiAdapter.isZoomScaleSupported();
    }

    public float getMinimumZoomScale() {
        return apiAdapter.getMinimumZoomScale();
    }

    public float getMaximumZoomScale() {
        return apiAdapter.getMaximumZoomScale();
    }

    public float getZoomScale() {
        return apiAdapter.getZoomScale();
    }

    public void setZoomScale(float zoomScale) {
        apiAdapter.setZoomScale(zoomScale);
    }

    // Listener

    public void setCameraBitmapCallback(CameraBitmapCallback cameraBitmapCallback) {
        this.cameraBitmapCallback = cameraBitmapCallback;
    }

    /**
     * cameraBitmapPrepared runs on the main thread before bitmap processing starts, and
     * cameraBitmapCaptured runs once the processed preview bitmap is ready.
     */
    public interface CameraBitmapCallback {

        void cameraBitmapPrepared();

        void cameraBitmapCaptured(JBGLCameraBitmap cameraBitmap, JBMetadata metadata);
    }

    public void setCameraOperationCallback(CameraOperationCallback cameraOperationCallback) {
        this.cameraOperationCallback = cameraOperationCallback;
    }

    /**
     * cameraOpened and cameraSurfaceCreated are posted to the main thread, while
     * cameraSurfaceDestroyed runs directly on the thread that delivers surfaceDestroyed.
     */
    public interface CameraOperationCallback {

        void cameraOpened();

        void cameraSurfaceCreated();

        void cameraSurfaceDestroyed();
    }

    public void setOnCameraCaptureListener(JBGLCamera.OnCaptureListener onCaptureListener) {
        this.cameraCaptureListener = onCaptureListener;
    }

    /**
     * A single capture reports SingleBegan then SingleEnded. A multi sequence reports MultiBegan
     * on its first shot, MultiProcessBegan and MultiProcessEnded per shot with that shot's index,
     * and MultiEnded after the last slot. PreviewBegan/Ended and OriginalBegan/Ended wrap each
     * underlying capture.
     */
    public interface OnCaptureListener {

        void onCaptureMultiBegan(JBGLCamera camera);

        void onCaptureMultiProcessBegan(JBGLCamera camera, int index, boolean isPreview);

        void onCaptureMultiProcessEnded(JBGLCamera camera, int index, boolean isPreview);

        void onCaptureMultiEnded(JBGLCamera camera, List<HashMap<String, Object>> captureImageList, JBMetadata metadata, boolean saveManaged);

        void onCaptureSingleBegan(JBGLCamera camera);

        void onCaptureSingleEnded(JBGLCamera camera, JBGLCameraBitmap cameraBitmap, JBMetadata metadata, boolean saveManaged);

        void onCapturePreviewBegan(JBGLCamera camera);

        void onCapturePreviewEnded(JBGLCamera camera);

        void onCaptureOriginalBegan(JBGLCamera camera);

        void onCaptureOriginalEnded(JBGLCamera camera);
    }

    // Focus

    /** Sets the focus callback of the camera api. */
    public void setFocusCallback(JBGLCameraApiAdapter.FocusCallback focusCallback) {
        apiAdapter.setFocusCallback(focusCallback);
    }

    /** Get the camera features. */
    public JBGLCameraApiFeature getCameraFeature() {
        return apiAdapter.getCameraFeature();
    }

    /** Set the focus mode. */
    public void setFocusMode(JBGLCameraApiFeature.FocusMode focusMode) {
        apiAdapter.setFocusMode(focusMode);
    }

    /** Changes the focus mode to continuous focus. */
    public void changeToContinuousFocusMode() {
        apiAdapter.changeToContinuousFocusMode();
    }

    /** Sets the camera metering area and mode. */
    public void setMeteringArea(Rect meteringArea, JBGLCameraApiFeature.MeteringMode meteringMode) {
        apiAdapter.setMeteringArea(meteringArea, meteringMode);
    }

    /** Sets the flash mode. */
    public void setFlashMode(JBGLCameraApiFeature.FlashMode flashMode) {
        apiAdapter.setFlashMode(flashMode);
    }

    /** Sets the white balance mode. */
    public void setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode whiteBalanceMode) {
        apiAdapter.setWhiteBalanceMode(whiteBalanceMode);
    }

    // Face

    public void executeFaceFocusExposureBounds(Rect bounds) {
        new Point(bounds.centerX(), bounds.centerY());

        availableFocusControl();
        availableExposureControl();

        cameraMode = JBGLCameraMode.JBGLCameraModeFace;
    }

    public boolean availableFocusControl() {
        return false;
    }

    public boolean availableExposureControl() {
        return false;
    }

    public void beginIgnoringCameraEvent() {
        // Calls nest: each begin needs a matching end before focus events are delivered again.
        ignoringCameraEventCount++;
    }

    public void endIgnoringCameraEvent() {
        // Clamped at zero, so an extra end call cannot leave the counter negative and swallow a
        // later begin.
        ignoringCameraEventCount--;
        if (ignoringCameraEventCount < 0) {
            ignoringCameraEventCount = 0;
        }
    }

    public boolean isSurfaceContained() {
        return this.surfaceContained;
    }

    public JBPoint<Float> getBlurCircleCenter() {
        // Undoes the zoom mapping of setBlurCircleCenter. Example: at zoom 2 a stored x of 0.9
        // gives (0.9 − 0.5) / 2 + 0.5 = 0.7 in view coordinates.
        JBPoint<Float> circleCenter = new JBPoint<>(blurProcess.circleCenter);

        circleCenter.x = ((circleCenter.x - 0.5f) / getCamera().getZoomScale()) + 0.5f;
        circleCenter.y = ((circleCenter.y - 0.5f) / getCamera().getZoomScale()) + 0.5f;

        return circleCenter;
    }

    public float getBlurCircleRadius() {
        return blurProcess.circleRadius;
    }

    public float getBlurCircleInnerGradientSize() {
        return blurProcess.circleInnerGradientSize;
    }

    public float getBlurCircleOuterGradientSize() {
        return blurProcess.circleOuterGradientSize;
    }

    @Override
    public void apiOpened() {
        // The adapter may report opening on any thread, so the callback is posted to the main
        // thread.
        JBThread.runAsyncOnMain(new Runnable() {
            @Override
            public void run() {
                if (cameraOperationCallback != null) {
                    cameraOperationCallback.cameraOpened();
                }
            }
        });
    }

    /**
     * Receives each camera frame. Frames are dropped before the semaphore when there is no manager
     * or view size, a preview snapshot is pending or a capture is processing, so dropped frames
     * never block. Otherwise the work runs on the GL thread: adapt the resolution, size the
     * buffers, convert the texture, then either take a capture snapshot or run the filter chain
     * into the surface result.
     */
    @Override
    public void apiSurfaceTextureUpdated(final JBSurfaceTexture surfaceTexture, final JBSize<Integer> previewOutputSize) {
        if (jbglManager == null) {
            return;
        }

        if (capturingPreviewBitmap != null) {
            return;
        }

        if (viewSize == null) {
            return;
        }

        if (processing == true) {
            return;
        }

        // Blocks the delivering thread until the previous frame's GL task has released the permit,
        // which throttles delivery to the GL thread's pace.
        jbglSemaphore.acquireUninterruptibly();

        jbglManager.runAsyncOnGLThread(new Runnable() {
            @Override
            public void run() {
                // A frame that reaches the GL thread after release finds no processes and is
                // dropped.
                if (convertProcess == null) {
                    jbglSemaphore.release();
                    return;
                }
                // Every exit after this point unbinds the context and releases the semaphore at
                // the end of the task.
                jbglManager.bindContext();

                // Decided before this frame changes any flag: only a started camera with its black
                // view still opaque and no capture in flight gets the black view hidden after this
                // frame.
                boolean startCamera = (previewLayout.getBlackView().getAlpha() == 1 && JBGLCamera.this.startedCamera == true && JBGLCamera.this.capturingPass == false && JBGLCamera.this.capturingPreview == false);
                String name = JBGLCamera.this.getCapturingName();
                // A different filter pipeline or a preview capture restarts adaptation from full
                // resolution.
                if (name.equals(JBGLCamera.this.capturingName) == false || JBGLCamera.this.capturingPreview == true) {
                    // 14500 lies between the 4000 and 20000 thresholds, so the reset itself causes
                    // no change, and a changed count of 9 makes the first check possible two
                    // frames later.
                    JBGLCamera.this.capturingDuration = 14500;
                    JBGLCamera.this.capturingDurationRaw = 14500;
                    JBGLCamera.this.capturingRatioChangedCount = 9;
                    JBGLCamera.this.capturingRatioCount = 0;
                    JBGLCamera.this.capturingRatioTotal = 0;
                    JBGLCamera.this.capturingName = name;
                    JBGLCamera.this.capturingRatio = 1.0f;
                    JBGLCamera.this.capturingRatioLocked = false;
                    // Denser screens may drop to half resolution; others stop at three quarters.
                    JBGLCamera.this.capturingRatioMinimum = (JBDevice.getScreenDensity() >= 2.0f ? 0.5f : 0.75f);
                }

                if (JBGLCamera.this.capturingRatioLocked == false && JBGLCamera.this.capturingRatioChangedCount > 10) {
                    boolean change = false;

                    // Slow frames lower the ratio, by 0.25 when the latest frame took over 30000
                    // µs and by 0.125 otherwise. Example: ratio 1.0 and a 35000 µs frame give
                    // 0.75, which on a density-1.5 screen is also the floor.
                    if (JBGLCamera.this.capturingDuration > 20000 && JBGLCamera.this.capturingRatio > JBGLCamera.this.capturingRatioMinimum) {
                        JBGLCamera.this.capturingRatio = JBGLCamera.this.capturingDurationRaw > 30000 ? JBGLCamera.this.capturingRatio - 0.25f : JBGLCamera.this.capturingRatio - 0.125f;

                        if (JBGLCamera.this.capturingRatio < JBGLCamera.this.capturingRatioMinimum) {
                            JBGLCamera.this.capturingRatio = JBGLCamera.this.capturingRatioMinimum;
                        }
                        change = true;
                    } else if (JBGLCamera.this.capturingDuration < 4000 && JBGLCamera.this.capturingRatio < 1.0f) {
                        JBGLCamera.this.capturingRatio += 0.125f;

                        if (JBGLCamera.this.capturingRatio > 1.0f) {
                            JBGLCamera.this.capturingRatio = 1.0f;
                        }
                        change = true;
                    }

                    if (change == true) {
                        // Resetting to 0 means the next change can come only on the eleventh frame
                        // after this one.
                        JBGLCamera.this.capturingRatioChangedCount = 0;
                        JBGLCamera.this.capturingRatioTotal += JBGLCamera.this.capturingRatio;
                        JBGLCamera.this.capturingRatioCount++;

                        // The fourth change locks the ratio to the average, floored to a multiple
                        // of 1/8000. Example: 0.875, 0.75, 0.875 and 0.75 sum to 3.25, giving
                        // 0.8125, and 0.8125 × 8000 = 6500 is already whole, so 0.8125 stays.
                        if (JBGLCamera.this.capturingRatioCount == 4) {
                            JBGLCamera.this.capturingRatio = JBGLCamera.this.capturingRatioTotal / JBGLCamera.this.capturingRatioCount;
                            JBGLCamera.this.capturingRatio = (float) Math.floor(JBGLCamera.this.capturingRatio * 8000);
                            JBGLCamera.this.capturingRatio = JBGLCamera.this.capturingRatio / 8000;
                            JBGLCamera.this.capturingRatioLocked = true;
                        }

                        // The average restarts at the neutral value so the new ratio is judged on
                        // fresh measurements.
                        JBGLCamera.this.capturingDuration = 14500;
                    }
                }

                JBGLCamera.this.capturingRatioChangedCount++;

                // A ratio below 1 is shaved by a further 0.01. Example: 0.75 becomes 0.74, so
                // 1280×960 becomes 947×710; at ratio 1 the size is untouched. The scaled size is
                // written back into previewOutputSize.
                float ratio = JBGLCamera.this.capturingRatio != 1 ? JBGLCamera.this.capturingRatio - 0.01f : 1.0f;
                previewOutputSize.set((int) (previewOutputSize.width * ratio), (int) (previewOutputSize.height * ratio));

                JBSize<Integer> targetBufferSize = new JBSize<>(previewOutputSize);
                float targetRatio = (float) previewOutputSize.width / previewOutputSize.height;

                // Buffers are forced to 4:3 unless the preview already is about 4:3
                if (targetRatio >= 1.3833333732f || targetRatio <= 1.2833333732f) {
                    // Example: 1280×720 has a ratio of about 1.78, outside 1.283–1.383, so the
                    // buffers become 720 / 3 × 4 = 960 wide, 960×720; 1280×960 has a ratio of
                    // 1.333 and keeps its own size.
                    targetBufferSize.width = (int) ((previewOutputSize.height / 3.0f) * 4);
                    targetBufferSize.height = previewOutputSize.height;
                }

                // Buffers are rebuilt only when the target size changes, so a locked ratio keeps
                // reusing the same pair; the old buffer is destroyed before it is replaced.
                if (inputBuffer == null || inputBuffer.size.equals(targetBufferSize) == false) {
                    if (inputBuffer != null) {
                        inputBuffer.destroy();
                    }

                    inputBuffer = new JBGLImageFrameBuffer(targetBufferSize, false);
                    inputBuffer.setManaged(true);
                    inputBuffer.setTag("generateCameraBuffer");
                }

                if (outputBuffer == null || outputBuffer.size.equals(targetBufferSize) == false) {
                    if (outputBuffer != null) {
                        outputBuffer.destroy();
                    }

                    outputBuffer = new JBGLImageFrameBuffer(targetBufferSize, false);
                    outputBuffer.setManaged(true);
                    outputBuffer.setTag("generateCameraBuffer");
                }

                inputOutput.inputBuffer = inputBuffer;
                inputOutput.outputBuffer = outputBuffer;

                // Start of the timed section; the measurement covers texture update through
                // handing the result over, in microseconds.
                long passedMicroseconds = System.nanoTime() / 1000;

                // The texture is updated before any branch reads it, including the capture-pass
                // branch that renders nothing.
                surfaceTexture.updateTexImage();

                if (capturingPreview == true || capturingPass == true) {
                    if (capturingPass == true) {
                        // The frame after a capture or camera switch only clears the result and is
                        // otherwise discarded.
                        surfaceResult.clear();
                        capturingPass = false;
                    } else {
                        // The snapshot uses the default projection and no transform instead of the
                        // texture's own matrix and the adapter's preview transform used below.
                        convertProcess.projectionMatrix = convertProcess.defaultProjectionMatrix.clone();
                        convertProcess.externalTextureId = surfaceTexture.getTexName();
                        convertProcess.externalTextureSize = previewOutputSize;
                        convertProcess.textureTransformMode = JBGLTransformMode.NONE;

                        convertProcess.processWithInputOutputBuffer(inputOutput, false);

                        // Storing the bitmap makes later frames drop until the capture clears it;
                        // clearing capturingPreview afterwards lets capturePreview's worker
                        // continue.
                        capturingPreviewBitmap = inputOutput.outputBuffer.getBitmapFromFrameBuffer();
                        capturingPreview = false;
                    }
                } else {
                    // The texture's transform matrix becomes the projection, and the adapter
                    // decides the preview orientation transform.
                    surfaceTexture.getTransformMatrix(convertProcess.projectionMatrix);
                    convertProcess.externalTextureId = surfaceTexture.getTexName();
                    convertProcess.externalTextureSize.set(previewOutputSize);
                    convertProcess.textureTransformMode = apiAdapter.getPreviewInputTransformMode();

                    convertProcess.processWithInputOutputBuffer(inputOutput, false);

                    if (smoothingMode != SmoothingMode.NONE) {
                        // PROCESS mode turns smoothing off, then back on only when currentProcess
                        // is a group containing a JBGLProcessSmoothing; with several such steps
                        // the last one's opacity wins.
                        if (smoothingMode == SmoothingMode.PROCESS) {
                            setSmoothing(false);
                            setSmoothingStrength(smoothingProcess.getOpacity());

                            if (JBGLCamera.currentProcess instanceof JBGLProcessGroup) {
                                for (JBGLProcess process : ((JBGLProcessGroup) JBGLCamera.currentProcess).getProcesses()) {
                                    if (process instanceof JBGLProcessSmoothing) {
                                        JBGLProcessSmoothing smoothing = (JBGLProcessSmoothing) process;

                                        setSmoothing(true);

                                        setSmoothingStrength(smoothing.getOpacity());
                                    }
                                }
                            }
                        }

                        if (JBGLCamera.this.smoothing && JBGLCamera.this.smoothingStrength > 0.0f) {
                            // Each optional stage swaps first, so it reads the previous stage's
                            // output and writes into the other buffer.
                            inputOutput.swapBuffers();
                            smoothingProcess.processWithInputOutputBuffer(inputOutput, false);
                        }
                    }

                    if (JBGLCamera.this.blur) {
                        JBGLCamera.this.inputOutput.swapBuffers();
                        // The blur mask follows the current camera flip on every frame.
                        blurProcess.setFlip(JBGLCamera.this.getFlip());
                        blurProcess.processWithInputOutputBuffer(inputOutput, false);
                    }

                    // A process flagged skip stays in place but does not run.
                    if (JBGLCamera.currentProcess != null && JBGLCamera.currentProcess.skip == false) {
                        JBGLCamera.this.inputOutput.swapBuffers();
                        JBGLCamera.currentProcess.processWithInputOutputBuffer(inputOutput, false);
                    }

                    // The result is sized to the view, which may differ from the buffer size
                    // chosen above.
                    JBGLCamera.this.surfaceResult.resultOutputSize = viewSize;
                    JBGLCamera.this.surfaceResult.receivedResultBuffer(JBGLCamera.this.inputOutput.outputBuffer);

                    // The raw time feeds both the 30000 µs step-size check and the smoothed
                    // average used by the thresholds.
                    JBGLCamera.this.capturingDurationRaw = (System.nanoTime() / 1000 - passedMicroseconds);
                    JBGLCamera.this.capturingDuration = (long) (JBGLCamera.this.capturingDuration * (1 - JBGLCamera.CAMERA_DURATION_FILTER) + JBGLCamera.this.capturingDurationRaw * JBGLCamera.CAMERA_DURATION_FILTER);

                    // While the pause view shows, frames are counted; after three, one hide is
                    // posted, and pauseViewGone stops further posts until that hide has run.
                    if (JBGLCamera.this.previewLayout.getPauseView().getVisibility() != View.GONE) {
                        if (JBGLCamera.this.pauseViewPassCount < JBGLCamera.this.pauseViewPassFrameNumber) {
                            JBGLCamera.this.pauseViewPassCount++;
                        } else if (JBGLCamera.this.pauseViewGone == false) {
                            JBGLCamera.this.pauseViewGone = true;
                            JBGLCamera.this.previewLayout.post(new HidePauseViewRunnable());
                        }
                    }
                }

                if (startCamera == true) {
                    JBGLCamera.this.previewLayout.post(new HideBlackViewRunnable());
                }

                // The semaphore is released last, after the context is unbound, so the next frame
                // cannot start GL work while this one still holds the context.
                JBGLCamera.this.inputOutput.destroyBuffers();
                JBGLCamera.this.inputOutput.releaseBuffers();
                JBGLCamera.this.jbglManager.unbindContext();
                JBGLCamera.this.jbglSemaphore.release();
            }

            class HideBlackViewRunnable implements Runnable {

                @Override
                public void run() {
                    // Runs on the layout's thread, since a view may only be changed there.
                    previewLayout.getBlackView().setAlpha(0);
                }
            }

            class HidePauseViewRunnable implements Runnable {

                @Override
                public void run() {
                    previewLayout.getPauseView().setVisibility(View.GONE);
                    // Resetting the count and guard lets the next pause count three frames again.
                    pauseViewPassCount = 0;
                    pauseViewGone = false;
                }
            }
        });
    }

    // Multiple Capture

    public void clearCapturingValuesAndCaches() {
        // Leaves the counters at zero so the next multi shot is numbered 0 and starts a new
        // sequence with a fresh temp directory.
        capturingStepRealtimeIndex = 0;
        capturingTotalCount = 0;
        capturingImageSizes.clear();
        capturingImageIsPreviews.clear();
    }

    // Preview & Capture

    public boolean useCapture() {
        return apiAdapter.useCapture();
    }

    /**
     * Returns at once when the adapter does not support capture. Otherwise it raises
     * capturingPreview and a worker thread waits for the GL thread's snapshot, stops frame
     * rendering, pauses the camera, reports the start on the main thread, then processes the
     * snapshot on another thread and resumes the camera when the processed preview is ready.
     */
    public void capturePreview(final CameraBitmapCallback callback, final Location location, final boolean saveOriginal) {
        if (apiAdapter.useCapture() == false) {
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 10 ms until the GL thread has stored the snapshot and cleared
                // capturingPreview.
                while (JBGLCamera.this.capturingPreview == true || JBGLCamera.this.capturingSaveCount != 0) {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                    }
                }

                // processing is raised before the pause so frames already arriving are dropped at
                // their first checks.
                JBGLCamera.this.processing = true;
                JBGLCamera.this.processingOrientation = JBGLCamera.this.getScreenOrientation();
                JBGLCamera.this.processingFlip = JBGLCamera.this.getFlip();

                JBGLCamera.getCamera().pause();

                // Runs synchronously, so listeners see the start before processing begins on the
                // new thread.
                JBThread.runSyncOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (cameraCaptureListener != null) {
                            cameraCaptureListener.onCapturePreviewBegan(JBGLCamera.this);
                        }

                        if (callback != null) {
                            callback.cameraBitmapPrepared();
                        }
                    }
                });

                JBThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        // A preview capture has no file data, so the metadata holds only the time
                        // and location.
                        JBMetadata metadata = new JBMetadata(System.currentTimeMillis(), 0, location);
                        metadata.saveOriginal = saveOriginal;
                        metadata.capturePreview = false;

                        Bitmap capturingBitmap = JBGLCamera.this.capturingPreviewBitmap;
                        JBGLCameraBitmap cameraBitmap = new JBGLCameraBitmap();
                        // The snapshot is the only bitmap; no separate original is passed.
                        cameraBitmap.initBitmap(capturingBitmap, null, JBGLCamera.this.processingFlip, JBGLCamera.this.processingOrientation, JBGLCamera.this.getCameraOrientation(), JBGLCamera.this.getCameraProcessList(false), JBGLCamera.this.crop, JBGLCamera.this.cropRatio);
                        cameraBitmap.process();
                        cameraBitmap.setOnProcessedPreviewListener(new JBGLCameraBitmap.OnProcessedPreviewListener() {
                            @Override
                            public void onProcessedPreviewBitmap(JBGLCameraBitmap cameraBitmap, Bitmap previewBitmap) {
                                if (callback != null) {
                                    callback.cameraBitmapCaptured(cameraBitmap, metadata);
                                }

                                if (cameraCaptureListener != null) {
                                    cameraCaptureListener.onCapturePreviewEnded(JBGLCamera.this);
                                }

                                // Clearing the snapshot lets frames through again, capturingPass
                                // discards the first of them, and processing is lowered only after
                                // both so the next frame sees a consistent state before resume.
                                JBGLCamera.this.capturingPreviewBitmap = null;
                                JBGLCamera.this.capturingPass = true;
                                JBGLCamera.this.processing = false;

                                JBGLCamera.getCamera().resume();
                            }
                        });
                    }
                }, JBThread.Type.NEW);
            }
        });

        // Raised before the thread starts, so the next GL frame takes the snapshot the worker is
        // waiting for.
        this.capturingPreview = true;
        thread.start();
    }

    /**
     * Blocks frame rendering while the adapter takes a full capture, then decodes and processes
     * the returned data into a preview and an original. Unlike capturePreview it does not pause or
     * resume the camera, and the adapter's completed runnable is called only after the listeners.
     */
    public void captureOriginal(final CameraBitmapCallback callback, final Location location, final boolean saveOriginal) {
        if (apiAdapter.useCapture() == false) {
            return;
        }

        // Orientation and flip are fixed here, before the adapter is asked to capture.
        processing = true;
        processingOrientation = getScreenOrientation();
        processingFlip = getFlip();

        JBThread.runSyncOnMain(new Runnable() {
            @Override
            public void run() {
                if (cameraCaptureListener != null) {
                    cameraCaptureListener.onCaptureOriginalBegan(JBGLCamera.this);
                }
            }
        });

        apiAdapter.capture(new JBGLCameraApiAdapter.CaptureDataCallback() {
            @Override
            public void captureDataUpdated(byte[] data, final Runnable completed) {
                // Runs synchronously on the main thread before any decoding, so callers learn that
                // processing has started.
                JBThread.runSyncOnMain(new BitmapPreparedRunnable());

                long time = System.currentTimeMillis();
                JBMetadata metadata;

                try {
                    ByteArraySource byteSource = new ByteArraySource(data);
                    // Metadata is read from the captured bytes; any failure falls back to metadata
                    // holding only the time and location.
                    metadata = new JBMetadata(MetadataParserFinder.findParser(byteSource).readMetadata(byteSource, null), time, 0, location);
                } catch (Exception e) {
                    metadata = new JBMetadata(time, 0, location);
                    e.printStackTrace();
                }

                metadata.saveOriginal = saveOriginal;
                metadata.capturePreview = false;

                // The full-size bitmap is kept as the original, while the optimized copy is what
                // gets processed for the preview.
                Bitmap originalBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                Bitmap optimizedBitmap = JBGLCameraBitmap.processOptimizedBitmap(originalBitmap);

                JBGLCameraBitmap cameraBitmap = new JBGLCameraBitmap();
                cameraBitmap.initBitmap(optimizedBitmap, originalBitmap, processingFlip, processingOrientation, JBGLCamera.this.getCameraOrientation(), JBGLCamera.this.getCameraProcessList(false), JBGLCamera.this.crop, JBGLCamera.this.cropRatio);
                cameraBitmap.process();

                final JBMetadata finalMetadata = metadata;
                cameraBitmap.setOnProcessedPreviewListener(new JBGLCameraBitmap.OnProcessedPreviewListener() {
                    @Override
                    public void onProcessedPreviewBitmap(JBGLCameraBitmap cameraBitmap, Bitmap previewBitmap) {
                        if (callback != null) {
                            callback.cameraBitmapCaptured(cameraBitmap, finalMetadata);
                        }

                        if (cameraCaptureListener != null) {
                            cameraCaptureListener.onCaptureOriginalEnded(JBGLCamera.this);
                        }

                        // The adapter's completion runs after both callbacks, or is skipped when
                        // the adapter passed null.
                        if (completed != null) {
                            completed.run();
                        }

                        // capturingPass discards the first frame after the capture, and lowering
                        // processing lets frames render again.
                        JBGLCamera.this.capturingPreviewBitmap = null;
                        JBGLCamera.this.capturingPass = true;
                        JBGLCamera.this.processing = false;
                    }
                });
            }

            class BitmapPreparedRunnable implements Runnable {

                @Override
                public void run() {
                    if (callback != null) {
                        callback.cameraBitmapPrepared();
                    }
                }
            }
        });
    }

    // Single

    public void singleCapturePreview(final Location location, final boolean saveOriginal, final boolean saveAuto, final Runnable completion) {
        // Maps the preview capture's prepared step to onCaptureSingleBegan and its captured step
        // to onCaptureSingleEnded, passing saveAuto through as the listener's saveManaged flag,
        // then runs completion.
        capturePreview(new CameraBitmapCallback() {
            @Override
            public void cameraBitmapPrepared() {
                if (cameraCaptureListener != null) {
                    cameraCaptureListener.onCaptureSingleBegan(JBGLCamera.this);
                }
            }

            @Override
            public void cameraBitmapCaptured(JBGLCameraBitmap cameraBitmap, JBMetadata metadata) {
                if (cameraCaptureListener != null) {
                    cameraCaptureListener.onCaptureSingleEnded(JBGLCamera.this, cameraBitmap, metadata, saveAuto);
                }

                if (completion != null) {
                    completion.run();
                }
            }
        }, location, saveOriginal);
    }

    /**
     * Same mapping as singleCapturePreview, built on captureOriginal, so the listener receives the
     * processed full capture.
     */
    public void singleCaptureOriginal(final Location location, final boolean saveOriginal, final boolean saveAuto, final Runnable completion) {
        captureOriginal(new CameraBitmapCallback() {
            @Override
            public void cameraBitmapPrepared() {
                if (cameraCaptureListener != null) {
                    cameraCaptureListener.onCaptureSingleBegan(JBGLCamera.this);
                }
            }

            @Override
            public void cameraBitmapCaptured(JBGLCameraBitmap cameraBitmap, JBMetadata metadata) {
                if (cameraCaptureListener != null) {
                    cameraCaptureListener.onCaptureSingleEnded(JBGLCamera.this, cameraBitmap, metadata, saveAuto);
                }

                if (completion != null) {
                    completion.run();
                }
            }
        }, location, saveOriginal);
    }

    // Multiple Original

    public void multipleCaptureOriginal(final Location location, final boolean isLastSlot, final boolean saveManaged, final Runnable completionHandler) {
        // Each shot keeps the index it started with, so a shot that finishes late still writes its
        // own temp file.
        final int saveIndex = capturingStepRealtimeIndex;

        if (cameraCaptureListener != null) {
            // The first shot of a sequence clears the temp directory; this happens only when a
            // capture listener is set.
            if (capturingTotalCount == 0) {
                resetTempDirectory();
                cameraCaptureListener.onCaptureMultiBegan(JBGLCamera.this);
            }

            cameraCaptureListener.onCaptureMultiProcessBegan(JBGLCamera.this, saveIndex, false);
        }

        // The total counts started shots, while the size and isPreview lists grow only as shots
        // finish saving. The listing loop below reads one entry of each per saved shot.
        capturingTotalCount++;
        capturingStepRealtimeIndex++;

        captureOriginal(new CameraBitmapCallback() {
            @Override
            public void cameraBitmapPrepared() {
            }

            @Override
            public void cameraBitmapCaptured(JBGLCameraBitmap cameraBitmap, final JBMetadata metadata) {
                // The file is written only once the original has been processed, so sizes and
                // paths are recorded in the order shots finish.
                cameraBitmap.setOnProcessedOriginalListener(new JBGLCameraBitmap.OnProcessedOriginalListener() {

                    @Override
                    public void onProcessedOriginalBitmap(JBGLCameraBitmap cameraBitmap, Bitmap originalBitmap) {

                        capturingImageSizes.add(new JBSize<>(Float.valueOf(originalBitmap.getWidth()), Float.valueOf(originalBitmap.getHeight())));
                        capturingImageIsPreviews.add(false);

                        try {
                            // The image is rotated by its metadata and saved as the shot's index;
                            // a save failure is printed and the sequence carries on.
                            metadata.saveBitmapApplyRotation(originalBitmap, JBGLCamera.getTempImagePath(saveIndex, "jpg"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The caller's completion runs before the listener is told that this shot
                        // has ended.
                        if (completionHandler != null) {
                            completionHandler.run();
                        }

                        if (cameraCaptureListener != null) {
                            cameraCaptureListener.onCaptureMultiProcessEnded(JBGLCamera.this, saveIndex, false);

                            List<HashMap<String, Object>> captureImages = new ArrayList<>();

                            // Builds one entry per finished shot, pairing path i with the i-th
                            // recorded size and preview flag.
                            for (int i = 0; i < capturingImageSizes.size(); i++) {
                                HashMap<String, Object> imageHash = new HashMap<>();
                                imageHash.put("path", JBGLCamera.getTempImagePath(i, "jpg"));
                                imageHash.put("size", capturingImageSizes.get(i));
                                imageHash.put("isPreview", capturingImageIsPreviews.get(i));

                                captureImages.add(imageHash);
                            }

                            // The end of the sequence is reported only for the last slot.
                            if (isLastSlot) {
                                cameraCaptureListener.onCaptureMultiEnded(JBGLCamera.this, captureImages, new JBMetadata(System.currentTimeMillis(), 0, location), saveManaged);
                            }
                        }
                    }
                });

            }
        }, location, false);
    }

    // Multiple Preview

    public void multipleCapturePreview(final Location location, final boolean isLastSlot, final boolean saveManaged, final Runnable completionHandler) {
        // Same flow as multipleCaptureOriginal, but built on capturePreview: it saves the
        // processed preview bitmap and marks the entry as a preview.
        final int saveIndex = capturingStepRealtimeIndex;

        if (cameraCaptureListener != null) {
            if (capturingTotalCount == 0) {
                resetTempDirectory();
                cameraCaptureListener.onCaptureMultiBegan(JBGLCamera.this);
            }

            cameraCaptureListener.onCaptureMultiProcessBegan(JBGLCamera.this, saveIndex, true);
        }

        capturingTotalCount++;
        capturingStepRealtimeIndex++;

        capturePreview(new CameraBitmapCallback() {
            @Override
            public void cameraBitmapPrepared() {
            }

            @Override
            public void cameraBitmapCaptured(JBGLCameraBitmap cameraBitmap, final JBMetadata metadata) {
                cameraBitmap.setOnProcessedPreviewListener(new JBGLCameraBitmap.OnProcessedPreviewListener() {

                    @Override
                    public void onProcessedPreviewBitmap(JBGLCameraBitmap cameraBitmap, Bitmap previewBitmap) {

                        // The recorded size is that of the preview bitmap, which is smaller than a
                        // full capture would be.
                        capturingImageSizes.add(new JBSize<>(Float.valueOf(previewBitmap.getWidth()), Float.valueOf(previewBitmap.getHeight())));
                        capturingImageIsPreviews.add(true);

                        try {
                            metadata.saveBitmapApplyRotation(previewBitmap, JBGLCamera.getTempImagePath(saveIndex, "jpg"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (completionHandler != null) {
                            completionHandler.run();
                        }

                        if (cameraCaptureListener != null) {
                            cameraCaptureListener.onCaptureMultiProcessEnded(JBGLCamera.this, saveIndex, true);

                            List<HashMap<String, Object>> captureImages = new ArrayList<>();

                            for (int i = 0; i < capturingImageSizes.size(); i++) {
                                HashMap<String, Object> imageHash = new HashMap<>();
                                imageHash.put("path", JBGLCamera.getTempImagePath(i, "jpg"));
                                imageHash.put("size", capturingImageSizes.get(i));
                                imageHash.put("isPreview", capturingImageIsPreviews.get(i));

                                captureImages.add(imageHash);
                            }

                            if (isLastSlot) {
                                cameraCaptureListener.onCaptureMultiEnded(JBGLCamera.this, captureImages, new JBMetadata(System.currentTimeMillis(), 0, location), saveManaged);
                            }
                        }
                    }
                });

            }
        }, location, false);
    }

    /**
     * faces is null when the selection times out; selectedFaceEmpty reports whether a face is
     * currently selected.
     */
    public interface FaceDetectCallback {

        void faceDetected(List<JBFaceInfo> faces, boolean selectedFaceEmpty);
    }

    /**
     * The callback is invoked on the adapter's thread for batches and on the timer thread for
     * timeouts.
     */
    public void setFaceDetectingCallback(FaceDetectCallback callback) {
        faceDetectCallback = callback;
    }

    @Override
    public void faceDetected(JBFaceInfo[] faces) {
        long currentTime = System.currentTimeMillis();

        // The first batch only records the time; its difference is 0, so it is not accepted.
        // Example: a batch 200 ms after the last accepted one is processed, one 100 ms after it is
        // dropped.
        if (faceDetectedTime == 0) {

            faceDetectedTime = currentTime;
        }

        if (Math.abs(faceDetectedTime - currentTime) > FACE_DETECT_INTERVAL) {
            faceDetectedTime = currentTime;

            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            // Each accepted batch pushes the timeout to 450 ms from now.
            timer = new Timer();
            timerTask = new FaceDetectTimeoutTask();
            timer.schedule(timerTask, FACE_DETECT_INTERVAL * 3);

            oldSelectedFace = selectedFace != null ? new JBFaceInfo(selectedFace) : new JBFaceInfo();

            JBSize<Float> faceSizeMax = new JBSize<>(0.0f, 0.0f);

            // Reads the mode of the shared instance, not of this object.
            if (getCamera().getCameraMode() != JBGLCamera.JBGLCameraMode.JBGLCameraModeControl) {
                oldSelectedFace = selectedFace != null ? new JBFaceInfo(selectedFace) : new JBFaceInfo();

                // The largest face becomes the selected one
                for (JBFaceInfo face : faces) {
                    // A face is taken only if it is strictly larger in both width and height than
                    // the best so far, so ties keep the earlier face.
                    if (face.bounds.width() > faceSizeMax.width && face.bounds.height() > faceSizeMax.height) {
                        faceSizeMax.set(new JBSize<>(Float.valueOf(face.bounds.width()), Float.valueOf(face.bounds.height())));
                        selectedFace = face;
                    }
                }

                try {
                    // Rect.intersect also shrinks oldSelectedFace.bounds to the overlap, which is
                    // then replaced by a copy of the new selection. Any exception here, such as
                    // one from a null selectedFace, clears both selections.
                    if (oldSelectedFace.bounds.intersect(selectedFace.bounds)) {
                        oldSelectedFace = new JBFaceInfo(selectedFace);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resetSelectedFace();
                }
            } else {
                resetSelectedFace();
            }

            // Arrays.asList wraps the adapter's array, so faces reflects that array rather than a
            // separate list.
            this.faces = Arrays.asList(faces);

            if (faceDetectCallback != null) {
                faceDetectCallback.faceDetected(Arrays.asList(faces), selectedFace == null);
            }
        }
    }

    /**
     * Runs on the Timer's own thread, so the callback with null faces arrives off the main thread.
     */
    class FaceDetectTimeoutTask extends TimerTask {

        @Override
        public void run() {
            resetSelectedFace();
            if (faceDetectCallback != null) {
                faceDetectCallback.faceDetected(null, selectedFace == null);
            }

            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    public void resetSelectedFace() {
        oldSelectedFace = null;
        selectedFace = null;
    }

    /**
     * Events are dropped while ignoring. With a callback set and the camera started, the event
     * goes straight to the main thread; otherwise a new thread waits for both, then delivers only
     * if no newer event has arrived.
     */
    @Override
    public void focusChanged(final boolean success, final boolean isPassiveFocus) {
        if (ignoringCameraEventCount > 0) {
            return;
        }

        // The counter marks the newest event, so delayed deliveries can tell whether they have
        // been superseded.
        focusChangedEventCount++;

        if (adjustingFocusCallback != null && startedCamera) {
            JBThread.runAsyncOnMain(new Runnable() {

                @Override
                public void run() {
                    adjustingFocusCallback.adjustingFocus(JBGLCamera.this, success, isPassiveFocus);
                }
            });
        } else {
            JBThread.runAsync(new Runnable() {

                @Override
                public void run() {
                    // Example: three events before start leave the counter at 3; only a waiting
                    // thread that read 3 delivers, and the others stay silent.
                    int nowFocusChangedEventCount = focusChangedEventCount;

                    // Polls every 10 ms with no time limit until a callback is set and the camera
                    // has started.
                    while (!(adjustingFocusCallback != null && startedCamera)) {
                        JBThread.sleepCurrentThreadUnException(0.01f);
                    }

                    // A further 150 ms lets later focus events arrive and supersede this one.
                    JBThread.sleepCurrentThreadUnException(0.15f);

                    // Only the latest focus event is delivered
                    JBThread.runAsyncOnMain(new Runnable() {

                        @Override
                        public void run() {
                            if (nowFocusChangedEventCount == focusChangedEventCount) {
                                adjustingFocusCallback.adjustingFocus(JBGLCamera.this, success, isPassiveFocus);
                            }
                        }
                    });
                }
            }, JBThread.Type.NEW);
        }
    }

    public void setBlurCircleCenter(JBPoint<Float> circleCenter) {
        setBlurCircleCenter(circleCenter, false);
    }

    /**
     * 블러 영역 화면중점의 위치를 설정합니다. 이 때 전달하는 값은 (0 ~ 1)값으로 전달됩니다.
     *
     * @param circleCenter 블러 영역의 중점을 받습니다. 값의 범위는 (x: 0 ~ 1, y: 0 ~ 1) 입니다.
     */
    public void setBlurCircleCenter(JBPoint<Float> circleCenter, boolean silently) {
        // The argument itself is changed and then stored, so the caller's point becomes the blur
        // center. Example: at zoom 2 a view x of 0.7 becomes 0.5 + 0.2 × 2 = 0.9.
        circleCenter.x = (circleCenter.x - 0.5f) * getCamera().getZoomScale() + 0.5f;
        circleCenter.y = (circleCenter.y - 0.5f) * getCamera().getZoomScale() + 0.5f;

        blurProcess.circleCenter = circleCenter;

        // The change callback is posted to the main thread only for a visible blur on a started
        // camera, and silently suppresses it.
        if (blurAreaChangeCallback != null && this.blur == true && silently == false && startedCamera) {
            JBThread.runAsyncOnMain(new BlurCenterChangedRunnable());
        }
    }

    public void setBlurCircleRadius(float radius) {
        // Read by the GL thread on the next frame; the callback is posted to the main thread under
        // the same conditions as a center change.
        blurProcess.circleRadius = radius;

        if (blurAreaChangeCallback != null && this.blur == true && startedCamera) {
            JBThread.runAsyncOnMain(new BlurRadiusChangedRunnable());
        }
    }

    class BlurRadiusChangedRunnable implements Runnable {

        @Override
        public void run() {
            blurAreaChangeCallback.cameraBlurAreaChanged(JBGLCamera.this);
        }
    }

    public void setBlurCircleOuterGradientSize(float size) {
        // Unlike the center and radius setters, this calls the callback directly on the calling
        // thread.
        blurProcess.circleOuterGradientSize = size;

        if (blurAreaChangeCallback != null && this.blur == true && startedCamera) {
            blurAreaChangeCallback.cameraBlurAreaChanged(JBGLCamera.this);
        }
    }

    public void setBlurCircleInnerGradientSize(float size) {
        // Calls the callback directly on the calling thread, without checking whether the camera
        // has started.
        blurProcess.circleInnerGradientSize = size;

        if (blurAreaChangeCallback != null && this.blur == true) {
            blurAreaChangeCallback.cameraBlurAreaChanged(JBGLCamera.this);
        }
    }

    public void setSmoothingMode(SmoothingMode smoothingMode) {
        // Takes effect from the next frame; switching to DEFAULT or PROCESS relies on
        // smoothingProcess having been created in the constructor.
        this.smoothingMode = smoothingMode;
    }

    public SmoothingMode getSmoothingMode() {
        return smoothingMode;
    }

    public void setSmoothing(boolean smoothing) {
        this.smoothing = smoothing;
    }

    public boolean isSmoothing() {
        return smoothing;
    }

    public void setSmoothingStrength(float smoothing) {
        // The filter's opacity is 0.8 times the strength. Example: the default 0.55 gives 0.44.
        this.smoothingStrength = smoothing;

        if (smoothingProcess != null) {
            this.smoothingProcess.setOpacity(smoothing * 0.8f);
        }
    }

    public float getSmoothingStrength() {
        return smoothingStrength;
    }

    public void setScreenOrientation(JBOrientation orientation) {
        // Read when a capture begins; changing it later does not affect a capture already in
        // flight.
        this.screenOrientation = orientation;
    }

    public JBOrientation getScreenOrientation() {
        return this.screenOrientation;
    }

    public Context getContext() {
        return this.context;
    }

    public void setBlurAreaChangeCallback(BlurAreaChangeCallback callback) {
        this.blurAreaChangeCallback = callback;
    }

    public interface BlurAreaChangeCallback {

        public void cameraBlurAreaChanged(JBGLCamera camera);
    }

    public void setAdjustingFocusCallback(AdjustingFocusCallback callback) {
        this.adjustingFocusCallback = callback;
    }

    /**
     * Only adjustingFocus is called from this class, from focusChanged.
     */
    public interface AdjustingFocusCallback {

        public void adjustingFocusPrepared(final JBGLCamera camera, final boolean success, final boolean isPassiveFocus);

        public void adjustingFocus(final JBGLCamera camera, final boolean success, final boolean isPassiveFocus);
    }

    class BlurCenterChangedRunnable implements Runnable {

        @Override
        public void run() {
            blurAreaChangeCallback.cameraBlurAreaChanged(JBGLCamera.this);
        }
    }

    // Control

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraMode(JBGLCameraMode mode) {
        // A mode set to Control makes faceDetected clear the selection instead of choosing a face.
        if (cameraMode != mode) {
            cameraMode = mode;
        }
    }

    public JBGLCameraMode getCameraMode() {
        return cameraMode;
    }

    // 카메라 상태 수집
    // 카메라 정보들을 수집하여 이미지 처리나 다른 동작에 대한 정보를 확인한다.

    public JBFlip getFlip() {
        return this.apiAdapter.getFlip();
    }

    public JBOrientation getCameraOrientation() {
        // Passed to JBGLCameraBitmap with every capture.
        return apiAdapter.getCameraOrientation();
    }

    public boolean isFrontFacing() {
        return apiAdapter.isFrontFacing();
    }

    // 카메라 작동

    public void resume() {
        apiAdapter.resume();
    }

    public void pause() {
        // The pause view is shown on the main thread; once frames render again, three of them hide
        // it.
        apiAdapter.pause();

        JBThread.runAsyncOnMain(new Runnable() {
            @Override
            public void run() {
                previewLayout.getPauseView().setVisibility(View.VISIBLE);
            }
        });
    }

    public void start() {
        // Starts immediately from the main thread with no completion.
        start(0.0f, JBThread.Type.MAIN, null);
    }

    public void start(float delay, JBThread.Type thread, Runnable completion) {
        // Only a start that has completed sets startedCamera, so calls made before then are not
        // stopped by this check.
        if (this.startedCamera == true) {
            return;
        }

        // The black and pause views cover the preview until rendered frames reveal it.
        JBThread.runAsyncOnMain(new StartPreviewStateRunnable());

        class StartedCameraRunnable implements Runnable {

            @Override
            public void run() {
                JBGLCamera.this.startedCamera = true;

                if (completion != null) {
                    completion.run();
                }
            }

        }

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                // startedCamera turns true, and completion runs, only when the adapter calls the
                // runnable.
                apiAdapter.start(new StartedCameraRunnable());
            }
        }, thread, delay);
    }

    public void stop() {
        stop(0.0f, JBThread.Type.NEW, null);
    }

    public void stop(float delay, JBThread.Type thread, final Runnable completion) {
        // Ignores a camera that is not started.
        if (startedCamera == false) {
            return;
        }

        // Cleared before the adapter stops, so frames already in flight stop revealing the preview
        // and focus callbacks start waiting.
        startedCamera = false;

        JBThread.runAsyncOnMain(new StopPreviewStateRunnable());

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                apiAdapter.stop(completion);
            }
        }, thread, delay);
    }

    public void openCamera() {
        // Clears the destroyed flag so a later destroyCamera stops and closes again.
        apiAdapter.open(context, cameraId);
        destroyedCamera = false;
    }

    public void destroyCamera() {
        // Runs once until openCamera; the adapter is closed only after its stop completes, through
        // CloseApiRunnable.
        if (destroyedCamera == false) {
            destroyedCamera = true;
        } else {
            return;
        }

        apiAdapter.stop(new CloseApiRunnable());
    }

    /**
     * Releases the processes and destroys the buffers, on the GL thread after any frame that is
     * already queued there and still uses them.
     */
    public void release() {
        jbglManager.runSyncOnGLThread(new Runnable() {
            @Override
            public void run() {
                releaseProcesses();
            }
        });
    }

    /**
     * Each process is destroyed, released and cleared, including the static currentProcess shared
     * by all instances, and the buffers go last.
     */
    private void releaseProcesses() {
        if (convertProcess != null) {
            convertProcess.destroy();
            convertProcess.release();
            convertProcess = null;
        }

        if (smoothingProcess != null) {
            smoothingProcess.destroy();
            smoothingProcess.release();
            smoothingProcess = null;
        }

        if (blurProcess != null) {
            blurProcess.destroy();
            blurProcess.release();
            blurProcess = null;
        }

        if (JBGLCamera.currentProcess != null) {
            JBGLCamera.currentProcess.destroy();
            JBGLCamera.currentProcess.release();
            JBGLCamera.currentProcess = null;
        }

        destroyBuffers();
    }

    public void destroyBuffers() {
        // Runs once per surface; surfaceCreated clears the guard. Both buffers are destroyed with
        // the context bound and the fields cleared so the next frame rebuilds them.
        if (destroyedBuffers == false) {
            destroyedBuffers = true;
        } else {
            return;
        }

        jbglManager.runSyncOnGLThread(new Runnable() {
            @Override
            public void run() {
                JBGLCamera.this.jbglManager.bindContext();

                if (inputOutput != null) {
                    inputOutput.releaseBuffers();
                }

                if (outputBuffer != null) {
                    outputBuffer.destroy();
                }

                if (inputBuffer != null) {
                    inputBuffer.destroy();
                }

                inputBuffer = null;
                outputBuffer = null;

                JBGLCamera.this.jbglManager.unbindContext();
            }
        });
    }

    /**
     * Lists the stages in the same order as a live frame: smoothing, blur, then currentProcess,
     * which must be non-null here.
     */
    public List<JBGLProcess> getCameraProcessList(boolean exportProcess) {
        List<JBGLProcess> processList = new ArrayList<>();

        if (smoothing && smoothingStrength > 0) {
            processList.add(smoothingProcess);
        }

        if (blur == true) {
            processList.add(blurProcess);
        }

        if (currentProcess.skip == false) {
            processList.add(currentProcess);
        }

        return processList;
    }

    public String getCapturingName() {
        // Example: a currentProcess with hash 42 and blur on gives "PID42-BR"; with no process the
        // name starts "PID0". Frames compare it to capturingName to spot a pipeline change.
        StringBuffer names = new StringBuffer("PID" + (currentProcess != null ? currentProcess.hashCode() : 0));

        if (blur == true) {
            names.append("-BR");
        }

        return names.toString();
    }

    // Auto Focus & Metering Mode

    public void executeMeteringPoint(JBPoint<Float> point, JBGLCameraApiFeature.MeteringMode meteringMode) {
        try {
            // The metering area is built from the normalized point and applied through the shared
            // instance; a NullPointerException is printed and otherwise ignored.
            getCamera().setMeteringArea(JBGLCameraApiAdapter.getMeteringArea(point), meteringMode);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public boolean setFocusPoint(Point cameraPoint) {
        // Returns false without changing the mode whenever availableFocusControl is false;
        // otherwise it switches to Control mode.
        if (availableFocusControl() == false) {
            return false;
        }

        cameraMode = JBGLCameraMode.JBGLCameraModeControl;
        return true;
    }


    // Listener

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Keeps viewSize in step with the surface, which also resizes the surface result through
        // the shared JBSize.
        setViewSize(width, height);
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        jbglManager.runAsyncOnGLThread(new Runnable() {
            @Override
            public void run() {
                holder.setFormat(PixelFormat.OPAQUE);

                // A new surface allows destroyBuffers to run again.
                destroyedBuffers = false;
                jbglManager.createWindowSurface(holder);
                jbglManager.setSurfaceModeWindow();
                jbglManager.bindContext();

                // Covers the permission case, where the adapter appears only after the permission
                // result; polls every 50 ms.
                while (apiAdapter == null) {
                    JBThread.sleepCurrentThreadUnException(0.05f);
                }

                apiAdapter.createCameraSurfaceTexture();

                JBThread.runAsyncOnMain(new SurfaceCreatedRunnable());

                convertProcess = new JBGLFilterConvertOES();

                blurProcess = new JBGLFilterCircleMaskResizeFastBlur();
                blurProcess.setBlurTimes(1);
                blurProcess.setResizeStandardLength(599);

                // Default blur circle: centered, radius 0.6, outer gradient 0.15; the center goes
                // through the zoom mapping.
                setBlurCircleCenter(new JBPoint<>(0.5f, 0.5f));
                setBlurCircleRadius(0.6f);
                setBlurCircleOuterGradientSize(0.15f);

                surfaceResult = new JBGLSurfaceResult();
                surfaceResult.textureTransformMode = JBGLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS;

                jbglManager.createCacheBuffer();
                jbglManager.unbindContext();

                surfaceContained = true;

                // capturingName is set to a value that no generated name matches, since those
                // begin with PID, so the first frame restarts adaptation.
                capturingDuration = 0;
                capturingName = "";
                capturingRatio = 1.0f;

                // The initial view size comes from the holder's frame, so frames can render before
                // surfaceChanged arrives.
                setViewSize(holder.getSurfaceFrame().width(), holder.getSurfaceFrame().height());

                return;
            }

            class SurfaceCreatedRunnable implements Runnable {

                @Override
                public void run() {
                    if (cameraOperationCallback != null) {
                        cameraOperationCallback.cameraSurfaceCreated();
                    }
                }
            }
        });
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared first, so frames arriving from now on drop out before reaching the GL thread.
        surfaceContained = false;
        viewSize = null;

        jbglManager.destroyWindowSurface();

        if (cameraOperationCallback != null) {
            cameraOperationCallback.cameraSurfaceDestroyed();
        }

        // Blocks until the GL thread has destroyed the camera texture, so it is gone before this
        // callback returns.
        jbglManager.runSyncOnGLThread(new Runnable() {
            @Override
            public void run() {
                jbglManager.bindContext();
                apiAdapter.destroyCameraSurfaceTexture();
                jbglManager.unbindContext();
            }
        });
    }

    public void switchCamera() {
        // Alternates between camera 0 and camera 1.
        cameraId++;
        if (cameraId > 1) {
            cameraId = 0;
        }

        // The black view returns and stays until a later start completes and sets startedCamera
        // again.
        this.startedCamera = false;

        JBThread.runAsyncOnMain(new Runnable() {
            @Override
            public void run() {
                previewLayout.getBlackView().setAlpha(1);
            }
        });

        apiAdapter.switchTo(cameraId);

        // The next frame, possibly still from the old camera, is discarded.
        this.capturingPass = true;
    }

    public float getDefaultZoomScale() {
        return apiAdapter.getDefaultZoomScale();
    }

    /**
     * Covers the preview with the black and pause views; start posts it before the camera starts.
     */
    class StartPreviewStateRunnable implements Runnable {

        @Override
        public void run() {
            previewLayout.getBlackView().setAlpha(1);
            previewLayout.getPauseView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same covering as on start, posted when the camera stops.
     */
    class StopPreviewStateRunnable implements Runnable {

        @Override
        public void run() {
            previewLayout.getBlackView().setAlpha(1);
            previewLayout.getPauseView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passed to the adapter's stop, so close runs only after stopping has finished.
     */
    class CloseApiRunnable implements Runnable {

        @Override
        public void run() {
            apiAdapter.close();
        }
    }
}
