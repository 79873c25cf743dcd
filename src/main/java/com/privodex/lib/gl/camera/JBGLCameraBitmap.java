/*
 * Holds one shared camera-capture image and turns captured bitmaps into a finished preview bitmap
 * and original bitmap. The long initBitmap builds a worker thread that process() starts. For each
 * image it runs a GPU pass synchronously on the GL thread: upload to a frame buffer, flip/rotate,
 * then the filter list, then read back. The worker then crops and mirrors the result on the CPU
 * with getFinalizedBitmap. The preview is handled first and its listener is notified on the main
 * thread, then the original if one was given; otherwise the preview also serves as the original.
 * The short initBitmap stores given bitmaps without processing, and isProcessing and
 * getOriginalBitmap let other threads wait for results.
 */
package com.privodex.lib.gl.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.JBGLImageFrameBufferInputOutput;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.gl.process.JBGLFilterFlipRotateResize;
import com.privodex.lib.gl.process.JBGLFilterImage;
import com.privodex.lib.gl.process.JBGLProcess;
import com.privodex.lib.gl.process.JBGLProcessGroup;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBThread;

import java.util.ArrayList;
import java.util.List;

import unnamed.CollageUtils;

public class JBGLCameraBitmap {
    private static final String TAG = "JBGLCameraBitmap";

    private static final String TEMP_ORIGIAL_FILE_NAME = "tempOriginal.jpg";

    /**
     * Single shared instance, null until newCameraImage creates it and again after
     * releaseCameraImage.
     */
    private static JBGLCameraBitmap sharedCameraImage;

    /**
     * Hand-off slot between threads: each GL task stores its read-back bitmap here, and the worker
     * thread finalizes it and then clears the slot.
     */
    private Bitmap processingBitmap;

    private Bitmap finalPreviewBitmap;

    /**
     * Volatile because getOriginalBitmap polls it from another thread until the worker thread
     * assigns it.
     */
    private volatile Bitmap finalOriginalBitmap;

    /**
     * Created by the long initBitmap and started only by process(); a Java Thread can be started
     * once, so an instance runs its pipeline at most once.
     */
    private Thread processThread;

    /**
     * Volatile so that runAsyncWaitProcess, polling from its own thread, sees the worker's final
     * write.
     */
    private volatile boolean processing = false;

    private boolean cancelling = false;

    /**
     * True when an original bitmap was supplied; it decides whether a second GPU pass runs and
     * whether the preview pass may destroy the shared process list.
     */
    private boolean hasOriginal = false;

    private OnProcessedPreviewListener previewListener;
    private OnProcessedOriginalListener originalListener;

    //////////////////////////////////////////////////////////////////////////////////////
    ////////// Shared Instance
    //////////////////////////////////////////////////////////////////////////////////////

    public static JBGLCameraBitmap getCameraImage() {
        return sharedCameraImage;
    }

    //////////////////////////////////////////////////////////////////////////////////////
    ////////// New & Release
    //////////////////////////////////////////////////////////////////////////////////////

    public static boolean newCameraImage() {
        // Returns false and keeps the existing instance rather than replacing it.
        if (sharedCameraImage != null) {
            return false;
        }

        sharedCameraImage = new JBGLCameraBitmap();
        return true;
    }

    public static boolean releaseCameraImage() {
        if (sharedCameraImage == null) {
            return false;
        }

        // Only drops the reference; the instance's bitmaps stay allocated until its release() is
        // called.
        sharedCameraImage = null;
        return true;
    }

    //////////////////////////////////////////////////////////////////////////////////////
    ////////// Process Bitmap
    //////////////////////////////////////////////////////////////////////////////////////

