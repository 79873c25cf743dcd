/*
 * Builds and owns the capture screen's view tree: a root RelativeLayout holding the camera area
 * (preview, grid, blur circle, interval overlay, flash, switch, zoom and timer), the white balance
 * and optional smoothing panels, and the option menu, plus collage and theme panels added later by
 * initCollageAndThemeLayout. Every size comes from initViewSizeValues, which fits a 4:3 camera
 * area and a menu into the display, so it runs before any layout is built. The option layout is
 * created before the white balance and smoothing panels because they are placed above it by its
 * generated id. The rest of the class is paired show/hide and refresh methods that mostly fade
 * alpha, slide translation, or flip visibility, and keep each panel's shown flag in step. One
 * instance lives in a static field, set by newManager and cleared by releaseManager, and all
 * callers reach it through getManager.
 */
package com.privodex.lib.gl.capture.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.gl.capture.model.JBGLCaptureFeature;
import com.privodex.lib.gl.capture.model.JBGLCaptureNotice;
import com.privodex.lib.gl.capture.ui.JBGLCaptureFlashView;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureBlurCircleView;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureGridView;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureInterfaceControl;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureIntervalView;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureTimerView;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureZoomView;
import com.privodex.lib.gl.capture.ui.layout.JBGLCaptureLayoutView;
import com.privodex.lib.gl.capture.ui.option.JBGLCaptureOptionLayout;
import com.privodex.lib.gl.capture.ui.smoothing.JBGLCaptureSmoothingView;
import com.privodex.lib.gl.capture.ui.theme.JBGLCaptureThemeLayout;
import com.privodex.lib.gl.capture.ui.whitebalance.JBGLCaptureWhiteBalanceLayout;
import com.privodex.lib.gl.model.JBFaceInfo;
import com.privodex.lib.gl.process.JBGLProcess;
import com.privodex.lib.gl.process.JBGLProcessGroup;
import com.privodex.lib.gl.util.JBGLAssist;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBPoint;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBStateImageView;
import com.privodex.lib.ui.JBTapHereView;
import com.privodex.lib.ui.text.JBTextLabel;

import java.util.List;

/**
 * Implements the timer callback so that a change of waiting time on timerView comes back to
 * timerViewWaitingTimeChanged, which updates the store, the timer button icon and the other views.
 */
public class JBGLCaptureViewManager implements JBGLCaptureTimerView.TimerViewCallback {

    /*************************************
     *  Singleton
     ************************************/

    private static JBGLCaptureViewManager sharedInstance;
    /**
     * Returns null before newManager runs and after releaseManager runs, so callers rely on the
     * order of those two static calls.
     */
    public static JBGLCaptureViewManager getManager() { return sharedInstance; }


    /*****************************************
     *  Members - views
     ***************************************/

    /** 뷰들 */
    private final int CAMERA_BG_COLOR = Color.BLACK;
    /**
     * Starts invisible when the stored camera position is 1; elsewhere its visibility follows its
     * alpha or the shown flag set by showHideFlashButtonViewWithShow.
     */
    private JBGLCaptureFlashView flashView;
    private JBStateImageView switchView;                            // 전면후면
    /**
     * Built without layout params, starts invisible, and its waitingTime (0, 3 or 10 in the icon
     * logic) drives the timer button image and the stored TIMER flag.
     */
    private JBGLCaptureTimerView timerView;
    /**
     * Shown or hidden only through showHideWhiteBalanceViewWithAnimated, which reads its shown
     * flag to pick the slide direction.
     */
    private JBGLCaptureWhiteBalanceLayout wbLayout;                 // 화이트밸런스 레이아웃
    /**
     * Stays null when the camera does not report smoothing, so every use outside the smoothing
     * show/hide methods has to allow for that.
     */
    private JBGLCaptureSmoothingView smoothingLayout;                 // 스무딩 레이아웃
    /**
     * Created in initCameraLayout but only added to cameraLayout by showSubViewsForCreate; its
     * text is set by refreshThemeViewsForCurrentFilter.
     */
    private JBTextLabel filterNameLabelView;
    private JBGLCaptureZoomView zoomView;
    /**
     * Stays null until initCollageAndThemeLayout runs; theme show and hide go through
     * showHideThemeViewWithAnimated, guarded by themeLayoutAnimator.
     */
    private JBGLCaptureThemeLayout themeLayout;
    /**
     * Stays null until initCollageAndThemeLayout runs; its shown flag picks the direction taken by
     * showHideLayoutViewWithAnimated.
     */
    private JBGLCaptureLayoutView collageLayout;
    /**
     * Holds the single-line notice now on screen; fade-out listeners compare against it so that
     * only the current notice removes itself and clears this field.
     */
    private View noticeLabel;
    /**
     * Holds the two-line notice (title and description) now on screen; handled the same way as
     * noticeLabel, and hideNotice clears both.
     */
    private RelativeLayout noticeLayout;
    /**
     * Given a generated view id in initOptionLayout so the white balance and smoothing panels can
     * use ABOVE rules against it.
     */
    private JBGLCaptureOptionLayout optionLayout;
    private JBGLCaptureGridView gridView;
    /**
     * Sits in the preview's fill interface layout and draws the blur circle, converting the
     * camera's normalized circle center and radius into pixels.
     */
    private JBGLCaptureBlurCircleView blurCircleView;
    /**
     * Attached to the preview's fill interface layout; it carries face markers and the
     * focus/exposure view used by orientation and focus methods.
     */
    private JBGLCaptureInterfaceControl cameraInterfaceControl;
    private JBGLCaptureIntervalView intervalView;
    /**
     * Created lazily by showTapHere and set back to null when it is removed, so a non-null value
     * means a hint is attached or on its way out.
     */
    private JBTapHereView tapHereView;

    /**
     * Plain accessors; collage and theme getters return null until initCollageAndThemeLayout runs,
     * and the smoothing getter returns null when the camera has no smoothing.
     */
    public JBGLCaptureBlurCircleView getBlurCircleView() { return blurCircleView; }
    public JBGLCaptureInterfaceControl getCameraInterfaceControl() { return cameraInterfaceControl; }
    public JBGLCaptureLayoutView getCollageLayout() { return collageLayout; }
    public JBTextLabel getFilterNameLabelView() { return filterNameLabelView; }
    public JBGLCaptureFlashView getFlashView() { return flashView; }
    public JBGLCaptureGridView getGridView() { return gridView; }
    public JBGLCaptureIntervalView getIntervalView() { return intervalView; }
    public JBGLCaptureOptionLayout getOptionLayout() { return optionLayout; }
    public JBGLCaptureSmoothingView getSmoothingLayout() { return smoothingLayout; }
    public ImageView getSwitchView() { return switchView; }
    public JBGLCaptureThemeLayout getThemeLayout() { return themeLayout; }
    public JBGLCaptureTimerView getTimerView() { return timerView; }
    public JBGLCaptureWhiteBalanceLayout getWbLayout() { return wbLayout; }
    public JBGLCaptureZoomView getZoomView() { return zoomView; }


    /** 뷰들의 크기 */

    private JBSize<Integer> cameraLayoutSize = new JBSize<>();
    /**
     * Filled by initViewSizeValues: width and height of the 4:3 camera area, for example 1080 by
     * 1440 on a 1080 by 2400 display.
     */
    public JBSize<Integer> getCameraLayoutSize() { return cameraLayoutSize; }
    /**
     * Menu height left after the sub menu is taken out; for a 960 px menu with a 336 px sub menu
     * this is 624.
     */
    private JBSize<Integer> mainMenuSize = new JBSize<>();
    /**
     * The whole area below the camera, used by the option, collage and theme layouts and by the
     * smoothing start position.
     */
    private JBSize<Integer> menuSize = new JBSize<>();
    /**
     * Share of the menu height given to the sub menu before the minimum is applied, so a 960 px
     * menu gives round(960 * 0.35) = 336.
     */
    private final float SUB_MENU_RATIO = 0.35f;
    /**
     * Height is at least the capture_min_sub_menu_height dimension; also used to place white
     * balance notices above the sub menu.
     */
    private JBSize<Integer> subMenuSize = new JBSize<>();
    /**
     * Half the camera width wide, with the capture_label_title_view_length dimension as height;
     * sizes the filter name label.
     */
    private JBSize<Integer> titleLabelSize = new JBSize<>();
    /**
     * Read from dimension resources; flashTopSpacing is also reused as the filter label's top
     * margin so the label lines up with the flash button.
     */
    private int flashTopSpacing;
    private int flashLeftSpacing;
    private int switchTopSpacing;
    private int switchRightSpacing;

    /** 뷰들의 부모 뷰 */
    private RelativeLayout rootLayout, cameraLayout;



    /*****************************************
     *  Constructor
     ***************************************/

    public JBGLCaptureViewManager(Context context) {
        // Sizes must be known first, since every init method below builds layout params from them.
        initViewSizeValues();
        initRootLayout(context);
        // Must come before the white balance and smoothing panels, whose ABOVE rules need the
        // option layout's id.
        initOptionLayout(context);
        initWhiteBalanceLayout(context);
        // The smoothing panel is built only when the camera reports smoothing; otherwise
        // smoothingLayout stays null.
        if (smoothingLayout == null) {
            if (JBGLCamera.getCamera().isSmoothing()) {
                initSmoothingLayout(context);
            }
        }
        // Built last among the panels; it takes the camera's preview layout and the stored camera
        // position and timer settings.
        initCameraLayout(context);

        // 기본 뷰들
        rootLayout.addView(cameraLayout);
        // Children are added in drawing order, so later panels draw over earlier ones and the
        // option layout ends up above the camera area, white balance and smoothing panels.
        rootLayout.addView(wbLayout);
        // Added only if it was built, which matches the isSmoothing check done when it was
        // created.
        if (smoothingLayout != null) {
            if (JBGLCamera.getCamera().isSmoothing()) {
                rootLayout.addView(smoothingLayout);
            }
        }
        rootLayout.addView(optionLayout);
    }


    /*****************************************
     *  Manage managers
     ***************************************/

    public static void newManager(Context context) {
        // Replaces any earlier instance in the static field; release is only called through
        // releaseManager.
        sharedInstance = new JBGLCaptureViewManager(context);
    }

    /**
     * Calls release, which touches the collage and theme layouts, so initCollageAndThemeLayout
     * must have run on the current instance before this.
     */
    public static void releaseManager() {
        sharedInstance.release();
        sharedInstance = null;
    }




    /*********************************
     *  Initialize a views
     ********************************/

    private void initRootLayout(Context context) {
        // Root
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Fills its parent and carries a dark grey background that shows around the camera area
        // and the menus.
        rootLayout = new RelativeLayout(context);
        rootLayout.setLayoutParams(rootLayoutParams);
        rootLayout.setBackgroundColor(Color.parseColor("#141414"));
    }

