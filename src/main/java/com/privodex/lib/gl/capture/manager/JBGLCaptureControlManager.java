/*
 * Routes the touches, button taps and camera callbacks of the GL capture screen to the camera
 * singleton and to the view, layout, theme and store managers, and reports high-level outcomes
 * (capture, cancel, shop, settings, free filter) to one OnControlListener. newManager creates the
 * single shared instance; its constructor registers it as the camera's blur, focus and face
 * callback and wires the option buttons, while initCollageAndThemeLayout wires the filter and
 * collage panels later. The flash list, filter, white-balance, collage and smoothing panels mostly
 * exclude each other: opening one closes the others, and a preview tap or Back closes an open
 * panel before focus handling is reached. Filter and layout choices are cached when their panel
 * opens and reverted on close if the choice is not owned, while owned choices are persisted
 * through the store manager.
 */
package com.privodex.lib.gl.capture.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.gl.camera.JBGLCameraApiFeature;
import com.privodex.lib.gl.camera.JBGLCameraDefaults;
import com.privodex.lib.gl.capture.model.JBGLCaptureFeature;
import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.model.JBGLCaptureNotice;
import com.privodex.lib.gl.capture.model.JBGLCaptureProcess;
import com.privodex.lib.gl.capture.service.JBGLCaptureLogService;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.gl.capture.ui.JBGLCaptureFlashView;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureFocusExposureView;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureInterfaceControl;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureTimerView;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureZoomView;
import com.privodex.lib.gl.capture.ui.layout.JBGLCaptureLayoutView;
import com.privodex.lib.gl.capture.ui.smoothing.JBGLCaptureSmoothingView;
import com.privodex.lib.gl.capture.ui.theme.JBGLCaptureFilterButton;
import com.privodex.lib.gl.capture.ui.theme.JBGLCaptureThemeLayout;
import com.privodex.lib.gl.capture.ui.theme.JBGLCaptureThemeListLayout;
import com.privodex.lib.gl.capture.ui.theme.JBGLCaptureThemeListScrollView;
import com.privodex.lib.gl.capture.ui.whitebalance.JBGLCaptureWhiteBalanceLayout;
import com.privodex.lib.gl.model.JBFaceInfo;
import com.privodex.lib.gl.process.JBGLProcess;
import com.privodex.lib.gl.process.JBGLProcessGroup;
import com.privodex.lib.gl.util.JBGLAssist;
import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.layout.JBLayoutManager;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBPoint;
import com.privodex.lib.ui.JBSeekBar;
import com.privodex.lib.ui.JBTapHereView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the camera's focus, blur-area and face callbacks plus the listener interfaces of the
 * flash list, preview touch control, timer, collage picker, smoothing panel, filter list,
 * white-balance panel and filter sliders, so one object receives them. Many handlers first close
 * other open panels, stop a running timer count and cancel interval shooting, then act and log the
 * action through the log service.
 */