    public static Bitmap getFinalizedBitmap(Bitmap unfinalizedBitmap, boolean needCropping,
                                            float croppingRatio, boolean recycleSource) {
        // Mirror horizontally only for a front-facing camera with mirror mode off.
        boolean frontCropping = JBGLCamera.getCamera().isFrontFacing() &&
                (JBGLCamera.getCamera().mirrorMode == false);

        Matrix flipMatrix = new Matrix();

        if (frontCropping) {
            // Horizontal flipping
            flipMatrix.setScale(-1f, 1f);
            // Scaling by -1 maps x to -x, and the translation shifts it back into range: for width
            // 1000, x=0 lands at 1000 and x=999 at 1.
            flipMatrix.postTranslate(unfinalizedBitmap.getWidth(), 0f);
        }

        if (needCropping) {
            int cropWidth;
            int cropHeight;
            int cropX;
            int cropY;

            // Crop vertical
            if (croppingRatio < unfinalizedBitmap.getHeight() / (float) unfinalizedBitmap.getWidth()) {
                cropWidth = unfinalizedBitmap.getWidth();
                cropHeight = (int) Math.floor(unfinalizedBitmap.getWidth() * croppingRatio);
                cropY = (unfinalizedBitmap.getHeight() - cropHeight) / 2;
                cropX = 0;
            } else {
                cropWidth = (int) Math.floor(unfinalizedBitmap.getHeight() / croppingRatio);
                cropHeight = unfinalizedBitmap.getHeight();
                cropX = (unfinalizedBitmap.getWidth() - cropWidth) / 2;
                cropY = 0;
            }

            // The flip matrix is identity when no mirroring is needed, so this call only crops in
            // that case.
            Bitmap finalBitmap = Bitmap.createBitmap(unfinalizedBitmap, cropX, cropY, cropWidth, cropHeight, flipMatrix, true);

            // Recycle source
            if (recycleSource == true) {
                unfinalizedBitmap.recycle();
            }

            return finalBitmap;
        }
        // No Cropping
        else {
            // Return without front-crop
            if (!frontCropping) {
                // The caller's bitmap itself is returned, so recycleSource has no effect on this
                // path.
                return unfinalizedBitmap;
            }
            // Front-Crop
            else {
                Bitmap finalBitmap = Bitmap.createBitmap(unfinalizedBitmap, 0, 0,
                        unfinalizedBitmap.getWidth(), unfinalizedBitmap.getHeight(), flipMatrix, true);

                // Recycle source
                if (recycleSource) {
                    unfinalizedBitmap.recycle();
                }

                return finalBitmap;
            }
        }
    }

    public static boolean processFlipAndRotate(JBGLImageFrameBufferInputOutput inputOutput,
                                               boolean cameraFrontFacing, JBFlip flip,
                                               JBOrientation cameraOrientation,
                                               JBOrientation deviceOrientation) {
        // Flipping only applies to a front-facing camera; any requested flip is dropped otherwise.
        if (!cameraFrontFacing) {
            flip = JBFlip.NONE;
        }

        // Rotation to apply is the camera orientation plus the device orientation, passed through
        // exchangeRotation(90, 270).
        JBOrientation exchangedOrientation = cameraOrientation
                .add(deviceOrientation.asInt())
                .exchangeRotation(90, 270);

        // Nothing to do without flip and rotation
        if (!flip.isFlip() && (exchangedOrientation.asInt() == 0)) {
            // False tells the caller nothing was written, so it must not swap buffers and the
            // input buffer still holds the image.
            return false;
        }

        // Flip, rotate (orientation)
        JBGLFilterFlipRotateResize flipRotateProcess = new JBGLFilterFlipRotateResize();

        // When the resulting orientation is portrait, a requested flip is handed over with its
        // axis exchanged.
        flipRotateProcess.setOutputFlip(flip.isFlip() && exchangedOrientation.isPortrait() ? flip.exchangeAxis() : flip);
        flipRotateProcess.setOutputOrientation(exchangedOrientation);

        // Process
        flipRotateProcess.processWithInputOutputBuffer(inputOutput, false);
        // The filter is built for one pass and released straight after it.
        flipRotateProcess.release();

        // True means the result sits in the output buffer; the caller swaps it into the input
        // buffer for the next stage.
        return true;
    }

