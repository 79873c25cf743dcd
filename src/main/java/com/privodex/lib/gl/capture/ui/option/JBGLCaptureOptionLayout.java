/*
 * Builds the bottom camera control bar. It has a dark main row with the cancel, layout, shutter,
 * setting and theme buttons, and a lighter sub row above it with the blur, optional smoothing,
 * timer and white-balance buttons. The constructor first reads every size and spacing from
 * dimension resources, then builds each row, and shares each row's leftover width out as extra
 * child margins. The smoothing button exists only when the camera's smoothing mode is DEFAULT.
 * That mode therefore decides the number of sub spacings, the child order and the null checks in
 * later methods.
 */
package com.privodex.lib.gl.capture.ui.option;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.gl.camera.JBGLCameraApiFeature;
import com.privodex.lib.gl.camera.JBGLCameraDefaults;
import com.privodex.lib.gl.capture.manager.JBGLCaptureStoreManager;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBStateList;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;

/**
 * The public button fields are assigned while the constructor builds the rows; smoothingView stays
 * null unless the smoothing mode is DEFAULT.
 */
public class JBGLCaptureOptionLayout extends RelativeLayout {

    private final String TAG = JBGLCaptureOptionLayout.class.getSimpleName();

    private LinearLayout mainMenuLayout;
    private LinearLayout subMenuLayout;

    public JBGLCaptureButtonView cancelView;
    public JBGLCaptureButtonView layoutView;
    public JBGLCaptureShutterButtonView shutterView;
    public JBGLCaptureButtonView settingView;
    public JBGLCaptureButtonView themeView;
    public JBGLCaptureButtonView blurView;
    public JBGLCaptureButtonView smoothingView;
    public JBGLCaptureButtonView timerView;
    public JBGLCaptureButtonView wbView;

    private int shutterViewPaddingLength;

    /**
     * menuSize sizes the whole bar. mainMenuSize is the row pinned to its bottom, and subMenuSize
     * is the row placed directly above that one.
     */
    private JBSize<Integer> menuSize;
    private JBSize<Integer> mainMenuSize;
    private JBSize<Integer> subMenuSize;

    private JBSize<Integer> cancelSize;
    private JBSize<Integer> layoutSize;
    private JBSize<Integer> shutterSize;
    private JBSize<Integer> settingSize;
    private JBSize<Integer> themeSize;
    private JBSize<Integer> blurSize;
    private JBSize<Integer> smoothingSize;
    private JBSize<Integer> timerSize;
    private JBSize<Integer> wbSize;

    /**
     * Six margins, in order: left of cancel, left of layout, left of shutter, left of setting,
     * left of theme, then right of theme.
     */
    private ArrayList<Integer> mainIconSpacingList; // main icon spacing의 리스트
    /**
     * Five entries in DEFAULT smoothing mode (left of blur, smoothing, timer and wb, then right of
     * wb); four otherwise, without the smoothing slot.
     */
    private ArrayList<Integer> subIconSpacing;

    public boolean shown;

    private final int SHUTTER_BG_COLOR = Color.parseColor("#141414");
    private final int SUB_BG_COLOR = Color.parseColor("#181818");

    public JBGLCaptureOptionLayout(Context context, JBSize<Integer> menuSize, JBSize<Integer> mainMenuSize, JBSize<Integer> subMenuSize) {
        super(context);


        this.menuSize = menuSize;
        this.mainMenuSize = mainMenuSize;
        this.subMenuSize = subMenuSize;

        // Must be read before initMainViewSize, which subtracts it twice from the main row height
        // to size the shutter.
        this.shutterViewPaddingLength = (int) JBResource.getDimension("capture_shutter_view_padding");

        // Sizes and spacing lists are filled before the row builders run, because those builders
        // index into them.
        initMainViewSize();
        initSubViewSize();
        initMenuLayout();
        initMainMenuLayout(context);
        // Must follow initMainMenuLayout, since the sub row's ABOVE rule uses the main row's id,
        // which is set only there.
        initSubMenuLayout(context);

        // Both rows are added only after they are fully built, so their children's margins already
        // include the extra spacing.
        addView(mainMenuLayout);
        addView(subMenuLayout);
    }


    private void initMenuLayout() {
        // The bar gets a fixed size from menuSize and is pinned to the bottom centre of its
        // RelativeLayout parent.
        RelativeLayout.LayoutParams menuLayoutParams = new RelativeLayout.LayoutParams(menuSize.width, menuSize.height);
        menuLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        menuLayoutParams.addRule(CENTER_HORIZONTAL);
        setLayoutParams(menuLayoutParams);
    }


