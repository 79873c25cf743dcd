/*
 * Runs the beauty camera screen on top of the shared GL capture activity. onPreCreate installs
 * BeautyCaptureDefaults. onCreate counts live instances and, while the static flag is false,
 * starts ThemeLoader on a new thread; that loader sets the flag isInitialized reports. Cancel and
 * unconsumed back presses end in finishToMainActivity, which returns to CollageHomeActivity. A
 * confirmed preview releases the camera and saves the bitmap off the main thread, then sends the
 * file to CollageActivity from the main thread.
 */
package com.privodex.Moldiv.function.beauty.capture;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.gl.camera.JBGLCameraDefaults;
import com.privodex.lib.gl.capture.JBGLCaptureActivity;
import com.privodex.lib.gl.capture.manager.JBGLCaptureControlManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureThemeManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureViewManager;
import com.privodex.lib.gl.capture.service.JBGLCaptureLogService;
import com.privodex.lib.gl.preview.manager.JBGLCapturePreviewManager;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBThread;

import java.io.File;

import velderex.photomixer.photoeditor.collagemaker.activity.CollageHomeActivity;

public class BeautyCaptureActivity extends JBGLCaptureActivity {

    private static final String TAG = BeautyCaptureActivity.class.getSimpleName();

    /**
     * Shared by all instances and written on the ThemeLoader thread, hence volatile; it is cleared
     * only when the last instance is destroyed.
     */
    private static volatile boolean initialized = false;
    /**
     * Count of instances created but not yet destroyed, changed only in onCreate and onDestroy.
     */
    private static int instanceCount = 0;
    /**
     * Set by the cancel control so finishToMainActivity skips its cancel log events.
     */
    private boolean isCanceled = false;

    private void finishToMainActivity() {
        // Logs the basic cancel value ("Gallery", set in onCreate) only when leaving through back
        // rather than the cancel control.
        if (!isCanceled) {
            JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParam("FirstAction", getBasicCancelEventValue()));
            JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParam("Camera", getBasicCancelEventValue()));
        }

        Intent intent = new Intent(this, CollageHomeActivity.class);
        intent.putExtra("start", "camera");
        startActivity(intent);
        finish();
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void onControlEvent(JBGLCaptureControlManager.EventType eventType, Object data) {
        super.onControlEvent(eventType, data);

        if (JBGLCaptureControlManager.EventType.CANCEL == eventType) {
            JBGLCamera.getCamera().stop();

            isCanceled = true;

            final JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

            // With the white-balance or smoothing panel open, cancel leaves straight to the home
            // screen; otherwise it goes through the normal back handling.
            if (viewManager.getWbLayout().shown ||
                    viewManager.getSmoothingLayout().isShown()) {
                finishToMainActivity();
            }
            else {
                onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Load themes.
        instanceCount++;
        // Loading runs alongside super.onCreate, so isInitialized can still report false during
        // it.
        if (!initialized) {
            JBThread.runAsync(new ThemeLoader(), JBThread.Type.NEW);
        }

        super.onCreate(savedInstanceState);

        // BeautyCaptureLogService rewrites this "Gallery" value to "Cancel" under the Camera key.
        setBasicCancelEventValue("Gallery");

        FilterService.newService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleared after super.onDestroy when no instance remains, so themes are reloaded by the next instance.
        if (--instanceCount == 0) {
            initialized = false;
        }
    }

    @Override
    public boolean onDoBackPressed() {
        // Leaves to the home screen only when the parent does not consume the press; always
        // reports the press as handled.
        if (!super.onDoBackPressed()) {
            finishToMainActivity();
        }

        return true;
    }

    @Override
    public void onPreCreate() {
        // Initialize default object.
        JBGLCameraDefaults.setDefaults(new BeautyCaptureDefaults());
    }

    @Override
    public void onPreviewConfirmed(final JBGLCapturePreviewManager manager) {
        // Release camera.
        JBGLCamera.getCamera().destroyCamera();
        JBGLCamera.getCamera().release();

        manager.showIndicatorView(this);

        // Ignore user interaction from application.
        JBCInteraction.beginIgnoringAllEvents();

        // Save and hand off the picture on a new thread.
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                // A fixed name in the temp path, so each confirmed picture overwrites the previous
                // one.
                final String bitmapPath = JBFeature.getTempPath() + "/original.jpg";

                // Save bitmap on storage.
                manager.getMetadata().saveBitmapAndMetadata(manager.getBitmap(), bitmapPath, false, null, new Runnable() {
                    @Override
                    public void run() {
                        manager.releaseBitmap();

                        // Prepare for send intent.
                        final Uri uri = Uri.fromFile(new File(bitmapPath));
                        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                        shareIntent.setType("image/jpeg");
                        // setClass makes the ACTION_SEND intent explicit, delivering it to
                        // CollageActivity with the extra "Camera" = 1.
                        shareIntent.setClass(BeautyCaptureActivity.this, CollageActivity.class);
                        shareIntent.putExtra("Camera", 1);

                        // Run on UI thread.
                        JBThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                JBCInteraction.endIgnoringAllEvents();

                                startActivity(shareIntent);
                                finish(JBCActivity.TransitionType.FADE_IN);
                            }
                        });
                    }
                });
            }
        }, JBThread.Type.NEW);
    }

    /**
     * Loads the beauty theme list from its XML resource and sets initialized only after setThemes
     * returns.
     */
    class ThemeLoader implements Runnable {
        @Override
        public void run() {
            JBGLCaptureThemeManager.setThemes("xml/capture_themes_beauty.xml");

            initialized = true;
        }
    }

}
