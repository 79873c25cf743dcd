/*
 * Holds shared animation constants: resource ids taken from the generated R class, plain integer
 * durations, and one mutable static flag. Every member is static, so callers read them straight
 * off the class without creating an instance.
 */
package com.privodex.Util.animation;

import velderex.photomixer.photoeditor.collagemaker.R;

public class AnimationCommon {

    /**
     * BOTOOM_TO_TOP_ID, HOLD_ID and TOP_TO_BOTTOM_ID take their values from R.bool entries, while
     * FADE_IN_ID and FADE_OUT_ID come from R.anim; each is only an int id, so whatever loads it
     * must use the resource type it was taken from.
     */
    public static final int BOTOOM_TO_TOP_ID = R.bool.default_line_indicator_centered;
    /**
     * The integer constants from here on carry no unit in this class; what they mean depends on
     * the API they are passed to.
     */
    public static final int BOTTOM_EMPTY_MENU_DURATION = 600;
    public static final int BOTTOM_FILTER_GROUP_TITLE_COLOR_CHANGE = 1000;
    public static final int BOTTOM_MENU_CHANGE_DURATION = 250;
    public static final int BOTTOM_MENU_TITLE_COLOR_CHANGE = 800;
    public static final int BOTTOM_ROTATE_MENU_CHANGE_DURATION = 300;
    public static final int FADE_IN_ID = R.anim.fade_in;
    public static final int FADE_OUT_ID = R.anim.fade_out;
    public static final int HISTORY_BG_DURATION = 300;
    public static final int HOLD_ID = R.bool.default_title_indicator_selected_bold;
    /**
     * Unlike every other member, this flag is not final, so any code can change it and every
     * caller of the class sees the same value; it starts as false.
     */
    public static boolean isAnimationWorking = false;
    public static final int PICTURE_TRANSITION_DELAY_DURATION = 100;
    public static final int PICTURE_TRANSITION_DURATION = 500;
    public static final int ROOT_BOTTOM_ACTION_CHANGE_DURATION = 300;
    public static final int ROOT_BOTTOM_MENU_CHANGE_DURATION = 300;
    public static final int ROOT_PROGRESS_CHANGE_DURATION = 500;
    public static final int TEXT_POPUP_FADE_DURATION = 400;
    public static final int TEXT_POPUP_FLOATING_DURATION = 3000;
    public static final int TOP_TO_BOTTOM_ID = R.bool.default_underline_indicator_fades;
    public static final int TOP_DECO_CATEGORY_DUTATION = 250;
    public static final int TOP_DECO_CUSTOM_MODE_FADE_DUTATION = 400;
    public static final int TOP_FILTER_FOCUS_FADE_DURATION = 300;
    public static final int TOP_FILTER_GROUP_DURATION = 400;
    public static final int TOP_FILTER_LIST_DOWN_DURATION = 500;
    public static final int TOP_FILTER_LIST_UP_DURATION = 300;
    public static final int TOP_FILTER_SEEKBAR_FADE_DURATION = 300;
    public static final int TOP_PICTURE_FADE_DURATION = 500;
    public static final int TOP_ICON_FADE_DURATION = 300;
    public static final int TOP_PICTURE_LOAD_DURATION = 500;
    public static final int ACTION_FILTER_ITEM_DURATION = 170;
    public static final int ACTION_SHAPE_RESIZE_DURATION = 300;
    public static final int ACTION_SHAPE_RETURN_DURATION = 300;
    public static final int ACTION_STICKER_GROUP_DUTATION = 350;
    public static final int ACTION_STICKER_GROUP_BG_DUTATION = 300;
    public static final int ACTION_TEXT_CURSOR_BLINK_DURATION = 900;
    public static final int ACTION_ROTATE_ZOOM_DURATION = 200;


}