    private void initMainViewSize() {

        this.cancelSize = new JBSize<>((int) JBResource.getDimension("capture_min_main_cancel_length"),
                (int) JBResource.getDimension("capture_min_main_cancel_length"));

        this.layoutSize = new JBSize<>((int) JBResource.getDimension("capture_min_main_frame_length"),
                (int) JBResource.getDimension("capture_min_main_frame_length"));

        final int MIN_SHUTTER_SIZE = (int) JBResource.getDimension("capture_min_main_shutter_length");
        // Example: a main row height of 200 with padding 20 gives 160. With a minimum of 120 the
        // shutter becomes 120x120; with a minimum of 180 it stays 160x160.
        final int TEMP_SHUTTER_SIZE = mainMenuSize.height - (shutterViewPaddingLength * 2);

        // The shutter fills the menu height minus padding, capped at the minimum shutter length
        this.shutterSize = (TEMP_SHUTTER_SIZE > MIN_SHUTTER_SIZE)
                ? new JBSize<>(MIN_SHUTTER_SIZE, MIN_SHUTTER_SIZE) : new JBSize<>(TEMP_SHUTTER_SIZE, TEMP_SHUTTER_SIZE);

        this.settingSize = new JBSize<>((int) JBResource.getDimension("capture_min_main_setting_length"),
                (int) JBResource.getDimension("capture_min_main_setting_length"));

        this.themeSize = new JBSize<>((int) JBResource.getDimension("capture_min_main_theme_length"),
                (int) JBResource.getDimension("capture_min_main_theme_length"));


        this.mainIconSpacingList = new ArrayList<>();
        mainIconSpacingList.add((int) JBResource.getDimension("capture_min_main_icon_spacing_1"));
        mainIconSpacingList.add((int) JBResource.getDimension("capture_min_main_icon_spacing_2"));
        mainIconSpacingList.add((int) JBResource.getDimension("capture_min_main_icon_spacing_3"));
        mainIconSpacingList.add((int) JBResource.getDimension("capture_min_main_icon_spacing_4"));
        mainIconSpacingList.add((int) JBResource.getDimension("capture_min_main_icon_spacing_5"));
        mainIconSpacingList.add((int) JBResource.getDimension("capture_min_main_icon_spacing_6"));
    }

    private void initSubViewSize() {

        this.blurSize = new JBSize<>((int) JBResource.getDimension("capture_min_sub_blur_length"),
                (int) JBResource.getDimension("capture_min_sub_blur_length"));

        this.smoothingSize = new JBSize<>((int) JBResource.getDimension("capture_min_sub_smoothing_length"),
                (int) JBResource.getDimension("capture_min_sub_smoothing_length"));

        this.timerSize = new JBSize<>((int) JBResource.getDimension("capture_min_sub_timer_length"),
                (int) JBResource.getDimension("capture_min_sub_timer_length"));

        this.wbSize = new JBSize<>((int) JBResource.getDimension("capture_min_sub_wb_length"),
                (int) JBResource.getDimension("capture_min_sub_wb_length"));

        this.subIconSpacing = new ArrayList<>();
        // initSubMenuLayout reads indexes 0 to 4 in DEFAULT mode and 0 to 3 otherwise, so the
        // number of spacings added here must follow the same mode check.
        if (JBGLCamera.getCamera().getSmoothingMode().equals(JBGLCamera.SmoothingMode.DEFAULT)) {
            this.subIconSpacing.add((int) JBResource.getDimension("capture_min_sub_icon_spacing_5_1"));
            this.subIconSpacing.add((int) JBResource.getDimension("capture_min_sub_icon_spacing_5_2"));
            this.subIconSpacing.add((int) JBResource.getDimension("capture_min_sub_icon_spacing_5_3"));
            this.subIconSpacing.add((int) JBResource.getDimension("capture_min_sub_icon_spacing_5_4"));
            this.subIconSpacing.add((int) JBResource.getDimension("capture_min_sub_icon_spacing_5_5"));
        } else {
            this.subIconSpacing.add((int) JBResource.getDimension("capture_min_sub_icon_spacing_4_1"));
            this.subIconSpacing.add((int) JBResource.getDimension("capture_min_sub_icon_spacing_4_2"));
            this.subIconSpacing.add((int) JBResource.getDimension("capture_min_sub_icon_spacing_4_3"));
            this.subIconSpacing.add((int) JBResource.getDimension("capture_min_sub_icon_spacing_4_4"));
        }
    }

