/*
 * Runs a full-screen filtered camera screen that shoots into a collage layout and then hands the
 * picture to a preview. onCreate builds the shared singleton managers and services; the GL surface
 * callback opens the camera on a new thread, and cameraOpened restores the saved filter, layout
 * and options before starting and configuring the camera. A non-null previewController marks
 * preview mode: it is created when the final shot is prepared and cleared after a preview cancel,
 * and onResume, onPause and back handling branch on it. Shop and setting overlays stop the camera
 * when they appear and restart it on close, blocking input through JBCInteraction meanwhile.
 */
package com.privodex.lib.gl.capture;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.gl.camera.JBGLCameraApiFeature;
import com.privodex.lib.gl.camera.JBGLCameraBitmap;
import com.privodex.lib.gl.camera.JBGLCameraDefaults;
import com.privodex.lib.gl.capture.manager.JBGLCaptureCameraManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureControlManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureLayoutManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureSensorManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureStoreManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureThemeManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureViewManager;
import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.model.JBGLCaptureTheme;
import com.privodex.lib.gl.capture.service.JBGLCaptureLogService;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.gl.capture.service.JBGLCaptureSettingService;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureTimerView;
import com.privodex.lib.gl.preview.manager.JBGLCapturePreviewManager;
import com.privodex.lib.gl.process.JBGLProcess;
import com.privodex.lib.gl.process.JBGLProcessGroup;
import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.layout.JBLayoutSetting;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBMetadata;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velderex.photomixer.photoeditor.collagemaker.R;
import velderex.photomixer.photoeditor.collagemaker.activity.CameraCollageActivity;

import unnamed.CollageUtils;

/**
 * Implements the camera, shoot, control, orientation, premium, setting and preview callbacks
 * itself, so each manager or service reports straight back to this activity once its listener is
 * registered in onCreate, cameraOpened or cameraFinalShootPrepared.
 */
