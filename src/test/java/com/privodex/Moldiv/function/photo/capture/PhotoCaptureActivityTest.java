/*
 * Robolectric tests that drive the photo and beauty capture screens end to end on a native
 * graphics runtime. Each test opens a screen through openCamera, which sets permissions, adds an
 * accelerometer, hands the preview a 1080x1440 window surface, and waits for the camera to start
 * before the test clicks, taps or drags through the option views. State is shared through the
 * controller field and process-wide singletons (JBGLManager, JBGLCamera, the view, theme, layout
 * and store managers, CollageUtils.sourceBitmap), so setUp and tearDown reset them around each
 * test. Timing rests on idle, which steps the main looper in 10 ms slices with short real sleeps
 * so background threads move, and on waitFor, which polls a condition for up to 20 seconds. The
 * picture checks pair writePicture, a 240x160 image with four colour quadrants in its middle
 * 120x160, with assertPicture, which expects just that middle part back at 120x160 and the right
 * way up.
 */
package com.privodex.Moldiv.function.photo.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;

import com.privodex.Moldiv.function.beauty.capture.BeautyCaptureActivity;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.gl.camera.JBGLCameraApiFeature;
import com.privodex.lib.gl.capture.JBGLCaptureActivity;
import com.privodex.lib.gl.capture.manager.JBGLCaptureLayoutManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureStoreManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureThemeManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureViewManager;
import com.privodex.lib.gl.capture.model.JBGLCaptureNotice;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureFocusExposureView;
import com.privodex.lib.gl.capture.ui.layout.JBGLCaptureLayoutButton;
import com.privodex.lib.gl.capture.ui.layout.JBGLCaptureLayoutListView;
import com.privodex.lib.gl.util.JBGLConfig;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBPoint;
import com.privodex.lib.ui.JBHorizontalExpandableListLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import hostdevice.StandInCameraAdapter;
import unnamed.CollageUtils;
import velderex.photomixer.photoeditor.collagemaker.activity.CameraCollageActivity;
import velderex.photomixer.photoeditor.collagemaker.activity.CollageHomeActivity;