    private void initMainMenuLayout(Context context) {
        // The main row takes the full mainMenuSize and sits at the bottom centre of this bar.
        RelativeLayout.LayoutParams mainMenuLayoutParams = new RelativeLayout.LayoutParams(mainMenuSize.width, mainMenuSize.height);
        mainMenuLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        mainMenuLayoutParams.addRule(CENTER_HORIZONTAL);

        this.mainMenuLayout = new LinearLayout(context);
        // The generated id lets the sub row be placed ABOVE this row.
        mainMenuLayout.setId(JBFeature.generateViewId());
        mainMenuLayout.setGravity(Gravity.CENTER);
        mainMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainMenuLayout.setBackgroundColor(SHUTTER_BG_COLOR);
        mainMenuLayout.setLayoutParams(mainMenuLayoutParams);

        // Cancel
        LinearLayout.LayoutParams cancelViewParams = new LinearLayout.LayoutParams(
                cancelSize.width, cancelSize.height, 0f);
        // cancel View의 왼쪽 spacing 설정
        cancelViewParams.leftMargin = mainIconSpacingList.get(0);
        cancelView = new JBGLCaptureButtonView(context, cancelSize);

        // An icon name configured in the camera defaults overrides the built-in gallery icon.
        if (JBGLCameraDefaults.contains("cancelIconImageName")) {
            (cancelView.imageView).setImageDrawable(JBResource.getDrawable(JBGLCameraDefaults.getString("cancelIconImageName")));
        } else {
            (cancelView.imageView).setImageDrawable(JBResource.getDrawable("camera_gallery"));
        }

        cancelView.setLayoutParams(cancelViewParams);

        // Layout
        LinearLayout.LayoutParams layoutViewParams = new LinearLayout.LayoutParams(
                layoutSize.width, layoutSize.height, 0f);
        layoutViewParams.leftMargin = mainIconSpacingList.get(1);
        layoutView = new JBGLCaptureButtonView(context, layoutSize);
        layoutView.setLayoutParams(layoutViewParams);

        // Shutter
        LinearLayout.LayoutParams shutterViewParams = new LinearLayout.LayoutParams(
                shutterSize.width, mainMenuSize.height, 0f);
        // The shutter slot spans the full row height rather than shutterSize.height, and
        // shutterViewPaddingLength is applied as top and bottom padding inside it below.
        shutterViewParams.leftMargin = mainIconSpacingList.get(2);
        shutterView = new JBGLCaptureShutterButtonView(context, shutterSize);
        shutterView.setLayoutParams(shutterViewParams);
        // The shutter takes its drawable state, such as pressed, from the main row instead of from
        // its own touches.
        shutterView.setDuplicateParentStateEnabled(true);
        shutterView.setPadding(0, shutterViewPaddingLength, 0, shutterViewPaddingLength);

        // Setting
        LinearLayout.LayoutParams settingViewParams = new LinearLayout.LayoutParams(
                settingSize.width, settingSize.height, 0f);
        settingViewParams.leftMargin = mainIconSpacingList.get(3);
        settingView = new JBGLCaptureButtonView(context, settingSize);
        settingView.setLayoutParams(settingViewParams);

        // Theme
        LinearLayout.LayoutParams themeViewParams = new LinearLayout.LayoutParams(
                themeSize.width, themeSize.height, 0f);
        themeViewParams.leftMargin = mainIconSpacingList.get(4);
        // Only the last button in the row gets a right margin, taken from the sixth spacing.
        themeViewParams.rightMargin = mainIconSpacingList.get(5);
        themeView = new JBGLCaptureButtonView(context, themeSize);

        // As with cancel, a configured filter icon name replaces the default filter icon.
        if (JBGLCameraDefaults.contains("filterIconImageName")) {
            (themeView.imageView).setImageDrawable(JBResource.getDrawable(JBGLCameraDefaults.getString("filterIconImageName")));
        } else {
            (themeView.imageView).setImageDrawable(JBResource.getDrawable("camera_filter"));
        }
        themeView.setLayoutParams(themeViewParams);

        // The add order fixes the left-to-right order and must match the spacing indexes used
        // above.
        mainMenuLayout.addView(cancelView);
        mainMenuLayout.addView(layoutView);
        mainMenuLayout.addView(shutterView);
        mainMenuLayout.addView(settingView);
        mainMenuLayout.addView(themeView);

        // Runs after all children are added, because it sums their widths and margins.
        setChildExtraSpacing(mainMenuLayout);
    }