public class JBGLCaptureActivity extends JBCActivity implements
        JBGLCamera.CameraOperationCallback, JBGLCaptureCameraManager.ShootCallback, JBGLCaptureControlManager.OnControlListener,
        JBGLCaptureSensorManager.OrientationCallback, JBGLCapturePremiumService.Callback, JBGLCaptureSettingService.Callback,
        JBGLCapturePreviewManager.OnPreviewListener {

    private static final String TAG = "JBGLCaptureActivity";

    /**
     * Shared by all instances: raised in onCreate and cameraSurfaceCreated and lowered in
     * onDestroy and cameraSurfaceDestroyed, so after one activity and its surface are created it
     * reads 2, and it returns to 0 once both are torn down.
     */
    private static int initializeCheckCount = 0;

    /**
     * Value logged by both cancel log events in onControlEvent; setBasicCancelEventValue replaces
     * it.
     */
    private String basicCancelEventValue = "Cancel";

    public static int getInitializeCheckCount() {
        return initializeCheckCount;
    }

    /**
     * Non-null from cameraFinalShootPrepared until it is released after a preview cancel or in
     * onDestroy; while set, onResume and onPause leave the camera alone and back presses go to the
     * preview.
     */
    protected JBGLCapturePreviewManager previewController;

    /**
     * Set once cameraOpened has finished restoring saved state, so later cameraOpened calls skip
     * the restore and only restart the camera.
     */
    protected boolean isCameraOpened = false;

    /**
     * Guards release so the manager and service teardown runs only once.
     */
    protected boolean released = false;

    /**
     * Set at the start of release; sensorOrientationChanged drops events while it is true.
     */
    protected boolean releasing = false;

    /**
     * True between a finished start callback and a finished stop callback; orientation changes are
     * ignored while it is false.
     */
    private boolean startedCamera = false;

    @Override
    public void onPreCreate() {
        // Installs a fresh defaults object; cameraOpened later reads its 'layoutKeys' and
        // 'defaultFilterName' entries through the static JBGLCameraDefaults getters.
        JBGLCameraDefaults.setDefaults(new JBGLCameraDefaults());
    }

    // Init camera, setting, premium service, sensor and view managers. (Shared)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Add check count for duplicated initialize and release check.
        initializeCheckCount++;

        // Super.
        super.onCreate(savedInstanceState);

        // Keeps the display on while the camera screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Window features have to be requested before setContentView, which runs at the end of
        // this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Managers init.
        JBGLCaptureThemeManager.newManager(this);
        JBGLCaptureLayoutManager.newManager(this);

        JBGLCaptureStoreManager.newManager(this);

        // The store manager must already exist here, since the camera manager is created with the
        // default camera position read from it.
        JBGLCaptureCameraManager.newManager(this, JBGLCaptureStoreManager.getManager().getDefaultOptionsSetDefaultCameraPosition());
        // Registers this activity for the surface-created, opened and surface-destroyed camera
        // callbacks handled below.
        JBGLCamera.getCamera().setCameraOperationCallback(this);

        JBGLCaptureViewManager.newManager(this);

        JBGLCaptureSensorManager.newManager(this);

        JBGLCaptureControlManager.newManager(this);

        JBGLCaptureSettingService.newService();
        // Each service gets this activity as its callback right after creation, so the
        // settingService and premiumService methods below receive its events.
        JBGLCaptureSettingService.getService().setServiceCallback(this);

        JBGLCapturePremiumService.newService();
        JBGLCapturePremiumService.getService().setServiceCallback(this);

        JBGLCaptureLogService.newService();

        // Kept false until ShowTapHereRunnable in cameraOpened sets it true after the first
        // sub-view reveal, which allows the tip label.
        JBGLCaptureStoreManager.getManager().useOrientation = false;

        // GLCamera view init.
        JBGLCaptureViewManager.getManager().initSubViews();
        // Location setup runs once here; settingServiceChanged later starts or removes location
        // updates when the geo-tag setting changes.
        JBGLCaptureSensorManager.getManager().initUpdatingLocation();

        // Root view.
        setContentView(JBGLCaptureViewManager.getManager().getRootLayout());

        // For permissions.
        JBFeature.performRequestPermissions();
    }

    /**
     * Shows a non-cancelable wait dialog with a custom spinner while an interstitial ad loads. A
     * loaded ad replaces the dialog and CameraCollageActivity starts when the ad closes; a failed
     * load dismisses the dialog and starts CameraCollageActivity at once. Called from
     * cameraFinalShootCompleted after the bitmap reaches the preview.
     */
    private void setDialog() {
        final Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the dialog itself becomes the container through
        // setContentView.
        View view = inflater.inflate(R.layout.dialog_please_wait, null);
        dialog.setContentView(view);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        Resources res = getResources();
        Drawable drawable = res.getDrawable(R.drawable.please_wait);
        // Replaces the progress bar's indeterminate drawable with the wait image.
        progressBar.setIndeterminateDrawable(drawable);

        dialog.show();

        // Clears the dialog window background so only the inflated layout is visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final InterstitialAd interstitialAd = new InterstitialAd(this);
        // The ad unit id is read from a static field on CollageUtils.
        interstitialAd.setAdUnitId(CollageUtils.interstitialAdId);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // A closed ad continues to the collage screen the same way a failed load does
                // below.
                dialog.dismiss();
                Intent intent = new Intent(getApplicationContext() , CameraCollageActivity.class);
                startActivity(intent);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                dialog.dismiss();
                Intent intent = new Intent(getApplicationContext() , CameraCollageActivity.class);
                startActivity(intent);
            }

            @Override
            public void onAdLoaded() {
                dialog.dismiss();
                // The wait dialog is dropped before the ad is shown; the next screen is started
                // from onAdClosed.
                interstitialAd.show();
            }
        });
        // Loading starts only after the listener is attached, so all three callbacks reach it.
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Restarts the camera only outside preview mode. If the GL surface already exists the camera
     * is started and configured here; otherwise surface creation calls cameraSurfaceCreated and
     * the start happens in cameraOpened.
     */
    @Override
    public void onResume() {

        // Dim the system bars.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        // Start camera and refresh views.
        if (previewController == null) {

            if (JBGLCamera.getCamera().isSurfaceContained()) {
                startAndConfigureCamera(0.0f);
            }

            // The tap tip is re-shown only when the theme and collage layouts both exist and are
            // hidden and neither the setting layout nor the shop view is open; while either layout
            // is still null, before cameraOpened builds them, nothing happens.
            if ((JBGLCaptureViewManager.getManager().getThemeLayout() != null && !JBGLCaptureViewManager.getManager().getThemeLayout().isShown()) &&
                    (JBGLCaptureViewManager.getManager().getCollageLayout() != null && !JBGLCaptureViewManager.getManager().getCollageLayout().isShown()) &&
                    (JBGLCaptureSettingService.getService().settingLayout == null && JBGLCapturePremiumService.getService().getShopView() == null)) {
                JBGLCaptureViewManager.getManager().hideTapHere(true);
                JBGLCaptureViewManager.getManager().showTapHere();
            }
        }

        // Super.
        super.onResume();
    }

    /**
     * In preview mode the camera was already stopped by cameraFinalShootCompleted, so only camera
     * mode stops it here.
     */
    @Override
    public void onPause() {

        // If not shooting, stop camera.
        if (previewController == null) {
            JBGLCamera.getCamera().stop();

            JBGLCaptureViewManager captureViewManager = JBGLCaptureViewManager.getManager();

            JBGLCaptureTimerView timerView = captureViewManager.getTimerView();
            // The self-timer is stopped only when a waiting time is set and the countdown is
            // running.
            if (timerView.waitingTime != 0) {
                if (timerView.timerCounting) {
                    captureViewManager.getTimerView().stopTimer();
                }
            }

            JBGLCaptureViewManager.getManager().hideTapHere();

        }

        // Super.
        super.onPause();
    }

    /**
     * Tears down in order: managers and services through release, system UI back to visible, any
     * remaining preview controller, then super, and finally the shared counter is lowered.
     */
    @Override
    public void onDestroy() {

        // Release.
        release();

        // Restore system UI visibility.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        // Force release preview
        if (previewController != null) {
            // Covers the activity being destroyed while the preview is still showing, when no
            // cancel has released it.
            previewController.release();
            previewController = null;
        }

        // Super.
        super.onDestroy();

        initializeCheckCount--;
    }

    /**
     * Opening runs on a new thread so the surface callback returns immediately; a finished open
     * reports back through cameraOpened.
     */
    @Override
    public void cameraSurfaceCreated() {
        JBThread.runAsync(new OpenCameraRunnable(), JBThread.Type.NEW);
        // Paired with the decrement in cameraSurfaceDestroyed.
        initializeCheckCount++;
    }

    /**
     * Runnable that only opens the shared camera; used by cameraSurfaceCreated.
     */
    class OpenCameraRunnable implements Runnable {
        @Override
        public void run() {
            JBGLCamera.getCamera().openCamera();
        }
    }

    // CameraOperationCallback methods. (Call after open ready)
    @Override
    public void cameraOpened() {
        // Captured before isCameraOpened changes, so the start completion reveals the sub-views
        // only on the first open; it is effectively final, which the anonymous runnable below
        // requires.
        boolean wasOpened = isCameraOpened;

        if (!isCameraOpened) {

            // Wait until initialized.
            while (!isInitialized()) {
                // Polls every 10 ms on the calling thread; isInitialized returns true in this
                // class, so the loop ends at once unless a subclass overrides it. Interruptions
                // and other exceptions are swallowed and polling goes on.
                try {
                    Thread.currentThread().sleep(10);

                } catch (Exception e) {

                }
            }

            //Filter Theme pre select before init layout manager.
            JBGLCaptureThemeManager.getManager().setCurrentFilter(
                    JBGLCaptureThemeManager.getThemes().get(0).getFilters().get(0)
            );

            // Possible maximum layout limits count.
            JBLayoutSetting.limitPixelsCount = JBDevice.getMaximumCameraCaptureSize().height *
                    JBDevice.getMaximumCameraCaptureSize().width;


            // Pre set layout manager values.
            List<String> layoutKeys = new ArrayList<String>();

            // From external layout keys.
            if (JBGLCameraDefaults.getStrings("layoutKeys") != null) {
                String[] externalLayoutKeys = JBGLCameraDefaults.getStrings("layoutKeys");
                if (externalLayoutKeys != null) {
                    for (String layoutKey : externalLayoutKeys) {
                        // Empty entries are dropped, so keys a, "" and b give the list a, b; if
                        // only empty entries exist the list stays empty and the defaults branch
                        // below runs.
                        if (!layoutKey.isEmpty()) {
                            layoutKeys.add(layoutKey);
                        }
                    }
                }
            }

            // If selected layout keys are not exist after checks, set default keys.
            if (layoutKeys.isEmpty()) {
                // Falls back to the layout manager's own default set when no usable external key
                // was given.
                JBGLCaptureLayoutManager.getManager().setDefaults();
            }

            // Set layout keys and collection.
            else {
                JBGLCaptureLayoutManager.getManager().setLayoutKeys(layoutKeys);
            }

            // Remains initialized layout.
            JBGLCaptureViewManager.getManager().initCollageAndThemeLayout(this);
            // The collage and theme layouts are built only after the layout keys are fixed above;
            // onResume's tip check and ShopCloseRunnable depend on these layouts being non-null.
            JBGLCaptureControlManager.getManager().initCollageAndThemeLayout(this);
            // Resets the capturing layout for the camera's current screen orientation and
            // refreshes its camera views, mask and button image; the STOP event and
            // onPreviewCanceled repeat the same four calls.
            JBGLCaptureLayoutManager.getManager().resetCapturingLayout(JBGLCamera.getCamera().getScreenOrientation());
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();
            JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();

            // Managers callbacks.
            JBGLCaptureControlManager.getManager().setOnControlListener(this); // First.
            // Orientation and shoot callbacks are connected only here, after the layouts and the
            // initial filter are in place.
            JBGLCaptureSensorManager.getManager().setOrientationCallback(this);
            JBGLCaptureCameraManager.getManager().setShootListener(this);

            // Sequencial initialization needed.
            // Saved theme and filter value.
            boolean isFilterRestored = false;

            // The stored filter map holds the filter name under FILTER_NAME_KEY and one opacity
            // string per GL process, keyed by that process's keyName.
            Map<String, String> storeFilterMap = JBGLCaptureStoreManager.getManager().getMapStoreNamed(JBGLCaptureStoreManager.Key.FILTER);
            if (storeFilterMap != null) {
                try {
                    if (!storeFilterMap.isEmpty()) {
                        String savedFilterName = storeFilterMap.get(JBGLCaptureFilter.FILTER_NAME_KEY);

                        // Search and set theme and filter.
                        for (JBGLCaptureTheme theme : JBGLCaptureThemeManager.getThemes()) {
                            for (JBGLCaptureFilter filter : theme.getFilters()) {
                                // A null saved name throws here inside the try, is printed, and
                                // leaves isFilterRestored false, so the default branch below picks
                                // the filter.
                                if (savedFilterName.equals(filter.name)) {

                                    // Set theme and filter.
                                    JBGLCaptureThemeManager.getManager().setCurrentFilter(filter);
                                    isFilterRestored = true;

                                    // Apply to gl process.
                                    JBGLProcessGroup filterProcess = (JBGLProcessGroup) JBGLCaptureThemeManager.getManager().getCurrentGLProcess();

                                    // Each stored opacity goes to the process at the same index in
                                    // the current GL process group; a missing or non-numeric value
                                    // throws and is caught below, but isFilterRestored is already
                                    // true then, so the default branch is skipped.
                                    for (int i = 0; i < filter.getProcesses().size(); i++) {
                                        JBGLProcess savedProcess = filterProcess.getProcess(i);
                                        savedProcess.setOpacity(Float.valueOf(storeFilterMap.get(savedProcess.keyName)));
                                    }

                                    // Break.
                                    isFilterRestored = true;
                                    break;
                                }
                            }

                            // Leaves the theme loop too once the inner loop has found the filter.
                            if (isFilterRestored) {
                                break;
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Default. (First theme, first filter)
            if (!isFilterRestored) {
                String defaultFilterName = JBGLCameraDefaults.getString("defaultFilterName");
                boolean isFilterFound = false;

                // Without a restored filter, the 'defaultFilterName' entry is searched across
                // every theme; the inner loop does not break, so a later filter with the same name
                // in the same theme overrides an earlier one.
                if (defaultFilterName != null) {

                    for (JBGLCaptureTheme theme : JBGLCaptureThemeManager.getThemes()) {
                        for (JBGLCaptureFilter filter : theme.getFilters()) {
                            if (defaultFilterName.equals(filter.name)) {
                                JBGLCaptureThemeManager.getManager().setCurrentFilter(filter);
                                isFilterFound = true;
                            }
                        }

                        if (isFilterFound) {
                            break;
                        }
                    }
                }

                // Use first filter.
                if (!isFilterFound) {
                    // Last resort is the first filter of the first theme, as at the start of this
                    // method; an empty theme or filter list throws IndexOutOfBoundsException here.
                    JBGLCaptureThemeManager.getManager().setCurrentFilter(
                            JBGLCaptureThemeManager.getManager().getThemes().get(0).getFilters().get(0)
                    );
                }
            }

            // First shooting must be filtered photo.
            JBGLCamera.getCamera().currentProcess = JBGLCaptureThemeManager.getManager().getCurrentGLProcess();

            // Selected the last used filter.
            JBGLCaptureViewManager.getManager().showHideFilterNameLabelButtonViewWithShow(false, false);
            // Theme views are refreshed after the current filter is final, so the selection shown
            // matches it.
            JBGLCaptureViewManager.getManager().refreshThemeViewsForCurrentFilter();

            // Saved collage and layout.
            JBLayout previousSelectedLayout = null;

            // With Collage.
            if (JBGLCaptureLayoutManager.getManager().getLayoutCollections().size() > 1) {
                // With more than one collection, the saved collection name and layout name must
                // both be non-empty and both match; a saved collection Grid with layout Two
                // selects only the layout named Two inside the collection named Grid.
                String savedSelectedLayoutCollectionName =
                        JBGLCaptureStoreManager.getManager().getString(JBGLCaptureStoreManager.Key.LAYOUT_COLLECTION);
                String savedSelectedLayoutName =
                        JBGLCaptureStoreManager.getManager().getString(JBGLCaptureStoreManager.Key.LAYOUT);

                if (savedSelectedLayoutCollectionName != null && savedSelectedLayoutName != null &&
                        !savedSelectedLayoutCollectionName.equals("") && !savedSelectedLayoutName.equals("")) {

                    // Search and set layout.
                    boolean isLayoutFound = false;

                    for (JBLayoutCollection collection : JBGLCaptureLayoutManager.getManager().getLayoutCollections()) {
                        if (collection.name.equals(savedSelectedLayoutCollectionName)) {
                            for (JBLayout layout : collection.getLayouts()) {
                                if (layout.name.equals(savedSelectedLayoutName)) {
                                    previousSelectedLayout = layout;
                                    isLayoutFound = true;

                                    break;
                                }
                            }

                            if (isLayoutFound) {
                                break;
                            }
                        }
                    }
                }

                // Refresh only camera layout.
                // Collage layout is initialized at first.
                else {
                    // When nothing usable was saved, only the layout button image is refreshed and
                    // the layout set by resetCapturingLayout above stays.
                    JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
                }
            }

            // Only one sequence layout.
            else {
                // Set layout what previous used.
                String defaultLayoutName =
                        JBGLCaptureStoreManager.getManager().getString(JBGLCaptureStoreManager.Key.LAYOUT_DEFAULT);

                // With a single collection, the LAYOUT_DEFAULT name is searched in every
                // collection; with no break, the last layout with that name wins.
                if (defaultLayoutName != null && !defaultLayoutName.equals("")) {
                    if (previousSelectedLayout == null) {
                        for (JBLayoutCollection collection : JBGLCaptureLayoutManager.getManager().getLayoutCollections()) {
                            for (JBLayout layout : collection.getLayouts()) {
                                if (layout.name.equals(defaultLayoutName)) {
                                    previousSelectedLayout = layout;
                                }
                            }
                        }
                    }
                }

                // Refresh only camera layout.
                // Collage layout is initialized at first.
                else {
                    JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
                }
            }

            // Null when no saved layout was found.
            if (previousSelectedLayout != null) {
                // Reset camera, layout and collage.
                JBGLCamera.getCamera().clearCapturingValuesAndCaches();
                // Makes the restored layout both the selected and the capturing layout; the
                // camera's capture values and caches were cleared first so nothing from the
                // previous layout is kept.
                JBGLCaptureLayoutManager.getManager().refreshAfterSettingSelectedLayoutAndCapturingLayout(previousSelectedLayout);

                // The collage picker then selects the restored layout's collection and refreshes
                // its selected button.
                JBGLCaptureViewManager.getManager().getCollageLayout().setSelectedCollection(previousSelectedLayout.getCollection());
                JBGLCaptureViewManager.getManager().getCollageLayout().refreshSelectedLayoutButton();
            }

            // Refresh camera position.
            JBGLCaptureCameraManager.getManager().refreshFrontReverse();

            // Initialize option menu values.
            // WB buttons image.
            if (JBGLCaptureStoreManager.getManager().getInt(JBGLCaptureStoreManager.Key.WHITE_BALANCE_MODE) != -1) {
                // A stored value of -1 skips this block and leaves the wb layout's current type
                // unchanged.
                JBGLCameraApiFeature.WhiteBalanceMode wbType = JBGLCameraApiFeature.WhiteBalanceMode.fromInt(
                        JBGLCaptureStoreManager.getManager().getInt(JBGLCaptureStoreManager.Key.WHITE_BALANCE_MODE)
                );

                // The stored type is kept in the wb layout even when unsupported; configureCamera
                // applies it only if the camera supports white balance.
                JBGLCaptureViewManager.getManager().getWbLayout().currentType = wbType;

                // When white balance is not supported.
                if (JBGLCamera.getCamera().getCameraFeature().isSupportedWhiteBalance()) {
                    // Supported: the option button shows the stored mode and stays enabled.
                    // Otherwise the camera is forced to AUTO and the button shows AUTO and is
                    // disabled.
                    JBGLCaptureViewManager.getManager().getOptionLayout().setWhiteBalanceButtonImageWithType(wbType);
                    JBGLCaptureViewManager.getManager().getOptionLayout().setWhiteBalanceButtonImageEnable(true);
                }

                else {
                    JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.AUTO);
                    JBGLCaptureViewManager.getManager().getOptionLayout().setWhiteBalanceButtonImageWithType(JBGLCameraApiFeature.WhiteBalanceMode.AUTO);
                    JBGLCaptureViewManager.getManager().getOptionLayout().setWhiteBalanceButtonImageEnable(false);
                }
            }

            // Smoothing strength.
            if (JBGLCaptureStoreManager.getManager().contains(JBGLCaptureStoreManager.Key.SMOOTH_STRENGTH)) {
                // The stored smoothing strength is applied only if the key exists; the seek bar
                // below mirrors the camera's value either way.
                JBGLCamera.getCamera().setSmoothingStrength(JBGLCaptureStoreManager.getManager().getFloat(JBGLCaptureStoreManager.Key.SMOOTH_STRENGTH));
            }

            if (JBGLCaptureViewManager.getManager().getSmoothingLayout() != null) {
                JBGLCaptureViewManager.getManager().getSmoothingLayout().getSeekBar().setSeekBarValue(JBGLCamera.getCamera().getSmoothingStrength());
            }

            // Marked only after the full restore, so a repeated cameraOpened goes straight to the
            // start below.
            isCameraOpened = true;
        }

        // No start while a preview is showing; the camera stays stopped until the preview is
        // cancelled.
        if (previewController == null) {
            // Set default process.
            JBGLCamera.getCamera().currentProcess = JBGLCaptureThemeManager.getManager().getCurrentGLProcess();

            // First layout configuration.
            startCamera(0.0F, JBThread.Type.NEW, new Runnable() {

                @Override
                public void run() {
                    try {
                        // Only the first open reveals the sub-views; when that reveal completes,
                        // ShowTapHereRunnable enables orientation use and shows the tap tip.
                        if (!wasOpened) {
                            JBGLCaptureViewManager.getManager().showSubViewsForCreate(new ShowTapHereRunnable());
                        }

                        // Enable the focus view when metering or focus is supported.
                        JBGLCaptureViewManager.getManager().getCameraInterfaceControl().setFocusViewEnabled(
                                JBGLCamera.getCamera().getCameraFeature().isSupportedMetering() ||
                                        JBGLCamera.getCamera().getCameraFeature().isSupportedFocus()
                        );

                        // Blur circle view.
                        JBGLCaptureViewManager.getManager().getBlurCircleView().setUseBlur(JBGLCaptureStoreManager.getManager().getBoolean(
                                JBGLCaptureStoreManager.Key.BLUR));

                        // Runs last in the completion, after the start callback has refreshed the
                        // camera-related views, to apply focus mode, white balance, blur centre
                        // and flash.
                        configureCamera();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Completion for the first sub-view reveal.
                class ShowTapHereRunnable implements Runnable {

                    @Override
                    public void run() {
                        try {
                            // Allow display tip label.
                            JBGLCaptureStoreManager.getManager().useOrientation = true;
                            JBGLCaptureViewManager.getManager().showTapHere();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            });
        }
    }

    /**
     * Hook polled by cameraOpened before restoring state; this class always reports ready.
     */
    protected boolean isInitialized() {
        return true;
    }

    @Override
    public void cameraSurfaceDestroyed() {
        try {
            // The camera and its buffers are destroyed together when the GL surface goes away; a
            // failure is printed and the counter is still lowered.
            JBGLCamera.getCamera().destroyCamera();
            JBGLCamera.getCamera().destroyBuffers();

        } catch (Exception e) {
            e.printStackTrace();
        }

        initializeCheckCount--;
    }

    // ShootCallback interfaces.
    @Override
    public void cameraIntervalShootingBegan(float intervalTime) {
        // The interval view animates for the interval length reported by the camera manager.
        JBGLCaptureViewManager.getManager().getIntervalView().startAnimation(intervalTime);
    }

    @Override
    public void cameraFirstShootPrepared() {

    }

    @Override
    public void cameraFinalShootPrepared() {

        // Creates the preview controller once per shot sequence; its non-null value puts the
        // activity into preview mode before the bitmap arrives in cameraFinalShootCompleted.
        if (previewController == null) {

            // Invisible tip.
            JBGLCaptureViewManager.getManager().hideTapHere();

            // Initialize last preview.
            previewController = new JBGLCapturePreviewManager(JBGLCaptureActivity.this);
            previewController.setOnPreviewListener(this);
        }
    }

    @Override
    public void cameraFinalShootCompleted(final JBGLCameraBitmap bitmap, final JBMetadata metaData) {

        // With more than one collection the log parameters carry the capturing layout's collection
        // name as well as its layout name; with a single collection only the layout name is logged
        // under 'All'.
        if (JBGLCaptureLayoutManager.getManager().getLayoutCollections().size() > 1) {

            String collectionName = JBGLCaptureLayoutManager.getManager().getCapturingLayout().getCollection().name;
            String layoutName = JBGLCaptureLayoutManager.getManager().getCapturingLayout().name;

            JBGLCaptureLogService.getService().logEventCameraCollage(
                    JBCLog.getParams("CollageCategory", collectionName, "All", layoutName, collectionName, layoutName));
        }

        else {
            String layoutName = JBGLCaptureLayoutManager.getManager().getCapturingLayout().name;
            JBGLCaptureLogService.getService().logEventCameraCollage(JBCLog.getParams("All", layoutName));
        }

        // The bitmap reaches the preview only when a preview controller exists and both bitmap and
        // metadata are non-null; the wait dialog and interstitial ad start at the same time, and
        // the SAVE_AUTO setting is passed to the preview's finishing animation. The camera is
        // stopped on the main thread in every case.
        if (previewController != null && bitmap != null && metaData != null) {
            previewController.setCameraBitmap(bitmap);
            previewController.setMetadata(metaData);
            setDialog();
            previewController.finishShowPreviewControllerAnimated(JBGLCaptureStoreManager
                    .getManager().getBoolean(JBGLCaptureStoreManager.Key.SAVE_AUTO));

        }

        // Stop camera when shooting.
        stopCamera(0.0f, JBThread.Type.MAIN, null);
    }

    // Start and stop operation. (api)
    public void startAndConfigureCamera(float delay) {
        // Shared restart used by onResume, the shop and setting close paths and the preview
        // cancel: the camera starts on a new thread, then configureCamera runs on the main thread
        // as the start completion.
        startCamera(delay, JBThread.Type.NEW, new ConfigureCameraRunnable());
    }

    /**
     * Applies the per-start camera options: hides focus and exposure views, shows the filter name
     * unless the flash buttons are open, sets continuous focus, applies the wb layout's type or
     * AUTO when white balance is unsupported, centres the blur circle at (0.5, 0.5) and sets the
     * stored flash mode. Any exception is printed and the remaining steps are skipped.
     */
    public void configureCamera() {

        try {

            // Hide exposure and focus view.
            JBGLCaptureViewManager.getManager().hideFocusExposureView();

            // Change filter title label.
            if (!JBGLCaptureViewManager.getManager().getFlashView().buttonsView.isShown()) {
                JBGLCaptureViewManager.getManager().showHideFilterNameLabelButtonViewWithShow(true, true);
            }

            // Set continuous focus mode.
            JBGLCamera.getCamera().changeToContinuousFocusMode();

            // Set wb.
            if (JBGLCamera.getCamera().getCameraFeature().isSupportedWhiteBalance()) {
                JBGLCamera.getCamera().setWhiteBalance(JBGLCaptureViewManager.getManager().getWbLayout().currentType);
            }

            else {
                JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.AUTO);
            }

            // Reset focus centerPoint.
            JBGLCamera.getCamera().setBlurCircleCenter(new JBPoint<Float>(0.5f, 0.5f));

            // Set flash if supported.
            JBGLCameraApiFeature.FlashMode flashMode = JBGLCaptureStoreManager.getManager().getFlashMode();

            // An unsupported stored flash mode is not applied, so the camera keeps the mode it
            // already has.
            if (JBGLCamera.getCamera().getCameraFeature().isSupportedFlashMode(flashMode)) {
                JBGLCamera.getCamera().setFlashMode(flashMode);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops the camera after intervalTime on the given thread type; the stop callback posts any
     * completion to the main thread and then clears startedCamera, which halts orientation
     * handling.
     */
    public void stopCamera(float intervalTime, JBThread.Type threadType, final Runnable completion) {
        try {
            JBGLCamera.getCamera().stop(intervalTime, threadType, new Runnable() {
                @Override
                public void run() {
                    if (completion != null) {
                        JBThread.runAsyncOnMain(completion);
                    }

                    startedCamera = false;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // OnControlListener interface.
    // Event click.
    @Override
    public void onControlEvent(JBGLCaptureControlManager.EventType eventType, Object data) {
        // Home or back.
        if (JBGLCaptureControlManager.EventType.CANCEL == eventType) {

            // Save cancel event.
            JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParam("FirstAction", getBasicCancelEventValue()));
            // The cancel value, 'Cancel' unless replaced, is logged both as the first action and
            // as a basic camera event.
            JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParam("Camera", getBasicCancelEventValue()));
        }

        // Shoot.
        else if (JBGLCaptureControlManager.EventType.CAPTURE == eventType) {

            // Filtered event logging.
            String filterPackName = JBGLCaptureThemeManager.getManager().getCurrentFilter().theme.name;
            // Spaces are removed from the pack name in both filter events, so a pack named Soft
            // Tone is logged as SoftTone; the filter name is logged unchanged.
            String filterName = JBGLCaptureThemeManager.getManager().getCurrentFilterName();

            // Space removed version = filterPackName.replace(" ", "")
            JBGLCaptureLogService.getService().logEventCameraFilter(
                    JBCLog.getParams("FilterPack", filterPackName.replace(" ", ""), "All", filterName)
            );
            JBGLCaptureLogService.getService().logEventCameraFilterPack(
                    JBCLog.getParams(filterPackName.replace(" ", ""), filterName)
            );

            // Front or back
            if (JBGLCamera.getCamera().isFrontFacing()) {
                JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParam("CameraPosition", "Front"));
            }

            else {
                JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParam("CameraPosition", "Back"));
            }

            // Cameras shoot.
            JBGLCaptureCameraManager.getManager().shoot();

            // Reset views.
            JBGLCaptureViewManager.getManager().refreshShutterButton();
        }

        // Stop.
        else if (JBGLCaptureControlManager.EventType.STOP == eventType) {
            // STOP cancels an interval shoot in progress, rebuilds the capturing layout for the
            // current orientation and resets the shutter and function views.
            JBGLCaptureCameraManager.getManager().resetIntervalShoot();
            JBGLCaptureViewManager.getManager().getIntervalView().stopAnimation();

            JBGLCaptureLayoutManager.getManager().resetCapturingLayout(JBGLCamera.getCamera().getScreenOrientation());
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();
            JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();

            JBGLCaptureViewManager.getManager().refreshShutterButton();
            JBGLCaptureViewManager.getManager().resetFunctionViews();
        }

        // Setting.
        else if (JBGLCaptureControlManager.EventType.SETTING == eventType) {
            // Input stays blocked from here until SettingEndIgnoringRunnable runs as the
            // presentation completion.
            JBCInteraction.beginIgnoringAllEvents();
            JBGLCaptureSettingService.getService().presentSettingLayout(
                    JBGLCaptureViewManager.getManager().getRootLayout(),
                    new SettingEndIgnoringRunnable());
        }

        // Shop.
        else if (eventType == JBGLCaptureControlManager.EventType.SHOP) {
            // data is optional here. Without it the shop opens with a null in-app type.
            JBGLCapturePremiumService.InAppType inAppType = null;
            // A non-null data must be an InAppType; any other type fails the cast with
            // ClassCastException.
            if (data != null) {
                inAppType = (JBGLCapturePremiumService.InAppType) data;
            }

            // Input stays blocked until ShopEndIgnoringRunnable runs when the shop presentation
            // completes.
            JBCInteraction.beginIgnoringAllEvents();
            JBGLCapturePremiumService.getService().presentShopView(
                    JBGLCaptureViewManager.getManager().getRootLayout(), inAppType,
                    new ShopEndIgnoringRunnable());
        }

        // Free.
        else if (eventType == JBGLCaptureControlManager.EventType.FREE) {

                // For FREE events data is the filter name.
                JBGLCapturePremiumService.getService().showFreeDialog(JBGLCapturePremiumService.FreeType.FILTER, (String) data);

        }
    }

    // Handle device backPressed.
    @Override
    public boolean onDoBackPressed() {

        // Premium service shop view.
        if (JBGLCapturePremiumService.getService().onBackPressed()) {

            // InAppView,
            if (JBCAbstractInAppView.getSharedInAppView() != null) {
                // A shared in-app view is released on its own; otherwise the shop view closes
                // through premiumServiceShopWillClose, which restarts the camera.
                JBGLCapturePremiumService.getService().releaseInAppView();
            }

            // Or self shop view.
            else {
                premiumServiceShopWillClose(JBGLCapturePremiumService.getService(), JBGLCapturePremiumService.getService().getShopView());
            }

            return true;
        }

        // An open setting layout closes through settingServiceViewWillClose, the same path that
        // restarts the camera.
        if (JBGLCaptureSettingService.getService().onBackPressed()) {
            settingServiceViewWillClose(JBGLCaptureSettingService.getService(), JBGLCaptureSettingService.getService().settingLayout);
            return true;
        }

        if (previewController != null) {
            // While the preview shows, the press goes to it alone and is reported as handled.
            previewController.onBackPressed();
            return true;
        }

        // The control manager gets the press only when no shop, setting or preview claimed it;
        // false leaves the press unhandled by this activity.
        if (JBGLCaptureControlManager.getManager().onBackPressed()) {
            return true;
        }

        // Super.
        return false;
    }

    // When skipped or saved.
    @Override
    public void onPreviewCanceled(JBGLCapturePreviewManager cameraPreviewController, JBGLCapturePreviewManager.CancelType cancelType) {

        // Does nothing when no preview controller exists.
        if (previewController == null) {
            return;
        }

        // App-specific action.
        if (JBFeature.getAppPackageName().contains("Moldiv")) {
            // When the package name contains a certain string, a home cancel starts that app's
            // main activity by class name with the extra start=camera and finishes this one,
            // without resetting the camera; a missing class is printed and the method still
            // returns.
            if (cancelType.isHome()) {

                try {
                    Intent intent = new Intent(JBGLCaptureActivity.this, Class.forName("com.privodex.Moldiv.main.MainActivity"));

                    intent.putExtra("start", "camera");
                    startActivity(intent);
                    finish();

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

                return;
            }
        }

        // Set camera view.
        JBGLCamera.getCamera().previewLayout.getBlackView().setAlpha(1.0f);

        // Reset shoot and layout.
        JBGLCaptureCameraManager.getManager().resetIntervalShoot();
        JBGLCaptureViewManager.getManager().getIntervalView().stopAnimation();
        JBGLCaptureViewManager.getManager().refreshShutterButton();
        JBGLCaptureViewManager.getManager().resetFunctionViews();

        // Capture values and caches are cleared before the capturing layout is rebuilt for the
        // current orientation.
        JBGLCamera.getCamera().clearCapturingValuesAndCaches();

        JBGLCaptureLayoutManager.getManager().resetCapturingLayout(JBGLCamera.getCamera().getScreenOrientation());
        JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
        JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();
        JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();

        // Hide subviews.
        final Animator hideAnimator = previewController.getHideViewsAnimatedWithCompletion(new Runnable() {
            @Override
            public void run() {
                // Delay and restart camera.
                JBThread.runAsync(new RestartCameraRunnable(), 0.1f);
            }

            // The restart waits 0.1 after the hide animation ends; only then is the preview
            // controller released and nulled, which returns onResume, onPause and back handling to
            // camera mode.
            class RestartCameraRunnable implements Runnable {
                @Override
                public void run() {
                    try {
                        // Reopen camera when after canceled.
                        startAndConfigureCamera(0.0f);
                        // Tip add.
                        JBGLCaptureViewManager.getManager().showTapHere();

                        // Layout origin.
                        if (previewController != null) {
                            previewController.release();
                            previewController = null;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The option view and position button reappear in parallel with the preview views hiding.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                JBGLCaptureViewManager.getManager().showHideOptionViewAndPositionButtonWithAnimated(true, true),
                hideAnimator
        );

        // Set layer type listening.
        JBAnimator.addAnimatorLayerTypeListener(hideAnimator);

        // Run all animations.
        animatorSet.start();
    }

    /**
     * Confirming destroys and releases the camera and frees the preview's bitmap;
     * previewController itself stays set, so onResume and onPause leave the camera untouched.
     */
    @Override
    public void onPreviewConfirmed(JBGLCapturePreviewManager cameraPreviewController) {
        // Camera release.
        JBGLCamera.getCamera().destroyCamera();
        JBGLCamera.getCamera().release();

        // Preview controller release.
        cameraPreviewController.releaseBitmap();
    }

    // Premium service.
    @Override
    public void premiumServiceShopWillAppear(JBGLCapturePremiumService service, View anchorView) {
        // The camera is stopped on a new thread while the shop is visible; ShopCloseRunnable
        // starts it again.
        stopCamera(0.0f, JBThread.Type.NEW, null);
    }

    // Camera configure after shop view closed.
    class ShopCloseRunnable implements Runnable {
        @Override
        public void run() {

            // Reopen camera when after shop view closed.
            // Restart.
            startAndConfigureCamera(0.0f);

            // The tip is shown only when both layouts exist and are hidden, as in onResume but
            // without the overlay checks.
            if (JBGLCaptureViewManager.getManager().getThemeLayout() != null && !JBGLCaptureViewManager.getManager().getThemeLayout().isShown() &&
                    (JBGLCaptureViewManager.getManager().getCollageLayout() != null && !JBGLCaptureViewManager.getManager().getCollageLayout().isShown())) {
                JBGLCaptureViewManager.getManager().showTapHere();
            }

            // Ends the input block begun in premiumServiceShopWillClose, after the camera restart
            // has been requested.
            JBCInteraction.endIgnoringAllEvents();
        }
    }

    /**
     * Completion for presenting the shop from a SHOP event; it only lifts the input block.
     */
    class ShopEndIgnoringRunnable implements Runnable {
        @Override
        public void run() {

            JBCInteraction.endIgnoringAllEvents();
        }
    }

    /**
     * Completion for presenting the setting layout from a SETTING event; it only lifts the input
     * block.
     */
    class SettingEndIgnoringRunnable implements Runnable {
        @Override
        public void run() {

            JBCInteraction.endIgnoringAllEvents();
        }
    }

    @Override
    public void premiumServiceShopWillClose(JBGLCapturePremiumService service, final View anchorView) {

        // Input stays blocked until ShopCloseRunnable runs after the shop view is released.
        JBCInteraction.beginIgnoringAllEvents();

        service.releaseShopView(anchorView, new ShopCloseRunnable());
    }

    @Override
    public void premiumServicePurchased(JBGLCapturePremiumService service, JBGLCapturePremiumService.InAppType inAppType) {
        // FULL refreshes both pickers, LAYOUT only the collage picker and FILTER only the theme
        // picker; other types change nothing.
        if (inAppType == JBGLCapturePremiumService.InAppType.FULL || inAppType == JBGLCapturePremiumService.InAppType.LAYOUT) {
            JBGLCaptureViewManager.getManager().getCollageLayout().refreshViewsForPurchased();
        }

        if (inAppType == JBGLCapturePremiumService.InAppType.FULL || inAppType == JBGLCapturePremiumService.InAppType.FILTER) {
            JBGLCaptureViewManager.getManager().getThemeLayout().refreshViewsForPurchased();
        }
    }

    /**
     * Only a FILTER free refreshes the theme picker; other free types are ignored.
     */
    @Override
    public void premiumServiceFreed(JBGLCapturePremiumService service, JBGLCapturePremiumService.FreeType freeType) {
        // Only filter.
        if (freeType == JBGLCapturePremiumService.FreeType.FILTER) {
            // All filters.
            JBGLCaptureViewManager.getManager().getThemeLayout().refreshViewsForPurchased();
        }
    }

    // Device sensor events.
    @Override
    public void sensorOrientationChanged(final JBOrientation orientation) {

        // Drops a change while the camera is stopped, during release or when no orientation is
        // given.
        if (!startedCamera || orientation == null || releasing)
            return;

        // The views rotate over 0.35 first; the camera, camera manager and GL process take the new
        // orientation only if the camera is still started and not releasing when the animation
        // ends.
        JBGLCaptureViewManager.getManager().refreshOrientationAnimated(orientation, 0.35f, new Runnable() {
            @Override
            public void run() {
                if (startedCamera && orientation != null && !releasing) {
                    JBGLCamera.getCamera().setScreenOrientation(orientation);

                    JBGLCaptureCameraManager.getManager().refreshOrientation(orientation);

                    JBGLCaptureThemeManager.getManager().refreshCurrentGLProcess(orientation);
                }
            }
        });

    }

    /**
     * Starts the shared camera after intervalTime on the given thread type. The start callback
     * sets startedCamera before feeding the current sensor orientation through
     * sensorOrientationChanged, which would otherwise drop it, refreshes views tied to camera
     * values and then runs the completion on the main thread. A null camera skips everything, the
     * completion included.
     */
    public void startCamera(float intervalTime, JBThread.Type threadType, final Runnable completion) {
        if (JBGLCamera.getCamera() != null) {
            JBGLCamera.getCamera().start(intervalTime, threadType, new Runnable() {
                @Override
                public void run() {
                    startedCamera = true;

                    try {
                        sensorOrientationChanged(JBGLCaptureSensorManager.getManager().getScreenOrientation());

                        // Views related with the GLCamera values.
                        JBGLCaptureViewManager.getManager().refreshViewsWhenInitCompleted();
                        JBGLCaptureViewManager.getManager().getZoomView().refreshViews();

                        // Run completion on main thread.
                        JBThread.runAsyncOnMain(new RunCompletionRunnable());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                class RunCompletionRunnable implements Runnable {
                    @Override
                    public void run() {
                        if (completion != null) {
                            completion.run();
                        }
                    }
                }
            });
        }
    }

    // Setting service.
    @Override
    public void settingServiceViewWillAppear(JBGLCaptureSettingService service, View anchorView) {
        // Same stop as for the shop; settingServiceViewWillClose restarts the camera.
        stopCamera(0.0f, JBThread.Type.NEW, null);
    }

    @Override
    public void settingServiceViewWillClose(JBGLCaptureSettingService service, final View anchorView) {

        // Input stays blocked through the dismiss, the restart and a 0.2 delay;
        // FinishSettingCloseRunnable then clears settingLayout and lifts the block.
        JBCInteraction.beginIgnoringAllEvents();

        service.dismissSettingLayout(anchorView, false, new Runnable() {
            @Override
            public void run() {

                // Reopen camera when after setting view closed.
                // Restart only camera.
                startAndConfigureCamera(0.0f);

                // Show tip.
                JBGLCaptureViewManager.getManager().showTapHere();

                JBThread.runAsync(new FinishSettingCloseRunnable(), 0.2f);
            }

            class FinishSettingCloseRunnable implements Runnable {
                @Override
                public void run() {

                    // The auto-focus animation starts a further 0.1 later, and only if the camera
                    // supports focus.
                    JBThread.runAsync(new StartAutoFocusAnimationRunnable(), 0.1f);

                    // Clearing settingLayout lets onResume's tip check pass again.
                    JBGLCaptureSettingService.getService().settingLayout = null;
                    JBCInteraction.endIgnoringAllEvents();
                }

                class StartAutoFocusAnimationRunnable implements Runnable {
                    @Override
                    public void run() {

                        // Refresh focus view state.
                        if (JBGLCamera.getCamera().getCameraFeature().isSupportedFocus()) {
                            JBGLCaptureViewManager.getManager().getCameraInterfaceControl().autoFocusView.startAnimating();
                        }

                    }
                }
            }
        });
    }

    /**
     * Reacts to setting changes reported as a map: 'type' is either 'purchased', which refreshes
     * both pickers, or 'value', whose 'userDefaultKey' names the changed store key; a map without
     * 'type' throws NullPointerException, and keys not handled below are ignored.
     */
    @Override
    public void settingServiceChanged(JBGLCaptureSettingService service, HashMap returnValue) {
        // Actions for "purchased" and "value" changes.
        if (returnValue.get("type").equals("purchased")) {
            JBGLCaptureViewManager.getManager().getCollageLayout().refreshViewsForPurchased();
            JBGLCaptureViewManager.getManager().getThemeLayout().refreshViewsForPurchased();
        }

        // Change the user defaults.
        else if (returnValue.get("type").equals("value")) {
            String key = (String) returnValue.get("userDefaultKey");

            if (key.equals(JBGLCaptureStoreManager.Key.GRID.toString())) {
                JBGLCaptureViewManager.getManager().refreshGridLevelerView();
            }

            else if (key.equals(JBGLCaptureStoreManager.Key.GEO_TAG.toString())) {
                // Geo tagging switched on starts location updates; switched off removes the
                // location.
                if (JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.GEO_TAG)) {
                    JBGLCaptureSensorManager.getManager().startUpdatingLocation();
                }
                else {
                    JBGLCaptureSensorManager.getManager().removeLocation();
                }
            }

            else if (key.equals(JBGLCaptureStoreManager.Key.FRONT_REVERSE.toString())) {
                JBGLCaptureCameraManager.getManager().refreshFrontReverse();
            }
        }
    }

    /**
     * Moves from settings to the shop: input is blocked, the setting service is told it will
     * dismiss, and the shop opens without animation with the SETTING in-app type; its completion
     * dismisses the setting layout and then clears settingLayout.
     */
    @Override
    public void settingServiceShopOpened(JBGLCaptureSettingService service, View anchorView) {
        JBCInteraction.beginIgnoringAllEvents();

        // Dismiss at first.
        service.willDismiss();

        // Shop.
        JBGLCapturePremiumService.getService().presentShopViewWithoutAnimation(
                JBGLCaptureViewManager.getManager().getRootLayout(), JBGLCapturePremiumService.InAppType.SETTING,
                new Runnable() {
                    @Override
                    public void run() {

                        service.dismissSettingLayout(anchorView, true,  new ClearSettingLayoutRunnable());
                    }

                    class ClearSettingLayoutRunnable implements Runnable {
                        @Override
                        public void run() {
                            service.settingLayout = null;
                        }
                    }
        },
        null);

    }

    // ConfigureCameraRunnable.
    class ConfigureCameraRunnable implements Runnable {
        @Override
        public void run() {
            configureCamera();
        }
    }


    // Release.
    // Manager release sequence and resource....
    public void release() {
        // Check valid.
        if (!released) {
            // releasing is set first so sensorOrientationChanged ignores events while the managers
            // go away.
            releasing = true;

            // The sensor manager is released before the view, camera and theme managers that its
            // orientation callback reaches.
            JBGLCaptureSensorManager.releaseManager();

            JBGLCaptureViewManager.releaseManager();
            JBGLCaptureCameraManager.releaseManager();
            JBGLCaptureStoreManager.releaseManager();
            JBGLCaptureThemeManager.releaseManager();
            JBGLCaptureLayoutManager.releaseManager();

            // Optional.
            JBGLCaptureSettingService.releaseService();
            JBGLCapturePremiumService.releaseService();

            JBGLCaptureLogService.releaseService();

            // Set last, so later calls skip the whole block.
            released = true;
        }
    }

    public String getBasicCancelEventValue() {
        return basicCancelEventValue;
    }

    /**
     * Changes the value that both cancel log events record.
     */
    public void setBasicCancelEventValue(String basicCancelEventValue) {
        this.basicCancelEventValue = basicCancelEventValue;
    }

}