    public static boolean processFilterAndEtc(JBGLImageFrameBufferInputOutput inputOutput, List<JBGLProcess> processList,
                                              boolean cameraFrontFacing, JBFlip flip, JBOrientation cameraOrientation,
                                              JBOrientation deviceOrientation) {
        if (!cameraFrontFacing) {
            flip = JBFlip.NONE;
        }

        // Orientation for each process is the camera orientation plus 90, with 90 and 270
        // exchanged only when there is no flip.
        JBOrientation exchangedOrientation = cameraOrientation.add(90);

        if (!flip.isFlip()) {
            exchangedOrientation = exchangedOrientation.exchangeRotation(90, 270);
        }

        // False means nothing was written, so the caller reads its result from the input buffer.
        if ((processList == null) || processList.isEmpty()) {
            return false;
        }

        int processIndex = 0;

        // Process filter group
        for (JBGLProcess process : processList) {
            // Swap before every process after the first so each one reads the previous process's
            // output; after the loop the last result is in the output buffer.
            if (processIndex != 0) {
                inputOutput.swapBuffers();
            }

            if (process instanceof JBGLProcessGroup) {
                JBGLProcessGroup processGroup = (JBGLProcessGroup) process;

                // For a group, the texture transform modes of its image filters are saved and
                // forced to NONE for this pass, so the group's own settings apply unchanged
                // afterwards.
                List<JBGLTransformMode> transformModes = new ArrayList<JBGLTransformMode>();

                // Disable transform mode
                for (JBGLProcess processInGroup : processGroup.getProcesses()) {
                    if (processInGroup instanceof JBGLFilterImage) {
                        JBGLFilterImage filterImage = (JBGLFilterImage) processInGroup;

                        if (filterImage.useTextureTransformMode) {
                            transformModes.add(filterImage.textureTransformMode);
                            filterImage.textureTransformMode = JBGLTransformMode.NONE;
                        }
                    }
                }

                process.processWithInputOutputBuffer(inputOutput, false);

                int transformIndex = 0;

                // Apply original transform mode value
                for (JBGLProcess processInGroup : processGroup.getProcesses()) {
                    if (processInGroup instanceof JBGLFilterImage) {
                        JBGLFilterImage filterImage = (JBGLFilterImage) processInGroup;

                        if (filterImage.useTextureTransformMode) {
                            // Restoring by index relies on the second loop visiting the same
                            // filters, with the same useTextureTransformMode flags, in the same
                            // order as the first loop.
                            filterImage.textureTransformMode = transformModes.get(transformIndex);
                            transformIndex++;
                        }
                    }
                }
            }
            else {
                // A single process gets the capture flip and orientation only for this pass; its
                // own values are put back afterwards.
                JBFlip originalFlip = process.getFlip();
                JBOrientation originalOrientation = process.getOrientation();

                process.setFlip(flip);
                process.setOrientation(exchangedOrientation);

                process.processWithInputOutputBuffer(inputOutput, false);

                process.setFlip(originalFlip);
                process.setOrientation(originalOrientation);
            }

            processIndex++;
        }

        return true;
    }