    /**
     * Builds the camera area and wires its overlays: the grid, blur circle and interface control
     * go inside the camera's preview layout, and the other controls go directly into cameraLayout.
     */
    private void initCameraLayout(Context context) {
        /* Camera */

        // Camera Layout
        RelativeLayout.LayoutParams cameraLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, cameraLayoutSize.height);
        // The outer camera layout spans the full width but only the camera height, pinned to the
        // top; when the camera is narrower than the display the black background fills the sides.
        cameraLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cameraLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cameraLayout = new RelativeLayout(context);
        cameraLayout.setLayoutParams(cameraLayoutParam);
        cameraLayout.setBackgroundColor(CAMERA_BG_COLOR);

        // Preview Layout
        RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(cameraLayoutSize.width, cameraLayoutSize.height);
        previewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        previewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The preview layout belongs to the camera singleton; only its params are set here, and it
        // is added to cameraLayout further down.
        JBGLCamera.getCamera().previewLayout.setLayoutParams(previewLayoutParams);

        /* Grid view */
        RelativeLayout.LayoutParams gridViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        gridView = new JBGLCaptureGridView(context);
        gridView.setLayoutParams(gridViewLayoutParams);
        // The grid fills the preview's fit interface layout rather than cameraLayout, so it takes
        // the preview's bounds.
        JBGLCamera.getCamera().previewLayout.getFitInterfaceLayout().addView(gridView);