    private void initSubMenuLayout(Context context) {
        RelativeLayout.LayoutParams subMenuLayoutParams = new RelativeLayout.LayoutParams(subMenuSize.width, subMenuSize.height);
        // Places the sub row directly above the main row, centred, using the id generated in
        // initMainMenuLayout.
        subMenuLayoutParams.addRule(ABOVE, mainMenuLayout.getId());
        subMenuLayoutParams.addRule(CENTER_HORIZONTAL);

        subMenuLayout = new LinearLayout(context);
        subMenuLayout.setId(JBFeature.generateViewId());
        subMenuLayout.setGravity(Gravity.CENTER);
        subMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
        subMenuLayout.setBackgroundColor(SUB_BG_COLOR);
        subMenuLayout.setLayoutParams(subMenuLayoutParams);


        LinearLayout.LayoutParams blurViewParams = new LinearLayout.LayoutParams(
                blurSize.width, blurSize.height, 0f);
        LinearLayout.LayoutParams smoothingViewParams = new LinearLayout.LayoutParams(
                smoothingSize.width, smoothingSize.height, 0f);
        LinearLayout.LayoutParams timerViewParams = new LinearLayout.LayoutParams(
                timerSize.width, timerSize.height, 0f);
        LinearLayout.LayoutParams wbViewParams = new LinearLayout.LayoutParams(
                wbSize.width, wbSize.height, 0f);


        // Blur is always first and takes index 0. When a smoothing button takes index 1, the
        // remaining indexes shift up by one.
        blurViewParams.leftMargin = subIconSpacing.get(0);

        if (!JBGLCamera.getCamera().getSmoothingMode().equals(JBGLCamera.SmoothingMode.DEFAULT)) {
            timerViewParams.leftMargin = subIconSpacing.get(1);
            wbViewParams.leftMargin = subIconSpacing.get(2);
            wbViewParams.rightMargin = subIconSpacing.get(3);
        } else {
            if (JBGLCamera.getCamera().getSmoothingMode().equals(JBGLCamera.SmoothingMode.DEFAULT)) {
                smoothingViewParams.leftMargin = subIconSpacing.get(1);
                timerViewParams.leftMargin = subIconSpacing.get(2);
                wbViewParams.leftMargin = subIconSpacing.get(3);
                wbViewParams.rightMargin = subIconSpacing.get(4);
            }
        }

        blurView = new JBGLCaptureButtonView(context, blurSize);
        blurView.setLayoutParams(blurViewParams);

        StateListDrawable blurButtonStateList = JBStateList.getStateListDrawable(
                "camera_sub_blur_off",
                "camera_sub_blur_off",
                "camera_sub_blur_on"
        );
        blurView.imageView.setUseAlphaValue(false);
        blurView.imageView.setImageDrawable(blurButtonStateList);

        // The stored blur flag sets the selected state, which picks the image from the state list.
        if (JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.BLUR)) {
            blurView.imageView.setSelected(true);
        } else {
            blurView.imageView.setSelected(false);
        }


        // The smoothing button is created only in DEFAULT mode, which leaves smoothingView null in
        // every other mode.
        if (JBGLCamera.getCamera().getSmoothingMode().equals(JBGLCamera.SmoothingMode.DEFAULT)) {
            smoothingView = new JBGLCaptureButtonView(context, smoothingSize);
            smoothingView.setLayoutParams(smoothingViewParams);

            StateListDrawable smoothingButtonStateList = JBStateList.getStateListDrawable(
                    "camera_sub_beauty_off",
                    "camera_sub_beauty_off",
                    "camera_sub_beauty_on"
            );
            smoothingView.imageView.setUseAlphaValue(false);
            smoothingView.imageView.setImageDrawable(smoothingButtonStateList);

            // The button starts unselected only when a strength is stored and equals exactly 0;
            // with no stored value it starts selected.
            if (JBGLCaptureStoreManager.getManager().contains(JBGLCaptureStoreManager.Key.SMOOTH_STRENGTH)
                    && (JBGLCaptureStoreManager.getManager().getFloat(JBGLCaptureStoreManager.Key.SMOOTH_STRENGTH) == 0f)) {
                smoothingView.setSelected(false);
            } else {
                smoothingView.setSelected(true);
            }

        }

        // Timer and white balance use plain drawables. The white-balance image can later be
        // replaced through setWhiteBalanceButtonImageWithType.
        timerView = new JBGLCaptureButtonView(context, timerSize);
        timerView.setLayoutParams(timerViewParams);
        (timerView.imageView).setImageDrawable(JBResource.getDrawable("camera_sub_timer_off"));