    public static Bitmap processOptimizedBitmap(Bitmap originalBitmap) {
        // Scales so the longer side is at most the screen standard length, keeping the aspect
        // ratio: 4000x3000 with a length of 1920 gives 1920x(3000*1920/4000)=1920x1440.
        float screenLength = JBDevice.getScreenStandardLength();

        // The unscaled input, not the returned bitmap, is what goes into
        // CollageUtils.sourceBitmap.
        CollageUtils.sourceBitmap = originalBitmap;

        float originalLength = ((originalBitmap.getWidth() > originalBitmap.getHeight()) ?
                originalBitmap.getWidth() : originalBitmap.getHeight());

        // Bitmaps already within the limit are passed through Bitmap.createBitmap unscaled.
        if (originalLength <= screenLength) {
            return Bitmap.createBitmap(originalBitmap);
        }
        else {
            int newWidth;
            int newHeight;

            if (originalBitmap.getWidth() > originalBitmap.getHeight()) {
                newWidth = (int) screenLength;
                newHeight = (int) (originalBitmap.getHeight() * screenLength / originalBitmap.getWidth());
            }
            else {
                newWidth = (int) (originalBitmap.getWidth() * screenLength / originalBitmap.getHeight());
                newHeight = (int) screenLength;
            }

            return Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, true);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    ////////// Process
    //////////////////////////////////////////////////////////////////////////////////////

    public void initBitmap(final Bitmap bitmap, final Bitmap originalBitmap,
                           final JBFlip flip, final JBOrientation cameraOrientation, final JBOrientation deviceOrientation,
                           final List<JBGLProcess> processList, final boolean needCropping, final float croppingRatio) {
        // Init original bitmap
        hasOriginal = (originalBitmap != null);

        // The thread is only built here; process() starts it. Each GL task runs through
        // runSyncOnGLThread, so the worker waits for the GPU pass before it reads
        // processingBitmap.
        processThread = new Thread(new Runnable() {
            class ProcessPreviewTask implements Runnable {
                @Override
                public void run() {
                    // Bind GL Context
                    JBGLManager.getManager().bindContext();

                    // Create & Input Frame
                    JBGLImageFrameBuffer inputFrameBuffer = new JBGLImageFrameBuffer(bitmap, false);
                    inputFrameBuffer.setTag("initBitmap");

                    JBGLImageFrameBufferInputOutput inputOutputFrameBuffer = new JBGLImageFrameBufferInputOutput();
                    inputOutputFrameBuffer.inputBuffer = inputFrameBuffer;

                    // Release source bitmap unless it is also the original
                    if (bitmap != originalBitmap) {
                        bitmap.recycle();
                    }

                    // Flip Rotate
                    boolean exchangeBuffers = processFlipAndRotate(inputOutputFrameBuffer, true, flip, cameraOrientation, deviceOrientation);

                    // Moves the rotated result into the input buffer, where the filter stage reads
                    // from.
                    if (exchangeBuffers) {
                        inputOutputFrameBuffer.swapBuffers();
                    }

                    // Process Filter and Etc
                    exchangeBuffers = processFilterAndEtc(inputOutputFrameBuffer, processList, true, flip, cameraOrientation, deviceOrientation);

                    // Apply the final buffer
                    JBGLImageFrameBuffer finalBuffer = (exchangeBuffers) ?
                            inputOutputFrameBuffer.outputBuffer : inputOutputFrameBuffer.inputBuffer;

                    Bitmap finalBitmap = finalBuffer.getBitmapFromFrameBuffer();

                    // Process Image
                    processingBitmap = finalBitmap;

                    // Destroy Process unless the original task still uses it
                    if (!hasOriginal) {
                        for (JBGLProcess processInGroup : processList) {
                            processInGroup.destroy();
                        }
                    }

                    // Destroy Frame Buffers
                    GLES20.glFinish();

                    inputOutputFrameBuffer.destroyBuffers();
                    inputOutputFrameBuffer.releaseBuffers();

                    // Unbind GL Context
                    JBGLManager.getManager().unbindContext();

                    System.gc();
                }
            }

            class ProcessOriginalTask implements Runnable {
                @Override
                public void run() {
                    // Bind GL Context
                    JBGLManager.getManager().bindContext();

                    // Create & Input Frame
                    JBGLImageFrameBuffer inputFrameBuffer = new JBGLImageFrameBuffer(originalBitmap, false);
                    inputFrameBuffer.setTag("initBitmap");

                    JBGLImageFrameBufferInputOutput inputOutputFrameBuffer = new JBGLImageFrameBufferInputOutput();
                    inputOutputFrameBuffer.inputBuffer = inputFrameBuffer;

                    // Release original bitmap
                    originalBitmap.recycle();

                    // Flip Rotate
                    boolean exchangeBuffers = processFlipAndRotate(inputOutputFrameBuffer, true, flip, cameraOrientation, deviceOrientation);

                    if (exchangeBuffers) {
                        inputOutputFrameBuffer.swapBuffers();
                    }

                    // Process Filter and Etc
                    exchangeBuffers = processFilterAndEtc(inputOutputFrameBuffer, processList, true, flip, cameraOrientation, deviceOrientation);

                    // Apply the final buffer
                    JBGLImageFrameBuffer finalBuffer = (exchangeBuffers) ?
                            inputOutputFrameBuffer.outputBuffer : inputOutputFrameBuffer.inputBuffer;

                    Bitmap finalBitmap = finalBuffer.getBitmapFromFrameBuffer();

                    // Process Image
                    processingBitmap = finalBitmap;

                    // Destroy Process
                    for (JBGLProcess processInGroup : processList) {
                        processInGroup.destroy();
                    }

                    // Destroy Frame Buffers
                    GLES20.glFinish();

                    inputOutputFrameBuffer.destroyBuffers();
                    inputOutputFrameBuffer.releaseBuffers();

                    // Unbind GL Context
                    JBGLManager.getManager().unbindContext();

                    System.gc();
                }
            }

            class NotifyProcessedPreviewTask implements Runnable {
                @Override
                public void run() {
                    // Copied into a local so that cancel() nulling the field between the check and
                    // the call cannot cause a null dereference.
                    OnProcessedPreviewListener listener = previewListener;
                    if (listener != null) {
                        listener.onProcessedPreviewBitmap(JBGLCameraBitmap.this, finalPreviewBitmap);
                    }
                }
            }

            class NotifyProcessedOriginalTask implements Runnable {
                @Override
                public void run() {
                    OnProcessedOriginalListener listener = originalListener;
                    if (listener != null) {
                        listener.onProcessedOriginalBitmap(JBGLCameraBitmap.this, finalOriginalBitmap);
                    }
                }
            }


            @Override
            public void run() {
                processing = true;

                // Process preview image
                JBGLManager.getManager().runSyncOnGLThread(new ProcessPreviewTask());

                // recycleSource is true, so the read-back bitmap is recycled once cropping or
                // mirroring makes a new one.
                finalPreviewBitmap = JBGLCameraBitmap.getFinalizedBitmap(processingBitmap, needCropping, croppingRatio, true);

                // Cleared so the slot is empty before the original pass fills it.
                processingBitmap = null;

                // Notify process previewBitmap
                if (previewListener != null) {
                    // Posted asynchronously, so original processing continues while the main
                    // thread handles the preview.
                    JBThread.runAsyncOnMain(new NotifyProcessedPreviewTask());
                }

                // Process original image
                if (hasOriginal) {
                    JBGLManager.getManager().runSyncOnGLThread(new ProcessOriginalTask());

                    finalOriginalBitmap = JBGLCameraBitmap.getFinalizedBitmap(processingBitmap, needCropping, croppingRatio, true);
                    processingBitmap = null;

                    // Notify process originalBitmap
                    if (originalListener != null) {
                        JBThread.runAsyncOnMain(new NotifyProcessedOriginalTask());
                    }
                }
                // Put the preview if it has NO originalBitmap
                else {
                    // Preview and original then point to the same bitmap object, and this
                    // assignment releases any getOriginalBitmap callers waiting.
                    finalOriginalBitmap = finalPreviewBitmap;
                }

                // Done
                processing = false;
            }
        });
    }

    /**
     * Stores finished bitmaps with no GPU work and no thread; process() depends on the thread
     * built by the other initBitmap.
     */
    public void initBitmap(Bitmap previewBitmap, Bitmap originalBitmap) {
        hasOriginal = (originalBitmap != null);

        finalPreviewBitmap = previewBitmap;

        // Init original bitmap
        if (hasOriginal) {
            finalOriginalBitmap = originalBitmap;
        }
        // Put the preview if it has NO originalBitmap
        else {
            finalOriginalBitmap = finalPreviewBitmap;
        }
    }

    public boolean isProcessing() {
        return processing;
    }

    public void cancel() {
        // The running thread is not stopped; nulling the listeners only makes its notify tasks
        // skip the callbacks.
        cancelling = true;

        previewListener = null;
        originalListener = null;
    }

    public void process() {
        // Set before the thread starts so a caller checking isProcessing right after process()
        // already sees true.
        processing = true;
        processThread.start();
    }

    public void release() {
        // When there was no original, both fields hold the same bitmap, so the second recycle hits
        // an already-recycled object.
        if (finalPreviewBitmap != null) {
            finalPreviewBitmap.recycle();
            finalPreviewBitmap = null;
        }

        if (finalOriginalBitmap != null) {
            finalOriginalBitmap.recycle();
            finalOriginalBitmap = null;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    ////////// Wait for process
    //////////////////////////////////////////////////////////////////////////////////////

    public void runAsyncWaitProcess(final Runnable runnable) {
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                // Polls on a new background thread so the caller never blocks; the runnable is
                // posted to the main thread once processing ends.
                while (isProcessing()) {
                    JBThread.sleepCurrentThreadUnException(0.1f);
                }

                JBThread.runAsyncOnMain(runnable);
            }
        }, JBThread.Type.NEW);
    }