/**
 * The photo camera screen on the stand-in camera and GPU: opening, options kept across launches,
 * the shutter (after lens switches, silent, and a two-slot layout), the filter panel, cancel, a
 * denied camera permission, and the beauty camera's smoothing slider.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCaptureActivityTest {

    /**
     * The order matters: openCamera denies index 0 (CAMERA) alone and grants indexes 1 to 3 when
     * the camera is refused.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Application application;
    /**
     * The screen under test; tearDown closes it only when non-null, so a test that closes the
     * screen itself, or must not close it, sets this to null.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // Robolectric runs Application.onCreate once per test in one process; the GL manager is a
        // process singleton, so each test starts it afresh.
        JBGLManager.releaseManager();
        JBGLManager.register(application, JBGLConfig.GLESVersion.OpenGLES20);
        // System properties live for the whole JVM, so a picture path set by an earlier test would
        // otherwise reach a test that never calls writePicture.
        System.clearProperty(StandInCameraAdapter.IMAGE_PROPERTY);
        // sourceBitmap is static; clearing it makes an assertPicture on it check only this test's
        // shot.
        CollageUtils.sourceBitmap = null;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The screen goes all the way to destroy, and the following 100 ms of looper time lets
            // work posted while closing run before the GL manager is released below.
            controller.pause().stop().destroy();
            idle(100);
        }
        JBGLManager.releaseManager();
        System.clearProperty(StandInCameraAdapter.IMAGE_PROPERTY);
    }

    @Test
    public void screenOpensWithItsOptions() {
        PhotoCaptureActivity activity = openCamera(true);
        JBGLCaptureViewManager views = JBGLCaptureViewManager.getManager();

        // All ten views must be shown and fully opaque, meaning the option bar's fade-in finished
        // within openCamera's final wait.
        View[] options = {views.getOptionLayout().getShutterView(), views.getOptionLayout().getCancelView(),
                views.getOptionLayout().getLayoutView(), views.getOptionLayout().getSettingView(),
                views.getOptionLayout().getThemeView(), views.getOptionLayout().getBlurView(),
                views.getOptionLayout().getTimerView(), views.getOptionLayout().getWbView(),
                views.getFlashView(), views.getSwitchView()};
        for (View option : options) {
            assertTrue(option.isShown());
            assertEquals(1f, option.getAlpha(), 0.01f);
        }
        // The filter panel lists the themes of xml/capture_themes_photo.xml and the first filter
        // is in use.
        assertEquals(2, JBGLCaptureThemeManager.getThemes().size());
        assertEquals("NORMAL", JBGLCaptureThemeManager.getManager().getCurrentFilterName());
        assertNotNull(activity.findViewById(android.R.id.content));
    }

    @Test
    public void flashOnAndGridAreKeptAfterReopening() {
        openCamera(true);
        JBGLCaptureViewManager views = JBGLCaptureViewManager.getManager();

        // flash: open the mode row and choose ON
        views.getFlashView().selectedView.performClick();
        idle(300);
        View onItem = null;
        // The tag is compared with ==, which holds for enum constants; if no child carries ON,
        // onItem stays null and the click below throws, failing the test.
        for (int i = 0; i < views.getFlashView().buttonsView.getChildCount(); i++) {
            if (views.getFlashView().buttonsView.getChildAt(i).getTag() == JBGLCameraApiFeature.FlashMode.ON) {
                onItem = views.getFlashView().buttonsView.getChildAt(i);
            }
        }
        onItem.performClick();
        idle(300);
        assertEquals(JBGLCameraApiFeature.FlashMode.ON, JBGLCamera.getCamera().getCameraFeature().flashMode);

        // grid: the grid row of the camera settings
        views.getOptionLayout().getSettingView().performClick();
        idle(600);
        // findRowWithText returns the parent of the label whose text equals the localised "grid"
        // string, so the click lands on the whole row.
        View gridRow = findRowWithText(views.getRootLayout(), JBResource.getString("grid"));
        assertNotNull(gridRow);
        gridRow.performClick();
        idle(300);
        // Back closes the settings panel; linesHidden being false then means the grid is on.
        controller.get().onBackPressed();
        idle(600);
        assertFalse(views.getGridView().linesHidden);

        // The first screen is closed by hand, and controller is cleared so tearDown does not close
        // it a second time; the next openCamera builds a fresh screen that must read both options
        // back.
        controller.pause().stop().destroy();
        idle(100);
        controller = null;

        openCamera(true);
        JBGLCaptureViewManager reopened = JBGLCaptureViewManager.getManager();
        // The reopened flash control shows ON as its selected tag, and the camera itself is set to
        // ON as well.
        assertEquals(JBGLCameraApiFeature.FlashMode.ON, reopened.getFlashView().selectedView.getTag());
        assertEquals(JBGLCameraApiFeature.FlashMode.ON, JBGLCamera.getCamera().getCameraFeature().flashMode);
        assertFalse(reopened.getGridView().linesHidden);
    }

    @Test
    public void shutterSavesTheCameraPictureAndOpensTheCameraEditor() throws Exception {
        File picture = writePicture();
        // The property carries the picture's path; the tests that set it expect this picture back
        // in the shot.
        System.setProperty(StandInCameraAdapter.IMAGE_PROPERTY, picture.getAbsolutePath());

        PhotoCaptureActivity activity = openCamera(true);
        File store = new File(JBFeature.getStorePath());
        // The count taken before the click lets the wait notice a new .jpg instead of any file
        // already in the store folder.
        final int savedBefore = jpegCount(store);

        JBGLCaptureViewManager.getManager().getOptionLayout().getShutterView().performClick();

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold: a new JPEG in the store and a started next screen.
                return jpegCount(new File(JBFeature.getStorePath())) > savedBefore
                        && shadowOf(controller.get()).peekNextStartedActivity() != null;
            }
        });

        // getNextStartedActivity consumes the intent, unlike peekNextStartedActivity in the wait
        // above.
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraCollageActivity.class.getName(), editor.getComponent().getClassName());

        // The saved photo is the camera's picture, upright again after the sensor's quarter turn.
        File saved = newestJpeg(store);
        // The JPEG may already be listed while still being written, so the test waits until it
        // decodes.
        waitFor(fileIsComplete(saved));
        assertPicture(BitmapFactory.decodeFile(saved.getAbsolutePath()));
        // The camera editor gets the same picture.
        assertPicture(CollageUtils.sourceBitmap);
    }

    @Test
    public void shutterAfterSwitchingTheLensTwiceOpensTheCameraEditor() throws Exception {
        File picture = writePicture();
        System.setProperty(StandInCameraAdapter.IMAGE_PROPERTY, picture.getAbsolutePath());
        // final so the anonymous callback below can forward to the screen.
        final PhotoCaptureActivity activity = openCamera(true);

        // A switch reopens the lens on the main thread, and the screen's answer to the open
        // (which starts the lens) runs inside that open; a slow answer keeps the open going while
        // the lens streams.
        JBGLCamera.getCamera().setCameraOperationCallback(new JBGLCamera.CameraOperationCallback() {
            @Override public void cameraOpened() { activity.cameraOpened(); sleep(300); }
            @Override public void cameraSurfaceCreated() { activity.cameraSurfaceCreated(); }
            @Override public void cameraSurfaceDestroyed() { activity.cameraSurfaceDestroyed(); }
        });
        // Two switches bring the lens back to the one it started on; each waits until
        // startedCamera is true and then gives the looper 300 ms more.
        for (int i = 0; i < 2; i++) {
            JBGLCaptureViewManager.getManager().getSwitchView().performClick();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return JBGLCamera.getCamera().startedCamera;
                }
            });
            idle(300);
        }

        JBGLCaptureViewManager.getManager().getOptionLayout().getShutterView().performClick();
        // A timeout from waitFor arrives here as an AssertionError.
        try {
            waitFor(editorStarted());
        } catch (AssertionError e) {
            // The camera's GL thread is gone, and closing the screen would wait for it forever.
            controller = null;
            throw e;
        }
        assertPicture(CollageUtils.sourceBitmap);
    }

    @Test
    public void silentShutterTakesThePreviewFrameToTheCameraEditor() throws Exception {
        File picture = writePicture();
        System.setProperty(StandInCameraAdapter.IMAGE_PROPERTY, picture.getAbsolutePath());

        PhotoCaptureActivity activity = openCamera(true);
        JBGLCaptureViewManager views = JBGLCaptureViewManager.getManager();
        // The settings panel holds the silent shutter row; after the row is clicked, back closes
        // the panel and the store must hold SILENT_MODE as true.
        views.getOptionLayout().getSettingView().performClick();
        idle(600);
        findRowWithText(views.getRootLayout(), JBResource.getString("silent_shutter")).performClick();
        idle(300);
        activity.onBackPressed();
        idle(600);
        assertTrue(JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.SILENT_MODE));

        views.getOptionLayout().getShutterView().performClick();
        waitFor(editorStarted());

        // The shot again leads to CameraCollageActivity.
        assertEquals(CameraCollageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The shot is the preview frame the camera streamed: the camera's picture, upright.
        assertPicture(CollageUtils.sourceBitmap);
    }

    @Test
    public void basic2LayoutTakesTwoShotsIntoBothSlots() throws Exception {
        File picture = writePicture();
        System.setProperty(StandInCameraAdapter.IMAGE_PROPERTY, picture.getAbsolutePath());

        PhotoCaptureActivity activity = openCamera(true);
        JBGLCaptureViewManager views = JBGLCaptureViewManager.getManager();
        // The layout panel lists the collage layouts, and layoutButton finds the one named Basic_2
        // across all of its lists.
        views.getOptionLayout().getLayoutView().performClick();
        idle(600);
        layoutButton(views, "Basic_2").performClick();
        idle(600);
        activity.onBackPressed();
        idle(600);

        // Each shot fills one slot from the preview; the second completes the layout.
        views.getOptionLayout().getShutterView().performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A capturing slot index of 1 means the first slot is filled and the second is
                // awaited.
                return JBGLCaptureLayoutManager.getManager().getCapturingLayoutSlotIndex() == 1;
            }
        });
        // A full second of looper time with no started screen shows that one shot alone does not
        // finish the layout.
        idle(1000);
        assertNull(shadowOf(activity).peekNextStartedActivity());
        views.getOptionLayout().getShutterView().performClick();
        waitFor(editorStarted());

        assertEquals(CameraCollageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Two 3:4 slots side by side, each holding the camera's picture.
        Bitmap shot = CollageUtils.sourceBitmap;
        // The shot is split into a left and a right half, and each is scaled to 120x160 for
        // assertPicture. For a 240 px wide shot, half is 120, the left slice covers x 0 to 119 and
        // the right one starts at 240 - 120 = 120; for 241 px the right one starts at 121, so both
        // slices stay 120 wide.
        int half = shot.getWidth() / 2;
        assertPicture(Bitmap.createScaledBitmap(Bitmap.createBitmap(shot, 0, 0, half, shot.getHeight()), 120, 160, true));
        assertPicture(Bitmap.createScaledBitmap(Bitmap.createBitmap(shot, shot.getWidth() - half, 0, half, shot.getHeight()), 120, 160, true));
    }

    @Test
    public void filterThemeIsPickedFromTheFxPanel() {
        PhotoCaptureActivity activity = openCamera(true);
        JBGLCaptureViewManager views = JBGLCaptureViewManager.getManager();
        views.getOptionLayout().getThemeView().performClick();
        idle(600);

        // The user touches the theme button: the first theme opens its filters.
        JBHorizontalExpandableListLayout themes = views.getThemeLayout().themeListLayout.listLayout;
        // Entry 0 of groupDetailList is the first theme; its groupView is the button that opens
        // its filters.
        View basic = themes.groupDetailList.get(0).groupView;
        // The tap goes through the window as a touch, not performClick, so the list's own touch
        // handling decides what is hit.
        tap(activity, basic);
        idle(600);
        assertTrue(basic.isSelected());
        assertSame(basic, themes.currentGroupView);

        // Its second filter is picked, and its name shows over the preview.
        View warm = themes.groupDetailList.get(0).childList.get(1);
        // A width above zero shows the filter has been laid out, so the tap at its centre can land
        // on it.
        assertTrue(warm.getWidth() > 0);
        tap(activity, warm);
        idle(600);
        assertEquals("WARM", JBGLCaptureThemeManager.getManager().getCurrentFilterName());
        assertEquals("WARM", views.getFilterNameLabelView().getLabelText());
        assertTrue(views.getFilterNameLabelView().isShown());
    }

    @Test
    public void beautySmoothingSliderSetsAndKeepsTheStrength() {
        BeautyCaptureActivity activity = openCamera(BeautyCaptureActivity.class, true);
        JBGLCaptureViewManager views = JBGLCaptureViewManager.getManager();
        views.getOptionLayout().getSmoothingView().performClick();
        idle(600);

        // findSeekBar returns the first SeekBar in a depth-first walk of the smoothing panel.
        SeekBar slider = findSeekBar(views.getSmoothingLayout());
        assertNotNull(slider);
        assertTrue(slider.isShown() && slider.getWidth() > 0);

        // The user drags the slider to nine tenths of its track.
        int[] at = new int[2];
        slider.getLocationInWindow(at);
        // The thumb moves only across the track between the paddings. For example, a 500 px slider
        // with 20 px padding on each side has a 460 px track, and x lies 20 + 414 px to the right
        // of the slider's left edge.
        int track = slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight();
        float x = at[0] + slider.getPaddingLeft() + track * 0.9f;
        float y = at[1] + slider.getHeight() / 2f;
        // The finger goes down 40 px left of the target and then moves onto it, so the drag itself
        // sets the value; the camera and the store must both read 0.9 to within 0.05.
        touch(activity, MotionEvent.ACTION_DOWN, x - 40, y);
        touch(activity, MotionEvent.ACTION_MOVE, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
        idle(300);

        assertEquals(0.9f, JBGLCamera.getCamera().getSmoothingStrength(), 0.05f);
        assertEquals(0.9f, JBGLCaptureStoreManager.getManager().getFloat(JBGLCaptureStoreManager.Key.SMOOTH_STRENGTH), 0.05f);
    }

    @Test
    public void focusMarkerTappedAgainDuringItsFadeOutStaysShown() {
        // The marker is built directly on the application context, with no capture screen around
        // it.
        JBGLCaptureFocusExposureView marker = new JBGLCaptureFocusExposureView(application);
        marker.showFocusExposureViewWithPoint(new JBPoint<>(100f, 100f), false);
        // The marker is fading out when the user taps the preview again.
        marker.hideAnimating();
        marker.showFocusExposureViewWithPoint(new JBPoint<>(200f, 200f), false);
        idle(400);
        assertEquals(View.VISIBLE, marker.getVisibility());
        assertEquals(1f, marker.getAlpha(), 0.01f);
        // The marker's animation timers are released before the test ends.
        marker.releaseAnimationSchedulingTimers();
    }

    @Test
    public void glTasksStillRunAfterASecondRegister() {
        // The second init throws "initialized" on the GL thread; the tasks queued after it still run.
        JBGLManager.register(application, JBGLConfig.GLESVersion.OpenGLES20);
        // A one-element array lets the anonymous Runnable set a flag that the wait below can read.
        final boolean[] ran = {false};
        JBGLManager.getManager().runAsyncOnGLThread(new Runnable() {
            @Override
            public void run() {
                ran[0] = true;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ran[0];
            }
        });
    }

    @Test
    public void beautyCameraOpensOnItsDefaultFilter() {
        openCamera(BeautyCaptureActivity.class, true);
        // The beauty screen starts on LOVELY, not on NORMAL as the photo screen does.
        assertEquals("LOVELY", JBGLCaptureThemeManager.getManager().getCurrentFilterName());
    }

    @Test
    public void fadedNoticeLeavesTheScreen() {
        openCamera(true);
        JBGLCaptureViewManager views = JBGLCaptureViewManager.getManager();
        // The notice is added to the root layout; once it has faded within the 1.5 s of looper
        // time, the child count must be back to this number.
        int children = views.getRootLayout().getChildCount();

        views.showNoticeWithString("NORMAL", JBGLCaptureNotice.FILTER_SHOW_HIDE_ANIMATED, null);
        idle(1500);
        assertEquals(children, views.getRootLayout().getChildCount());
    }

    @Test
    public void cancelReturnsToTheHub() {
        PhotoCaptureActivity activity = openCamera(true);

        // Cancel starts CollageHomeActivity with the extra "start" set to "camera" and finishes
        // the capture screen.
        JBGLCaptureViewManager.getManager().getOptionLayout().getCancelView().performClick();
        idle(100);

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollageHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("camera", home.getStringExtra("start"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedCameraLeavesTheScreenWithoutCapture() {
        // As in a new process, no camera has reported its largest capture size yet.
        JBDevice.getMaximumCameraCaptureSize().set(null, null);

        PhotoCaptureActivity activity = openCamera(false);

        // The screen asked for the camera, and was refused.
        Intent request = shadowOf(activity).getNextStartedActivity();
        // This is the action of the intent that Activity.requestPermissions starts.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        assertTrue(java.util.Arrays.asList(request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))
                .contains(Manifest.permission.CAMERA));
        // Every other started intent is drained, so the assertNull after the shutter click sees
        // only what that click starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // other requests (none expected) are not this test's concern
        }
        // The screen's own answer to the refusal.
        assertEquals(JBResource.getString("permission_setting_camera"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim());

        // The screen is set up on the camera-less adapter: no white balance, and the shutter
        // neither captures nor leaves the screen.
        assertFalse(JBGLCamera.getCamera().useCapture());
        assertFalse(JBGLCamera.getCamera().getCameraFeature().isSupportedWhiteBalance());
        JBGLCaptureViewManager.getManager().getOptionLayout().getShutterView().performClick();
        idle(500);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    ///////////////////////////////////////////////////////////////////////////

    /**
     * Starts the screen and, as the window system would, creates its preview surface; returns once
     * the camera has started and the option bar has faded in.
     */
    private PhotoCaptureActivity openCamera(boolean cameraGranted) {
        // The photo screen is the default one to open.
        return openCamera(PhotoCaptureActivity.class, cameraGranted);
    }

    private <T extends Activity> T openCamera(Class<T> screen, boolean cameraGranted) {
        if (cameraGranted) {
            // All four permissions are granted; otherwise every one but CAMERA is granted and
            // CAMERA is denied.
            shadowOf(application).grantPermissions(PERMISSIONS);
        } else {
            shadowOf(application).grantPermissions(PERMISSIONS[1], PERMISSIONS[2], PERMISSIONS[3]);
            shadowOf(application).denyPermissions(PERMISSIONS[0]);
        }

        final SensorManager sensors = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added only when it is absent, so it is never added twice, and the
        // screen can register the listener that the wait below requires.
        if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }

        // setup() takes the screen through create, start, resume and visible.
        controller = Robolectric.buildActivity(screen).setup();
        idle(50);

        // No system dialog answers the request here, so the refusal is handed straight to
        // onRequestPermissionsResult with request code 0.
        if (!cameraGranted) {
            ((JBGLCaptureActivity) controller.get()).onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA},
                    new int[]{PackageManager.PERMISSION_DENIED});
        }

        // 1080x1440 is a 3:4 portrait surface, the size the preview is started on.
        WindowSurface.handTo(JBGLCamera.getCamera().previewLayout.getSurfaceView(), 1080, 1440);

        // Three things must hold: the camera has started, the theme layout is built, and the
        // screen is listening to the sensor.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JBGLCamera.getCamera().startedCamera
                        && JBGLCaptureViewManager.getManager().getThemeLayout() != null
                        && !shadowOf(sensors).getListeners().isEmpty();
            }
        });
        // The device is held upright: the accelerometer reads gravity along the screen's y axis.
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Each reading goes to every registered listener.
        for (int i = 0; i < 3; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0f, 9.8f, 0f}).build());
        }
        idle(700);

        // cast checks that the built screen is of the requested class.
        return screen.cast(controller.get());
    }

    /** The preview's window surface, as the window system hands it to the surface view's callbacks. */
    public static class WindowSurface implements SurfaceHolder {
        /**
         * The only size this holder reports, through getSurfaceFrame.
         */
        private final Rect frame;

        public WindowSurface(int width, int height) {
            frame = new Rect(0, 0, width, height);
        }

        /** Hands a window surface of this size to the view's callbacks, as the window system does. */
        public static void handTo(SurfaceView view, int width, int height) {
            // The callbacks come from the surface view's Robolectric holder, so the screen's
            // preview code receives this holder in its place.
            SurfaceHolder window = new WindowSurface(width, height);
            // The callbacks are iterated over a copy, so a callback that adds or removes callbacks
            // while running does not disturb the loop. Each callback gets surfaceCreated and then
            // surfaceChanged with OPAQUE and the same size.
            for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceCreated(window);
                callback.surfaceChanged(window, PixelFormat.OPAQUE, width, height);
            }
        }

        /**
         * The holder methods below do nothing or return null, except getSurfaceFrame.
         */
        @Override public void addCallback(Callback callback) {}
        @Override public void removeCallback(Callback callback) {}
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) {}
        @Override public void setFixedSize(int width, int height) {}
        @Override public void setSizeFromLayout() {}
        @Override public void setFormat(int format) {}
        @Override public void setKeepScreenOn(boolean screenOn) {}
        @Override public Canvas lockCanvas() { return null; }
        @Override public Canvas lockCanvas(Rect dirty) { return null; }
        @Override public void unlockCanvasAndPost(Canvas canvas) {}
        @Override public Rect getSurfaceFrame() { return frame; }
        @Override public Surface getSurface() { return null; }
    }

    private static void idle(long millis) {
        // The loop runs millis / 10 steps, rounded up: idle(25) runs three. Each step advances the
        // main looper clock by 10 ms and sleeps 2 ms of real time, so the GL and camera threads
        // can progress between steps.
        for (long passed = 0; passed < millis; passed += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            sleep(2);
        }
    }

    private static void waitFor(Callable<Boolean> condition) {
        // The deadline is on the real clock, 20 s from now.
        long end = System.currentTimeMillis() + 20000;
        try {
            // The condition is checked before each step, so a condition that already holds returns
            // without idling.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
                sleep(5);
            }
        } catch (RuntimeException | AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /** The capture screen has started the next screen (the camera editor). */
    private Callable<Boolean> editorStarted() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek does not consume the intent, so the test can still read it afterwards with
                // getNextStartedActivity.
                return shadowOf(controller.get()).peekNextStartedActivity() != null;
            }
        };
    }

    /** A touch at the view's centre, through the window as a finger gives it. */
    private static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Down and up at the same centre point make a tap on whatever view lies under that point
        // in the window.
        touch(activity, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        touch(activity, MotionEvent.ACTION_UP, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    private static void touch(Activity activity, int action, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        // Both times are the current uptime and the meta state is 0; dispatch through the decor
        // view follows the normal touch path to the view under the point.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        // The event goes back to the pool after dispatch, and 20 ms of idle lets the resulting
        // work run.
        event.recycle();
        idle(20);
    }

    private static JBGLCaptureLayoutButton layoutButton(JBGLCaptureViewManager views, String name) {
        // The first button whose layout name matches is returned; if none matches, an
        // AssertionError names the missing layout.
        for (JBGLCaptureLayoutListView list : views.getCollageLayout().listViews) {
            for (JBGLCaptureLayoutButton button : list.buttons) {
                if (name.equals(button.getLayout().name)) {
                    return button;
                }
            }
        }
        throw new AssertionError("no layout " + name);
    }

    private static SeekBar findSeekBar(View view) {
        // Depth-first walk; null when the tree holds no SeekBar.
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SeekBar found = findSeekBar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findRowWithText(View view, String text) {
        // contentEquals compares the label's CharSequence text, and the label's parent is returned
        // as its row.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return (View) view.getParent();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findRowWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A landscape picture, 16 bits a channel (as image tools write it), grey but for its middle
     * 3:4 part of four colour quadrants: red, green / blue, yellow.
     */
    private File writePicture() throws Exception {
        // Columns 0 to 59 and 180 to 239 stay grey. For example, pixel (70, 10) is red, (150, 10)
        // green, (70, 100) blue and (150, 100) yellow.
        Bitmap bitmap = Bitmap.createBitmap(240, 160, Bitmap.Config.RGBA_F16);
        bitmap.eraseColor(Color.GRAY);
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 120; x++) {
                bitmap.setPixel(60 + x, y, y < 80 ? (x < 60 ? Color.RED : Color.GREEN) : (x < 60 ? Color.BLUE : Color.YELLOW));
            }
        }
        // The same file in the cache directory is overwritten on each call.
        File file = new File(application.getCacheDir(), "scene.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * One pixel is sampled from each 60x80 quadrant. A picture still holding the grey margins, or
     * turned or flipped, puts other colours at these points and fails.
     */
    private static void assertPicture(Bitmap bitmap) {
        assertNotNull(bitmap);
        assertEquals(120, bitmap.getWidth());
        assertEquals(160, bitmap.getHeight());
        assertColor(Color.RED, bitmap.getPixel(20, 20));
        assertColor(Color.GREEN, bitmap.getPixel(100, 20));
        assertColor(Color.BLUE, bitmap.getPixel(20, 140));
        assertColor(Color.YELLOW, bitmap.getPixel(100, 140));
    }

    private static void assertColor(int expected, int actual) {
        String message = String.format("expected #%08x, was #%08x", expected, actual);
        // Each channel may differ by under 40 of 255, leaving room for JPEG and scaling error;
        // alpha is not compared.
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 40);
        assertTrue(message, Math.abs(Color.green(expected) - Color.green(actual)) < 40);
        assertTrue(message, Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    /**
     * Only names ending in .jpg count, and a folder that cannot be listed gives 0.
     */
    private static int jpegCount(File directory) {
        File[] files = directory.listFiles();
        int count = 0;
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".jpg")) count++;
            }
        }
        return count;
    }

    private static File newestJpeg(File directory) {
        File newest = null;
        for (File file : directory.listFiles()) {
            // With >=, a later-listed file wins a tie in modification time; null is returned when
            // no .jpg exists.
            if (file.getName().endsWith(".jpg") && (newest == null || file.lastModified() >= newest.lastModified())) {
                newest = file;
            }
        }
        return newest;
    }

    private static Callable<Boolean> fileIsComplete(final File file) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The file counts as complete once BitmapFactory can decode it into a bitmap.
                return BitmapFactory.decodeFile(file.getAbsolutePath()) != null;
            }
        };
    }
}