        // Blur circle view
        RelativeLayout.LayoutParams blurCircleViewLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, cameraLayoutSize.height);
        blurCircleViewLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        blurCircleViewLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The blur circle view is given cameraLayoutSize as well as params of full width by camera
        // height, and goes into the preview's fill interface layout.
        blurCircleView = new JBGLCaptureBlurCircleView(context, cameraLayoutSize);
        blurCircleView.setLayoutParams(blurCircleViewLayoutParam);
        JBGLCamera.getCamera().previewLayout.getFillInterfaceLayout().addView(blurCircleView);

        // Interval view
        RelativeLayout.LayoutParams cameraIntervalLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // A full-size overlay placed over the preview in cameraLayout.
        intervalView = new JBGLCaptureIntervalView(context);
        intervalView.setLayoutParams(cameraIntervalLayoutParams);

        // The interface control matches the preview size exactly and is later added to the
        // preview's fill interface layout rather than to cameraLayout.
        RelativeLayout.LayoutParams cameraInterfaceControlLayoutParams = new RelativeLayout.LayoutParams(cameraLayoutSize.width, cameraLayoutSize.height);
        cameraInterfaceControlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cameraInterfaceControlLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cameraInterfaceControl = new JBGLCaptureInterfaceControl(context);
        cameraInterfaceControl.setLayoutParams(cameraInterfaceControlLayoutParams);

        // Flash
        RelativeLayout.LayoutParams flashLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Flash sits at the top left, offset by the flash spacing dimensions.
        flashLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        flashLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        flashLayoutParams.topMargin = flashTopSpacing;
        flashLayoutParams.leftMargin = flashLeftSpacing;
        flashView = new JBGLCaptureFlashView(context);
        flashView.setLayoutParams(flashLayoutParams);
        // When the stored camera position is 1 the flash button starts invisible; the other
        // position leaves it visible.
        if (JBGLCaptureStoreManager.getManager().getIntStoreNamed(JBGLCaptureStoreManager.Key.CAMERA_POSITION) == 1) {
            flashView.setVisibility(View.INVISIBLE);
        }

        // Switch
        RelativeLayout.LayoutParams switchLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The switch button sits at the top right, offset by the switch spacing dimensions.
        switchLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        switchLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        switchLayoutParams.topMargin = switchTopSpacing;
        switchLayoutParams.rightMargin = switchRightSpacing;
        switchView = new JBStateImageView(context);
        switchView.setImageDrawable(JBResource.getDrawable("camera_selfcamera"));
        switchView.setLayoutParams(switchLayoutParams);

        // Main Filter Label
        RelativeLayout.LayoutParams filterNameLabelViewLayoutParams = new RelativeLayout.LayoutParams(titleLabelSize.width, titleLabelSize.height);
        // The filter name label is centered at the top, with the same top margin as the flash
        // button.
        filterNameLabelViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        filterNameLabelViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        filterNameLabelViewLayoutParams.topMargin = flashTopSpacing;
        // Only built here; showSubViewsForCreate inserts it into cameraLayout later.
        filterNameLabelView = new JBTextLabel(context);
        filterNameLabelView.setLayoutParams(filterNameLabelViewLayoutParams);
        filterNameLabelView.setTextSize(JBResource.getDimension("capture_label_filter_text_size"));
        filterNameLabelView.setShadowDp(1.5f, Color.BLACK);

        // Timer
        timerView = new JBGLCaptureTimerView(context);
        // Registers this manager so waiting time changes reach timerViewWaitingTimeChanged.
        timerView.setTimerViewCallback(this);
        timerView.setVisibility(View.INVISIBLE);

        // Zoom
        zoomView = new JBGLCaptureZoomView(context);
        zoomView.setVisibility(View.INVISIBLE);

        JBGLCaptureStoreManager storeManager = JBGLCaptureStoreManager.getManager();

        // Only a boolean is stored for the timer, so any saved non-zero waiting time, such as 10,
        // comes back as 3 here.
        if (storeManager.getBoolean(JBGLCaptureStoreManager.Key.TIMER)) {
            timerView.setWaitingTime(3);
        }

        // 붙임
        cameraLayout.addView(JBGLCamera.getCamera().previewLayout);
        // Order sets the drawing order inside cameraLayout: preview at the bottom, then the
        // interval overlay, then switch, flash, zoom and timer on top.
        cameraLayout.addView(intervalView);
        // The interface control goes inside the preview's fill interface layout, so it sits under
        // the buttons added to cameraLayout after it.
        JBGLCamera.getCamera().previewLayout.getFillInterfaceLayout().addView(cameraInterfaceControl);
        cameraLayout.addView(switchView);
        cameraLayout.addView(flashView);
        cameraLayout.addView(zoomView);
        cameraLayout.addView(timerView);
    }

    /**
     * Builds the collage panel with the menu size and leaves it invisible; it is added to
     * rootLayout only by initCollageAndThemeLayout.
     */
    private void initCollageLayout(Context context) {
        collageLayout = new JBGLCaptureLayoutView(context, menuSize);
        collageLayout.setVisibility(View.INVISIBLE);
    }

    private void initOptionLayout(Context context) {
        // The generated id is what the ABOVE rules of the white balance and smoothing panels point
        // to.
        optionLayout = new JBGLCaptureOptionLayout(context, menuSize, mainMenuSize, subMenuSize);
        optionLayout.setId(JBFeature.generateViewId());
    }

    private void initSmoothingLayout(Context context) {
        RelativeLayout.LayoutParams smoothingViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Placed directly above the option layout and centered, like the white balance panel.
        smoothingViewLayoutParams.addRule(RelativeLayout.ABOVE, optionLayout.getId());
        smoothingViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        smoothingLayout = new JBGLCaptureSmoothingView(context);
        smoothingLayout.setLayoutParams(smoothingViewLayoutParams);
        // The rect's top works out to menuSize.height, since L - (L - h) = h; for a 2400 px
        // display and a 600 px menu it is 2400 - 1800 = 600. Passing true matches the value later
        // passed when the panel is not shown, so the start translation is the hidden position.
        Rect rect = JBGLCaptureSmoothingView.smoothingViewFrameWithOptionViewFrame(new Rect(0, JBDevice.getDisplaySize().getLongLength() - (JBDevice.getDisplaySize().getLongLength() - menuSize.height), menuSize.width, menuSize.height), true);
        smoothingLayout.setTranslationX(rect.left);
        smoothingLayout.setTranslationY(rect.top);
        // Starts invisible; showSmoothingViewWithAnimated and hideSmoothingViewWithAnimated move
        // it between the two frames.
        smoothingLayout.setVisibility(View.INVISIBLE);
    }

    private void initThemeLayout(Context context) {
        RelativeLayout.LayoutParams themeViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        themeViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Pinned to the bottom of the root so its slide animations move it down by its own height
        // to hide it.
        themeViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        themeLayout = new JBGLCaptureThemeLayout(context, menuSize);
        themeLayout.setLayoutParams(themeViewLayoutParams);
        // Starts invisible; showHideThemeViewWithAnimated sets both visibility and the shown flag.
        themeLayout.setVisibility(View.INVISIBLE);
    }

    private void initWhiteBalanceLayout(Context context) {
        RelativeLayout.LayoutParams wbLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Sits above the option layout; its visibility is driven only by the shown flag through
        // showHideWhiteBalanceViewWithAnimated.
        wbLayoutParams.addRule(RelativeLayout.ABOVE, optionLayout.getId());
        wbLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        wbLayout = new JBGLCaptureWhiteBalanceLayout(context);
        wbLayout.setLayoutParams(wbLayoutParams);
    }

    /*********************************
     *  View default position setting
     ********************************/

    private void initViewSizeValues() {
        // Both minimum heights are rounded to whole pixels before being compared with display
        // sizes.
        int min_menu_height = Math.round(JBResource.getDimension("capture_min_menu_height"));
        int min_sub_menu_height = Math.round(JBResource.getDimension("capture_min_sub_menu_height"));
        // Uses a full-width 4:3 camera when the display height exceeds 4/3 of the width plus the
        // minimum menu. For 1080 by 2400 with a 300 px minimum: 1440 + 300 = 1740 < 2400, so the
        // camera is 1080 by 1440 and the menu 1080 by 960.
        if (JBDevice.getDisplaySize().height > 1.3333333333333333f * JBDevice.getDisplaySize().width + min_menu_height) {
            cameraLayoutSize.set(JBDevice.getDisplaySize().width, Math.round(1.3333333333333333f * JBDevice.getDisplaySize().width));
            menuSize.set(JBDevice.getDisplaySize().width, JBDevice.getDisplaySize().height - cameraLayoutSize.height);
        } else {
            // Otherwise the menu keeps its minimum and the camera shrinks to fit. For 1080 by 1600
            // with a 300 px minimum: camera height 1300 and width round(1300 / 1.3333) = 975, with
            // a 1080 by 300 menu.
            int cameraHeight = JBDevice.getDisplaySize().height - min_menu_height;
            cameraLayoutSize.set(Math.round(cameraHeight / 1.3333333333333333f), cameraHeight);
            menuSize.set(JBDevice.getDisplaySize().width, min_menu_height);
        }
        // The sub menu takes 35 percent of the menu, raised to the minimum sub menu height when
        // smaller; a 300 px menu gives 105 px, which becomes the minimum if the minimum is larger.
        subMenuSize.set(menuSize.width, Math.round(menuSize.height * SUB_MENU_RATIO));
        if (subMenuSize.height < min_sub_menu_height) {
            subMenuSize.height = min_sub_menu_height;
        }
        // The main menu gets what is left, so the two always add up to menuSize.height.
        mainMenuSize.set(menuSize.width, menuSize.height - subMenuSize.height);
        // The title label is half the camera width, for example 540 px for a 1080 px camera.
        titleLabelSize.set(cameraLayoutSize.width / 2, (int) JBResource.getDimension("capture_label_title_view_length"));
        // Dimension values are truncated to int, not rounded, unlike the menu minimums above.
        flashTopSpacing = (int) JBResource.getDimension("capture_flash_top_spacing");
        flashLeftSpacing = (int) JBResource.getDimension("capture_flash_left_spacing");
        switchTopSpacing = (int) JBResource.getDimension("capture_switch_top_spacing");
        switchRightSpacing = (int) JBResource.getDimension("capture_switch_right_spacing");
    }


    /*****************************************
     *  Getter
     ***************************************/

    public RelativeLayout getRootLayout() {
        // The one view tree holding every panel this manager builds; notices and the tap hint are
        // added to it too.
        return rootLayout;
    }


    /*****************************************
     *  Control - refresh
     ***************************************/

    public void refreshGridLevelerView() {
        // Turns the grid on or off to match the stored GRID flag.
        gridView.setUseGrid(JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.GRID));
    }

    public void refreshOrientationAnimated(JBOrientation orientation, float duration, final Runnable completion) {

        // Swaps 90 and 270 before building rotations; every other orientation passes through
        // unchanged.
        if (orientation == JBOrientation.DEGREE_90) {
            orientation = JBOrientation.DEGREE_270;
        } else if (orientation == JBOrientation.DEGREE_270) {
            orientation = JBOrientation.DEGREE_90;
        }

        final JBOrientation flippedOrientation = orientation;
        // Collects rotation holders for all the views that turn with the device; flash, option and
        // zoom views supply their own holders.
        Animator animator = JBAnimator.animateViews(duration, new JBAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
                // 플래시
                viewValuesHolders.addAll(getFlashView().getOrientationViewValueHolder(flippedOrientation));
                // 옵션
                viewValuesHolders.addAll(getOptionLayout().getOrientationViewValueHolder(flippedOrientation));

                viewValuesHolders.addAll(getZoomView().getOrientationViewValueHolder(flippedOrientation));

                // 전환뷰
                viewValuesHolders.add(JBAnimator.getVVH(getSwitchView(), JBAnimator.getRotationHolderShortWay(getSwitchView().getRotation(), flippedOrientation.asInt())));
                // 타이머뷰
                if (timerView.isShown()) {
                    viewValuesHolders.add(JBAnimator.getVVH(getTimerView(), JBAnimator.getRotationHolderShortWay(timerView.getRotation(), flippedOrientation.asInt())));
                }

                // The focus view is rotated only while the focus/exposure view is shown.
                if (cameraInterfaceControl.focusExposureView.isShown()) {
                    viewValuesHolders.add(JBAnimator.getVVH(cameraInterfaceControl.focusExposureView.focusView,
                            JBAnimator.getRotationHolderShortWay(cameraInterfaceControl.focusExposureView.focusView.getRotation(), flippedOrientation.asInt())));
                }

            }
        });

        // The completion runs when the animator ends and may be null.
        animator.addListener(new AnimatorListenerAdapter() {
                                 @Override
                                 public void onAnimationEnd(Animator animation) {
                                     super.onAnimationEnd(animation);
                                     if (completion != null) {
                                         completion.run();
                                     }
                                 }
                             }
        );
    }

    public void refreshShutterButton() {
        // The shutter shows STOP during interval shooting and NORMAL otherwise; its type always
        // comes from the store.
        boolean isIntervalShooting = JBGLCaptureCameraManager.getManager().getIntervalShooting();
        optionLayout.shutterView.setShutterStatus(isIntervalShooting ? JBGLCaptureFeature.ShutterStatus.STOP : JBGLCaptureFeature.ShutterStatus.NORMAL);
        optionLayout.shutterView.setShutterType(JBGLCaptureStoreManager.getManager().getShutterType());
    }

    public void refreshThemeViewsForCurrentFilter() {
        JBGLCaptureThemeManager themeManager = JBGLCaptureThemeManager.getManager();
        // One seek bar per process in the current filter. The loop casts the current GL process to
        // JBGLProcessGroup and reads the same number of processes from it, so the two must line
        // up.
        themeLayout.seekBarLayout.setSeekBarCount(themeManager.getCurrentFilter().getProcesses().size());  // 시크바가 몇개 보여야 할 것인가?
        for (int index = 0; index < themeLayout.seekBarLayout.seekBarCount; index++) {
            JBGLProcess glProcess = ((JBGLProcessGroup)themeManager.getCurrentGLProcess()).getProcess(index);
            // Each seek bar gets that process's opacity as its value and the process name as its
            // slider type.
            themeLayout.seekBarLayout.setSeekBarValue(glProcess.getOpacity(), index);
            themeLayout.seekBarLayout.setSeekBarTypeWithSliderName(glProcess.name, index);
        }
        // The filter named NORMAL hides the label; any other filter shows its name in upper case
        // and resets the theme list scroll offset.
        if (themeManager.getCurrentFilter().name.equals("NORMAL")) {
            showHideFilterNameLabelButtonViewWithShow(false, true);
        }
        else {
            filterNameLabelView.setText(themeManager.getCurrentFilter().name.toUpperCase());
            showHideFilterNameLabelButtonViewWithShow(true, true);
            themeLayout.setThemeListScrollContentOffset(false, null);
        }
    }

    // 블러원 설정
    public void refreshBlurCircleView() {
        // Redraws the blur circle at the camera's current center with animation, then starts the
        // hide animation at once.
        refreshBlurCircleViewWithUseHide(true, true, false);
    }

    public void refreshBlurCircleViewPosition(JBPoint<Float> point) {
        // Scales the point around the center 0.5 by the zoom scale; with zoom 2, x = 0.7 becomes
        // (0.7 - 0.5) * 2 + 0.5 = 0.9. The caller's point object is changed and stored as the blur
        // process center.
        point.x = (point.x - 0.5f) * JBGLCamera.getCamera().getZoomScale() + 0.5f;
        point.y = (point.y - 0.5f) * JBGLCamera.getCamera().getZoomScale() + 0.5f;
        JBGLCamera.getCamera().blurProcess.circleCenter = point;
        // The radius in pixels is the camera's relative radius times half the smaller view side; a
        // 0.5 radius on a 1080 by 1440 view gives 0.5 * 1080 / 2 = 270.
        blurCircleView.setCircleCenterInPixel(JBGLAssist.getPointWithNormalizedPoint(point, blurCircleView, JBGLCamera.getCamera().getZoomScale(), !JBGLCamera.getCamera().isFrontFacing())
                , JBGLCamera.getCamera().getBlurCircleRadius() * Math.min(blurCircleView.getWidth(), blurCircleView.getHeight()) / 2f, false);
    }

    /**
     * Places the circle at the camera's current center and radius, then optionally hides it: after
     * a 0.3 delay when hideAfterDelay is set (whatever useHide is), at once when only useHide is
     * set, or not at all.
     */
    public void refreshBlurCircleViewWithUseHide(boolean useHide, boolean animated, boolean hideAfterDelay) {
        // Stops any pending timer in the circle view so an older scheduled animation does not act
        // on the new position.
        blurCircleView.stopAnimationTimer();

        // Converts the normalized center to view pixels; the last argument is true for a
        // back-facing camera.
        JBPoint<Float> blurPoint = JBGLAssist.getPointWithNormalizedPoint(JBGLCamera.getCamera().getBlurCircleCenter(), blurCircleView, JBGLCamera.getCamera().getZoomScale(), !JBGLCamera.getCamera().isFrontFacing());
        float blurCircleRadius = JBGLCamera.getCamera().getBlurCircleRadius() * Math.min(blurCircleView.getWidth(), blurCircleView.getHeight()) / 2f;

        if (hideAfterDelay) {
            blurCircleView.setCircleCenterInPixel(blurPoint, blurCircleRadius, animated);
            // The hide is scheduled through JBThread with a 0.3 delay, so the circle is first
            // drawn at its new spot.
            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    blurCircleView.beginHideAnimation();
                }
            }, 0.3f);
        } else {
            blurCircleView.setCircleCenterInPixel(blurPoint, blurCircleRadius, animated);
            if (useHide) {
                blurCircleView.beginHideAnimation();
            }
        }
    }

    /**
     * Moves the blur circle toward a newly selected face: it animates from the current blur center
     * to the face's normalized point over 150 ms and refreshes the face markers right away.
     */
    public void refreshFaceViewAndBlurCircleWithChangeSelectedFace(JBPoint<Float> faceCenter, boolean useBlur) {
        List<JBFaceInfo> faceInfoList = JBGLCamera.getCamera().faces;

        JBPoint<Float> originBlurCenterPoint = new JBPoint<Float>(JBGLCamera.getCamera().getBlurCircleCenter());
        // The face center is converted into a normalized point relative to the interface control,
        // taking zoom and facing into account.
        JBPoint<Float> normalizedPoint = JBGLAssist.getViewNormalizedPointWithPointForFaceDetected(faceCenter
                , getManager().getCameraInterfaceControl(), JBGLCamera.getCamera().getZoomScale(), !JBGLCamera.getCamera().isFrontFacing());

        // TRANSLATION_X and TRANSLATION_Y property names serve only as keys for the two animated
        // floats; no view property is set by this animator.
        ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofFloat(JBAnimator.Property.TRANSLATION_X.asString(), originBlurCenterPoint.x, normalizedPoint.x)
                , PropertyValuesHolder.ofFloat(JBAnimator.Property.TRANSLATION_Y.asString(), originBlurCenterPoint.y, normalizedPoint.y));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    // Frames are skipped while the camera is in JBGLCameraModeControl, so the
                    // circle does not move in that mode.
                    if (JBGLCamera.getCamera().getCameraMode() != JBGLCamera.JBGLCameraMode.JBGLCameraModeControl) {
                        float valueX = (float) animation.getAnimatedValue(JBAnimator.Property.TRANSLATION_X.asString());
                        float valueY = (float) animation.getAnimatedValue(JBAnimator.Property.TRANSLATION_Y.asString());
                        JBPoint<Float> animatePoint = new JBPoint<>(valueX, valueY);
                        // Each frame goes through refreshBlurCircleViewPosition, which applies the
                        // zoom transform and updates both the blur process and the circle view.
                        JBGLCaptureViewManager.getManager().refreshBlurCircleViewPosition(animatePoint);
                    }
                } catch (Exception e) {
                    // An exception in one frame is printed and does not stop later frames.
                    e.printStackTrace();
                }
            }
        });
        valueAnimator.setDuration(150);
        valueAnimator.start();

        // Faces are refreshed at once rather than when the animation ends; the blur-face flag
        // passed is the opposite of useBlur.
        getManager().refreshFaces(faceInfoList, !useBlur);
    }

    public void refreshFaces(List<JBFaceInfo> faceInfoList, boolean setBlurFace) {
        // Passes whether the camera is front-facing along with the list to the interface control.
        cameraInterfaceControl.refreshFaces(faceInfoList, JBGLCamera.getCamera().isFrontFacing(), setBlurFace);
    }

    public void refreshTimerButtonImage() {
        // Only waiting times of 3 and 10 have their own icon; any other value, including 0, shows
        // the off icon.
        if (timerView.waitingTime == 3) {
            optionLayout.timerView.imageView.setImageDrawable(JBResource.getDrawable("camera_sub_timer_3"));
        }
        else if (timerView.waitingTime == 10) {
            optionLayout.timerView.imageView.setImageDrawable(JBResource.getDrawable("camera_sub_timer_10"));
        }
        else {
            optionLayout.timerView.imageView.setImageDrawable(JBResource.getDrawable("camera_sub_timer_off"));
        }
    }

    public void refreshViews() {
        // Applies the current screen orientation with zero duration and then refreshes the
        // shutter.
        refreshOrientationAnimated(JBGLCamera.getCamera().getScreenOrientation(), 0, null);
        refreshShutterButton();
    }

    public void refreshViewsWhenInitCompleted() {
        // Called once start-up is done: applies the grid setting, shows the grid, and flashes the
        // zoom view.
        refreshGridLevelerView();

        gridView.showAnimatedWithCompletion(null);

        if (JBGLCamera.getCamera().isZoomScaleSupported()) {
            zoomView.setVisibility(View.VISIBLE);
            // When zoom is supported the zoom view fades in and, once shown, hideAnimated(1f)
            // takes it away again.
            zoomView.showAnimated(new Runnable() {
                @Override
                public void run() {
                    zoomView.hideAnimated(1f);
                }
            });
        } else {
            zoomView.setVisibility(View.INVISIBLE);
        }

    }


    /*****************************************
     *  Control - show/hide
     ***************************************/

    public void hideCameraLayout() {
        // Hides only the camera area; the menus and panels keep their own visibility.
        cameraLayout.setVisibility(View.INVISIBLE);
    }

    public void hideFacesWithAnimated(boolean animated) {
        // Clears face markers by passing a null list to the interface control.
        cameraInterfaceControl.refreshFaces(null, true, animated);
    }

    public void hideFlashButtonsViewAndShowFlashButtonAndLabelsWithAnimated(boolean animated) {
        // Always passes true to the flash routine whatever the argument, so the flash button is
        // shown with animation and its list is hidden.
        hideFlashButtonsViewAndShowFlashButtonWithAnimated(true);

        // With the theme panel not shown, the filter label comes back only if it has text; with
        // the theme panel shown it comes back in any case.
        if (!themeLayout.shown) {
            if (filterNameLabelView.getLabelText().length() != 0) {
                showHideFilterNameLabelButtonViewWithShow(true, true);
            }
        } else {
            showHideFilterNameLabelButtonViewWithShow(true, true);
        }

    }

    public void hideFlashButtonsViewAndShowFlashButtonWithAnimated(boolean animated) {
        // Brings back the single flash button first, then collapses the flash list.
        showHideFlashButtonViewWithShow(true, animated, 0);
        hideFlashButtonsViewWithAnimated(animated, null);
    }

    public void hideFlashButtonsViewWithAnimated(boolean animated, Runnable completion) {
        flashView.hideListView(animated, completion);
    }

    public void hideFocusExposureView() {
        // Checks for a focus/exposure view before hiding it and releasing its scheduled timers.
        if (cameraInterfaceControl.focusExposureView != null) {
            cameraInterfaceControl.focusExposureView.hideFocusExposureView();
            cameraInterfaceControl.focusExposureView.releaseAnimationSchedulingTimers();
        }
    }

    public void hideLayoutViewWithAnimated(boolean animated, final Runnable completion) {

        // Both flags are cleared before the shared routine runs, since
        // showHideLayoutViewWithAnimated reads collageLayout.shown to pick the hide path.
        collageLayout.shown = false;
        collageLayout.layoutInAppBannerShown = false;

        // The completion is wrapped so a null completion is never run.
        showHideLayoutViewWithAnimated(animated, new Runnable() {
            @Override
            public void run() {
                if (completion != null) {
                    completion.run();
                }
            }
        });
    }

    /**
     * Removes whichever notice form is on screen; each showNoticeWithString calls this first, so
     * at most one notice exists at a time.
     */
    public void hideNotice() {
        if (noticeLabel != null) {
            rootLayout.removeView(noticeLabel);
            noticeLabel = null;
        }

        if (noticeLayout != null) {
            rootLayout.removeView(noticeLayout);
            noticeLayout = null;
        }
    }

    public void hideSmoothingViewWithAnimated(boolean animated, Runnable completion) {
        // The flag is set first because showHideSmoothingViewWithAnimated reads it to choose the
        // target frame.
        smoothingLayout.setShown(false);
        showHideSmoothingViewWithAnimated(animated, completion);
    }

    public void hideTapHere() {
        hideTapHere(false);
    }

    /**
     * With immediate set, the hint is removed at once and the field cleared, but only if it has a
     * ViewGroup parent; otherwise it plays its hide animation first.
     */
    public void hideTapHere(boolean immediate) {
        try {
            if (tapHereView == null) {
                return;
            }
            if (immediate) {
                ViewParent parent = tapHereView.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(tapHereView);
                    tapHereView = null;
                }
                return;
            }
            // All input is blocked until the hide completes; the matching end call is inside the
            // completion, after the hint is removed.
            JBCInteraction.beginIgnoringAllEvents();
            tapHereView.hideWithCompletion(new Runnable() {
                @Override
                public void run() {
                    if (tapHereView.getParent() != null) {
                        ViewParent parent = tapHereView.getParent();
                        if (parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView(tapHereView);
                            tapHereView = null;
                        }
                    }
                    JBCInteraction.endIgnoringAllEvents();
                }
            });
        } catch (Exception e) {
            // Any exception while hiding is printed and not rethrown.
            e.printStackTrace();
        }
    }

    public void hideTimerViewAnimated(boolean animated) {
        // Fades the timer from 1 to 0 over 300 ms and marks it invisible at the end; without
        // animation it is hidden at once and its alpha is left as it was.
        if (animated) {
            Animator animator = JBAnimator.getObjectAnimator(timerView, JBAnimator.Property.ALPHA, 1f, 0f);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    timerView.setVisibility(View.INVISIBLE);
                }
            });
            animator.setDuration(300);
            animator.start();
        } else {
            timerView.setVisibility(View.INVISIBLE);
        }
    }

    public void hideThemeViewWithAnimated(boolean animated, final Runnable completion) {
        // While a theme animation is running this returns at once and the completion is not
        // called.
        if (themeLayoutAnimator != null && themeLayoutAnimator.isRunning()) {
            return;
        }
        // Uses the view's isShown, which also takes ancestor visibility into account, not the
        // theme layout's shown flag.
        if (themeLayout.isShown()) {
            showHideThemeViewWithAnimated(false, animated, completion);
        }
        else {
            if (completion != null) {
                completion.run();
            }
        }
    }

    public void hideWhiteBalanceViewWithAnimated(boolean animated, Runnable completion) {
        // The flag is set before the shared routine, which reads it to choose the slide direction.
        wbLayout.shown = false;
        showHideWhiteBalanceViewWithAnimated(animated, completion);
    }

    // 화면에 붙이기
    public void initCollageAndThemeLayout(Context context) {
        // Must run before any collage or theme method and before release; both panels are added
        // after the option layout, so they draw above it.
        initCollageLayout(context);
        initThemeLayout(context);

        rootLayout.addView(collageLayout);
        rootLayout.addView(themeLayout);
    }

    /**
     * Sets the starting alpha for the opening fade run by ShowSubViewsCallback, which takes every
     * one of these views to 1.
     */
    public void initSubViews() {
        getFlashView().setAlpha(0f);
        getSwitchView().setAlpha(0f);
        getZoomView().setAlpha(0f);
        // The timer's alpha is zeroed only when its current time is non-zero, matching the
        // condition in ShowSubViewsCallback.
        if (getTimerView().currentTime != 0) {
            getTimerView().setAlpha(0f);
        }
        // Option buttons start at 0.25 or 0.5 alpha instead of 0, so they are partly visible
        // before the fade.
        getOptionLayout().getShutterView().setAlpha(0.25f);
        getOptionLayout().getLayoutView().setAlpha(0f);
        getOptionLayout().getCancelView().setAlpha(0f);
        getOptionLayout().getSettingView().setAlpha(0f);
        getOptionLayout().getThemeView().setAlpha(0f);
        // The blur button starts at 0.25 when blur is stored as on and 0.5 when off.
        if (JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.BLUR)) {
            getOptionLayout().getBlurView().setAlpha(0.25f);
        } else {
            getOptionLayout().getBlurView().setAlpha(0.5f);
        }
        // The timer button starts at 0.5 when the waiting time is 0 and at 0.25 otherwise.
        if (timerView.waitingTime == 0) {
            getOptionLayout().getTimerView().setAlpha(0.5f);
        } else {
            getOptionLayout().getTimerView().setAlpha(0.25f);
        }
        getOptionLayout().getWbView().setAlpha(0.25f);
        // Without a smoothing button the method ends here, since only smoothing is left to set.
        if (getOptionLayout().getSmoothingView() == null) {
            return;
        }
        // A missing smoothing strength or a non-zero one starts the button at 0.25; only a stored
        // strength of exactly 0 gives 0.5.
        if (!JBGLCaptureStoreManager.getManager().contains(JBGLCaptureStoreManager.Key.SMOOTH_STRENGTH)) {
            getOptionLayout().getSmoothingView().setAlpha(0.25f);
            return;
        }
        if (JBGLCaptureStoreManager.getManager().getFloat(JBGLCaptureStoreManager.Key.SMOOTH_STRENGTH) != 0) {
            getOptionLayout().getSmoothingView().setAlpha(0.25f);
            return;
        }
        getOptionLayout().getSmoothingView().setAlpha(0.5f);
    }

    public void showCameraLayout() {
        // Reverses hideCameraLayout and touches nothing else.
        cameraLayout.setVisibility(View.VISIBLE);
    }

    public void showFlashButtonsViewWithAnimated(boolean animated, Runnable completion) {
        // The flash view expands its own list of options; the completion is passed on to it.
        flashView.showListView(animated, completion);
    }

    /**
     * Shows or hides the filter label. An animated show runs only when the label is not on screen,
     * and an animated hide only when it is; in every other case the change is instant. The label's
     * shown flag follows in all paths.
     */
    public void showHideFilterNameLabelButtonViewWithShow(boolean show, boolean animated) {
        if (show) {
            if (animated && !filterNameLabelView.isShown()) {
                // Fades in over 300 ms; FilterLabelShowListener makes the label visible and sets
                // its flag when the fade starts.
                Animator animator = JBAnimator.getObjectAnimator(filterNameLabelView, JBAnimator.Property.ALPHA, 0f, 1f);
                animator.addListener(new FilterLabelShowListener());
                animator.setDuration(300);
                animator.start();
            } else {
                filterNameLabelView.setVisibility(View.VISIBLE);
                filterNameLabelView.shown = true;
            }
        } else {
            if (animated && filterNameLabelView.isShown()) {
                // Fades out over 300 ms; FilterLabelHideListener hides the label and clears its
                // flag at the end.
                Animator animator = JBAnimator.getObjectAnimator(filterNameLabelView, JBAnimator.Property.ALPHA, 1f, 0f);
                animator.addListener(new FilterLabelHideListener());
                animator.setDuration(300);
                animator.start();
            } else {
                filterNameLabelView.setVisibility(View.INVISIBLE);
                filterNameLabelView.shown = false;
            }
        }
    }

    /**
     * Same pattern as the filter label, with fades of a fixed 300 ms.
     */
    public void showHideFlashButtonViewWithShow(boolean show, boolean animated, float duration) {
        if (show) {
            if (animated && !flashView.isShown()) {
                Animator animator = JBAnimator.getObjectAnimator(flashView, JBAnimator.Property.ALPHA, 0f, 1f);
                animator.setDuration(300);
                // For a show, visibility and the flag are set before the fade starts so the fade
                // is drawn.
                flashView.setVisibility(View.VISIBLE);
                flashView.shown = true;
                animator.start();
            } else {
                flashView.setVisibility(View.VISIBLE);
                flashView.shown = true;
            }
        } else {
            if (animated && flashView.isShown()) {
                Animator animator = JBAnimator.getObjectAnimator(flashView, JBAnimator.Property.ALPHA, 1f, 0f);
                animator.setDuration(300);
                // For a hide, FlashHideListener sets invisible and clears the flag after the fade.
                animator.addListener(new FlashHideListener());
                animator.start();
            } else {
                flashView.setVisibility(View.INVISIBLE);
                flashView.shown = false;
            }
        }
    }

    /**
     * The caller chooses the direction by setting collageLayout.shown first, through
     * showLayoutViewWithAnimated or hideLayoutViewWithAnimated; the zoom view is shown when the
     * collage is not.
     */
    public void showHideLayoutViewWithAnimated(boolean animated, final Runnable completion) {
        showHideZoomView(!collageLayout.shown, animated);

        if (collageLayout.shown) {
            // Images are loaded before a show; the hide paths unload them when done.
            collageLayout.listView.loadLayoutImages();
            collageLayout.loadCollectionImages();
        }

        if (animated) {

            final float start;
            final float end;

            // Both collage parts slide by their combined height; with a 200 px collection and a
            // 300 px list a show runs from 500 to 0 and a hide from 0 to 500.
            if (collageLayout.shown) {
                start = collageLayout.collectionLayout.getHeight() + collageLayout.listView.getHeight();
                end = 0f;
            } else {
                // On hide the list is marked not shown right away; on show it is marked shown only
                // when the slide ends.
                collageLayout.listView.shown = false;
                start = 0;
                end = collageLayout.collectionLayout.getHeight() + collageLayout.listView.getHeight();
            }

            Animator animators = JBAnimator.animateViews(0.3f, new JBAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
                    viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(collageLayout.collectionLayout, JBAnimator.getTranslationYHolder(start, end)));
                    viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(collageLayout.listView, JBAnimator.getTranslationYHolder(start, end)));

                    // Showing the collage fades the flash, switch and filter label to 0. Hiding
                    // fades them back to 1 and moves the banner to the hidden offset; flash
                    // returns only when the camera supports it.
                    if (collageLayout.shown) {
                        viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(flashView, JBAnimator.getAlphaHolder(0f)));
                        viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(switchView, JBAnimator.getAlphaHolder(0f)));
                        viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(filterNameLabelView, JBAnimator.getAlphaHolder(0f)));

                    } else {
                        if (JBGLCamera.getCamera().getCameraFeature().isSupportedFlash()) {
                            flashView.setVisibility(View.VISIBLE);
                            viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(flashView, JBAnimator.getAlphaHolder(1f)));
                        }
                        switchView.setVisibility(View.VISIBLE);
                        viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(switchView, JBAnimator.getAlphaHolder(1f)));

                        filterNameLabelView.setVisibility(View.VISIBLE);
                        viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(filterNameLabelView, JBAnimator.getAlphaHolder(1f)));

                        viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(collageLayout.layoutInAppBannerLayout, JBAnimator.getTranslationYHolder(end)));
                    }
                }
            });

            animators.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The collage becomes visible as the slide starts, so it is not drawn before
                    // it begins moving.
                    if (collageLayout.shown) {
                        collageLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // After the slide, each fading control's visibility follows its alpha, so a
                    // faded-out view stops taking touches.
                    flashView.setVisibility(flashView.getAlpha() > 0 ? View.VISIBLE : View.INVISIBLE);
                    switchView.setVisibility(switchView.getAlpha() > 0 ? View.VISIBLE : View.INVISIBLE);
                    filterNameLabelView.setVisibility(filterNameLabelView.getAlpha() > 0 ? View.VISIBLE : View.INVISIBLE);

                    if (collageLayout.shown) {
                        collageLayout.listView.shown = true;
                        // In CATEGORY_PAGE mode a second 300 ms stage places the list and the
                        // banner, and CollageLayoutEndListener runs the completion; in any other
                        // mode the show path ends here without running the completion.
                        if (collageLayout.viewMode == JBGLCaptureLayoutView.JBGLLayoutViewMode.CATEGORY_PAGE) {

                            collageLayout.listView.setVisibility(View.VISIBLE);

                            Animator listViewAnimator = collageLayout.listViewFrameWithLayoutViewFrame(collageLayout.listView, collageLayout.listView.collection.getFirstLayoutType(), false, true);
                            // The banner's animation uses the inverse of layoutInAppBannerShown,
                            // which showLayoutViewWithAnimated set just before.
                            Animator layoutInAppBannerAnimator = collageLayout.layoutInAppBannerFrameWithLayoutViewFrame(collageLayout.layoutInAppBannerLayout, collageLayout.listView.collection.getFirstLayoutType(), !collageLayout.layoutInAppBannerShown, false);

                            AnimatorSet set = new AnimatorSet();
                            set.play(listViewAnimator).with(layoutInAppBannerAnimator);
                            set.setDuration(300);
                            set.addListener(new CollageLayoutEndListener());
                            set.start();

                        }
                    } else {
                        collageLayout.setVisibility(View.INVISIBLE);

                        collageLayout.layoutInAppBannerLayout.setVisibility(View.INVISIBLE);

                        // After hiding, images are unloaded and the completion runs.
                        collageLayout.listView.unloadLayoutImages();
                        collageLayout.unLoadCollectionImages();
                        collageLayout.setVisibility(View.INVISIBLE);

                        if (completion != null) {
                            completion.run();
                        }
                    }
                }

                // Declared inside the animation listener so it can reach completion; it hides the
                // collage if it was closed meanwhile, then runs the completion.
                class CollageLayoutEndListener extends AnimatorListenerAdapter {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (!collageLayout.shown) {
                            collageLayout.setVisibility(View.INVISIBLE);
                        }
                        if (completion != null) {
                            completion.run();
                        }
                    }
                }
            });
            animators.start();
        } else {

            // The instant path runs the same frame animators with zero duration in CATEGORY_PAGE
            // mode, so the list and banner jump to their end frames.
            if (collageLayout.viewMode == JBGLCaptureLayoutView.JBGLLayoutViewMode.CATEGORY_PAGE) {
                collageLayout.listView.shown = collageLayout.shown;

                Animator listViewAnimator = collageLayout.listViewFrameWithLayoutViewFrame(collageLayout.listView, collageLayout.listView.collection.getFirstLayoutType(), !collageLayout.shown, false);
                Animator layoutInAppBannerAnimator = collageLayout.layoutInAppBannerFrameWithLayoutViewFrame(collageLayout.layoutInAppBannerLayout, collageLayout.listView.collection.getFirstLayoutType(), !collageLayout.layoutInAppBannerShown, !collageLayout.shown);

                AnimatorSet set = new AnimatorSet();
                set.play(listViewAnimator).with(layoutInAppBannerAnimator);
                set.setDuration(0);
                set.start();

            }

            // Without animation the flash and switch are simply hidden or shown opposite to the
            // collage, and their alpha is left as it was.
            if (collageLayout.shown) {
                collageLayout.setVisibility(View.VISIBLE);

                flashView.setVisibility(View.INVISIBLE);
                switchView.setVisibility(View.INVISIBLE);

            } else {

                flashView.setVisibility(View.VISIBLE);
                switchView.setVisibility(View.VISIBLE);

            }

            // Closing also unloads images and hides the collage before the completion runs.
            if (!collageLayout.shown) {
                collageLayout.listView.unloadLayoutImages();
                collageLayout.unLoadCollectionImages();
                collageLayout.setVisibility(View.INVISIBLE);
            }

            if (completion != null) {
                completion.run();
            }
        }

    }

    /**
     * Builds, but does not start, an animator that slides the option layout along X; the caller
     * starts it. The target X is the left edge of optionLayoutWithRootLayout for the root's
     * visible rect and the inverse of show.
     */
    public Animator showHideOptionViewAndPositionButtonWithAnimated(boolean animated, boolean show) {
        optionLayout.shown = show;

        // Phablets and tablets of all sizes take this branch; every other screen type takes the
        // one below.
        if (JBDevice.getScreenType() == JBDevice.ScreenType.PHABLET
                || JBDevice.getScreenType() == JBDevice.ScreenType.MINI_TABLET
                || JBDevice.getScreenType() == JBDevice.ScreenType.TABLET
                || JBDevice.getScreenType() == JBDevice.ScreenType.BIG_TABLET ) {

            Rect optionLayoutGlobalVisibileFrame;

            // On these screens the layout is made visible before measuring whenever it is to be
            // shown.
            if (optionLayout.shown) {
                optionLayout.setVisibility(View.VISIBLE);
            }

            optionLayoutGlobalVisibileFrame = new Rect();
            rootLayout.getGlobalVisibleRect(optionLayoutGlobalVisibileFrame);

            final float startFrameX = optionLayout.getX();
            final float endFrameX = optionLayout.optionLayoutWithRootLayout(optionLayoutGlobalVisibileFrame, !show).left;

            Animator animator = JBAnimator.getObjectAnimator(optionLayout, JBAnimator.Property.TRANSLATION_X, startFrameX, endFrameX);

            // When animated is true the layout is set invisible and the animator keeps its default
            // duration; when false the duration is 300 ms.
            if (animated) {
                optionLayout.setVisibility(View.INVISIBLE);
            } else {
                animator.setDuration(300);
            }

            return animator;
        }

        else {
            Rect optionLayoutGlobalVisibileFrame = new Rect();
            rootLayout.getGlobalVisibleRect(optionLayoutGlobalVisibileFrame);

            final float startFrameX = optionLayout.getX();
            final float endFrameX = optionLayout.optionLayoutWithRootLayout(optionLayoutGlobalVisibileFrame, !show).left;
            Animator animator = JBAnimator.getObjectAnimator(optionLayout, JBAnimator.Property.TRANSLATION_X, startFrameX, endFrameX);

            // Same split as above; only the non-animated path gets the 300 ms duration and the end
            // listener.
            if (animated) {
                optionLayout.setVisibility(View.INVISIBLE);
            } else {
                animator.setDuration(300);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // At the end, a hidden option layout is set invisible only when the screen
                        // type is not one of the three phone types.
                        if (!optionLayout.shown) {
                            if (JBDevice.getScreenType() != JBDevice.ScreenType.MINI_PHONE
                                    && JBDevice.getScreenType() != JBDevice.ScreenType.PHONE
                                    && JBDevice.getScreenType() != JBDevice.ScreenType.BIG_PHONE) {
                                optionLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });
            }

            return animator;
        }
    }

    /**
     * Moves the smoothing panel between its open and closed frames, worked out from the option
     * layout's on-screen rect. Direction comes from smoothingLayout.isShown(), which the show and
     * hide wrappers set first.
     */
    public void showHideSmoothingViewWithAnimated(boolean animated, final Runnable completion) {

        // Instant path: jumps the panel to its target frame; when it is marked shown the panel is
        // set invisible here, and shownBlock then sets it visible.
        final Runnable frameAdjustmentBlock = new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                optionLayout.getGlobalVisibleRect(rect);

                Rect smoothingViewFrame = JBGLCaptureSmoothingView.smoothingViewFrameWithOptionViewFrame(rect, !smoothingLayout.isShown());
                smoothingLayout.setTranslationX(smoothingViewFrame.left);
                smoothingLayout.setTranslationY(smoothingViewFrame.top);

                if (smoothingLayout.isShown()) {
                    smoothingLayout.setVisibility(View.INVISIBLE);
                }
            }
        };

        final Runnable shownBlock = new Runnable() {
            @Override
            public void run() {
                smoothingLayout.setVisibility(smoothingLayout.isShown() ? View.VISIBLE : View.INVISIBLE);
            }
        };

        if (animated) {
            // Input is blocked for the 300 ms slide and released in onAnimationEnd, after the
            // completion runs.
            JBCInteraction.beginIgnoringAllEvents();
            // An opening panel is made visible before it slides so the movement is drawn.
            if (smoothingLayout.isShown()) {
                smoothingLayout.setVisibility(View.VISIBLE);
            }

            Animator animators = JBAnimator.animateViews(0.3f, new JBAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
                    Rect rect = new Rect();
                    // The target frame is read from the option layout's global rect when the
                    // animation is built, so the option layout must already be laid out.
                    optionLayout.getGlobalVisibleRect(rect);

                    Rect smoothingViewFrame = JBGLCaptureSmoothingView.smoothingViewFrameWithOptionViewFrame(rect, !smoothingLayout.isShown());
                    viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(smoothingLayout, JBAnimator.getTranslationXYHolder(smoothingViewFrame.left, smoothingViewFrame.top)));
                }
            });
            animators.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (completion != null) {
                        completion.run();
                    }
                    // A closing panel is set invisible only after it reaches its closed frame.
                    if (!smoothingLayout.isShown()) {
                        smoothingLayout.setVisibility(View.INVISIBLE);
                    }
                    JBCInteraction.endIgnoringAllEvents();
                }
            });
            animators.start();
        } else {
            // Frame first, then visibility, so the panel never appears at its old spot.
            frameAdjustmentBlock.run();
            shownBlock.run();
            smoothingLayout.setVisibility(smoothingLayout.getVisibility());
            if (completion != null) {
               completion.run();
            }
        }
    }

    /**
     * Slides the theme panel in or out by its own height over 300 ms. While an earlier theme
     * animation runs the call does nothing, completion included. The zoom view is shown opposite
     * to the panel.
     */
    public void showHideThemeViewWithAnimated(final boolean show, boolean animated, final Runnable completion) {
        if (themeLayoutAnimator == null || !themeLayoutAnimator.isRunning()) {
            showHideZoomView(!show, animated);

            // Records whether the filter banner should be on screen before the slide, since the
            // animated listeners read this flag.
            themeLayout.filterInAppBannerShown = themeLayout.nowFilterInAppBannerShown();

            if (show) {
                if (animated) {
                    // Read before the slide starts so the end listener knows whether to bring the
                    // seek bar back.
                    final boolean isSeekBarShown = themeLayout.seekBarLayout.shown;
                    themeLayoutAnimator = JBAnimator.getObjectAnimator(themeLayout, JBAnimator.Property.TRANSLATION_Y, themeLayout.getHeight(), 0);
                    themeLayoutAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (isSeekBarShown || themeLayout.filterInAppBannerShown) {
                                themeLayout.showHideSeekBarAndInAppBannerWithAnimated(true, null);
                            }
                            if (completion != null) {
                                completion.run();
                            }
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The flag and visibility are set as the slide starts; the seek bar
                            // and banner are hidden during the slide and revealed at the end when
                            // they were meant to be on screen.
                            themeLayout.shown = true;
                            themeLayout.setVisibility(View.VISIBLE);
                            if (isSeekBarShown) {
                                themeLayout.seekBarLayout.setVisibility(View.INVISIBLE);
                            }
                            if (themeLayout.filterInAppBannerShown) {
                                themeLayout.filterInAppBannerLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                    themeLayoutAnimator.setDuration(300);
                    themeLayoutAnimator.start();
                } else {
                    themeLayout.shown = true;
                    themeLayout.setVisibility(View.VISIBLE);
                    if (completion != null) {
                        completion.run();
                    }
                }
            } else {
                if (animated) {
                    // Closing slides from 0 down by the panel height; the panel, its seek bar and
                    // banner are hidden when the slide ends.
                    themeLayoutAnimator = JBAnimator.getObjectAnimator(themeLayout, JBAnimator.Property.TRANSLATION_Y, 0, themeLayout.getHeight());
                    themeLayoutAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            themeLayout.shown = false;
                            themeLayout.setVisibility(View.INVISIBLE);
                            themeLayout.showHideSeekBarAndInAppBannerWithAnimated(false, true, true, null);
                            if (completion != null) {
                                completion.run();
                            }
                        }
                    });
                    themeLayoutAnimator.setDuration(300);
                    themeLayoutAnimator.start();
                } else {
                    // The instant close does the same end-state work as the animated close, then
                    // runs the completion.
                    themeLayout.shown = false;
                    themeLayout.setVisibility(View.INVISIBLE);
                    themeLayout.showHideSeekBarAndInAppBannerWithAnimated(false, true, true, null);
                    if (completion != null) {
                        completion.run();
                    }
                }
            }
        }
    }

    /**
     * Slides the white balance panel by its own height over 300 ms in the direction given by
     * wbLayout.shown; without animation only visibility changes.
     */
    public void showHideWhiteBalanceViewWithAnimated(boolean animated, final Runnable completion) {
        if (animated) {
            Animator animator;
            if (wbLayout.shown) {
                animator = JBAnimator.getObjectAnimator(wbLayout, JBAnimator.Property.TRANSLATION_Y, wbLayout.getHeight(), 0);
            } else {
                animator = JBAnimator.getObjectAnimator(wbLayout, JBAnimator.Property.TRANSLATION_Y, 0, wbLayout.getHeight());
            }
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // An opening panel is made visible at the start of the slide; the end handler
                    // then sets visibility from the flag for both directions.
                    if (wbLayout.shown) {
                        wbLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    wbLayout.setVisibility(wbLayout.shown ? View.VISIBLE : View.INVISIBLE);
                    if (completion != null) {
                        completion.run();
                    }
                }
            });
            animator.setDuration(300);
            animator.start();
        } else {
            wbLayout.setVisibility(wbLayout.shown ? View.VISIBLE : View.INVISIBLE);
            if (completion != null) {
                completion.run();
            }
        }
    }

    public void showHideZoomView(boolean show, boolean animated) {
        // Does nothing at all when the camera does not support zoom scale.
        if (!JBGLCamera.getCamera().isZoomScaleSupported()) {
            return;
        }

        if (!animated) {
            // Without animation only visibility changes; with it the view fades over 300 ms,
            // becoming visible before a fade-in and invisible after a fade-out.
            zoomView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        } else {
            if (show) {
                zoomView.setVisibility(View.VISIBLE);
                // Uses the shared animator field, so a new call replaces the reference to any
                // earlier zoom fade.
                animator = JBAnimator.getObjectAnimator(zoomView, JBAnimator.Property.ALPHA, 0.0f, 1.0f);
            } else {
                animator = JBAnimator.getObjectAnimator(zoomView, JBAnimator.Property.ALPHA, 1.0f, 0.0f);

                animator.addListener(new android.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        zoomView.setVisibility(View.INVISIBLE);
                    }
                });
            }
            animator.setDuration(300);
            animator.start();
        }

    }

    /**
     * Selects the collection of the layout currently chosen in JBGLCaptureLayoutManager, opens its
     * magazine group and scrolls it to center without animation, then opens the panel through the
     * shared routine.
     */
    public void showLayoutViewWithAnimated(boolean animated, Runnable completion) {
        collageLayout.setSelectedCollection(JBGLCaptureLayoutManager.getManager().getSelectedLayout().getCollection());
        collageLayout.openMagazineGroupOfSelectedLayoutButtonWithAnimated(false);
        collageLayout.scrollToCenterSelectedLayoutButtonWithAnimated(false);
        collageLayout.shown = true;
        // Banner state is taken just before opening, for the banner animation in the CATEGORY_PAGE
        // stage.
        collageLayout.layoutInAppBannerShown = collageLayout.nowLayoutInAppBannerShown();
        showHideLayoutViewWithAnimated(animated, completion);
    }

    /**
     * Shows a one-line notice across the camera width. The two SHOW_HIDE_ANIMATED types for filter
     * and white balance are centered in the camera with the notice text size; the process types
     * sit near the bottom with the process text size. Animated forms fade in for 200 ms, hold 700
     * ms, fade out for 200 ms, then remove themselves.
     */
    public void showNoticeWithString(String noticeText, JBGLCaptureNotice noticeType, final Runnable completion) {
        hideNotice();

        // The label is the camera width wide and as tall as the capture_label_notice_view_length
        // dimension.
        JBSize<Integer> contentSize = new JBSize<Integer>(cameraLayoutSize.width, (int) JBResource.getDimension("capture_label_notice_view_length"));

        Context context = rootLayout.getContext();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(contentSize.width, contentSize.height);
        final JBTextLabel nowNoticeLabel = new JBTextLabel(context);
        nowNoticeLabel.setLayoutParams(layoutParams);
        nowNoticeLabel.setText(noticeText);
        nowNoticeLabel.setTextColor(Color.WHITE);
        nowNoticeLabel.setShadowDp(1.5f, Color.BLACK);
        rootLayout.addView(nowNoticeLabel);
        noticeLabel = nowNoticeLabel;

        AnimatorSet animation = new AnimatorSet();
        Animator showAnimation;
        Animator hideAnimation;

        // Any type that is not one of the two centered animated types goes down this branch.
        if (noticeType != JBGLCaptureNotice.FILTER_SHOW_HIDE_ANIMATED && noticeType != JBGLCaptureNotice.WHITEBALANCE_SHOW_HIDE_ANIMATED) {

            if (noticeType == JBGLCaptureNotice.PROCESS_SHOW || noticeType == JBGLCaptureNotice.PROCESS_SHOW_HIDE_ANIMATED
                    || noticeType == JBGLCaptureNotice.FILTER_PROCESS_SHOW || noticeType == JBGLCaptureNotice.FILTER_PROCESS_SHOW_HIDE_ANIMATED
                    || noticeType == JBGLCaptureNotice.WHITEBALANCE_PROCESS_SHOW || noticeType == JBGLCaptureNotice.WHITEBALANCE_PROCESS_SHOW_HIDE_ANIMATED
                    || noticeType == JBGLCaptureNotice.SMOOTHING_PROCESS_SHOW || noticeType == JBGLCaptureNotice.SMOOTHING_PROCESS_SHOW_HIDE_ANIMATED) {

                nowNoticeLabel.setTextSize(JBResource.getDimension("capture_label_process_text_size"));
                nowNoticeLabel.setTextColor(Color.WHITE);

                float start = 0f;

                if ((noticeType == JBGLCaptureNotice.FILTER_PROCESS_SHOW) || (noticeType == JBGLCaptureNotice.FILTER_PROCESS_SHOW_HIDE_ANIMATED)) {
                    if (themeLayout.nowFilterInAppBannerShown()) {
                        // Filter process notices sit above the seek bar; with a 1440 px camera,
                        // 100 px label, 120 px seek bar and an 80 px banner, Y = 1440 - 100 - 60 -
                        // 50 - 80 = 1150.
                        start = cameraLayoutSize.height - contentSize.height - themeLayout.seekBarLayout.getHeight() / 2 - 50 - themeLayout.filterInAppBannerLayout.getHeight();
                    } else {
                        start = cameraLayoutSize.height - contentSize.height - themeLayout.seekBarLayout.getHeight() / 2 - 50;
                    }
                    nowNoticeLabel.setX(cameraLayout.getWidth() / 2 - contentSize.width / 2);
                    nowNoticeLabel.setY(start);

                } else if ((noticeType == JBGLCaptureNotice.WHITEBALANCE_PROCESS_SHOW) || (noticeType == JBGLCaptureNotice.WHITEBALANCE_PROCESS_SHOW_HIDE_ANIMATED)) {
                    // White balance process notices are placed at the camera height minus the sub
                    // menu height.
                    start = cameraLayoutSize.height - subMenuSize.height;
                    nowNoticeLabel.setX(cameraLayout.getWidth() / 2 - contentSize.width / 2);
                    nowNoticeLabel.setY(start);

                } else if ((noticeType == JBGLCaptureNotice.PROCESS_SHOW) || (noticeType == JBGLCaptureNotice.PROCESS_SHOW_HIDE_ANIMATED)) {
                    // Blur process notices keep the capture_label_blur_bottom_distance dimension
                    // above the camera's bottom edge.
                    start = JBResource.getDimension("capture_label_blur_bottom_distance");
                    nowNoticeLabel.setX(cameraLayout.getWidth() / 2 - contentSize.width / 2);
                    nowNoticeLabel.setY(cameraLayoutSize.height - contentSize.height - start);

                } else if ((noticeType == JBGLCaptureNotice.SMOOTHING_PROCESS_SHOW) || (noticeType == JBGLCaptureNotice.SMOOTHING_PROCESS_SHOW_HIDE_ANIMATED)) {

                    // Smoothing uses the same spot as a filter notice without a banner, including
                    // the theme seek bar height.
                    start = cameraLayoutSize.height - contentSize.height - themeLayout.seekBarLayout.getHeight() / 2 - 50;
                    nowNoticeLabel.setX(cameraLayout.getWidth() / 2 - contentSize.width / 2);
                    nowNoticeLabel.setY(start);

                }

                // Plain SHOW types run the completion at once and leave the label on screen until
                // the next hideNotice.
                if ((noticeType == JBGLCaptureNotice.PROCESS_SHOW) || (noticeType == JBGLCaptureNotice.FILTER_PROCESS_SHOW) || (noticeType == JBGLCaptureNotice.WHITEBALANCE_PROCESS_SHOW) || (noticeType == JBGLCaptureNotice.SMOOTHING_PROCESS_SHOW)) {
                    if (completion != null) {
                        completion.run();
                    }
                } else {

                    showAnimation = JBAnimator.getObjectAnimator(nowNoticeLabel, JBAnimator.Property.ALPHA, 0f, 1f);
                    showAnimation.setDuration(200);
                    hideAnimation = JBAnimator.getObjectAnimator(nowNoticeLabel, JBAnimator.Property.ALPHA, 1f, 0f);
                    hideAnimation.setDuration(200);
                    hideAnimation.setStartDelay(700);

                    hideAnimation.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Only the notice still current removes itself and clears noticeLabel,
                            // so a newer notice is not taken away by an older fade.
                            if (noticeLabel == nowNoticeLabel) {
                                if (completion != null) {
                                    completion.run();
                                }
                                rootLayout.removeView(nowNoticeLabel);
                                noticeLabel = null;
                            }
                        }
                    });

                    // The hide fade waits 700 ms after the show ends, for 1100 ms in all.
                    animation.play(showAnimation).before(hideAnimation);
                    animation.start();
                }
            }
        } else {

            nowNoticeLabel.setTextSize(JBResource.getDimension("capture_label_notice_text_size"));
            nowNoticeLabel.setTextColor(Color.WHITE);

            if (noticeType == JBGLCaptureNotice.FILTER_SHOW_HIDE_ANIMATED) {
                noticeLabel.setX(cameraLayout.getWidth() / 2 - contentSize.width / 2);
                noticeLabel.setY(cameraLayout.getHeight() / 2 - contentSize.height / 2);
            } else if (noticeType == JBGLCaptureNotice.WHITEBALANCE_SHOW_HIDE_ANIMATED) {
                noticeLabel.setX(cameraLayout.getWidth() / 2 - contentSize.width / 2);
                // The white balance notice is raised by half the white balance layout height above
                // the camera center.
                nowNoticeLabel.setY(cameraLayout.getHeight() / 2 - contentSize.height / 2 - wbLayout.getWbLayoutSize().height / 2);
            }

            // Alpha is zeroed before the fade so the label is not drawn opaque before the first
            // frame.
            noticeLabel.setAlpha(0f);

            showAnimation = JBAnimator.getObjectAnimator(noticeLabel, JBAnimator.Property.ALPHA, 0f, 1f);
            showAnimation.setDuration(200);
            hideAnimation = JBAnimator.getObjectAnimator(noticeLabel, JBAnimator.Property.ALPHA, 1f, 0f);
            hideAnimation.setDuration(200);
            hideAnimation.setStartDelay(700);

            hideAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (noticeLabel == nowNoticeLabel) {
                        if (completion != null) {
                            completion.run();
                        }
                        rootLayout.removeView(nowNoticeLabel);
                        noticeLabel = null;
                    }
                }
            });

            animation.play(showAnimation).before(hideAnimation);
            animation.start();
        }
    }

    /**
     * Shows a title and a description stacked in one layout whose height is the sum of the notice,
     * description and gap dimensions. Only the two SHOW_HIDE_ANIMATED types for filter and white
     * balance are centered in the camera; every type fades in, holds and fades out like the
     * one-line form.
     */
    public void showNoticeWithString(String noticeText, String noticeDescText, JBGLCaptureNotice noticeType, final Runnable completion) {

        hideNotice();

        float labelViewWidth = cameraLayoutSize.width;

        Context context = rootLayout.getContext();

        JBSize<Integer> contentSize = new JBSize<>((int) labelViewWidth, (int) (JBResource.getDimension("capture_label_notice_view_length") + JBResource.getDimension("capture_label_desc_view_length") + JBResource.getDimension("capture_label_notice_desc_gap_length")));

        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(contentSize.width, contentSize.height);
        final RelativeLayout nowNoticeLayout = new RelativeLayout(context);
        nowNoticeLayout.setLayoutParams(contentLayoutParams);

        RelativeLayout.LayoutParams noticeLabelParams = new RelativeLayout.LayoutParams((int) labelViewWidth, (int) (JBResource.getDimension("capture_label_notice_view_length") * 1.0f));
        // The title is pinned to the top of the layout and the description to the bottom, so the
        // gap dimension is the space between them.
        noticeLabelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        JBTextLabel nowNoticeLabel = new JBTextLabel(context);
        nowNoticeLabel.setLayoutParams(noticeLabelParams);
        nowNoticeLabel.setText(noticeText);
        nowNoticeLabel.setTextColor(Color.WHITE);
        nowNoticeLabel.setTextSize(JBResource.getDimension("capture_label_notice_text_size"));
        nowNoticeLabel.setShadowDp(1.5f, Color.BLACK);
        nowNoticeLayout.addView(nowNoticeLabel);

        RelativeLayout.LayoutParams descLabelParams = new RelativeLayout.LayoutParams((int) labelViewWidth, (int) (JBResource.getDimension("capture_label_desc_view_length") * 1.0f));
        descLabelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        JBTextLabel nowDescLabel = new JBTextLabel(context);
        nowDescLabel.setLayoutParams(descLabelParams);
        nowDescLabel.setText(noticeDescText);
        nowDescLabel.setTextColor(Color.WHITE);
        nowDescLabel.setTextSize(JBResource.getDimension("capture_label_desc_text_size"));
        nowDescLabel.setShadowDp(1.5f, Color.BLACK);
        nowNoticeLayout.addView(nowDescLabel);

        rootLayout.addView(nowNoticeLayout);
        noticeLayout = nowNoticeLayout;

        if (noticeType == JBGLCaptureNotice.FILTER_SHOW_HIDE_ANIMATED || noticeType == JBGLCaptureNotice.WHITEBALANCE_SHOW_HIDE_ANIMATED) {
            nowNoticeLayout.setX(cameraLayout.getWidth() / 2 - contentSize.width / 2);
            nowNoticeLayout.setY(cameraLayout.getHeight() / 2 - contentSize.height / 2);
        }

        Animator showAnimation = JBAnimator.getObjectAnimator(nowNoticeLayout, JBAnimator.Property.ALPHA, 0, 1);
        showAnimation.setDuration(200);

        Animator hideAnimation = JBAnimator.getObjectAnimator(nowNoticeLayout, JBAnimator.Property.ALPHA, 1, 0);
        hideAnimation.setDuration(200);
        hideAnimation.setStartDelay(700);
        hideAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // As with the one-line form, only the current layout removes itself and clears
                // noticeLayout.
                if (noticeLayout == nowNoticeLayout) {
                    if (completion != null) {
                        completion.run();
                    }
                    rootLayout.removeView(nowNoticeLayout);
                    noticeLayout = null;
                }
            }
        });

        AnimatorSet animation = new AnimatorSet();
        animation.play(showAnimation).before(hideAnimation);
        animation.start();
    }

    public void showSmoothingViewWithAnimated(boolean animated, Runnable completion) {
        // Sets the flag first; showHideSmoothingViewWithAnimated reads it to choose the open
        // frame.
        smoothingLayout.setShown(true);
        showHideSmoothingViewWithAnimated(animated, completion);
    }

    public void showSubViewsForCreate(Runnable completion) {
        // Inserts the filter label at the switch's index, so it draws below the switch; a view can
        // have only one parent, so this is meant to run once per label.
        cameraLayout.addView(filterNameLabelView, cameraLayout.indexOfChild(switchView));

        filterNameLabelView.setAlpha(0);

        // Fades flash, switch, zoom, option buttons and the label to full alpha over 0.5, starting
        // from the values set by initSubViews.
        JBAnimator.animateViews(0.5f, new ShowSubViewsCallback(), completion);
    }

    /**
     * Chooses one hint from two stored flags: CAMERA_FILTER unset gives a RIGHT hint at the theme
     * button, CAMERA_FILTER set with CAMERA_LAYOUT unset gives a DEFAULT hint at the layout
     * button, and both set gives no hint.
     */
    public void showTapHere() {
        JBTapHereView.Type type = null;

        if (!JBTapHereView.getTapHere(rootLayout.getContext(), "CAMERA_FILTER")) {
            type = JBTapHereView.Type.RIGHT;
        }
        else if (JBTapHereView.getTapHere(rootLayout.getContext(), "CAMERA_FILTER") && !JBTapHereView.getTapHere(rootLayout.getContext(), "CAMERA_LAYOUT")) {
            type = JBTapHereView.Type.DEFAULT;
        }

        if (type != null) {
            try {
                // A hint is created only when none exists, so repeated calls do not stack hints.
                if (tapHereView == null) {

                    tapHereView = new JBTapHereView(rootLayout.getContext(), type);

                    Rect rect = new Rect();
                    if (type == JBTapHereView.Type.RIGHT) {
                        getOptionLayout().getThemeView().getGlobalVisibleRect(rect);
                    } else {
                        getOptionLayout().getLayoutView().getGlobalVisibleRect(rect);
                    }


                    // The anchor is the top center of the chosen button in window coordinates,
                    // taken before the hint is measured.
                    final PointF point = new PointF(rect.centerX(), rect.top);

                    tapHereView.setVisibility(View.INVISIBLE);
                    // Inserted right after the option layout so it draws above the option buttons.
                    rootLayout.addView(tapHereView, rootLayout.indexOfChild(getManager().getOptionLayout()) + 1);
                    final JBTapHereView.Type finalType = type;

                    // Positioned after a post so the hint has been measured. RIGHT aligns its
                    // right side near the anchor: with x 900, width 300 and getPxInt(21) of 63 it
                    // starts at 663. DEFAULT centers it on the anchor.
                    tapHereView.post(new Runnable() {
                        @Override
                        public void run() {
                            PointF outPoint = new PointF();
                            if (finalType == JBTapHereView.Type.RIGHT) {
                                outPoint.set(point.x - tapHereView.getMeasuredWidth() + JBResource.getPxInt(21), point.y - tapHereView.getMeasuredHeight() - JBResource.getPxInt(4));
                            } else {
                                outPoint.set(point.x - tapHereView.getMeasuredWidth() / 2, point.y - tapHereView.getMeasuredHeight() - JBResource.getPxInt(3));
                            }

                            // Stays invisible until its position is known, then shows at that
                            // point.
                            tapHereView.setVisibility(View.VISIBLE);

                            tapHereView.show(outPoint);
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception while building the hint is printed and not rethrown.
                e.printStackTrace();
            }
        }
    }

    public void showThemeViewWithAnimated(boolean animated, final Runnable completion) {
        // While a theme animation runs nothing happens, completion included; when the panel is
        // already on screen only the completion runs.
        if (themeLayoutAnimator == null || !themeLayoutAnimator.isRunning()) {
            if (!themeLayout.isShown()) {
                showHideThemeViewWithAnimated(true, animated, completion);
            }
            else {
                if (completion != null) {
                    completion.run();
                }
            }
        }
    }

    public void showTimerViewAnimated(boolean animated) {
        if (animated) {
            // Made visible before the fade so the 0-to-1 alpha change is drawn.
            timerView.setVisibility(View.VISIBLE);

            Animator animator = JBAnimator.getObjectAnimator(timerView, JBAnimator.Property.ALPHA, 0f, 1f);
            animator.setDuration(300);
            animator.start();

        } else {
            // The instant show does not reset alpha, so a timer faded out by hideTimerViewAnimated
            // stays at alpha 0.
            timerView.setVisibility(View.VISIBLE);
        }
    }

    public void showWhiteBalanceViewWithAnimated(boolean animated, Runnable completion) {
        // The flag is set before the shared routine, which reads it to slide the panel in.
        wbLayout.shown = true;
        showHideWhiteBalanceViewWithAnimated(animated, completion);
    }


    /*****************************************
     *  Other
     ***************************************/

    public void release() {
        // Touches the option, collage and theme layouts, so it needs initCollageAndThemeLayout to
        // have run.
        optionLayout.release();
        collageLayout.release();
        themeLayout.release();
    }

    public void resetFunctionViews() {
        // Only with the TIMER shutter type is the timer shown again and its waiting time reset.
        if (JBGLCaptureStoreManager.getManager().getShutterType() == JBGLCaptureFeature.ShutterType.TIMER) {
            timerView.setVisibility(View.VISIBLE);
            timerView.resetWaitingTime();
        }
    }


    /** Sub views show animation callback */
    class ShowSubViewsCallback extends JBAnimator.AnimatorsCallback {

        /**
         * Lists the same views initSubViews dims, each taken to alpha 1; the timer joins only when
         * its current time is non-zero and the smoothing button only when it exists.
         */
        @Override
        public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
            viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(getFlashView(), JBAnimator.getAlphaHolder(1.0f)));
            viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(getSwitchView(), JBAnimator.getAlphaHolder(1.0f)));
            viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(getZoomView(), JBAnimator.getAlphaHolder(1.0f)));
            if (getTimerView().currentTime != 0) {
                viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(getTimerView(), JBAnimator.getAlphaHolder(1.0f)));
            }
            viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(getOptionLayout().getShutterView(), JBAnimator.getAlphaHolder(1.0f)));
            viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(getOptionLayout().getLayoutView(), JBAnimator.getAlphaHolder(1.0f)));
            viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(getOptionLayout().getCancelView(), JBAnimator.getAlphaHolder(1.0f)));
            viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(getOptionLayout().getSettingView(), JBAnimator.getAlphaHolder(1.0f)));
            viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(getOptionLayout().getThemeView(), JBAnimator.getAlphaHolder(1.0f)));
            viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(getOptionLayout().getBlurView(), JBAnimator.getAlphaHolder(1.0f)));
            viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(getOptionLayout().getTimerView(), JBAnimator.getAlphaHolder(1.0f)));
            viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(getOptionLayout().getWbView(), JBAnimator.getAlphaHolder(1.0f)));
            if (getOptionLayout().getSmoothingView() != null) {
                viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(getOptionLayout().getSmoothingView(), JBAnimator.getAlphaHolder(1.0f)));
            }
            viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(filterNameLabelView, JBAnimator.getAlphaHolder(1.0f)));
        }
    }


    /** Timer view */

    @Override
    public void timerViewWaitingTimeChanged(JBGLCaptureTimerView timerView) {
        // A countdown already running is stopped before the new waiting time takes effect.
        if (this.timerView.timerCounting) {
            this.timerView.stopTimer();
        }

        // A waiting time of 0 hides the timer; any other value shows it.
        if (this.timerView.waitingTime == 0) {
            this.timerView.setVisibility(View.INVISIBLE);
        } else {
            this.timerView.setVisibility(View.VISIBLE);
        }

        // Only whether the waiting time is non-zero is kept, which is why the constructor restores
        // 3 for any saved timer.
        JBGLCaptureStoreManager.getManager().setBoolean(this.timerView.waitingTime != 0, JBGLCaptureStoreManager.Key.TIMER);
        this.refreshTimerButtonImage();
        // Refreshing views reapplies orientation, so a timer that just became visible picks up the
        // current rotation.
        this.refreshViews();
    }

    /**
     * Shared by showHideZoomView for zoom fades.
     */
    private ObjectAnimator animator;

    /**
     * Hides the flash view and clears its flag when a fade-out ends.
     */
    class FlashHideListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            flashView.setVisibility(View.INVISIBLE);
            flashView.shown = false;
        }
    }

    /**
     * Makes the filter label visible and sets its flag when a fade-in starts, so the fade is
     * drawn.
     */
    class FilterLabelShowListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            filterNameLabelView.setVisibility(View.VISIBLE);
            filterNameLabelView.shown = true;
        }
    }

    /**
     * Hides the filter label and clears its flag when a fade-out ends.
     */
    class FilterLabelHideListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            filterNameLabelView.setVisibility(View.INVISIBLE);
            filterNameLabelView.shown = false;
        }
    }


    /** Transition Layout */
    private Animator themeLayoutAnimator;
    /**
     * The class's simple name, as a tag string.
     */
    private final String TAG = JBGLCaptureViewManager.class.getSimpleName();


    /**
     * Equals the 300 ms the theme show and hide animators set on themselves.
     */
    private final long THEME_ANIMATOR_DURATION = 300;
}