    //////////////////////////////////////////////////////////////////////////////////////
    ////////// Get Bitmap
    //////////////////////////////////////////////////////////////////////////////////////

    public Bitmap getOriginalBitmap() {
        // If original bitmap exists, just return it
        if (finalOriginalBitmap != null) {
            return finalOriginalBitmap;
        }

        // Blocks the calling thread until the worker assigns the original; it loops forever if
        // that never happens.
        while (finalOriginalBitmap == null) {
            JBThread.sleepCurrentThreadUnException(0.1f);
        }

        return finalOriginalBitmap;
    }

    public Bitmap getPreviewBitmap() {
        return finalPreviewBitmap;
    }

    public Bitmap getOptimizedBitmap() {
        // If preview bitmap exists, return a copy of it
        if (finalPreviewBitmap != null) {
            CollageUtils.sourceBitmap = finalPreviewBitmap;
            return Bitmap.createBitmap(finalPreviewBitmap);
        }

        if (finalOriginalBitmap != null) {
            return processOptimizedBitmap(finalOriginalBitmap);
        }

        return null;
    }

    //////////////////////////////////////////////////////////////////////////////////////
    ////////// Class Listener
    //////////////////////////////////////////////////////////////////////////////////////

    class NotifyPreviewListenerTask implements Runnable {
        @Override
        public void run() {
            // Only posted by setOnProcessedPreviewListener after it has seen a non-null preview
            // bitmap.
            previewListener.onProcessedPreviewBitmap(JBGLCameraBitmap.this, finalPreviewBitmap);
        }
    }

