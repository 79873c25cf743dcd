/*
 * Stand-in for the camera device (Camera1), used where the host has none (Robolectric's camera has
 * no cameras configured and its pictures are empty). It is a camera adapter built on the blank
 * (no camera) adapter: a back camera (id 0, sensor turned 90 degrees, flash) and a front camera
 * (id 1, sensor turned 270 degrees, no flash). The sensor sees the picture named by the system
 * property "hostdevice.camera.image" (an image file path), turned into the sensor's orientation as
 * a camera held upright would record it, its middle filling the sensor's 4:3 frame in the
 * picture's own proportions, in 8-bit colour; without a readable picture it sees a dark frame.
 * While started and open, the camera streams that sensor image as preview frames (about 30 a
 * second, at most 1280 pixels on the long side) into the preview surface texture through the GPU
 * stand-in, and reports each frame as the surface texture would; a capture hands over a real JPEG
 * of it. Flash, white balance and focus settings are kept in the feature set; the picture itself
 * does not change with them.
 */
package hostdevice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;

import com.privodex.lib.gl.camera.JBGLCameraApiBlankAdapter;
import com.privodex.lib.gl.camera.JBGLCameraApiFeature;
import com.privodex.lib.gl.capture.model.JBGLCaptureSize;
import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBSurfaceTexture;
import com.privodex.lib.others.JBThread;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class StandInCameraAdapter extends JBGLCameraApiBlankAdapter {

    /** System property naming the image file the camera sees. */
    public static final String IMAGE_PROPERTY = "hostdevice.camera.image";

    /** Sensor orientation of the back (0) and front (1) camera, in degrees. */
    private static final int[] SENSOR_ORIENTATIONS = {90, 270};

    /** Sensor size used without a picture (landscape, 4:3). */
    private static final int DARK_FRAME_WIDTH = 640;
    private static final int DARK_FRAME_HEIGHT = 480;

    /** Longest side of a preview frame, and the time between frames. */
    private static final int PREVIEW_MAX_LENGTH = 1280;
    private static final long FRAME_INTERVAL_MS = 33;

    /** The sensor image at preview size, streamed while started. */
    private volatile Bitmap previewFrame;
    private volatile Thread previewStream;

    /** True while the camera is being opened: the stream holds its frames until it is open. */
    private volatile boolean opening;

    /**
     * True on a host without camera hardware, where this adapter stands in for Camera1.
     */
    public static boolean isHostWithoutCamera() {
        try {
            return Camera.getNumberOfCameras() == 0;
        } catch (Throwable t) {
            return true;
        }
    }

    public StandInCameraAdapter(Context context) {
        super(context);
    }

    @Override
    public boolean useCapture() {
        return true;
    }

    @Override
    public void checkMaximumCaptureSize(Context context) {
        int[] size = getSensorSize(0);
        JBDevice.setMaximumCameraCaptureSize(size[0], size[1]);
    }

    @Override
    public void open(Context context, int cameraId) {
        // The blank adapter reports apiOpened on the main thread, at once where the open runs
        // there (a lens switch), so the camera may be started before size and features are set;
        // its frames are held until then.
        opening = true;
        super.open(context, cameraId);

        int[] sensorSize = getSensorSize(cameraId);
        float previewScale = Math.min(1f, (float) PREVIEW_MAX_LENGTH / Math.max(sensorSize[0], sensorSize[1]));
        JBGLCaptureSize size = new JBGLCaptureSize();
        size.captureWidth = sensorSize[0];
        size.captureHeight = sensorSize[1];
        size.previewWidth = Math.max(1, Math.round(sensorSize[0] * previewScale));
        size.previewHeight = Math.max(1, Math.round(sensorSize[1] * previewScale));
        captureSize = size;
        previewFrame = Bitmap.createScaledBitmap(sensorImage(SENSOR_ORIENTATIONS[cameraId == 1 ? 1 : 0]),
                size.previewWidth, size.previewHeight, true);

        cameraFeature = new StandInFeature(isFrontFacing());
        configuredCameraFeature();
        opening = false;
    }

    @Override
    public void start(Runnable completion) {
        super.start(completion);

        Thread stream = new Thread(new PreviewStream(), "StandInCameraPreview");
        stream.setDaemon(true);
        previewStream = stream;
        stream.start();
    }

    @Override
    public void stop(Runnable completion) {
        previewStream = null;
        super.stop(completion);
    }

    @Override
    public void close() {
        previewStream = null;
        super.close();
    }

    /**
     * Streams the preview frame into the surface texture while this stream is the current one,
     * and reports each frame (unless paused or being opened, or before the surface texture exists).
     */
    private class PreviewStream implements Runnable {

        @Override
        public void run() {
            while (previewStream == Thread.currentThread()) {
                JBSurfaceTexture texture = surfaceTexture;
                Bitmap frame = previewFrame;
                if (texture != null && frame != null && !paused) {
                    SoftwareGpu.texImage2D(texture.getTexName(), frame);
                    if (!opening) {
                        notifyFrameAvailable();
                    }
                }
                try {
                    Thread.sleep(FRAME_INTERVAL_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    @Override
    public void capture(final CaptureDataCallback callback) {
        if (cameraCapturing) {
            return;
        }
        cameraCapturing = true;

        final int sensorOrientation = SENSOR_ORIENTATIONS[cameraId == 1 ? 1 : 0];

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                byte[] jpeg = takePicture(sensorOrientation);
                if (callback != null) {
                    callback.captureDataUpdated(jpeg, new Runnable() {
                        @Override
                        public void run() {
                            cameraCapturing = false;
                        }
                    });
                } else {
                    cameraCapturing = false;
                }
            }
        }, JBThread.Type.NEW);
    }

    /** A JPEG of the sensor image. */
    private static byte[] takePicture(int sensorOrientation) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        sensorImage(sensorOrientation).compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        return jpeg.toByteArray();
    }

    /**
     * The picture as the sensor records it: its middle in the sensor's 4:3 frame, turned back by
     * the sensor orientation, so turning it by the orientation shows it upright again.
     */
    private static Bitmap sensorImage(int sensorOrientation) {
        Bitmap scene = loadScene();
        Bitmap sensorImage;
        if (scene != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(-sensorOrientation);
            // A quarter turn swaps the sides of the frame.
            int[] frame = sensorFrame(scene.getHeight(), scene.getWidth());
            sensorImage = Bitmap.createBitmap(scene, (scene.getWidth() - frame[1]) / 2, (scene.getHeight() - frame[0]) / 2,
                    frame[1], frame[0], matrix, false);
        } else {
            sensorImage = Bitmap.createBitmap(DARK_FRAME_WIDTH, DARK_FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
            sensorImage.eraseColor(Color.BLACK);
        }
        return sensorImage;
    }

    private static Bitmap loadScene() {
        String path = System.getProperty(IMAGE_PROPERTY);
        Bitmap scene = path != null ? BitmapFactory.decodeFile(path) : null;
        // A camera delivers 8-bit colour, whatever the picture's depth (a 16-bit PNG decodes to
        // half floats).
        return scene != null ? scene.copy(Bitmap.Config.ARGB_8888, false) : null;
    }

    /** Sensor width and height (landscape, 4:3) for the picture seen by the camera. */
    private static int[] getSensorSize(int cameraId) {
        String path = System.getProperty(IMAGE_PROPERTY);
        if (path != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth > 0 && options.outHeight > 0) {
                // A quarter turn swaps the picture's sides.
                return sensorFrame(options.outHeight, options.outWidth);
            }
        }
        return new int[]{DARK_FRAME_WIDTH, DARK_FRAME_HEIGHT};
    }

    /** The largest 4:3 frame (width, height) in the middle of a turned picture of these sides. */
    private static int[] sensorFrame(int width, int height) {
        return new int[]{Math.min(width, height * 4 / 3), Math.min(height, width * 3 / 4)};
    }

    @Override
    public JBOrientation getCameraOrientation() {
        int screenRotation = JBDevice.getDisplayDefaultRotation();
        int sensorOrientation = SENSOR_ORIENTATIONS[cameraId == 1 ? 1 : 0];
        return isFrontFacing() ? JBOrientation.fromInt(sensorOrientation + screenRotation)
                : JBOrientation.fromInt(sensorOrientation - screenRotation);
    }

    @Override
    public boolean isFrontFacing() {
        return cameraId == 1;
    }

    @Override
    public void setMeteringArea(Rect area, JBGLCameraApiFeature.MeteringMode meteringMode) {
        cameraFeature.focusMode = JBGLCameraApiFeature.FocusMode.AUTO;
        if (focusCallback != null) {
            focusCallback.focusChanged(true, false);
        }
    }

    @Override
    public void changeToContinuousFocusMode() {
        cameraFeature.focusMode = JBGLCameraApiFeature.FocusMode.CONTINUOUS_PICTURE;
        if (focusCallback != null) {
            focusCallback.focusChanged(true, true);
        }
    }

    @Override
    public JBGLTransformMode getPreviewBaseTransformMode() {
        return isFrontFacing() ? JBGLTransformMode.getTransformMode(getCameraOrientation(), JBFlip.VERTICAL_AXIS, 90)
                : JBGLTransformMode.getTransformMode(getCameraOrientation(), JBFlip.VERTICAL_AXIS, -90);
    }

    @Override
    public JBGLTransformMode getPreviewCaptureTransformMode() {
        return JBGLTransformMode.getInvertTransformMode(getPreviewBaseTransformMode()).rotate(90);
    }

    /**
     * Back camera: all flash modes; both cameras: the five white balance modes, auto and
     * continuous focus with one focus and one metering area.
     */
    static class StandInFeature extends JBGLCameraApiFeature {

        StandInFeature(boolean frontFacing) {
            super();
            initCachedValue(frontFacing);

            cameraIdCount = SENSOR_ORIENTATIONS.length;

            setSupportedFlashModeList(!frontFacing);
            setSupportedWhiteBalanceModeList(Arrays.asList(
                    Camera.Parameters.WHITE_BALANCE_AUTO,
                    Camera.Parameters.WHITE_BALANCE_DAYLIGHT,
                    Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT,
                    Camera.Parameters.WHITE_BALANCE_INCANDESCENT,
                    Camera.Parameters.WHITE_BALANCE_FLUORESCENT));
            setSupportedFocusModeList(Arrays.asList(
                    Camera.Parameters.FOCUS_MODE_AUTO,
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE), 1);
            maxNumberMeteringArea = 1;
        }
    }
}