public class JBGLCaptureControlManager implements JBGLCamera.AdjustingFocusCallback,
        JBGLCamera.BlurAreaChangeCallback, JBGLCamera.FaceDetectCallback,
        JBGLCaptureFlashView.OnFlashViewListener, JBGLCaptureInterfaceControl.OnInterfaceControlListener, JBGLCaptureTimerView.TimerCallback, JBGLCaptureLayoutView.OnLayoutViewListener, JBGLCaptureSmoothingView.OnSmoothingViewListener, JBGLCaptureThemeListLayout.ThemeListLayoutCallback, JBGLCaptureWhiteBalanceLayout.OnWhiteBalanceClickListener, JBSeekBar.OnEventListener {

    /** Debug */
    private static final String TAG = "ControlManager";

    /** Shared Instance */
    private static JBGLCaptureControlManager sharedInstance;

    /**
     * Receives the high-level events. The shutter, settings and timer-end paths check it for null,
     * but cancel, the banner clicks and the free-filter path in themeFiltered call it directly, so
     * it must be set before those controls can fire.
     */
    private OnControlListener controlListener;

    /**
     * Sent through OnControlListener: CANCEL from the cancel button, CAPTURE from the shutter or a
     * finished timer, SHOP from an in-app banner or a SHOP shutter, SETTING from the settings
     * button, and FREE from a FREE shutter or a review-unlocked filter that is not owned.
     */
    public enum EventType {
        CANCEL,
        CAPTURE,
        STOP,
        SHOP,
        SETTING,
        FREE
    }

    /**
     * data is null except for SHOP from a banner, which carries a
     * JBGLCapturePremiumService.InAppType, and FREE from a filter, which carries the filter name.
     */
    public interface OnControlListener {
        public void onControlEvent(EventType event, Object data);
    }

    public enum FocusTouchState {
        JBGLFocusTouchStateNone,
        JBGLFocusTouchStateAll,
        JBGLFocusTouchStateFocus,
        JBGLFocusTouchStateExposure
    }

    /**
     * Set back to JBGLFocusTouchStateNone, together with both entries of doubleTouchState, when a
     * double tap ends.
     */
    private FocusTouchState singleTouchState;
    /**
     * One entry per finger of a two-finger touch.
     */
    private FocusTouchState[] doubleTouchState = new FocusTouchState[2];
    /**
     * True after a long press locks focus and exposure, false after a single tap. adjustingFocus
     * uses it to keep the lock indicator instead of fading the blur circle, and onInterfaceTouchUp
     * uses it to start the delayed fades when the finger lifts.
     */
    private boolean holdFocusAndExposure = false;
    /**
     * Index of the filter slider last moved, read from the slider's tag in onProgressChanged and
     * used to name the process in the value notice.
     */
    private int seekBarIndex;

    /**
     * Scratch reference reused by themeFiltered while it walks the new filter's processes to fill
     * the sliders.
     */
    private JBGLCaptureProcess captureProcess;

    /**
     * 1. Constructors
     */

    public JBGLCaptureControlManager(Context context) {
        super();

        // The camera singleton and JBGLCaptureViewManager must both exist before construction,
        // since the callbacks and listeners below are attached to them; the filter and collage
        // panels are wired separately in initCollageAndThemeLayout.
        JBGLCamera.getCamera().setBlurAreaChangeCallback(this);
        JBGLCamera.getCamera().setAdjustingFocusCallback(this);
        JBGLCamera.getCamera().setFaceDetectingCallback(this);

        JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

        viewManager.getCameraInterfaceControl().setOnInterfaceTouchListener(this);
        viewManager.getFlashView().setOnFlashListClickListener(this);
        viewManager.getWbLayout().setOnWhiteBalanceClickListener(this);
        viewManager.getTimerView().setTimerCallback(this);

        viewManager.getCameraInterfaceControl().setOnTouchListener(new CameraInterfaceTouchListener());
        viewManager.getSwitchView().setOnClickListener(new CameraSwitchClickListener());
        viewManager.getOptionLayout().getCancelView().setOnClickListener(new CancelClickListener());
        viewManager.getOptionLayout().getLayoutView().setOnClickListener(new LayoutClickListener());
        viewManager.getOptionLayout().getShutterView().setOnClickListener(new ShutterClickListener());
        viewManager.getOptionLayout().getSettingView().setOnClickListener(new SettingClickListener());
        viewManager.getOptionLayout().getThemeView().setOnClickListener(new ThemeClickListener());
        viewManager.getOptionLayout().getBlurView().setOnClickListener(new BlurClickListener());

        // The skin-smoothing button and panel get listeners only when the camera's smoothing mode
        // is DEFAULT; in other modes taps on them reach no handler here.
        if (JBGLCamera.getCamera().getSmoothingMode().equals(JBGLCamera.SmoothingMode.DEFAULT)) {
            viewManager.getOptionLayout().getSmoothingView().setOnClickListener(new SmoothingClickListener());
            viewManager.getSmoothingLayout().setOnSmoothingViewListener(this);
        }

        viewManager.getOptionLayout().getTimerView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTimerClick(v);
            }
        });
        viewManager.getOptionLayout().getWbView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWhiteBalanceClick(v);
            }
        });

        viewManager.getFilterNameLabelView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilterNameLabelClick(v);
            }
        });

        // Zoom changes go through onZoomViewScale so the overlays keep their screen position;
        // onZoomUp only records the first-action and camera-basic log events.
        viewManager.getZoomView().setOnZoomListener(new JBGLCaptureZoomView.OnZoomListener() {
            @Override
            public void onZoom(float scale) {
                onZoomViewScale(scale);
            }

            @Override
            public void onZoomUp() {
                JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "Zoom"));
                JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "Zoom"));
            }
        });
    }

    /**
     * 2. Class Methods
     */

    public static JBGLCaptureControlManager getManager() {
        // Returns null before newManager has been called and after releaseManager.
        return sharedInstance;
    }

    /**
     * Replaces the shared instance with a new one; the previous instance is not released here.
     */
    public static void newManager(Context context) {
        sharedInstance = new JBGLCaptureControlManager(context);
    }

    public void release() {

    }

    /**
     * Calls release on the current instance before dropping it, so newManager must have been
     * called first.
     */
    public static void releaseManager() {
        sharedInstance.release();
        sharedInstance = null;
    }

    public void setOnControlListener(OnControlListener controlListener) {
        this.controlListener = controlListener;
    }

    /**
     * 3. Event Handling
     */

    class CameraInterfaceTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return onCameraInterfaceTouch(v, event);
        }
    }

    /**
     * Decides whether a touch on the preview closes a panel or reaches the focus gesture control.
     * While a panel is open every event is consumed, but only ACTION_UP acts, closing one panel in
     * this priority: flash list, filters, white balance, collage, then smoothing. For example,
     * with filters and white balance both open, the first lift closes the filters and the second
     * closes white balance. An exception is printed and the touch is reported as not handled.
     */
    private boolean onCameraInterfaceTouch(View v, MotionEvent event) {
        try {
            JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

            if (viewManager.getFlashView().buttonsView.isShown() || viewManager.getThemeLayout().shown ||
                    viewManager.getWbLayout().shown || viewManager.getCollageLayout().shown ||
                    (JBGLCamera.getCamera().isSmoothing() && viewManager.getSmoothingLayout().isShown())) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!viewManager.getFlashView().buttonsView.isShown()) {
                        if (!viewManager.getThemeLayout().shown) {
                            if (!viewManager.getWbLayout().shown) {
                                // Reaching here means flash, filters and white balance are closed,
                                // so by the outer test the collage or smoothing panel is open; the
                                // collage is closed first when it is open.
                                if (!viewManager.getCollageLayout().shown && JBGLCamera.getCamera().isSmoothing()
                                        && viewManager.getSmoothingLayout().isShown()) {
                                    showHideViewsWithSmoothingViewShown(false);
                                } else {
                                    layoutViewClosed(viewManager.getCollageLayout());
                                }
                            } else {
                                showHideViewsWithWhiteBalanceViewShow(false);
                            }
                        } else {
                            themeLayoutClosed(viewManager.getThemeLayout());
                        }
                    } else {
                        viewManager.hideFlashButtonsViewAndShowFlashButtonAndLabelsWithAnimated(true);
                    }
                }
            } else {
                // No panel is open, so the raw event goes to the interface control, which this
                // manager registered with as its OnInterfaceControlListener in the constructor.
                viewManager.getCameraInterfaceControl().onTouchEvent(event);
            }

            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Keeps the blur circle and the focus marker at the same screen position while the zoom scale
     * changes: each is turned into a view position using the scale in force before setZoomScale,
     * then mapped back using the new scale.
     */
    private void onZoomViewScale(float scale) {
        JBGLCaptureInterfaceControl control = JBGLCaptureViewManager.getManager().getCameraInterfaceControl();
        JBGLCaptureFocusExposureView focusExposureView = JBGLCaptureViewManager.getManager()
                .getCameraInterfaceControl().focusExposureView;

        // keep the blur circle at the same view position across the zoom change
        float previousZoomScale = JBGLCamera.getCamera().getZoomScale();
        // The stored blur center is a GL-normalized point; this gives its on-screen position under
        // the old zoom scale, with the mirroring flag set when the lens is not front-facing.
        JBPoint<Float> blurCenterPoint = JBGLAssist.getPointWithNormalizedPoint(JBGLCamera.getCamera()
                .getBlurCircleCenter(), control, previousZoomScale, !JBGLCamera.getCamera().isFrontFacing());

        JBGLCamera.getCamera().setZoomScale(scale);

        // The focus marker is moved only while it is shown; its center in view pixels is
        // normalized with the old scale and then placed again with the new one.
        if (focusExposureView.shown) {
            JBPoint<Float> focusCenterPoint = new JBPoint<>(focusExposureView.focusView.getX()
                    + focusExposureView.focusView.getWidth() / 2,
                    focusExposureView.focusView.getY() + focusExposureView.focusView.getHeight() / 2);
            JBGLAssist.setViewNormalizedPoint(JBGLAssist.getViewNormalizedPointWithPoint(focusCenterPoint,
                    control, previousZoomScale, true), focusExposureView.focusView, focusExposureView, scale);
        }

        boolean mirror = !JBGLCamera.getCamera().isFrontFacing();
        // The saved view point is converted back with the new zoom scale, so the circle keeps its
        // view position after the zoom change.
        JBGLCamera.getCamera().setBlurCircleCenter(JBGLAssist.getGLNormalizedPointWithPoint(blurCenterPoint,
                control, scale, mirror));
    }

    @Override
    public void onInterfaceDoubleTouchMove(JBGLCaptureInterfaceControl control, MotionEvent event) {
        // Resizing happens only with exactly two pointers, blur turned on, and at least one
        // historical sample in the event to compare against.
        if (event.getPointerCount() == 2 && JBGLCamera.getCamera().blur && event
                .getHistorySize() > 0) {
            JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

            JBPoint<Float> startingPointA = new JBPoint<>(event.getHistoricalX(0, 0), event
                    .getHistoricalY(0, 0));
            JBPoint<Float> startingPointB = new JBPoint<>(event.getHistoricalX(1, 0), event
                    .getHistoricalY(1, 0));
            JBPoint<Float> endPointA = new JBPoint<>(event.getX(0), event.getY(0));
            JBPoint<Float> endPointB = new JBPoint<>(event.getX(1), event.getY(1));

            // The upper limit is the control's aspect ratio, long side over short side.
            float maxRadius = (float) Math.max(viewManager.getCameraInterfaceControl().getWidth(), viewManager
                    .getCameraInterfaceControl().getHeight()) / Math.min(viewManager
                    .getCameraInterfaceControl().getWidth(), viewManager
                    .getCameraInterfaceControl().getHeight());

            // The radius is multiplied by the ratio of the current finger distance to the distance
            // at the oldest historical sample of this move event, then clamped between 0.3 and
            // maxRadius. Example: radius 0.5 with the distance growing from 200 to 300 pixels
            // gives 0.75; on a 1080x1920 control maxRadius is 1920/1080, about 1.78, so a ratio
            // that would give 2.5 stops at 1.78.
            JBGLCamera.getCamera().setBlurCircleRadius(Math.max(0.3f, Math.min(JBGLCamera
                    .getCamera().getBlurCircleRadius() * ((float) Math.sqrt(Math.pow((endPointA
                            .x - endPointB.x), 2) + Math.pow((endPointA.y - endPointB.y), 2)) /
                    (float) Math.sqrt(Math.pow((startingPointA.x - startingPointB.x), 2) + Math.pow
                            ((startingPointA.y - startingPointB.y), 2))), maxRadius)));
        }
    }

    /**
     * A tap meters at the touched point in AUTO mode and moves the blur circle there. Switching to
     * JBGLCameraModeControl first matters because faceDetected stops following faces in that mode
     * and adjustingFocus then uses the shorter blur-circle delay.
     */
    @Override
    public void onInterfaceSingleTap(JBGLCaptureInterfaceControl control, MotionEvent event) {
        JBPoint<Float> currentPoint = new JBPoint<>(event.getX(), event.getY());

        if (JBGLCamera.getCamera().getCameraFeature().isSupportedFocus()) {
            control.autoFocusView.stopAnimating();
        }

        JBGLCamera.getCamera().setCameraMode(JBGLCamera.JBGLCameraMode.JBGLCameraModeControl);

        // convert coordinate and set metering
        float zoomScale = JBGLCamera.getCamera().getZoomScale();
        boolean mirror = !JBGLCamera.getCamera().isFrontFacing();
        // The same pixel position is converted twice, to a view-normalized point for metering and
        // to a GL-normalized point for the blur center, both with the current zoom scale and the
        // rear-lens mirroring flag.
        JBPoint<Float> viewNormalizedPoint = JBGLAssist.getViewNormalizedPointWithPoint(currentPoint, control, zoomScale, mirror);

        JBGLCamera.getCamera().executeMeteringPoint(viewNormalizedPoint, JBGLCameraApiFeature.MeteringMode.AUTO);

        // convert coordinate and set blur circle center
        zoomScale = JBGLCamera.getCamera().getZoomScale();
        mirror = !JBGLCamera.getCamera().isFrontFacing();
        JBPoint<Float> glNormalizedPoint = JBGLAssist.getGLNormalizedPointWithPoint(currentPoint, control, zoomScale, mirror);

        JBGLCamera.getCamera().setBlurCircleCenter(glNormalizedPoint);

        // The blur circle's timer is stopped here only when the lens supports metering; a long
        // press stops it unconditionally.
        if (JBGLCamera.getCamera().getCameraFeature().isSupportedMetering()) {
            JBGLCaptureViewManager.getManager().getBlurCircleView().stopAnimationTimer();
        }

        // Clears a lock left by an earlier long press, so later focus results fade the blur circle
        // again.
        holdFocusAndExposure = false;

        showFocusExposureViewWithInterfaceControl(control, event, false);
    }

    /**
     * Same conversions as a single tap, but metering uses MeteringMode.LOCK and
     * holdFocusAndExposure is set so focus results keep the locked indicator. The marker's
     * scheduled animation timers are released before it is shown again.
     */
    @Override
    public void onInterfaceLongPress(JBGLCaptureInterfaceControl control, MotionEvent event) {
        control.focusExposureView.releaseAnimationSchedulingTimers();

        JBPoint<Float> currentPoint = new JBPoint<>(event.getX(), event.getY());

        if (JBGLCamera.getCamera().getCameraFeature().isSupportedFocus()) {
            control.autoFocusView.stopAnimating();
        }

        JBGLCamera.getCamera().setCameraMode(JBGLCamera.JBGLCameraMode.JBGLCameraModeControl);

        // convert coordinate and set metering
        float zoomScale = JBGLCamera.getCamera().getZoomScale();
        boolean mirror = !JBGLCamera.getCamera().isFrontFacing();

        JBPoint<Float> viewNormalizedPoint = JBGLAssist.getViewNormalizedPointWithPoint(currentPoint, control, zoomScale, mirror);

        JBGLCamera.getCamera().executeMeteringPoint(viewNormalizedPoint, JBGLCameraApiFeature.MeteringMode.LOCK);

        // convert coordinate and set blur circle center
        zoomScale = JBGLCamera.getCamera().getZoomScale();
        mirror = !JBGLCamera.getCamera().isFrontFacing();
        JBPoint<Float> glNormalizedPoint = JBGLAssist.getGLNormalizedPointWithPoint(currentPoint, control, zoomScale, mirror);

        JBGLCamera.getCamera().setBlurCircleCenter(glNormalizedPoint);

        JBGLCaptureViewManager.getManager().getBlurCircleView().stopAnimationTimer();

        holdFocusAndExposure = true;

        showFocusExposureViewWithInterfaceControl(control, event, true);
    }

    /**
     * Persists the white-balance panel's current mode in the store and makes it the default mode
     * of JBGLCameraApiFeature; runs after a new mode is picked and from
     * setWhiteBalanceWithSupportedFeature.
     */
    public void cachingCurrentWhiteBalanceData() {
        JBGLCameraApiFeature.WhiteBalanceMode whiteBalanceType = JBGLCaptureViewManager
                .getManager().getWbLayout().getCurrentType();

        JBGLCaptureStoreManager.getManager().setWhiteBalanceMode(whiteBalanceType);
        JBGLCameraApiFeature.setDefaultWhiteBalanceMode(whiteBalanceType);
    }

    /**
     * Persists the current filter only when it is owned: a map holding the filter name under
     * FILTER_NAME_KEY plus one entry per process, keyed by the process keyName with its opacity as
     * a string, so opacity 0.75 is stored as "0.75". The current filter and process group then
     * become the cached pair that themeLayoutClosed falls back to. An unowned filter leaves both
     * the store and the cache untouched, which is what lets themeLayoutClosed revert it.
     */
    public void cachingCurrentFilterData() {
        JBGLCaptureFilter currentFilter = JBGLCaptureThemeManager.getManager()
                .getCurrentFilter();

        if (JBGLCapturePremiumService.getService().getOwnedFilter(currentFilter)) {
            Map<String, String> filterOptionData = new HashMap<>();
            filterOptionData.put(JBGLCaptureFilter.FILTER_NAME_KEY, currentFilter.name);

            // The current GL process must be a JBGLProcessGroup, or this cast throws.
            JBGLProcessGroup currentFilterGroup = (JBGLProcessGroup) JBGLCaptureThemeManager
                    .getManager().getCurrentGLProcess();

            for (int i = 0; i < currentFilterGroup.getProcesses().size(); i++) {
                JBGLProcess process = currentFilterGroup.getProcess(i);
                filterOptionData.put(process.keyName, String.valueOf(process.getOpacity()));
            }

            JBGLCaptureStoreManager.getManager().setMapStoreNamed(filterOptionData, JBGLCaptureStoreManager.Key.FILTER);
            JBGLCaptureThemeManager.getManager().setCachingFilter(JBGLCaptureThemeManager.getManager().getCurrentFilter());
            JBGLCaptureThemeManager.getManager().setCachingGLProcess(JBGLCaptureThemeManager.getManager().getCurrentGLProcess());
        }
    }

    /**
     * Cycles the self-timer 3 to 10 to 0 to 3 seconds; any other waiting time goes to 0 without a
     * log event. Interval shooting is cancelled first, and the white-balance, smoothing and flash
     * panels are closed afterwards.
     */
    private void onTimerClick(View view) {
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "Timer"));
        JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "Timer"));

        JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();
        JBGLCaptureLayoutManager layoutManager = JBGLCaptureLayoutManager.getManager();

        // Cancelling interval shooting also rebuilds the capturing layout for the current screen
        // orientation and then refreshes the camera views, mask, button image, shutter button and
        // function views in that order; the same block recurs in the other handlers that leave
        // interval shooting.
        if (JBGLCaptureCameraManager.getManager().getIntervalShooting()) {
            // init already settings
            JBGLCaptureCameraManager.getManager().resetIntervalShoot();
            JBGLCaptureViewManager.getManager().getIntervalView().stopAnimation();
            JBGLCaptureLayoutManager.getManager().resetCapturingLayout
                    (JBGLCamera.getCamera().getScreenOrientation());
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();
            JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
            JBGLCaptureViewManager.getManager().refreshShutterButton();
            JBGLCaptureViewManager.getManager().resetFunctionViews();
        }

        if (viewManager.getTimerView().waitingTime == 3) {
            viewManager.getTimerView().setWaitingTime(10);
            JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams
                    ("Timer", "10s"));
        } else if (viewManager.getTimerView().waitingTime == 10) {
            viewManager.getTimerView().setWaitingTime(0);
            JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams
                    ("Timer", "None"));
        } else if (viewManager.getTimerView().waitingTime == 0) {
            viewManager.getTimerView().setWaitingTime(3);
            JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams
                    ("Timer", "3s"));
        } else {
            viewManager.getTimerView().setWaitingTime(0);
        }

        if (viewManager.getWbLayout().shown) {
            showHideViewsWithWhiteBalanceViewShow(false);
        }

        if (JBGLCamera.getCamera().isSmoothing() && viewManager.getSmoothingLayout().isShown()) {
            showHideViewsWithSmoothingViewShown(false);
        }

        if (viewManager.getFlashView().buttonsView.isShown()) {
            viewManager.hideFlashButtonsViewAndShowFlashButtonAndLabelsWithAnimated(true);
        }
    }

    /**
     * Toggles the white-balance panel. When the lens has no feature object or no white-balance
     * support, the button is disabled and nothing opens, though the log events have already been
     * sent. A running timer count is stopped before the panel opens or closes.
     */
    private void onWhiteBalanceClick(View view) {
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "WB"));
        JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "WB"));

        JBGLCameraApiFeature feature = JBGLCamera.getCamera().getCameraFeature();
        JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

        if (feature == null || !feature.isSupportedWhiteBalance()) {
            viewManager.getOptionLayout().setWhiteBalanceButtonImageEnable(false);
            return;
        }

        if (viewManager.getTimerView().timerCounting) {
            viewManager.getTimerView().stopTimer();
        }

        if (viewManager.getWbLayout().shown) {
            showHideViewsWithWhiteBalanceViewShow(false);
        } else {
            showHideViewsWithWhiteBalanceViewShow(true);
        }
    }

    /**
     * Opening white balance hides the zoom control, the timer view when a delay is set, the flash
     * list and the smoothing panel; closing it brings back the zoom control and the timer view,
     * but not the flash list or the smoothing panel.
     */
    public void showHideViewsWithWhiteBalanceViewShow(boolean show) {
        JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

        if (show) {
            viewManager.showWhiteBalanceViewWithAnimated(true, null);
            viewManager.showHideZoomView(false, true);

            // waitingTime 0 means no self-timer, so the timer view is hidden or shown again only
            // when a delay is set.
            if (viewManager.getTimerView().waitingTime != 0) {
                viewManager.hideTimerViewAnimated(true);
            }

            if (viewManager.getFlashView().buttonsView.isShown()) {
                viewManager.hideFlashButtonsViewAndShowFlashButtonAndLabelsWithAnimated(true);
            }

            if (JBGLCamera.getCamera().isSmoothing() && viewManager.getSmoothingLayout()
                    .isShown()) {
                viewManager.hideSmoothingViewWithAnimated(true, null);
            }
        } else {
            viewManager.hideWhiteBalanceViewWithAnimated(true, null);
            viewManager.showHideZoomView(true, true);

            if (viewManager.getTimerView().waitingTime != 0) {
                viewManager.showTimerViewAnimated(true);
            }
        }
    }

    /**
     * Tapping the filter name label does nothing while NORMAL is the current filter. With the
     * filter panel open it only calls setThemeListScrollContentOffset with true; otherwise it
     * first calls it with false, and its completion opens the panel, calls it with true once the
     * panel's show animation finishes, and closes the other panels as onThemeClick does.
     */
    private void onFilterNameLabelClick(View view) {
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "FilterName"));
        JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "FilterName"));

        if (!JBGLCaptureThemeManager.getManager().getCurrentFilterName().equals("NORMAL")) {
            final JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

            if (viewManager.getThemeLayout().shown) {
                viewManager.getThemeLayout().setThemeListScrollContentOffset(true, null);
            } else {
                viewManager.getThemeLayout().setThemeListScrollContentOffset(false, new Runnable() {
                    @Override
                    public void run() {
                        viewManager.showThemeViewWithAnimated(true,
                                new ThemeListScrollRestoreRunnable());

                        if (JBGLCaptureCameraManager.getManager().getIntervalShooting()) {
                            // init already settings
                            JBGLCaptureCameraManager.getManager().resetIntervalShoot();
                            JBGLCaptureViewManager.getManager().getIntervalView().stopAnimation();
                            JBGLCaptureLayoutManager.getManager().resetCapturingLayout(JBGLCamera
                                    .getCamera().getScreenOrientation());
                            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
                            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();
                            JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
                            JBGLCaptureViewManager.getManager().refreshShutterButton();
                            JBGLCaptureViewManager.getManager().resetFunctionViews();
                        }

                        if (viewManager.getTimerView().waitingTime != 0) {
                            if (viewManager.getTimerView().timerCounting) {
                                viewManager.getTimerView().stopTimer();
                            }

                            viewManager.hideTimerViewAnimated(true);
                        }

                        if (JBGLCamera.getCamera().getCameraFeature().isSupportedWhiteBalance()) {
                            viewManager.hideWhiteBalanceViewWithAnimated(true, null);
                        }

                        if (JBGLCamera.getCamera().isSmoothing() && viewManager.getSmoothingLayout()
                                .isShown()) {
                            viewManager.hideSmoothingViewWithAnimated(true, null);
                        }

                        // Caches the current filter and process group so themeLayoutClosed can
                        // return to them if an unowned filter is then picked.
                        JBGLCaptureThemeManager themeManager = JBGLCaptureThemeManager
                                .getManager();
                        themeManager.setCachingFilter(themeManager.getCurrentFilter());
                        themeManager.setCachingGLProcess(themeManager.getCurrentGLProcess());
                    }

                    class ThemeListScrollRestoreRunnable implements Runnable {
                        @Override
                        public void run() {
                            viewManager.getThemeLayout().setThemeListScrollContentOffset(true, null);
                        }
                    }
                });
            }
        }
    }

    class ThemeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onThemeClick(view);
        }
    }

    /**
     * Opens the filter panel after cancelling interval shooting, hiding the timer view and
     * stopping its count, and closing white balance (when the lens supports it), smoothing and the
     * flash list. The current filter is cached at the end so closing the panel can restore it.
     */
    private void onThemeClick(View view) {
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "Filter"));
        JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "Filter"));

        JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

        if (JBGLCaptureCameraManager.getManager().getIntervalShooting()) {
            // init already settings
            JBGLCaptureCameraManager.getManager().resetIntervalShoot();
            JBGLCaptureViewManager.getManager().getIntervalView().stopAnimation();
            JBGLCaptureLayoutManager.getManager().resetCapturingLayout
                    (JBGLCamera.getCamera().getScreenOrientation());
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();
            JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
            JBGLCaptureViewManager.getManager().refreshShutterButton();
            JBGLCaptureViewManager.getManager().resetFunctionViews();
        }

        if (viewManager.getTimerView().waitingTime != 0) {
            if (viewManager.getTimerView().timerCounting) {
                viewManager.getTimerView().stopTimer();
            }

            viewManager.hideTimerViewAnimated(true);
        }

        if (JBGLCamera.getCamera().getCameraFeature().isSupportedWhiteBalance()) {
            viewManager.hideWhiteBalanceViewWithAnimated(true, null);
        }

        if (JBGLCamera.getCamera().isSmoothing() && viewManager.getSmoothingLayout().isShown()) {
            viewManager.hideSmoothingViewWithAnimated(true, null);
        }

        viewManager.showThemeViewWithAnimated(true, null);

        if (viewManager.getFlashView().buttonsView.isShown()) {
            viewManager.hideFlashButtonsViewAndShowFlashButtonWithAnimated(true);
        }

        viewManager.showHideFilterNameLabelButtonViewWithShow(true, true);

        // The CAMERA_FILTER tap-here flag is set the first time the panel opens; onLayoutClick
        // needs it before marking CAMERA_LAYOUT.
        if (!JBTapHereView.getTapHere(viewManager.getRootLayout().getContext(), "CAMERA_FILTER")) {
            JBTapHereView.setTapHere(viewManager.getRootLayout().getContext(), "CAMERA_FILTER", true);
        }

        viewManager.hideTapHere();

        JBGLCaptureThemeManager themeManager = JBGLCaptureThemeManager.getManager();
        themeManager.setCachingFilter(themeManager.getCurrentFilter());
        themeManager.setCachingGLProcess(themeManager.getCurrentGLProcess());
    }

    class BlurClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onBlurClick(view);
        }
    }

    /**
     * Toggles background blur on the shared camera field after closing the flash, white-balance
     * and smoothing panels. The new state drives the button's selected look, the blur circle view,
     * the log, the stored BLUR flag and a notice built as "%s %s" from the "blur" resource string
     * and the "on" or "off" string.
     */
    private void onBlurClick(View view) {
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "Blur"));
        JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "Blur"));

        JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

        if (viewManager.getFlashView().buttonsView.isShown()) {
            viewManager.hideFlashButtonsViewAndShowFlashButtonAndLabelsWithAnimated(true);
        }

        if (viewManager.getWbLayout().shown) {
            showHideViewsWithWhiteBalanceViewShow(false);
        }

        if (JBGLCamera.getCamera().isSmoothing() && viewManager.getSmoothingLayout().isShown()) {
            showHideViewsWithSmoothingViewShown(false);
        }

        JBGLCamera.getCamera().blur = !JBGLCamera.getCamera().blur;

        viewManager.getOptionLayout().blurView.imageView.setSelected(JBGLCamera.getCamera().blur);
        JBGLCaptureViewManager.getManager().getBlurCircleView().setUseBlur(JBGLCamera.getCamera().blur);

        // The blur circle view is refreshed only when blur is switched on.
        if (JBGLCamera.getCamera().blur) {
            viewManager.refreshBlurCircleView();
            JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Blur", "On"));
        } else {
            JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Blur", "Off"));
        }

        JBGLCaptureStoreManager.getManager().setBoolean(JBGLCamera.getCamera().blur,
                JBGLCaptureStoreManager.Key.BLUR);

        String blurStateString = JBResource.getString(JBGLCamera.getCamera().blur ? "on" : "off");
        viewManager.showNoticeWithString(String.format("%s %s", JBResource.getString("blur"), blurStateString),
                JBGLCaptureNotice.PROCESS_SHOW_HIDE_ANIMATED, null);
    }

    class SmoothingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onSmoothingClick(view);
        }
    }

    /**
     * Toggles the smoothing panel after stopping a running timer count; opening it also hides the
     * current notice. The listener calling this is attached only in DEFAULT smoothing mode.
     */
    private void onSmoothingClick(View view) {
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "SkinSmoothing"));
        JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "SkinSmoothing"));

        if (JBGLCaptureViewManager.getManager().getTimerView().timerCounting) {
            JBGLCaptureViewManager.getManager().getTimerView().stopTimer();
        }

        JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

        if (viewManager.getSmoothingLayout().isShown()) {
            showHideViewsWithSmoothingViewShown(false);
        } else {
            showHideViewsWithSmoothingViewShown(true);
            JBGLCaptureViewManager.getManager().hideNotice();
        }
    }

    /**
     * Returns at once unless the camera reports smoothing, so callers need not check. Showing
     * hides the timer view when a delay is set, the flash list and white balance; hiding brings
     * the timer view back.
     */
    public void showHideViewsWithSmoothingViewShown(boolean smoothingViewShown) {
        if (!JBGLCamera.getCamera().isSmoothing()) {
            return;
        }

        if (smoothingViewShown) {
            JBGLCaptureViewManager.getManager().showSmoothingViewWithAnimated(true, null);

            if (JBGLCaptureViewManager.getManager().getTimerView().waitingTime != 0) {
                JBGLCaptureViewManager.getManager().hideTimerViewAnimated(true);
            }

            if (JBGLCaptureViewManager.getManager().getFlashView().buttonsView.isShown()) {
                JBGLCaptureViewManager.getManager()
                        .hideFlashButtonsViewAndShowFlashButtonWithAnimated(true);
            }

            // This test uses the layout's isShown(), while the other handlers read its shown
            // field.
            if (JBGLCaptureViewManager.getManager().getWbLayout().isShown()) {
                JBGLCaptureViewManager.getManager()
                        .hideWhiteBalanceViewWithAnimated(true, null);
            }
        } else {
            JBGLCaptureViewManager.getManager().hideSmoothingViewWithAnimated(true, null);

            if (JBGLCaptureViewManager.getManager().getTimerView().waitingTime != 0) {
                JBGLCaptureViewManager.getManager().showTimerViewAnimated(true);
            }
        }
    }

    @Override
    public void smoothingViewClosed(JBGLCaptureSmoothingView smoothingView) {
        showHideViewsWithSmoothingViewShown(false);
    }

    /**
     * Back closes at most one thing per press, in this order: filters, white balance, smoothing,
     * collage, then a running interval shot or timer count, and returns true. With nothing to
     * close, or after an exception, it returns false.
     */
    public boolean onBackPressed() {
        try {
            JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

            if (viewManager.getThemeLayout().shown) {
                themeLayoutClosed(viewManager.getThemeLayout());
                return true;
            } else if (viewManager.getWbLayout().shown) {
                showHideViewsWithWhiteBalanceViewShow(false);
                return true;
            } else if (viewManager.getSmoothingLayout() != null && viewManager.getSmoothingLayout().isShown()) {
                // Smoothing is hidden directly here rather than through
                // showHideViewsWithSmoothingViewShown, so the timer view is not brought back on
                // this path.
                viewManager.hideSmoothingViewWithAnimated(true, null);
                return true;
            } else if (viewManager.getCollageLayout().shown) {
                layoutViewClosed(viewManager.getCollageLayout());
                return true;
            } else if (JBGLCaptureCameraManager.getManager().getIntervalShooting()
                    || JBGLCaptureViewManager.getManager().getTimerView().timerCounting) {

                if (JBGLCaptureCameraManager.getManager().getIntervalShooting()) {
                    // init already settings
                    JBGLCaptureCameraManager.getManager().resetIntervalShoot();
                    JBGLCaptureViewManager.getManager().getIntervalView().stopAnimation();
                    JBGLCaptureLayoutManager.getManager().resetCapturingLayout
                            (JBGLCamera.getCamera().getScreenOrientation());
                    JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
                    JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();
                    JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
                    JBGLCaptureViewManager.getManager().refreshShutterButton();
                    JBGLCaptureViewManager.getManager().resetFunctionViews();
                }

                if (JBGLCaptureViewManager.getManager().getTimerView().timerCounting) {
                    JBGLCaptureViewManager.getManager().getTimerView().stopTimer();
                }

                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }


    /**
     * Returns focus, exposure and blur to automatic: hides the focus marker, shows the filter name
     * label unless the flash list is open, switches to JBGLCameraModeAuto and moves the blur
     * center to (0.5, 0.5), the middle in normalized coordinates. When the lens supports focus it
     * also switches to continuous focus; the auto-focus indicator animates only for a lens that is
     * not front-facing.
     */
    public void resetCameraControlFunctions() {
        JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

        viewManager.hideFocusExposureView();

        if (!viewManager.getFlashView().buttonsView.isShown()) {
            viewManager.showHideFilterNameLabelButtonViewWithShow(true, true);
        }

        JBGLCamera.getCamera().setCameraMode(JBGLCamera.JBGLCameraMode.JBGLCameraModeAuto);

        if (!JBGLCamera.getCamera().isFrontFacing()) {
            viewManager.getCameraInterfaceControl().autoFocusView.startAnimating();
        }

        JBPoint<Float> centerPoint = new JBPoint<>(.5f, .5f);
        JBGLCamera.getCamera().setBlurCircleCenter(centerPoint);

        // The blur circle view is redrawn here only when the lens lacks metering support.
        if (!JBGLCamera.getCamera().getCameraFeature().isSupportedMetering()) {
            JBGLCaptureViewManager.getManager().refreshBlurCircleView();
        }

        if (JBGLCamera.getCamera().getCameraFeature().isSupportedFocus()) {
            if (!JBGLCamera.getCamera().isFrontFacing()) {
                viewManager.getCameraInterfaceControl().autoFocusView.startAnimating();
            }

            JBGLCamera.getCamera().changeToContinuousFocusMode();
        }
    }

    /**
     * Shows the focus/exposure marker at the raw touch position in view pixels; lock is true for a
     * long press. Nothing happens when the control has no marker view.
     */
    public void showFocusExposureViewWithInterfaceControl(JBGLCaptureInterfaceControl control, MotionEvent touchEvent, boolean lock) {
        JBPoint<Float> touchPosition = new JBPoint<>(touchEvent.getX(), touchEvent.getY());

        if (control.focusExposureView != null) {
            control.focusExposureView.showFocusExposureViewWithPoint(touchPosition, lock);
        }
    }

    /**
     * Android views must be updated on the main thread, so the circle refresh is handed to
     * JBThread with Type.MAIN rather than run on the calling thread.
     */
    @Override
    public void cameraBlurAreaChanged(JBGLCamera camera) {
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                JBGLCaptureViewManager.getManager().refreshBlurCircleView();
            }
        }, JBThread.Type.MAIN);
    }

    /**
     * Any focus adjustment being prepared stops both the touch focus and the auto-focus
     * animations; the success and passive-focus flags are not used here.
     */
    @Override
    public void adjustingFocusPrepared(final JBGLCamera camera, final boolean success, final boolean isPassiveFocus) {
        JBGLCaptureInterfaceControl control = JBGLCaptureViewManager.getManager().getCameraInterfaceControl();


        if (control.focusExposureView != null) {
            control.focusExposureView.focusView.stopAnimating();
        }

        if (control.autoFocusView != null) {
            control.autoFocusView.stopAnimating();
        }
    }

    @Override
    public void adjustingFocus(final JBGLCamera camera, final boolean success, final boolean isPassiveFocus) {
        // The three cases are exclusive through early returns: a passive focus in
        // continuous-picture mode, a long-press lock, and every other focus result.
        JBGLCaptureInterfaceControl control = JBGLCaptureViewManager.getManager().getCameraInterfaceControl();

        // The first case is a passive focus in continuous-picture mode. The rear-camera auto-focus
        // indicator is restarted, and the blur circle fades with delay 900 when the indicator was
        // idle or the focus succeeded.
        if (isPassiveFocus && JBGLCamera.getCamera().getCameraFeature().focusMode == JBGLCameraApiFeature.FocusMode
                .CONTINUOUS_PICTURE) {

            if (control.focusExposureView != null && control.focusExposureView.shown) {
                control.focusExposureView.focusView.stopAnimating();
            }

            // A failed passive focus while the auto-focus indicator is still animating leaves it
            // running; otherwise it is restarted (only for a lens that is not front-facing) and
            // the blur circle starts to fade.
            if (!control.autoFocusView.isAnimating || success) {
                control.autoFocusView.stopAnimating();

                if (!JBGLCamera.getCamera().isFrontFacing()) {
                    control.autoFocusView.startAnimating();
                }

                JBGLCaptureViewManager.getManager().getBlurCircleView().beginHideAnimationWithDelay(900);
            }

            return;
        }

        // After a long press focus and exposure are locked. A successful focus re-locks the
        // indicator and keeps it animating only while the finger is still down, and the
        // blur-circle fade below is skipped.
        if (holdFocusAndExposure) {
            if (success && control.focusExposureView != null && control.focusExposureView.shown) {
                control.focusExposureView.setFocusExposureViewLock(true);
                control.focusExposureView.focusView.stopAnimating();

                // The locked indicator keeps animating only while the touch has not reached the
                // ENDED state.
                if (control.getTouchState() != JBGLCaptureInterfaceControl.TouchState.ENDED) {
                    control.focusExposureView.focusView.startAnimating();
                }
            }
            return;
        }

        // re-apply the current blur center
        JBGLCamera.getCamera().setBlurCircleCenter(JBGLCamera.getCamera().getBlurCircleCenter());

        // With a face selected outside manual control mode the blur circle stays up longer (delay
        // 1000) than after a tap or with no face (delay 500).
        if (JBGLCamera.getCamera().selectedFace != null && JBGLCamera.getCamera().getCameraMode() !=
                JBGLCamera.JBGLCameraMode.JBGLCameraModeControl) {
            JBGLCaptureViewManager.getManager().getBlurCircleView().beginHideAnimationWithDelay(1000);
        } else {
            JBGLCaptureViewManager.getManager().getBlurCircleView().beginHideAnimationWithDelay(500);
        }
    }

    /**
     * Moves exposure to the selected face as faces change. In manual control mode, or with no
     * selected face, the face markers are hidden and nothing else happens. Exceptions are printed
     * and swallowed, so a failure here does not stop face detection callbacks.
     */
    @Override
    public void faceDetected(List<JBFaceInfo> detectedFaces, boolean selectedFaceEmpty) {
        try {
            if (JBGLCamera.getCamera() == null) {
                return;
            }

            if (JBGLCamera.getCamera().getCameraMode() == JBGLCamera.JBGLCameraMode.JBGLCameraModeControl || JBGLCamera.getCamera().selectedFace == null) {
                if (JBGLCaptureViewManager.getManager() != null) {
                    JBGLCaptureViewManager.getManager().hideFacesWithAnimated(true);
                }
                return;
            }

            JBGLCaptureInterfaceControl control = JBGLCaptureViewManager.getManager().getCameraInterfaceControl();

            JBFaceInfo previousFace = JBGLCamera.getCamera().oldSelectedFace;
            JBFaceInfo selectedFace = JBGLCamera.getCamera().selectedFace;
            // Face bounds are scaled by the control's width and height, so they are treated as
            // fractions of the view; a face centered at (0.5, 0.25) on a 1080x1920 control gives
            // the pixel point (540, 480).
            JBPoint<Float> selectedSquareCenterPoint = new JBPoint<>
                    (selectedFace.bounds.centerX() * control.getWidth(), selectedFace.bounds.centerY() * control.getHeight());

            // Metering moves only when the new face is larger than the previous one in both width
            // and height and does not overlap it. Example: previous face 0.1x0.1 at the left edge
            // and new face 0.2x0.2 at the right edge triggers metering; a 0.2x0.2 face overlapping
            // the old one does not.
            boolean needsAutoMetering = previousFace.bounds.width() < selectedFace.bounds.width() && previousFace.bounds.height() < selectedFace.bounds.height() &&
                    !previousFace.bounds.intersects(selectedFace.bounds.left, selectedFace.bounds.top,
                            selectedFace.bounds.right, selectedFace.bounds.bottom);

            if (needsAutoMetering) {
                // convert coordinate and set metering
                float zoomScale = JBGLCamera.getCamera().getZoomScale();
                boolean mirror = !JBGLCamera.getCamera().isFrontFacing();
                JBPoint<Float> viewNormalizedPoint = JBGLAssist.getViewNormalizedPointWithPoint(selectedSquareCenterPoint, control, zoomScale, mirror);

                // Uses CONTINUOUS mode, as opposed to AUTO for a tap and LOCK for a long press.
                JBGLCamera.getCamera().executeMeteringPoint(viewNormalizedPoint, JBGLCameraApiFeature.MeteringMode.CONTINUOUS);

                JBGLCaptureViewManager.getManager().getBlurCircleView().beginHideAnimationWithDelay(1000);
            }

            // The face markers and blur circle are redrawn for the selected face even when
            // metering did not move.
            JBGLCaptureViewManager.getManager().refreshFaceViewAndBlurCircleWithChangeSelectedFace(selectedSquareCenterPoint, selectedFaceEmpty);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picking the mode already selected does nothing. Otherwise the button image and the camera's
     * mode change, one of five log values is sent (other modes send none), a notice shows the
     * mode's resource string, and the choice is stored.
     */
    @Override
    public void onWhiteBalanceClick(View v, JBGLCameraApiFeature.WhiteBalanceMode whiteBalanceType) {
        JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

        if (whiteBalanceType != viewManager.getWbLayout().currentType) {
            viewManager.getOptionLayout().setWhiteBalanceButtonImageWithType(whiteBalanceType);
            setCameraWhiteBalanceGainsWithType(whiteBalanceType);

            if (whiteBalanceType == JBGLCameraApiFeature.WhiteBalanceMode.AUTO) {
                JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("WB", "Auto"));
            } else if (whiteBalanceType == JBGLCameraApiFeature.WhiteBalanceMode.DAY_LIGHT) {
                JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("WB", "Daylight"));
            } else if (whiteBalanceType == JBGLCameraApiFeature.WhiteBalanceMode.CLOUDY_DAY_LIGHT) {
                JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("WB", "Cloudy"));
            } else if (whiteBalanceType == JBGLCameraApiFeature.WhiteBalanceMode.INCANDESCENT) {
                JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("WB", "Tungsten"));
            } else if (whiteBalanceType == JBGLCameraApiFeature.WhiteBalanceMode.FLUORESCENT) {
                JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("WB", "Fluorescent"));
            }

            viewManager.showNoticeWithString(JBResource.getString(whiteBalanceType.asString()),
                    JBGLCaptureNotice.WHITEBALANCE_SHOW_HIDE_ANIMATED, null);
            // cachingCurrentWhiteBalanceData reads the mode back from the layout, so the layout is
            // updated before it runs.
            viewManager.getWbLayout().currentType = whiteBalanceType;

            cachingCurrentWhiteBalanceData();
        }
    }

    public void whiteBalanceViewClosed(View view) {
        showHideViewsWithWhiteBalanceViewShow(false);
    }

    /**
     * Re-applies the panel's current mode to the camera; a mode outside the five listed, or null,
     * changes nothing.
     */
    public void refreshCurrentWhiteBalanceGains() {
        JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

        if (viewManager.getWbLayout().currentType == JBGLCameraApiFeature.WhiteBalanceMode.AUTO) {
            JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.AUTO);
        } else if (viewManager.getWbLayout().currentType == JBGLCameraApiFeature.WhiteBalanceMode.DAY_LIGHT) {
            JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.DAY_LIGHT);
        } else if (viewManager.getWbLayout().currentType == JBGLCameraApiFeature.WhiteBalanceMode.CLOUDY_DAY_LIGHT) {
            JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.CLOUDY_DAY_LIGHT);
        } else if (viewManager.getWbLayout().currentType == JBGLCameraApiFeature.WhiteBalanceMode.FLUORESCENT) {
            JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.FLUORESCENT);
        } else if (viewManager.getWbLayout().currentType == JBGLCameraApiFeature.WhiteBalanceMode.INCANDESCENT) {
            JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.INCANDESCENT);
        }
    }

    /**
     * Same mapping as refreshCurrentWhiteBalanceGains, but for the given mode rather than the
     * panel's.
     */
    public void setCameraWhiteBalanceGainsWithType(JBGLCameraApiFeature.WhiteBalanceMode whiteBalanceType) {
        if (whiteBalanceType == JBGLCameraApiFeature.WhiteBalanceMode.AUTO) {
            JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.AUTO);
        } else if (whiteBalanceType == JBGLCameraApiFeature.WhiteBalanceMode.DAY_LIGHT) {
            JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.DAY_LIGHT);
        } else if (whiteBalanceType == JBGLCameraApiFeature.WhiteBalanceMode.CLOUDY_DAY_LIGHT) {
            JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.CLOUDY_DAY_LIGHT);
        } else if (whiteBalanceType == JBGLCameraApiFeature.WhiteBalanceMode.FLUORESCENT) {
            JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.FLUORESCENT);
        } else if (whiteBalanceType == JBGLCameraApiFeature.WhiteBalanceMode.INCANDESCENT) {
            JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.INCANDESCENT);
        }
    }

    /**
     * Aligns white balance with a lens's capability. When supported, the lens feature's own mode
     * is used; when not, AUTO is forced and the panel closed. In both cases the button image, its
     * enabled state, the panel selection and the default mode follow, and the result is persisted.
     */
    public void setWhiteBalanceWithSupportedFeature(boolean supported) {
        JBGLCameraApiFeature.WhiteBalanceMode whiteBalanceMode;

        if (supported) {
            whiteBalanceMode = JBGLCamera.getCamera().getCameraFeature().whiteBalanceMode;
        } else {
            whiteBalanceMode = JBGLCameraApiFeature.WhiteBalanceMode.AUTO;
            showHideViewsWithWhiteBalanceViewShow(false);
        }

        JBGLCaptureViewManager.getManager().getOptionLayout().setWhiteBalanceButtonImageWithType(whiteBalanceMode);
        JBGLCaptureViewManager.getManager().getOptionLayout().setWhiteBalanceButtonImageEnable(supported);
        JBGLCaptureViewManager.getManager().getWbLayout().setCurrentType(whiteBalanceMode);
        JBGLCameraApiFeature.setDefaultWhiteBalanceMode(whiteBalanceMode);

        cachingCurrentWhiteBalanceData();
    }

    class CameraSwitchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onCameraSwitchClick(view);
        }
    }

    /**
     * Switches lenses. Before switchCamera the timer count stops, the flash list closes without
     * animation, the default flash mode is recorded, the blur center returns to (0.5, 0.5) and the
     * blur circle becomes fully transparent. Afterwards white balance, the focus views, the filter
     * label and the zoom control are refreshed, and the camera id is stored under CAMERA_POSITION.
     */
    private void onCameraSwitchClick(View view) {
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "LensReverse"));
        JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "LensReverse"));

        JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

        if (viewManager.getTimerView().timerCounting) {
            viewManager.getTimerView().stopTimer();
        }

        viewManager.hideFlashButtonsViewWithAnimated(false, null);

        JBGLCameraApiFeature.FlashMode flashMode;

        // isFrontFacing is read before the switch: leaving the front lens shows the flash button
        // and takes the mode from the selected flash item's tag, while leaving the rear lens hides
        // the button and uses OFF.
        if (JBGLCamera.getCamera().isFrontFacing()) {
            viewManager.showHideFlashButtonViewWithShow(true, true, 0);
            flashMode = (JBGLCameraApiFeature.FlashMode) viewManager.getFlashView().selectedView.getTag();
        } else {
            viewManager.showHideFlashButtonViewWithShow(false, true, 0);
            flashMode = JBGLCameraApiFeature.FlashMode.OFF;
        }

        JBGLCameraApiFeature.setDefaultFlashMode(flashMode);

        JBPoint<Float> resetCenter = new JBPoint<>(.5f, .5f);
        JBGLCamera.getCamera().setBlurCircleCenter(resetCenter);

        // camera status initialize
        JBGLCaptureViewManager.getManager().getBlurCircleView().stopAnimationTimer();
        JBGLCaptureViewManager.getManager().getBlurCircleView().setAlpha(0);

        JBGLCamera.getCamera().switchCamera();

        // Runs after switchCamera so the support check reads the new lens's feature set.
        setWhiteBalanceWithSupportedFeature(JBGLCamera.getCamera().getCameraFeature().isSupportedWhiteBalance());

        if (JBGLCaptureViewManager.getManager().getCameraInterfaceControl().autoFocusView.isShown
                ()) {
            JBGLCaptureViewManager.getManager().getCameraInterfaceControl().autoFocusView
                    .stopAnimating();
        }

        JBGLCaptureFocusExposureView focusExposureView = viewManager.getCameraInterfaceControl()
                .focusExposureView;

        // A focus marker left from the previous lens is made invisible and its animation timers
        // released.
        if (focusExposureView != null && focusExposureView.shown) {
            focusExposureView.setVisibility(View.INVISIBLE);
            focusExposureView.releaseAnimationSchedulingTimers();
        }

        viewManager.showHideFilterNameLabelButtonViewWithShow(true, false);
        viewManager.getZoomView().refreshViews();

        JBGLCaptureStoreManager.getManager().setIntStoreNamed(JBGLCamera.getCamera().getCameraId(),
                JBGLCaptureStoreManager.Key.CAMERA_POSITION);
    }

    /**
     * Opening the flash list hides the filter name label and keeps the flash button shown.
     */
    @Override
    public void onFlashButtonClick(View view) {
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "Flash"));
        JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "Flash"));

        JBGLCaptureViewManager.getManager().showHideFilterNameLabelButtonViewWithShow(false, true);
        JBGLCaptureViewManager.getManager().showHideFlashButtonViewWithShow(true, true, 0);
        JBGLCaptureViewManager.getManager().showFlashButtonsViewWithAnimated(true, null);
    }

    @Override
    public void onFlashListItemClick(View view) {
        // Each list item's tag holds its FlashMode; TORCH is logged as KeepOn.
        JBGLCameraApiFeature.FlashMode flashMode = (JBGLCameraApiFeature.FlashMode) view.getTag();

        if (flashMode == JBGLCameraApiFeature.FlashMode.AUTO) {
            JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Flash", "Auto"));
        } else if (flashMode == JBGLCameraApiFeature.FlashMode.ON) {
            JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Flash", "On"));
        } else if (flashMode == JBGLCameraApiFeature.FlashMode.OFF) {
            JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Flash", "Off"));
        } else if (flashMode == JBGLCameraApiFeature.FlashMode.TORCH) {
            JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Flash", "KeepOn"));
        }

        setCameraFlashMode(flashMode);
        JBGLCaptureViewManager.getManager().hideFlashButtonsViewAndShowFlashButtonAndLabelsWithAnimated(true);
    }

    /**
     * A mode the current lens does not support is ignored, leaving the previous flash mode in
     * place.
     */
    public void setCameraFlashMode(JBGLCameraApiFeature.FlashMode flashMode) {
        if (JBGLCamera.getCamera().getCameraFeature().isSupportedFlashMode(flashMode)) {
            JBGLCamera.getCamera().setFlashMode(flashMode);
        }
    }

    /**
     * Each filter slider's tag holds the index of the process it drives inside the current process
     * group. The notice with the name and percent appears only while the touch goes on (touchEnded
     * false).
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, float value, int percent, boolean touchEnded) {
        // Moving a filter slider updates the live process group; the values reach the store only
        // later, through cachingCurrentFilterData in onStopTrackingTouch or onSeekBarReset.
        JBGLProcessGroup filterGroup = (JBGLProcessGroup) JBGLCaptureThemeManager
                .getManager().getCurrentGLProcess();
        seekBarIndex = (Integer) seekBar.getTag();
        filterGroup.getProcess((Integer) seekBar.getTag()).setOpacity(value);

        // Example: a process named "Tone" at 75 percent shows the notice "Tone 75".
        if (!touchEnded) {
            JBGLCaptureViewManager.getManager()
                    .showNoticeWithString(String.format("%1$s %2$d", filterGroup.getProcess
                                    (seekBarIndex).name, percent),
                            JBGLCaptureNotice.FILTER_PROCESS_SHOW, null);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar, boolean isTapped) {
        // Lifting the finger hides the value notice and persists the filter if it is owned.
        JBGLCaptureViewManager.getManager().hideNotice();

        cachingCurrentFilterData();
    }

    /**
     * Smoothing strength changes live, and the button looks selected only at 0.01 or more, so
     * 0.005 shows it unselected. Unlike the filter sliders, the notice appears whether or not the
     * touch has ended.
     */
    @Override
    public void onProgressChanged(JBGLCaptureSmoothingView smoothingView, SeekBar seekBar,
                                  float value, int percent, boolean touchEnded) {
        JBGLCamera.getCamera().setSmoothingStrength(value);

        String smoothingString = JBGLCameraDefaults.getString("valueNoticeString-SMOOTHING");
        String notificationString = String.format("%1$s %2$d", smoothingString, percent);

        if (JBGLCamera.getCamera().getSmoothingStrength() < 0.01) {
            JBGLCaptureViewManager.getManager().getOptionLayout().smoothingView.setSelected(false);
        } else {
            JBGLCaptureViewManager.getManager().getOptionLayout().smoothingView.setSelected(true);
        }

        JBGLCaptureViewManager.getManager().showNoticeWithString(notificationString,
                JBGLCaptureNotice.SMOOTHING_PROCESS_SHOW, null);
    }

    @Override
    public void onStartTrackingTouch(JBGLCaptureSmoothingView smoothingView, SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(JBGLCaptureSmoothingView smoothingView, SeekBar seekBar,
                                    boolean isTapped) {
        // The final strength is read again from the slider and stored under SMOOTH_STRENGTH, so it
        // is persisted only when the drag ends.
        JBGLCamera.getCamera().setSmoothingStrength(((JBSeekBar) seekBar).getValue());

        JBGLCaptureStoreManager.getManager().setFloat(JBGLCamera.getCamera().getSmoothingStrength(),
                JBGLCaptureStoreManager.Key.SMOOTH_STRENGTH);

        JBGLCaptureViewManager.getManager().getOptionLayout().smoothingView.setSelected(JBGLCamera
                .getCamera().getSmoothingStrength() >= 0.01);
        JBGLCaptureViewManager.getManager().hideNotice();
    }

    /**
     * Reset takes the default opacity from the filter definition and writes it both to the live
     * process at the slider's index and to the slider itself, then shows an upper-cased "reset"
     * notice and persists the filter.
     */
    @Override
    public void onSeekBarReset(SeekBar seekBar) {
        int resetIndex = (Integer) seekBar.getTag();

        JBGLCaptureProcess defaultProcess = JBGLCaptureThemeManager.getManager()
                .getCurrentFilter().getProcessAtIndex(resetIndex);
        JBGLProcess resetProcess = ((JBGLProcessGroup) JBGLCaptureThemeManager.getManager()
                .getCurrentGLProcess()).getProcess(resetIndex);

        resetProcess.setOpacity(defaultProcess.getOpacity());
        ((JBSeekBar) seekBar).setValue(defaultProcess.getOpacity());

        // Passing touchEnded as true means the truncated percent (for example opacity 0.8 gives 0)
        // is never shown. The reset notice below replaces it.
        onProgressChanged(seekBar, defaultProcess.getOpacity(), (int) defaultProcess.getOpacity(), true);

        JBGLCaptureViewManager.getManager().showNoticeWithString(JBResource.getString("reset").toUpperCase(),
                JBGLCaptureNotice.FILTER_PROCESS_SHOW_HIDE_ANIMATED, null);

        cachingCurrentFilterData();
    }

    @Override
    public void onSeekBarReset(JBGLCaptureSmoothingView smoothingView, SeekBar seekBar) {
        ((JBSeekBar) seekBar).setValue(JBGLCamera.DEFAULT_SMOOTHING_STRENGTH);
        // After reset the default strength is applied and stored under SMOOTH_STRENGTH, and the
        // smoothing button is set selected.
        JBGLCamera.getCamera().setSmoothingStrength(((JBSeekBar) seekBar).getValue());
        JBGLCaptureStoreManager.getManager().setFloat(JBGLCamera.getCamera().getSmoothingStrength(), JBGLCaptureStoreManager.Key.SMOOTH_STRENGTH);
        JBGLCaptureViewManager.getManager().getOptionLayout().smoothingView.setSelected(true);
        JBGLCaptureViewManager.getManager().showNoticeWithString(JBResource.getString("reset").toUpperCase(),
                JBGLCaptureNotice.SMOOTHING_PROCESS_SHOW_HIDE_ANIMATED, null);
    }

    /**
     * Called once the filter and collage panels exist: this manager becomes their slider, list and
     * layout listener, and each in-app banner, when present, sends SHOP with FILTER or LAYOUT.
     */
    public void initCollageAndThemeLayout(Context context) {
        final JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

        viewManager.getThemeLayout().seekBarLayout.setOnSeekBarEventListener(this);
        viewManager.getThemeLayout().setOnListItemClickListener(this);
        viewManager.getCollageLayout().setOnLayoutListener(this);

        if (viewManager.getThemeLayout().filterInAppBanner != null) {
            viewManager.getThemeLayout().filterInAppBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFilterInAppBannerClick(v);
                }
            });
        }

        if (viewManager.getCollageLayout().layoutInAppBanner != null) {
            viewManager.getCollageLayout().layoutInAppBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLayoutInAppBannerClick(v);
                }
            });
        }
    }

    private void onFilterInAppBannerClick(View view) {
        controlListener.onControlEvent(EventType.SHOP, JBGLCapturePremiumService.InAppType.FILTER);
    }

    private void onLayoutInAppBannerClick(View view) {
        controlListener.onControlEvent(EventType.SHOP, JBGLCapturePremiumService.InAppType.LAYOUT);
    }

    /**
     * Picking a collection blocks interaction on the layout view until setSelectedCollection's
     * animation calls back, so a second change cannot start midway.
     */
    @Override
    public void onLayoutView(JBGLCaptureLayoutView layoutView, final JBLayoutCollection selectedCollection) {
        final JBGLCaptureLayoutView finalLayoutView = layoutView;

        layoutView.beginIgnoringInteractionEvents();
        layoutView.setSelectedCollection(selectedCollection, true, new Runnable() {
            @Override
            public void run() {
                finalLayoutView.endIgnoringInteractionEvents();
            }
        });
    }

    /**
     * Picking a layout applies it at once, premium or not. It becomes the stored layout and the
     * cached fallback only when no in-app banner is needed for it; otherwise layoutViewClosed
     * reverts it on close if it is premium and the layout purchase is not owned.
     */
    @Override
    public void onLayoutView(JBGLCaptureLayoutView layoutView, final JBLayout selectedLayout) {
        JBGLCamera.getCamera().clearCapturingValuesAndCaches();

        boolean nextLayoutInappShown = layoutView.nowLayoutInAppBannerShownWithLayout(selectedLayout);
        // The banner list animates only when the banner's visibility changes; a banner that stays
        // visible is animated in place through animateInAppBanner.
        boolean needsAnimation = layoutView.layoutInAppBannerShown != nextLayoutInappShown;

        onLayoutChanged(selectedLayout);
        layoutView.refreshSelectedLayoutButton();

        // store the layout only when it needs no in-app purchase
        if (!nextLayoutInappShown) {
            JBGLCaptureStoreManager.getManager().setString(selectedLayout.getCollection().name,
                    JBGLCaptureStoreManager.Key.LAYOUT_COLLECTION);
            JBGLCaptureStoreManager.getManager().setString(selectedLayout.name,
                    JBGLCaptureStoreManager.Key.LAYOUT);

            JBGLCaptureLayoutManager.getManager().setCachingLayout(selectedLayout);
        }

        if (needsAnimation) {
            layoutView.layoutInAppBannerShown = nextLayoutInappShown;
            layoutView.showHideListViewAndInAppBannerWithAnimated(true, null);
        } else if (nextLayoutInappShown) {
            JBGLCapturePremiumService.getService().animateInAppBanner(layoutView.layoutInAppBanner);
        }

        // Magazine layouts show a preview whose bottom margin equals the banner layout's measured
        // height while the banner is visible; other layout types hide the preview.
        if (selectedLayout.type == JBLayout.Type.MAGAZINE) {
            if (nextLayoutInappShown) {
                layoutView.magazinePreviewView.setImageMarginBottom(layoutView
                        .layoutInAppBannerLayout.getMeasuredHeight());
            } else {
                layoutView.magazinePreviewView.setImageMarginBottom(0);
            }

            layoutView.showMagazinePreviewWithAnimated(true, true, null);

        } else {
            layoutView.hideMagazinePreviewWithAnimated(true, null);
        }
    }

    /**
     * When the self-timer finishes, capture is requested through the listener.
     */
    @Override
    public void timerViewShuttered(JBGLCaptureTimerView timerView) {
        if (controlListener != null) {
            controlListener.onControlEvent(EventType.CAPTURE, null);
        }
    }

    /**
     * Selects a layout by name, only while the collage panel is open. The capturing layout is
     * cached, the named layout selected and its buttons refreshed; 100 ms later (View.postDelayed)
     * the panel is shown again through captureOptionViewLayoutButtonClickedWithCompletion, and
     * when that finishes the layout is applied with onLayoutView.
     */
    public void selectLayoutWithLayoutName(String selectLayoutName) {
        JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

        if (viewManager.getCollageLayout().shown) {
            final JBGLCaptureLayoutManager layoutManager = JBGLCaptureLayoutManager.getManager();
            JBLayout selectLayout = JBLayoutManager.getManager().getLayout(selectLayoutName);

            layoutManager.setCachingLayout(layoutManager.getCapturingLayout());

            // set selected layout
            layoutManager.setSelectedLayout(selectLayout);

            viewManager.getCollageLayout().refreshSelectedCollectionButton();
            viewManager.getCollageLayout().refreshSelectedLayoutButton();

            final JBLayout finalSelectLayout = selectLayout;
            final JBGLCaptureViewManager finalViewManager = viewManager;

            viewManager.getCollageLayout().postDelayed(new Runnable() {
                @Override
                public void run() {
                    captureOptionViewLayoutButtonClickedWithCompletion(new LayoutSelectRunnable());
                }

                class LayoutSelectRunnable implements Runnable {
                    @Override
                    public void run() {
                        onLayoutView(finalViewManager.getCollageLayout(), finalSelectLayout);
                    }
                }
            }, 100);
        }
    }

    class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onCancelClick(view);
        }
    }

    /**
     * Cancel stops interval shooting and any timer count before CANCEL is sent.
     */
    private void onCancelClick(View view) {
        if (JBGLCaptureCameraManager.getManager().getIntervalShooting()) {
            // init already settings
            JBGLCaptureCameraManager.getManager().resetIntervalShoot();
            JBGLCaptureViewManager.getManager().getIntervalView().stopAnimation();
            JBGLCaptureLayoutManager.getManager().resetCapturingLayout
                    (JBGLCamera.getCamera().getScreenOrientation());
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();
            JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
            JBGLCaptureViewManager.getManager().refreshShutterButton();
            JBGLCaptureViewManager.getManager().resetFunctionViews();
        }

        if (JBGLCaptureViewManager.getManager().getTimerView().timerCounting) {
            JBGLCaptureViewManager.getManager().getTimerView().stopTimer();
        }

        controlListener.onControlEvent(EventType.CANCEL, null);
    }

    class LayoutClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onLayoutClick(view);
        }
    }

    /**
     * The CAMERA_LAYOUT tap-here flag is set only once CAMERA_FILTER is set. With more than one
     * layout collection the picker opens; with exactly one the layout toggles in place; with none
     * nothing happens.
     */
    private void onLayoutClick(View view) {
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "Collage"));
        JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "Collage"));

        if (JBTapHereView.getTapHere(JBGLCaptureViewManager.getManager().getRootLayout().getContext(), "CAMERA_FILTER") && !JBTapHereView
                .getTapHere(JBGLCaptureViewManager.getManager().getRootLayout().getContext(), "CAMERA_LAYOUT")) {
            JBTapHereView.setTapHere(JBGLCaptureViewManager.getManager().getRootLayout().getContext(), "CAMERA_LAYOUT", true);
        }

        JBGLCaptureViewManager.getManager().hideTapHere();

        JBGLCaptureLayoutManager layoutManager = JBGLCaptureLayoutManager.getManager();

        if (layoutManager.getLayoutCollections().size() > 1) {
            captureOptionViewLayoutButtonClickedWithCompletion(null);
        } else if (layoutManager.getLayoutCollections().size() == 1) {
            toggleLayoutForSingleLayoutCollection();
        }
    }

    /**
     * Picks the last layout, across the collections, whose name differs from the selected one.
     * Example: layouts A and B with A selected gives B, and the next call gives A; with A, B and C
     * and A selected it gives C. A single layout leaves nextLayout null and nothing changes. The
     * choice is stored under LAYOUT_DEFAULT rather than LAYOUT.
     */
    public void toggleLayoutForSingleLayoutCollection() {
        JBLayout nextLayout = null;

        if (nextLayout == null) {
            for (JBLayoutCollection collection : JBGLCaptureLayoutManager.getManager().getLayoutCollections()) {
                for (JBLayout layout : collection.getLayouts()) {
                    if (!layout.name.equals(JBGLCaptureLayoutManager.getManager().getSelectedLayout().name)) {
                        nextLayout = layout;
                    }
                }
            }
        }

        if (nextLayout == null) {
            return;
        }

        onLayoutChanged(nextLayout);
        JBGLCaptureStoreManager.getManager().setString(nextLayout.name, JBGLCaptureStoreManager.Key.LAYOUT_DEFAULT);
    }

    class ShutterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onShutterClick(view);
        }
    }

    /**
     * Closes white balance, then acts only if the camera allows capture. A STOP shutter status
     * requests CAPTURE; otherwise the shutter type decides: TIMER starts the count, first showing
     * the timer view and closing smoothing if open, SHOP and FREE send their events, and other
     * types request CAPTURE.
     */
    @SuppressWarnings("UnusedParameters")
    private void onShutterClick(View view) {
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "Shutter"));
        JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "Shutter"));

        JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

        if (viewManager.getWbLayout().shown) {
            showHideViewsWithWhiteBalanceViewShow(false);
        }

        if (!JBGLCamera.getCamera().useCapture()) {
            return;
        }

        if (viewManager.getOptionLayout().shutterView.shutterStatus == JBGLCaptureFeature.ShutterStatus.STOP) {
            if (controlListener != null) {
                controlListener.onControlEvent(EventType.CAPTURE, null);
            }
        } else {
            if (viewManager.getOptionLayout().shutterView.shutterType == JBGLCaptureFeature.ShutterType.TIMER) {
                if ((viewManager.getSmoothingLayout() != null && viewManager.getSmoothingLayout().isShown())) {
                    viewManager.showTimerViewAnimated(true);
                    viewManager.hideSmoothingViewWithAnimated(true, null);
                }

                viewManager.getTimerView().startTimer();
            } else if (viewManager.getOptionLayout().shutterView.shutterType == JBGLCaptureFeature.ShutterType.SHOP) {
                if (controlListener != null) {
                    controlListener.onControlEvent(EventType.SHOP, null);
                }
            } else if (viewManager.getOptionLayout().shutterView.shutterType == JBGLCaptureFeature.ShutterType.FREE) {
                if (controlListener != null) {
                    controlListener.onControlEvent(EventType.FREE, null);
                }
            } else {
                if (JBGLCamera.getCamera().useCapture()) {
                    if (controlListener != null) {
                        controlListener.onControlEvent(EventType.CAPTURE, null);
                    }
                }
            }
        }
    }

    class SettingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onSettingClick(view);
        }
    }

    /**
     * Interval shooting and the timer count stop before SETTING is sent, and the tap-here hint is
     * hidden afterwards.
     */
    private void onSettingClick(View view) {
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "Setting"));
        JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "Setting"));

        if (JBGLCaptureCameraManager.getManager().getIntervalShooting()) {
            // init already settings
            JBGLCaptureCameraManager.getManager().resetIntervalShoot();
            JBGLCaptureViewManager.getManager().getIntervalView().stopAnimation();
            JBGLCaptureLayoutManager.getManager().resetCapturingLayout
                    (JBGLCamera.getCamera().getScreenOrientation());
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();
            JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
            JBGLCaptureViewManager.getManager().refreshShutterButton();
            JBGLCaptureViewManager.getManager().resetFunctionViews();
        }

        if (JBGLCaptureViewManager.getManager().getTimerView().timerCounting) {
            JBGLCaptureViewManager.getManager().getTimerView().stopTimer();
        }

        if (controlListener != null) {
            controlListener.onControlEvent(EventType.SETTING, null);
        }

        JBGLCaptureViewManager.getManager().hideTapHere();
    }

    /**
     * Applies a layout: capture caches are cleared, the layout becomes both selected and
     * capturing, its aspect is changed for the current screen orientation and its slot index
     * reset, and only then are the camera views, mask and button image refreshed.
     */
    public void onLayoutChanged(JBLayout layout) {
        JBGLCamera.getCamera().clearCapturingValuesAndCaches();

        JBGLCaptureLayoutManager layoutManager = JBGLCaptureLayoutManager.getManager();
        layoutManager.setSelectedLayout(layout);
        layoutManager.setCapturingLayout(layout);
        layoutManager.getCapturingLayout().changeAspect(JBGLCamera.getCamera()
                .getScreenOrientation());

        layoutManager.resetCapturingLayoutSlotIndex();
        layoutManager.refreshLayoutCameraViews();
        layoutManager.refreshLayoutCameraMask();
        layoutManager.refreshLayoutButtonViewImage();
    }

    /**
     * Opens the collage picker after cancelling interval shooting and the timer, closing white
     * balance (showing the zoom control again), smoothing and the flash list. finishedRunnable,
     * possibly null, is handed to showLayoutViewWithAnimated as its completion. The capturing
     * layout is cached so layoutViewClosed can revert an unowned premium choice.
     */
    public void captureOptionViewLayoutButtonClickedWithCompletion(Runnable finishedRunnable) {
        final JBGLCaptureLayoutManager layoutManager = JBGLCaptureLayoutManager.getManager();
        final JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

        if (JBGLCaptureCameraManager.getManager().getIntervalShooting()) {
            // init already settings
            JBGLCaptureCameraManager.getManager().resetIntervalShoot();
            JBGLCaptureViewManager.getManager().getIntervalView().stopAnimation();
            JBGLCaptureLayoutManager.getManager().resetCapturingLayout
                    (JBGLCamera.getCamera().getScreenOrientation());
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();
            JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
            JBGLCaptureViewManager.getManager().refreshShutterButton();
            JBGLCaptureViewManager.getManager().resetFunctionViews();
        }

        if (viewManager.getTimerView().waitingTime != 0) {
            if (viewManager.getTimerView().timerCounting) {
                viewManager.getTimerView().stopTimer();
            }

            viewManager.hideTimerViewAnimated(true);
        }

        if (JBGLCamera.getCamera().getCameraFeature().isSupportedWhiteBalance()) {
            viewManager.hideWhiteBalanceViewWithAnimated(true, null);
            viewManager.showHideZoomView(true, true);
        }

        if (JBGLCamera.getCamera().isSmoothing() && viewManager.getSmoothingLayout().isShown()) {
            viewManager.hideSmoothingViewWithAnimated(true, null);
        }

        if (viewManager.getFlashView().buttonsView.isShown()) {
            viewManager.hideFlashButtonsViewAndShowFlashButtonAndLabelsWithAnimated(true);
        }

        viewManager.showLayoutViewWithAnimated(true, finishedRunnable);

        layoutManager.setCachingLayout(layoutManager.getCapturingLayout());
    }

    /**
     * Closing the picker reverts to the cached layout when the capturing one is premium and the
     * layout purchase is not owned, then clears the cache. The cache must have been set when the
     * picker opened, as captureOptionViewLayoutButtonClickedWithCompletion does.
     */
    public void layoutViewClosed(JBGLCaptureLayoutView layoutView) {
        JBGLCaptureLayoutManager layoutManager = JBGLCaptureLayoutManager.getManager();
        JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

        if (layoutManager.getCapturingLayout().premium && !JBGLCapturePremiumService
                .getService().getOwnedInApp(JBGLCapturePremiumService.InAppType.LAYOUT)) {
            JBGLCamera.getCamera().clearCapturingValuesAndCaches();

            layoutManager.setSelectedLayout(layoutManager.getCachingLayout());
            layoutManager.setCapturingLayout(layoutManager.getCachingLayout());
            layoutManager.resetCapturingLayoutSlotIndex();
            layoutManager.refreshLayoutCameraViews();
            layoutManager.refreshLayoutCameraMask();
            layoutManager.refreshLayoutButtonViewImage();
            layoutView.refreshSelectedLayoutButton();
        }

        layoutManager.setCachingLayout(null);

        layoutView.hideMagazinePreviewWithAnimated(true, null);

        // The tap-here hint returns only after the hide animation completes.
        viewManager.hideLayoutViewWithAnimated(true, new Runnable() {
            @Override
            public void run() {
                JBGLCaptureViewManager.getManager().showTapHere();
            }
        });

        if (viewManager.getTimerView().waitingTime != 0) {
            viewManager.showTimerViewAnimated(true);
        }

        JBGLCaptureCameraManager.getManager().refreshFrontReverse();
    }

    /**
     * Updates the filter panel when a filter is chosen. For a different filter the sliders are
     * resized to its process count and refilled, and the name label and notices are updated;
     * choosing the current filter again toggles its slider row unless it is NORMAL.
     */
    @Override
    public void themeFiltered(JBGLCaptureFilter filter, boolean haveTheme) {
        final JBGLCaptureViewManager viewManager = JBGLCaptureViewManager
                .getManager();
        JBGLCaptureFilter currentFilterGroup = JBGLCaptureThemeManager.getManager()
                .getCurrentFilter();

        if (!currentFilterGroup.name.equals(filter.name)) {
            viewManager.getThemeLayout().seekBarLayout.setSeekBarCount(filter
                    .getProcesses().size());

            // same theme and opacity settings with the same process count: keep the slider values
            if (filter.theme == currentFilterGroup.theme && filter.defaultOpacity == currentFilterGroup
                    .defaultOpacity && !filter.resetOpacity && filter.getProcesses()
                    .size() == currentFilterGroup.getProcesses().size()) {
                // Same theme, same default opacity, no reset and the same process count: slider
                // values are kept and only their names change.
                for (int i = 0; i < viewManager.getThemeLayout().seekBarLayout.seekBarCount; i++) {
                    JBGLCaptureProcess filterGroupData = filter
                            .getProcessAtIndex(i);
                    viewManager.getThemeLayout().seekBarLayout
                            .setSeekBarTypeWithSliderName(filterGroupData
                                    .getName(), i);
                }
            } else if (filter.theme == currentFilterGroup.theme && filter
                    .defaultOpacity == currentFilterGroup.defaultOpacity && !filter
                    .resetOpacity) {
                // Same settings with a different count: names change, and a slider keeps its value
                // only when its index existed in the previous filter. Example: going from 2 to 4
                // processes, sliders 0 and 1 keep their values and sliders 2 and 3 take the new
                // defaults.
                for (int i = 0; i < viewManager.getThemeLayout().seekBarLayout.seekBarCount; i++) {
                    captureProcess = filter.getProcessAtIndex(i);
                    if (i >= currentFilterGroup.getProcesses().size()) {
                        viewManager.getThemeLayout().seekBarLayout.setSeekBarValue(captureProcess
                                .getOpacity(), i);
                    }
                    viewManager.getThemeLayout().seekBarLayout
                            .setSeekBarTypeWithSliderName(captureProcess
                                    .getName(), i);
                }
            } else {
                // Otherwise each slider is set to the new filter's default opacity.
                for (int i = 0; i < viewManager.getThemeLayout().seekBarLayout.seekBarCount; i++) {
                    captureProcess = filter.getProcessAtIndex(i);
                    viewManager.getThemeLayout().seekBarLayout.setSeekBarValue
                            (captureProcess.getOpacity(), i);
                    viewManager.getThemeLayout().seekBarLayout
                            .setSeekBarTypeWithSliderName(captureProcess
                                    .getName(), i);
                }
            }

            // NORMAL clears the name label and collapses the slider row and banner, animating only
            // if one of them was showing.
            if (filter.name.equals("NORMAL")) {
                viewManager.showNoticeWithString(filter.name.toUpperCase(),
                        JBGLCaptureNotice.FILTER_SHOW_HIDE_ANIMATED, null);
                viewManager.getFilterNameLabelView().setText("");

                boolean needsAnimation = viewManager.getThemeLayout().seekBarLayout
                        .shown || viewManager.getThemeLayout()
                        .filterInAppBannerShown;

                if (viewManager.getThemeLayout().seekBarLayout.shown) {
                    viewManager.getThemeLayout().seekBarLayout.shown = false;
                }
                if (viewManager.getThemeLayout().filterInAppBannerShown) {
                    viewManager.getThemeLayout().filterInAppBannerShown = false;
                }

                if (needsAnimation) {
                    viewManager.getThemeLayout().showHideSeekBarAndInAppBannerWithAnimated(true,
                            null);
                }
            } else {
                // The label gets the new text while invisible and fades in over 300 ms after the
                // filter notice finishes; the completion starts the fade only if this filter is
                // still current, so a quick switch to another filter does not show an old name.
                viewManager.getFilterNameLabelView().setText("");
                viewManager.getFilterNameLabelView().setVisibility(View.INVISIBLE);
                viewManager.getFilterNameLabelView().setText(filter.name.toUpperCase());

                final JBGLCaptureFilter finalFilter = filter;
                final Animator filterNameAnimator = JBAnimator.getObjectAnimator
                        (viewManager.getFilterNameLabelView(), JBAnimator.Property.ALPHA, 0.0f, 1.0f);
                filterNameAnimator.setDuration(300);
                filterNameAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        super.onAnimationStart(animator);
                        viewManager.getFilterNameLabelView().setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                    }
                });

                // haveTheme adds the theme name as the notice's second string.
                if (haveTheme) {
                    viewManager.showNoticeWithString(filter.name.toUpperCase(),
                            filter.theme.name.toUpperCase(),
                            JBGLCaptureNotice.FILTER_SHOW_HIDE_ANIMATED, new Runnable() {
                                @Override
                                public void run() {
                                    if (finalFilter.name.equals(JBGLCaptureThemeManager.getManager
                                            ().getCurrentFilterName())) {
                                        filterNameAnimator.start();
                                    }
                                }
                            });
                } else {
                    viewManager.showNoticeWithString(filter.name.toUpperCase(),
                            JBGLCaptureNotice.FILTER_SHOW_HIDE_ANIMATED, new Runnable() {
                                @Override
                                public void run() {
                                    if (finalFilter.name.equals(JBGLCaptureThemeManager.getManager
                                            ().getCurrentFilterName())) {
                                        filterNameAnimator.start();
                                    }
                                }
                            });
                }

                // update seek bar and in-app banner visibility
                boolean nextFilterInAppBannerShown = viewManager.getThemeLayout()
                        .nowFilterInAppBannerShownWithFilter(filter);
                boolean needsAnimation = false;

                // Leaving NORMAL reopens the slider row when its filterShown flag is set.
                if (currentFilterGroup.name.equals("NORMAL") && viewManager.getThemeLayout().seekBarLayout.filterShown) {
                    viewManager.getThemeLayout().seekBarLayout.shown = true;
                    needsAnimation = true;
                }
                // The banner animates only when its visibility changes; a banner that stays
                // visible is animated in place.
                if (viewManager.getThemeLayout().filterInAppBannerShown != nextFilterInAppBannerShown) {
                    viewManager.getThemeLayout().filterInAppBannerShown = nextFilterInAppBannerShown;
                    needsAnimation = true;
                } else if (nextFilterInAppBannerShown) {
                    JBGLCapturePremiumService.getService().animateInAppBanner(viewManager.getThemeLayout().filterInAppBanner);
                }

                if (needsAnimation) {
                    viewManager.getThemeLayout().showHideSeekBarAndInAppBannerWithAnimated
                            (true, null);
                }
            }
        } else {
            // Choosing the same filter again toggles the slider row for filters other than NORMAL.
            if (!filter.name.equals("NORMAL"))
                if (viewManager.getThemeLayout().seekBarLayout.shown) {
                    viewManager.getThemeLayout().hideSeekBarViewWithAnimated(true, null);
                } else {
                    viewManager.getThemeLayout().showSeekBarViewWithAnimated(true, null);
                }
        }
    }

    /**
     * Model side of a filter change: the new filter becomes current and the camera's
     * currentProcess points at its process group. Slider values are copied into that group under
     * the same theme, opacity and reset conditions the two-argument themeFiltered uses to keep
     * them; after a reset or a theme change the group keeps its own defaults.
     */
    @Override
    public void themeFiltered(JBGLCaptureFilter filter) {
        JBGLCaptureThemeManager themeManager = JBGLCaptureThemeManager.getManager();
        JBGLCaptureFilter currentFilter = themeManager.getCurrentFilter();

        if (!currentFilter.name.equals(filter.name)) {
            themeManager.setCurrentFilter(filter);
            JBGLCamera.getCamera().currentProcess = themeManager.getCurrentGLProcess();

            final JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

            if (filter.theme == currentFilter.theme && filter.defaultOpacity == currentFilter
                    .defaultOpacity && !filter.resetOpacity && filter.getProcesses().size() ==
                    currentFilter.getProcesses().size()) {

                for (int i = 0; i < viewManager.getThemeLayout().seekBarLayout.seekBarCount; i++) {
                    float filterGroupOpacity = viewManager.getThemeLayout().seekBarLayout
                            .getSeekBarValueAtIndex(i);
                    ((JBGLProcessGroup) themeManager.getCurrentGLProcess()).getProcess(i)
                            .setOpacity(filterGroupOpacity);
                }
            } else if (filter.theme == currentFilter.theme && filter.defaultOpacity == currentFilter.defaultOpacity && !filter.resetOpacity) {
                // With differing process counts, each kept slider value at an index below the
                // previous filter's count is written to the process at that index.
                for (int i = 0; i < viewManager.getThemeLayout().seekBarLayout.seekBarCount; i++) {
                    JBGLProcessGroup currentFilterGroup = (JBGLProcessGroup) themeManager.getCurrentGLProcess();
                    if (i < currentFilter.getProcesses().size()) {
                        currentFilterGroup.getProcess(i).setOpacity(viewManager.getThemeLayout().seekBarLayout
                                .getSeekBarValueAtIndex(i));
                    }
                }
            }

            // Persisted if owned and cached as the fallback for themeLayoutClosed.
            cachingCurrentFilterData();
        }

        // A review-unlocked filter that is not yet owned sends FREE with its name, also when the
        // current filter is chosen again.
        if (filter.freeWithReview && !JBGLCapturePremiumService.getService()
                .getOwnedFilter(filter)) {
            controlListener.onControlEvent(EventType.FREE, filter.name);
        }
    }

    /**
     * Switches to the normal filter: makes the button's filter current, clears the label, shows a
     * notice with the filter and theme names, collapses the slider row and banner if either was
     * visible, and persists.
     */
    @Override
    public void themeLayoutAppliedNormalFilter(JBGLCaptureFilterButton filterButton) {
        JBGLCaptureThemeManager themeManager = JBGLCaptureThemeManager.getManager();
        JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

        themeManager.setCurrentFilter(filterButton.filter);
        JBGLCamera.getCamera().currentProcess = themeManager.getCurrentGLProcess();

        viewManager.getFilterNameLabelView().setText("");
        viewManager.showNoticeWithString(themeManager.getCurrentFilterName().toUpperCase(),
                themeManager.getCurrentFilter().theme.name.toUpperCase(),
                JBGLCaptureNotice.FILTER_SHOW_HIDE_ANIMATED, null);

        boolean needsAnimation = viewManager.getThemeLayout().seekBarLayout.shown
                || viewManager.getThemeLayout().filterInAppBannerShown;

        if (viewManager.getThemeLayout().seekBarLayout.shown) {
            viewManager.getThemeLayout().seekBarLayout.shown = false;
        }
        if (viewManager.getThemeLayout().filterInAppBannerShown) {
            viewManager.getThemeLayout().filterInAppBannerShown = false;
        }

        if (needsAnimation) {
            viewManager.getThemeLayout().showHideSeekBarAndInAppBannerWithAnimated(true, null);
        }

        cachingCurrentFilterData();
    }

    /**
     * Closes the filter panel. If the current filter is not owned, the cached filter becomes
     * current again, the cached opacities are copied index by index into the current process
     * group, the cache is cleared and the camera points back at that group. A cached filter and
     * process group are required, as set when the panel opened or by cachingCurrentFilterData.
     */
    @Override
    public void themeLayoutClosed(JBGLCaptureThemeLayout themeLayout) {
        final JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

        viewManager.hideNotice();

        final JBGLCaptureThemeManager themeManager = JBGLCaptureThemeManager.getManager();
        boolean useCachingGroup = false;

        if (!JBGLCapturePremiumService.getService().getOwnedFilter(themeManager.getCurrentFilter())) {
            themeManager.setCurrentFilter(themeManager.getCachingFilter());

            for (int i = 0; i < ((JBGLProcessGroup) themeManager.getCachingGLProcess())
                    .getProcesses().size(); i++) {
                float filterGroupOpacity = ((JBGLProcessGroup) themeManager.getCachingGLProcess())
                        .getProcess(i).getOpacity();
                ((JBGLProcessGroup) themeManager.getCurrentGLProcess()).getProcess(i)
                        .setOpacity(filterGroupOpacity);
            }

            themeManager.setCachingFilter(null);

            JBGLCamera.getCamera().currentProcess = themeManager.getCurrentGLProcess();
            useCachingGroup = true;
        }

        final boolean finalUseCachingFilter = useCachingGroup;

        if (viewManager.getFlashView().buttonsView.isShown()) {
            viewManager.hideFlashButtonsViewAndShowFlashButtonWithAnimated(true);
        }

        boolean showFilterNameLabel = false;

        if (themeManager.getCurrentFilter().name.equals("NORMAL")) {
            viewManager.getFilterNameLabelView().setText("");
            showFilterNameLabel = false;
        } else {
            // The label is rewritten only when it differs ignoring case, since the label holds the
            // name upper-cased.
            if (!viewManager.getFilterNameLabelView().getLabelText().equalsIgnoreCase
                    (themeManager.getCurrentFilterName())) {
                viewManager.getFilterNameLabelView().setText(themeManager.getCurrentFilterName()
                        .toUpperCase());
            }

            showFilterNameLabel = true;
        }

        viewManager.showHideFilterNameLabelButtonViewWithShow(showFilterNameLabel, true);

        // After the hide animation a reverted filter gets its sliders rebuilt from the restored
        // group, with cacheShown cleared when it has no sliders, and the list selection moved to
        // the restored button; the tap-here hint is shown either way.
        viewManager.hideThemeViewWithAnimated(true, new Runnable() {
            @Override
            public void run() {
                if (finalUseCachingFilter) {
                    themeLayout.seekBarLayout.setSeekBarCount(themeManager.getCurrentFilter()
                            .getProcesses().size());

                    for (int i = 0; i < themeLayout.seekBarLayout.seekBarCount; i++) {
                        JBGLProcess process = ((JBGLProcessGroup) themeManager.getCurrentGLProcess())
                                .getProcess(i);
                        themeLayout.seekBarLayout.setSeekBarValue(process.getOpacity(), i);
                        themeLayout.seekBarLayout.setSeekBarTypeWithSliderName(process.name, i);
                    }

                    if (themeLayout.seekBarLayout.seekBarCount == 0) {
                        themeLayout.seekBarLayout.cacheShown = false;
                    }

                    if (finalUseCachingFilter) {
                        JBGLCaptureThemeListScrollView scrollView = JBGLCaptureViewManager.getManager().getThemeLayout().themeListLayout;
                        if (scrollView.listLayout.currentGroupView != null) {
                            scrollView.listLayout.currentGroupView.setSelected(false);
                        }

                        themeLayout.refreshThemeLayoutCurrentButton();
                    }
                }

                JBGLCaptureViewManager.getManager().showTapHere();
            }
        });

        if (viewManager.getTimerView().waitingTime != 0) {
            viewManager.showTimerViewAnimated(true);
        }
    }

    /**
     * A new touch releases the marker's scheduled animation timers before the gesture is handled.
     */
    @Override
    public void onInterfaceTouchDown(JBGLCaptureInterfaceControl control, MotionEvent touchEvent) {
        JBGLCaptureFocusExposureView focusExposureView = control.focusExposureView;

        if (focusExposureView != null && focusExposureView.shown) {
            focusExposureView.releaseAnimationSchedulingTimers();
        }
    }

    /**
     * Only after a long press: when the finger lifts, the marker and blur circle begin their
     * opacity and hide animations with delay 1000, and the focus view's transform is restored with
     * the exposure view shown.
     */
    @Override
    public void onInterfaceTouchUp(JBGLCaptureInterfaceControl control, MotionEvent touchEvent) {
        JBGLCaptureFocusExposureView focusExposureView = control.focusExposureView;

        if (focusExposureView != null && focusExposureView.shown && holdFocusAndExposure) {
            focusExposureView.beginOpacityAnimationWithDelay(1000);
            JBGLCaptureViewManager.getManager().getBlurCircleView().beginHideAnimationWithDelay(1000);

            focusExposureView.restoreFocusViewTransformAndShowExposureViewWithAnimated(true);
        }
    }

    @Override
    public void onInterfaceTouchPointerDown(JBGLCaptureInterfaceControl control, MotionEvent touchEvent) {

    }

    @Override
    public void onInterfaceTouchPointerUp(JBGLCaptureInterfaceControl control, MotionEvent touchEvent) {
    }

    /**
     * A finished double tap clears the touch states and returns focus, exposure and blur to
     * automatic through resetCameraControlFunctions.
     */
    @Override
    public void onInterfaceDoubleTapEnded(JBGLCaptureInterfaceControl control, MotionEvent touchEvent) {

        singleTouchState = FocusTouchState.JBGLFocusTouchStateNone;
        doubleTouchState[0] = FocusTouchState.JBGLFocusTouchStateNone;
        doubleTouchState[1] = FocusTouchState.JBGLFocusTouchStateNone;

        resetCameraControlFunctions();
    }

    @Override
    public void onInterfaceTouchMove(JBGLCaptureInterfaceControl control, MotionEvent touchEvent) {
    }
}