    class NotifyOriginalListenerTask implements Runnable {
        @Override
        public void run() {
            // Only posted by setOnProcessedOriginalListener after it has seen a non-null original
            // bitmap.
            originalListener.onProcessedOriginalBitmap(JBGLCameraBitmap.this, finalOriginalBitmap);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    ////////// Listener
    //////////////////////////////////////////////////////////////////////////////////////

    public void setOnProcessedPreviewListener(OnProcessedPreviewListener listener) {
        this.previewListener = listener;

        // A listener set after the result exists is notified at once on the main thread; one set
        // earlier is notified by the worker thread instead.
        if (finalPreviewBitmap != null) {
            JBThread.runAsyncOnMain(new NotifyPreviewListenerTask());
        }
    }

    public void setOnProcessedOriginalListener(OnProcessedOriginalListener listener) {
        this.originalListener = listener;

        // For an original produced by the worker, the worker may also post a notification, so the
        // listener can be called twice.
        if (finalOriginalBitmap != null) {
            JBThread.runAsyncOnMain(new NotifyOriginalListenerTask());
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    ////////// Interface
    //////////////////////////////////////////////////////////////////////////////////////

    public static interface OnProcessedPreviewListener {

        void onProcessedPreviewBitmap(JBGLCameraBitmap cameraImage, Bitmap previewBitmap);

    }

    public static interface OnProcessedOriginalListener {

        void onProcessedOriginalBitmap(JBGLCameraBitmap cameraImage, Bitmap originalBitmap);

    }

}