        wbView = new JBGLCaptureButtonView(context, wbSize);
        wbView.setLayoutParams(wbViewParams);
        (wbView.imageView).setImageDrawable(JBResource.getDrawable("camera_sub_wb"));

        subMenuLayout.addView(blurView);
        // Uses the same mode check as creation, so smoothingView is added only when it exists.
        if (JBGLCamera.getCamera().getSmoothingMode().equals(JBGLCamera.SmoothingMode.DEFAULT)) {
            subMenuLayout.addView(smoothingView);
        }
        subMenuLayout.addView(timerView);
        subMenuLayout.addView(wbView);

        // Spreads the sub row's leftover width after its three or four children are in place.
        setChildExtraSpacing(subMenuLayout);
    }


    // Spreads the remaining width of the layout evenly around its children
    private void setChildExtraSpacing(LinearLayout layout) {
        int childCount = layout.getChildCount();
        int totalChildMargin = 0;
        for (int i = 0; i < childCount; i++) {
            View child = layout.getChildAt(i);
            LinearLayout.LayoutParams childParam = (LinearLayout.LayoutParams) child.getLayoutParams();
            // Uses widths from the layout params rather than measured widths, so it works before
            // any layout pass, provided every child has fixed-size LinearLayout params.
            totalChildMargin += childParam.leftMargin +
                    child.getLayoutParams().width + childParam.rightMargin;
        }
        // Example: a row width of 1000, no padding and five children totalling 700 with margins
        // gives 300 / 6 = 50. Each child then gains 25 on each side, 250 in all. A negative result
        // shrinks the margins when the children overflow the row.
        final int EXTRA_SPACING = (layout.getLayoutParams().width - (layout.getPaddingRight() + layout.getPaddingLeft()) - totalChildMargin) / (childCount + 1);
        // When the leftover is too small to give a nonzero share, the margins stay as the spacing
        // lists set them.
        if (EXTRA_SPACING != 0) {
            for (int i = 0; i < childCount; i++) {
                View buttonView = layout.getChildAt(i);
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) buttonView.getLayoutParams();
                // Half goes to each side, so neighbouring children gain one full EXTRA_SPACING
                // between them. An odd value loses one unit per child to integer division.
                linearLayoutParams.leftMargin += (EXTRA_SPACING / 2);
                linearLayoutParams.rightMargin += (EXTRA_SPACING / 2);
                buttonView.setLayoutParams(linearLayoutParams);
            }
        }
    }

    /**
     * Only sets the alpha used while the image is in its disabled state: fully opaque for true,
     * half transparent for false. The view's enabled state is not changed here.
     */
    public void setWhiteBalanceButtonImageEnable(boolean enable) {
        if (enable) {
            wbView.imageView.setStateDisabledAlpha(1.0F);
        } else {
            wbView.imageView.setStateDisabledAlpha(0.5F);
        }
    }


    /**
     * The white-balance mode supplies its own sub-menu drawable, replacing the default set in
     * initSubMenuLayout.
     */
    public void setWhiteBalanceButtonImageWithType(JBGLCameraApiFeature.WhiteBalanceMode type) {
        wbView.imageView.setImageDrawable(type.asSubDrawable());
    }

    public JBGLCaptureButtonView getBlurView() {
        return blurView;
    }

    public JBGLCaptureButtonView getCancelView() {
        return cancelView;
    }

    public JBGLCaptureButtonView getLayoutView() {
        return layoutView;
    }



    public LinearLayout getMainMenuLayout() {
        return mainMenuLayout;
    }

    /**
     * Builds one rotation holder per button, each going from its current rotation to the
     * orientation's angle, for the caller to animate together. The sub and main rows themselves
     * are not rotated.
     */
    public ArrayList<JBAnimator.ViewValuesHolder> getOrientationViewValueHolder(JBOrientation orientation) {

        ArrayList<JBAnimator.ViewValuesHolder> holderList = new ArrayList<>();
        // When the layout button uses its own transform, it is animated with the others. Otherwise
        // it is re-oriented at once and left out of the list.
        if (layoutView.useButtonTransform) {
            holderList.add(JBAnimator.ViewValuesHolder.get(layoutView, JBAnimator.getRotationHolderShortWay(layoutView.getRotation(), orientation.asInt())));
        } else {
            layoutView.setButtonOrientation(orientation);
        }
        holderList.add(JBAnimator.ViewValuesHolder.get(blurView, JBAnimator.getRotationHolderShortWay(blurView.getRotation(), orientation.asInt())));
        holderList.add(JBAnimator.ViewValuesHolder.get(timerView, JBAnimator.getRotationHolderShortWay(timerView.getRotation(), orientation.asInt())));
        holderList.add(JBAnimator.ViewValuesHolder.get(wbView, JBAnimator.getRotationHolderShortWay(wbView.getRotation(), orientation.asInt())));
        holderList.add(JBAnimator.ViewValuesHolder.get(cancelView, JBAnimator.getRotationHolderShortWay(cancelView.getRotation(), orientation.asInt())));
        holderList.add(JBAnimator.ViewValuesHolder.get(shutterView, JBAnimator.getRotationHolderShortWay(shutterView.getRotation(), orientation.asInt())));
        holderList.add(JBAnimator.ViewValuesHolder.get(settingView, JBAnimator.getRotationHolderShortWay(settingView.getRotation(), orientation.asInt())));
        holderList.add(JBAnimator.ViewValuesHolder.get(themeView, JBAnimator.getRotationHolderShortWay(themeView.getRotation(), orientation.asInt())));
        // smoothingView exists only in DEFAULT smoothing mode, so the list has one fewer holder in
        // other modes.
        if(smoothingView != null) {
            holderList.add(JBAnimator.ViewValuesHolder.get(smoothingView, JBAnimator.getRotationHolderShortWay(smoothingView.getRotation(), orientation.asInt())));
        }
        return holderList;
    }

    public JBGLCaptureButtonView getSettingView() {
        return settingView;
    }

    public JBGLCaptureButtonView getShutterView() {
        return shutterView;
    }

    public JBGLCaptureButtonView getSmoothingView() {
        return smoothingView;
    }

    public LinearLayout getSubMenuLayout() {
        return subMenuLayout;
    }

    public JBGLCaptureButtonView getThemeView() {
        return themeView;
    }

    public JBGLCaptureButtonView getTimerView() {
        return timerView;
    }

    public JBGLCaptureButtonView getWbView() {
        return wbView;
    }

    /**
     * Builds a Rect through the left, top, right, bottom constructor, with the menu width and
     * height passed in the last two slots. Only the first two values depend on the screen type and
     * the left flag.
     */
    public Rect optionLayoutWithRootLayout(Rect cameraLayoutSize, boolean left) {
        // Phablet and tablet screen types put the top at 0. The horizontal offset is either the
        // camera width, or the camera width minus the menu width when left is false.
        if ((JBDevice.getScreenType().equals(JBDevice.ScreenType.PHABLET))
                || (JBDevice.getScreenType().equals(JBDevice.ScreenType.MINI_TABLET))
                || (JBDevice.getScreenType().equals(JBDevice.ScreenType.TABLET))
                || (JBDevice.getScreenType().equals(JBDevice.ScreenType.BIG_TABLET))) {

            if (left) {
                return new Rect(
                        cameraLayoutSize.width(),
                        0,
                        mainMenuSize.width,
                        mainMenuSize.height
                );
            } else {
                return new Rect(
                        cameraLayoutSize.width() - mainMenuSize.width,
                        0,
                        mainMenuSize.width,
                        mainMenuSize.height
                );
            }
        } else {

            // On other screen types the top sits one menu height above the camera bottom. Example:
            // a camera of 1080x1920 with a 300-high menu gives a top of 1620, and a left of -1080
            // or 0.
            if (left) {
                return new Rect(
                        -cameraLayoutSize.width(),
                        (cameraLayoutSize.height() - mainMenuSize.height),
                        mainMenuSize.width,
                        mainMenuSize.height
                );
            } else {
                return new Rect(
                        0,
                        (cameraLayoutSize.height() - mainMenuSize.height),
                        mainMenuSize.width,
                        mainMenuSize.height
                );
            }
        }
    }

    /**
     * Detaches every view from this bar and both rows before releasing each button. The fields
     * still refer to the released buttons afterwards, so the bar should not be reused.
     */
    public void release() {
        removeAllViews();
        mainMenuLayout.removeAllViews();
        subMenuLayout.removeAllViews();
        cancelView.release();
        layoutView.release();
        shutterView.release();
        settingView.release();
        themeView.release();
        blurView.release();
        // Checked for null because the smoothing button is created only in DEFAULT smoothing mode.
        if (smoothingView != null) {
            smoothingView.release();
        }
        timerView.release();
        wbView.release();
    }
}
