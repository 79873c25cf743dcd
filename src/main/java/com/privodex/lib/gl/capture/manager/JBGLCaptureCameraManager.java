/*
 * Coordinates shooting for the capture screen by turning a shutter request into either a single
 * capture or a chain of per-slot captures. It also reacts to the camera's capture callbacks by
 * animating the shutter and black cover views, blocking input, pausing orientation use and
 * composing finished images. One shared instance exists at a time: newManager creates the camera
 * and registers the manager as its capture listener, so it must run before getManager, and
 * releaseManager expects a manager to exist. Interval state lives in this manager, slot progress
 * in the layout manager and settings in the store manager, and results reach the ShootCallback
 * after an optional automatic save.
 */
package com.privodex.lib.gl.capture.manager;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.gl.camera.JBGLCameraBitmap;
import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBMetadata;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JBGLCaptureCameraManager implements JBGLCamera.OnCaptureListener {

    private static final String TAG = "CameraManager";

    /**
     * For a multi-slot shot the calls arrive as first shot prepared, then interval began before
     * each delayed later slot, then final shot prepared and final shot completed; a single shot
     * reports both prepared calls together.
     */
    public interface ShootCallback {

        void cameraFirstShootPrepared();
        void cameraIntervalShootingBegan(float afterSeconds);
        void cameraFinalShootPrepared();
        void cameraFinalShootCompleted(JBGLCameraBitmap bitmap, JBMetadata metadata);

    }

    private static JBGLCaptureCameraManager sharedInstance;

    /**
     * Returns null before newManager and after releaseManager.
     */
    public static JBGLCaptureCameraManager getManager() {
        return sharedInstance;
    }

    public static void newManager(Context context, Map cameraInfo) {
        sharedInstance = new JBGLCaptureCameraManager(context, cameraInfo);
    }

    /**
     * Calls release on the current instance, so calling it with no manager, or twice, fails with a
     * null reference.
     */
    public static void releaseManager() {
        sharedInstance.release();
        sharedInstance = null;
    }

    public JBGLCaptureCameraManager(Context context, Map cameraInfo) {

        // Creates the shared camera and registers this manager for its capture callbacks.
        JBGLCamera.newCamera(context, cameraInfo);
        JBGLCamera.getCamera().setOnCameraCaptureListener(this);
    }

    private ShootCallback shootListener;

    /**
     * intervalShooting is true while a multi-slot sequence with a non-zero interval runs;
     * intervalShootingCount grows by one per request in that mode and acts as a token for
     * cancelling pending delayed shoots.
     */
    private boolean intervalShooting;
    private int intervalShootingCount = 0;

    public boolean getIntervalShooting() {
        return intervalShooting;
    }

    // for real shoot methods
    public void setShootListener(ShootCallback listener) {
        this.shootListener = listener;
    }

    public void refreshFrontReverse() {

        // Magazine and MOLDIV_BASIC layouts always mirror; other layouts follow the stored
        // FRONT_REVERSE setting.
        if (JBGLCaptureLayoutManager.getManager().getCapturingLayout().type == JBLayout.Type.MAGAZINE ||
                JBGLCaptureLayoutManager.getManager().getCapturingLayout().type == JBLayout.Type.MOLDIV_BASIC) {
            JBGLCamera.getCamera().mirrorMode = true;
        } else {
            JBGLCamera.getCamera().mirrorMode = JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.FRONT_REVERSE);
        }

    }

    public void refreshOrientation(JBOrientation orientation) {

        // Set orientation to black mask layout.
        JBGLCamera.getCamera().previewLayout.getBlackMaskLayout().setOrientation(orientation);

        // When first slot, check if need change aspect ratio.
        if (JBGLCaptureLayoutManager.getManager().getCapturingLayoutSlotIndex() == 0 &&
                JBGLCaptureLayoutManager.getManager().getCapturingLayout().needChangeAspect()) {

            // Only while the slot index is still 0, before any slot is captured, may the layout
            // change its aspect to suit the orientation; the button image is then refreshed to
            // show the new ratio.
            JBGLCaptureLayoutManager.getManager().getCapturingLayout().changeAspect(orientation);

            // Refresh button image for the changed aspect ratio.
            JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();

        }

        // Refresh layout camera views and mask.
        JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
        JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();

    }

    public void hideCameraViewAnimated() {
        // Hiding the camera means fading the black cover view in to alpha 1, and showing it means
        // fading the cover out to alpha 0.
        JBAnimator.animateView(JBGLCamera.getCamera().previewLayout.getBlackView(), 0.2f, new BlackViewFadeInCallback());
    }

    public void showCameraViewAnimated() {
        JBAnimator.animateView(JBGLCamera.getCamera().previewLayout.getBlackView(), 0.2f, new BlackViewFadeOutCallback());
    }

    public void showShutterView(float stateChangeDelaySeconds, Runnable completion) {
        // The shutter view is animated the same way, with stateChangeDelaySeconds and completion
        // handed on to JBAnimator.
        JBAnimator.animateView(JBGLCamera.getCamera().previewLayout.getShutterView(), 0.1f, stateChangeDelaySeconds, new ShutterFadeInCallback(), completion);
    }

    public void hideShutterView(float stateChangeDelaySeconds, Runnable completion) {
        JBAnimator.animateView(JBGLCamera.getCamera().previewLayout.getShutterView(), 0.1f, stateChangeDelaySeconds, new ShutterFadeOutCallback(), completion);
    }

    public void showShutterViewNoAnimated() {
        JBGLCamera.getCamera().previewLayout.getShutterView().setAlpha(1.0f);
    }

    public void hideShutterViewNoAnimated() {
        JBGLCamera.getCamera().previewLayout.getShutterView().setAlpha(0.0f);
    }

    public void showHideShutterView(Runnable completion) {

        // Chains a fade-in and a fade-out of the shutter, running completion only after the
        // fade-out.
        showShutterView(0.0f, new Runnable() {
            @Override
            public void run() {
                hideShutterView(0.0f, completion);
            }
        });

    }

    /**
     * Each of the four callback classes adds one alpha target to the animation: 1 for the
     * fade-ins, 0 for the fade-outs.
     */
    class ShutterFadeInCallback extends JBAnimator.AnimatorCallback {

        @Override
        public void animatorAnimateView(View view, List<PropertyValuesHolder> animations) {
            animations.add(JBAnimator.getAlphaHolder(1.0f));
        }

    }

    class ShutterFadeOutCallback extends JBAnimator.AnimatorCallback {

        @Override
        public void animatorAnimateView(View view, List<PropertyValuesHolder> animations) {
            animations.add(JBAnimator.getAlphaHolder(0.0f));
        }

    }

    class BlackViewFadeInCallback extends JBAnimator.AnimatorCallback {

        @Override
        public void animatorAnimateView(View view, List<PropertyValuesHolder> animations) {
            animations.add(JBAnimator.getAlphaHolder(1.0f));
        }

    }

    class BlackViewFadeOutCallback extends JBAnimator.AnimatorCallback {

        @Override
        public void animatorAnimateView(View view, List<PropertyValuesHolder> animations) {
            animations.add(JBAnimator.getAlphaHolder(0.0f));
        }

    }

    public void shoot() {

        // Set single shoot.
        boolean singleShoot = (JBGLCaptureLayoutManager.getManager().getCapturingLayout().slotCount <= 1);

        // Set interval time, with seconds.
        float afterSeconds = JBGLCaptureStoreManager.getManager().getFloat(JBGLCaptureStoreManager.Key.INTERVAL);

        // Worked case: with 4 slots and an INTERVAL of 3, the first call counts to 1, enters
        // interval mode and shoots at once; each slot's onCaptureMultiProcessEnded then calls
        // shoot again, which counts up, reports cameraIntervalShootingBegan(3) and passes a delay
        // of 3. With an INTERVAL of 0 nothing is counted, and each later slot needs another
        // request.
        if (afterSeconds == 0.0f || singleShoot) {
            // Changing shooting state not needed; single shoot runs without delay.
            if (singleShoot) {
                afterSeconds = 0.0f;
            }

        } else {
            intervalShootingCount++;

            if (intervalShooting) {
                // Begin handled, but next shooting occurrence, for first shot started with full shader alpha.

                if (shootListener != null) {
                    shootListener.cameraIntervalShootingBegan(afterSeconds);
                }

            } else {
                afterSeconds = 0.0f;
                intervalShooting = true;
            }

        }

        // NOTE: when called resetIntervalShooting, countdown handled have to ignored.
        int nowIntervalSingleShootCount = intervalShootingCount;

        // afterSeconds is passed as the delay; it is 0 for single shots and for the first slot of
        // an interval sequence.
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {

                if (nowIntervalSingleShootCount != intervalShootingCount) {
                    return;
                }

                if (singleShoot) {
                    singleShoot();
                } else {
                    multiShoot();
                }

            }
        }, afterSeconds);

    }

    /**
     * Ends interval mode and makes any delayed shoot that is still waiting return without
     * capturing.
     */
    public void resetIntervalShoot() {
        intervalShooting = false;
        intervalShootingCount = 0;
    }

    public void singleShoot() {
        // Silent mode selects a preview-based capture instead of an original capture; the setting
        // is read before the task is queued.
        final boolean preview = JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.SILENT_MODE);

        // Input stays blocked until the camera runs the end-ignoring runnable it is handed.
        JBCInteraction.beginIgnoringAllEvents();

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {

                boolean isSaveOriginal = JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.SAVE_ORIGINAL);
                boolean isSaveAuto = JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.SAVE_AUTO);

                if (preview) {
                    JBGLCamera.getCamera().singleCapturePreview(JBGLCaptureSensorManager.getManager().getLocation(), isSaveOriginal, isSaveAuto, JBCInteraction.getEndIgnoringAllEventsRunnable());
                } else {
                    JBGLCamera.getCamera().singleCaptureOriginal(JBGLCaptureSensorManager.getManager().getLocation(), isSaveOriginal, isSaveAuto, JBCInteraction.getEndIgnoringAllEventsRunnable());
                }

            }
        }, 0.0f);

    }

    class ResumeAfterPreviewRunnable implements Runnable {

        @Override
        public void run() {
            // Undoes onCapturePreviewBegan, which paused orientation use and began ignoring
            // events.
            JBGLCaptureStoreManager.getManager().useOrientation = true;
            JBCInteraction.endIgnoringAllEvents();
        }
    }

    public void multiShoot() {

        // Computed from the slot index before it is counted up below: with 4 slots, index 3 marks
        // the last capture.
        final boolean isLastSlot = JBGLCaptureLayoutManager.getManager().getCapturingLayoutSlotIndex() ==
                JBGLCaptureLayoutManager.getManager().getCapturingLayout().slotCount - 1;

        JBCInteraction.beginIgnoringAllEvents();

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {

                boolean isSaveAuto = JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.SAVE_AUTO);

                // The first slot clears values and caches left from any earlier sequence.
                if (JBGLCaptureLayoutManager.getManager().getCapturingLayoutSlotIndex() == 0) {
                    JBGLCamera.getCamera().clearCapturingValuesAndCaches();
                }

                // The index is advanced before the capture starts, so the next multiShoot call
                // targets the following slot.
                JBGLCaptureLayoutManager.getManager().countUpCapturingLayoutSlotIndex();

                JBGLCamera.getCamera()
                        .multipleCapturePreview(JBGLCaptureSensorManager.getManager().getLocation(),
                                isLastSlot,
                                isSaveAuto, JBCInteraction.getEndIgnoringAllEventsRunnable());

            }
        }, 0.0f);

    }

    @Override
    public void onCaptureOriginalBegan(JBGLCamera jbglCamera) {

        // Orientation use stays paused until the shutter has faded out in onCaptureOriginalEnded.
        JBGLCaptureStoreManager.getManager().useOrientation = false;

        // Show visibled view with alpha.
        showShutterView(0.15f, null);

    }

    @Override
    public void onCaptureOriginalEnded(JBGLCamera jbglCamera) {

        // Hide visibled view with alpha.
        hideShutterView(0.3f, new Runnable() {
            @Override
            public void run() {
                JBGLCaptureStoreManager.getManager().useOrientation = true;
            }
        });

    }

    @Override
    public void onCapturePreviewBegan(JBGLCamera jbglCamera) {

        // Input and orientation stay blocked until ResumeAfterPreviewRunnable runs at the end of
        // the shutter fade-out in onCapturePreviewEnded.
        JBCInteraction.beginIgnoringAllEvents();

        JBGLCaptureStoreManager.getManager().useOrientation = false;

        // Show visibled view without animation.
        showShutterViewNoAnimated();

    }

    @Override
    public void onCapturePreviewEnded(JBGLCamera jbglCamera) {

        // Hide visibled view with animation.
        hideShutterView(0.3f, new ResumeAfterPreviewRunnable());

    }

    @Override
    public void onCaptureSingleBegan(JBGLCamera jbglCamera) {

        // A single shot is both the first and the final shot, so both prepared calls are made, in
        // that order.
        if (shootListener != null) {
            shootListener.cameraFirstShootPrepared();
            shootListener.cameraFinalShootPrepared();
        }

    }

    @Override
    public void onCaptureMultiBegan(JBGLCamera jbglCamera) {}

    @Override
    public void onCaptureMultiProcessBegan(JBGLCamera jbglCamera, int slotIndex, boolean isPreview) {

        if (slotIndex == 0) {
            if (shootListener != null) {
                shootListener.cameraFirstShootPrepared();
            }

        }

        // When last slot index.
        if (slotIndex == JBGLCaptureLayoutManager.getManager().getCapturingLayout().slotCount - 1) {
            if (shootListener != null) {
                shootListener.cameraFinalShootPrepared();
            }

            // On the last slot the black cover is made fully opaque without animation.
            JBGLCamera.getCamera().previewLayout.getBlackView().setAlpha(1.0f);

        }

    }

    @Override
    public void onCaptureMultiProcessEnded(JBGLCamera jbglCamera, int slotIndex, boolean isPreview) {

        // Refresh capturing slot camera views animation.
        JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();

        // Refresh capturing slot camera mask.
        JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();

        // Refresh menu buttons.
        JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();

        // While interval mode is on, the next slot is shot automatically; otherwise the function
        // views are reset.
        if (intervalShooting) {
            // Call real shoot method again.
            shoot();

        } else {
            // Reset functions.
            JBGLCaptureViewManager.getManager().resetFunctionViews();

        }

    }

    @Override
    public void onCaptureSingleEnded(JBGLCamera jbglCamera, JBGLCameraBitmap jbglCameraBitmap, final JBMetadata metadata, final boolean saveAuto) {

        // The black cover is made opaque at once when a single capture ends.
        JBGLCamera.getCamera().previewLayout.getBlackView().setAlpha(1.0f);

        // Set save auto.
        metadata.saveAuto = saveAuto;

        // Non-magazine layouts pass the captured bitmap on directly, while the magazine layout
        // first waits for the processed original and draws it into the layout image.
        if (JBGLCaptureLayoutManager.getManager().getCapturingLayout().type != JBLayout.Type.MAGAZINE) {

            // Call auto save written.
            if (saveAuto) {
                // The automatic save is started before the listener hears that the shot is
                // complete.
                onCaptureSaveAuto(jbglCameraBitmap, metadata);
            }

            if (shootListener != null) {
                shootListener.cameraFinalShootCompleted(jbglCameraBitmap, metadata);
            }

        }

        else {

            jbglCameraBitmap.setOnProcessedOriginalListener(new JBGLCameraBitmap.OnProcessedOriginalListener() {

                @Override
                public void onProcessedOriginalBitmap(JBGLCameraBitmap bitmap, Bitmap processedBitmap) {

                    // getLayoutImage takes parallel lists, one entry per image; here they hold a
                    // single in-memory bitmap, its pixel size and its preview flag, with null for
                    // the file paths.
                    List<Bitmap> capturedBitmaps = new ArrayList<>();
                    List<JBSize<Float>> contentSizes = new ArrayList<>();
                    List<Boolean> isPreviews = new ArrayList<>();

                    capturedBitmaps.add(processedBitmap);
                    contentSizes.add(new JBSize<Float>((float) processedBitmap.getWidth(), (float) processedBitmap.getHeight()));
                    isPreviews.add(metadata.capturePreview);

                    final Bitmap layoutImageBitmap = JBGLCaptureLayoutManager.getManager().getLayoutImage(JBGLCaptureLayoutManager.getManager().getCapturingLayout(),
                            null, capturedBitmaps, contentSizes, isPreviews);

                    // The lists are cleared once the layout image is built, and the result is
                    // wrapped in a new JBGLCameraBitmap that replaces the camera's bitmap for
                    // saving and for the listener.
                    capturedBitmaps.clear();
                    contentSizes.clear();
                    isPreviews.clear();

                    // Create captured bitmap instance.
                    JBGLCameraBitmap jbglCameraBitmap = new JBGLCameraBitmap();
                    jbglCameraBitmap.initBitmap(null, layoutImageBitmap);

                    // Call auto save written.
                    if (saveAuto) {
                        onCaptureSaveAuto(jbglCameraBitmap, metadata);
                    }

                    if (shootListener != null) {
                        shootListener.cameraFinalShootCompleted(jbglCameraBitmap, metadata);
                    }

                }

            });

        }

    }

    @Override
    public void onCaptureMultiEnded(JBGLCamera jbglCamera, final List<HashMap<String, Object>> imageInfos, final JBMetadata metadata, final boolean saveAuto) {

        // Set save auto.
        metadata.saveAuto = saveAuto;

        // Reset interval shoot.
        resetIntervalShoot();

        // The info maps are unpacked on a new thread, and the layout image is composed on the main
        // thread.
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {

                final List<String> captureImagePaths = new ArrayList<>();
                final List<JBSize<Float>> captureImageContentSizes = new ArrayList<JBSize<Float>>();
                final List<Boolean> isPreviews = new ArrayList<>();

                for (HashMap<String, Object> imageInfo : imageInfos) {
                    // Each map supplies a path, a content size and a preview flag, keeping the
                    // three lists parallel by index; file paths take the place of the in-memory
                    // bitmaps used in the magazine case.
                    captureImagePaths.add((String) imageInfo.get("path"));
                    captureImageContentSizes.add((JBSize<Float>) imageInfo.get("size"));
                    isPreviews.add((Boolean) imageInfo.get("isPreview"));
                }

                JBThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {

                        final Bitmap layoutImageBitmap = JBGLCaptureLayoutManager.getManager().getLayoutImage(JBGLCaptureLayoutManager.getManager().getCapturingLayout(),
                                captureImagePaths, null, captureImageContentSizes, isPreviews);

                        captureImagePaths.clear();
                        captureImageContentSizes.clear();
                        isPreviews.clear();

                        // Create captured bitmap instance.
                        JBGLCameraBitmap jbglCameraBitmap = new JBGLCameraBitmap();
                        jbglCameraBitmap.initBitmap(null, layoutImageBitmap);

                        // Call auto save written.
                        if (saveAuto) {
                            onCaptureSaveAuto(jbglCameraBitmap, metadata);
                        }

                        if (shootListener != null) {
                            shootListener.cameraFinalShootCompleted(jbglCameraBitmap, metadata);
                        }

                    }
                });

            }
        }, JBThread.Type.NEW);

    }

    public void onCaptureSaveAuto(final JBGLCameraBitmap cameraBitmap, final JBMetadata metadata) {

        cameraBitmap.setOnProcessedOriginalListener(new JBGLCameraBitmap.OnProcessedOriginalListener() {

            @Override
            public void onProcessedOriginalBitmap(JBGLCameraBitmap bitmap, final Bitmap processedBitmap) {

                // The file name is JBFeature's time stamp name under its store path, with a .jpg
                // extension.
                final String savingBitmapFilePath = JBFeature.getStorePath() + "/" + JBFeature.getTimeStampName() + ".jpg";

                // Run saving thread.
                JBThread.runAsync(new Runnable() {
                    @Override
                    public void run() {

                        // Save original image.
                        metadata.saveBitmapAndMetadata(processedBitmap, savingBitmapFilePath, null, null);

                    }
                }, JBThread.Type.NEW);

            }

        });

    }

    public void release() {

        // With the listener cleared, any capture callback that still arrives skips the
        // ShootCallback calls, since each one checks for null.
        shootListener = null;

        JBGLCamera.releaseCamera();

    }

}
