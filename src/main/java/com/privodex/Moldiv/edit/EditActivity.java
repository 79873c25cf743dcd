/*
 * Runs the collage editor screen. Once the base layout has its size, it builds a layout view
 * controller for the current layout, loads the photos picked in the gallery or camera into slots,
 * and animates the slots in. The user then works through a popup menu on each slot (gallery,
 * camera, filter, rotate, switch, remove, push), the bottom menus (frame, text, stamp, save) and
 * the shuffle and reset buttons, which call back here through the delegate interfaces this class
 * implements. Most state is shared with singletons (LayoutManager, SlotManager, ImageManager) and
 * with static fields here and on other screens, so cleanUp must run before the activity finishes
 * to detach delegates and drop views. Zooms, layout changes and slider drags switch a full-screen
 * touch blocker on, and their completions switch it off again. Saving first renders a thumbnail
 * into a social save view, then writes the chosen quality while that view shows progress.
 */
package com.privodex.Moldiv.edit;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.EditText;
import android.text.Editable;
import android.text.TextWatcher;

import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.sticker.StickerCategoryLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.deco.text.TextPreviousView;
import com.privodex.Moldiv.deco.text.ColorIconList;
import com.privodex.Moldiv.deco.text.ListViewFontAdapter;
import com.privodex.Moldiv.others.SQLlite;
import android.database.Cursor;
import android.widget.AdapterView;
import android.widget.ListView;
import com.privodex.Moldiv.deco.text.TextSeekbarSpoidView_Indicator;
import com.privodex.Moldiv.deco.ui.CollageControlView;
import com.privodex.Moldiv.deco.ui.DecoControlView;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.Moldiv.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.edit.sub.PhotoBGCropUIController;
import com.privodex.Moldiv.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.PopupMenu;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.inapp.InAppBanner;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.Constants;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.Moldiv.others.Util;
import com.privodex.Moldiv.save.ProgressChangeExecutor;
import com.privodex.Util.Intent_function;
import com.privodex.Util.Size;
import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBFeature;
import com.privodex.social.ui.JBSocialSaveView;
import com.privodex.social.ui.JBSocialViewManager;

import java.util.ArrayList;
import java.util.Random;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import com.privodex.Moldiv.layout.LayoutViewControllerCreator;
import com.privodex.Moldiv.layout.model.MagazineElement;
import com.privodex.Moldiv.others.MarketValues;
import com.privodex.Util.Executor;
import com.privodex.Util.OSVersionException;
import com.privodex.Util.animation.SlotShuffleAnimation;
import velderex.photomixer.photoeditor.collagemaker.R;
import android.view.animation.AnimationUtils;
import com.privodex.Moldiv.deco.PhotoStampActivity;
import com.privodex.Moldiv.layout.BaseViewStitch;
import com.privodex.Util.animation.ViewAlphaAnimation;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBThread;
import java.util.List;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import com.privodex.Moldiv.deco.text.TextSeekbarSpoidView;
import com.privodex.Moldiv.gallery.sub.GalleryUtils;
import com.privodex.Moldiv.gallery.sub.PictureInfo;
import android.graphics.Canvas;
import com.privodex.Moldiv.deco.sticker.stamp.StampControlView;
import com.privodex.Moldiv.deco.sticker.stamp.StampInfo;
import com.privodex.lib.engine.JBImage;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import com.privodex.Moldiv.gallery.GalleryActivity;
import com.privodex.Moldiv.main.shop.ShopUpgradeControl;
import com.privodex.Util.animation.ViewRotateTranslateThenScaleAnimation;
import com.privodex.Util.animation.ViewScaleTranslateAnimation;
import com.privodex.Util.animation.ViewTranslateThenScaleAnimation;
import com.privodex.lib.control.inapp.JBCInAppFree;
import java.util.HashMap;
import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Display;
import android.view.WindowManager;
import com.privodex.lib.engine.preset.JBPresetFilter;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.SeekBar;
import android.widget.Toast;
import com.privodex.Moldiv.edit.sub.BackgroundListAdapter;
import com.privodex.Moldiv.edit.sub.BgIndexList;
import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.Util.BitmapResourceManager;
import com.privodex.lib.others.JBResource;
import android.graphics.Matrix;
import com.privodex.Moldiv.main.MainActivity;
import com.privodex.Moldiv.others.JNICanvas;
import com.privodex.social.ui.JBSocialSharePromotionView;
import com.privodex.social.ui.JBSocialViewable;
import java.util.Map;
import android.graphics.Paint;
import android.os.AsyncTask;
import com.larvalabs.svgandroid.SVGSmartPath;
import com.privodex.lib.others.geometry.JBSize;

public class EditActivity extends JBCActivity implements FilterThemeLayout.EventListener, DecoLayoutDelegate, StampLayout.UpgradeStampDelegate, SpoidIndicatorDelegate, BottomMenuController.BottomMenuControllerDelegate, EditArea, SaveMenuController.SaveMenuDelegate, SubviewController.OnSubButtonClickListener, EmptyViewDelegate, TextInfoDelegate, LayoutViewController.LayoutViewControllerDelegate, WrapView.WrapViewEventDelegate, SlotManager.SlotManagerDelegate, ShopView.OnListener, JBCAbstractInAppView.OnInAppViewListener, JBSocialViewManager.OnEventListener {

    /**
     * Static flag that cleanUp sets back to true. Being static, it and the other static fields
     * here outlive this activity instance and are read by the next one.
     */
    public static boolean shouldStitchScroll = true;
    /**
     * Soft keyboard height in pixels, measured by getKeyboardHeight. 0 means not measured yet.
     * Because it is static, a height measured once is reused by later instances, and
     * getKeyboardHeight returns early when it is already non-zero.
     */
    public static int keyboard_h;

    private final int LIMIT_GET_KEYBOARD_SIZE_COUNT = 5;
    /**
     * Counts layout passes that reported an implausibly tall keyboard. getKeyboardHeight resets it
     * to 0 on each call and accepts such a reading only once this reaches 5.
     */
    private int chanceGetKeyboardH = 0;

    public RelativeLayout edit_activity_base_layout;

    public BottomMenuController bottomMenuController = null;

    public RelativeLayout layout_area;
    public RelativeLayout edit_navi_frame_layout;
    public RelativeLayout edit_navi_text_layout;
    public RelativeLayout edit_navi_stamp_layout;

    public int curID;           // 최상위(TOP) 메뉴
    public RelativeLayout collage;
    public DecoLayout deco_layout;
    public RelativeLayout filterListWrapperLayout;

    public FilterThemeLayout filterListLayout;
    /**
     * Static handle to the running instance. onCreate sets it and cleanUp clears it, so it is null
     * before setup and after the session ends.
     */
    public static EditActivity globalAccess = null;

    public boolean isFilterCompareOn = false;

    /**
     * Name of the layout that was current when the last edit session was cleaned up. setLayoutArea
     * compares it with the current layout name, ignoring case. If they differ, magazine
     * attachments are replaced and the appear animation plays. If they match, the view is shown at
     * once. The HOME social event resets it to "Empty".
     */
    public static String previousLayoutName = new String("Empty");

    /**
     * Static top-level edit mode, read by tap-here hints, zoom-out and resume handling. It
     * survives across instances; backToMainActivity resets it to Frame, and the main menu buttons
     * switch it to Frame or Stamp.
     */
    public static EditMode current_main_page = EditMode.Frame;

    public ImageView empty_view;
    public Intent_function intent_function;

    private TextView text_info;

    /**
     * Current alpha of the info text during a fade-out, from 255 (opaque) down to 0.
     * fadeInTextView sets it back to 255.
     */
    private int remove_alpha = 255;

    // fades the info text out step by step, then hides it
    public final Handler fadeout_text_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message lowers alpha by 10 and posts the next message with no delay, so the
            // fade runs over consecutive message-loop turns. From 255 it reaches 5 after 25 steps.
            // The 26th step gives -5, which is clamped to 0 and clears the text, and the following
            // message finds 0 and hides the view.
            if (remove_alpha > 0) {
                remove_alpha = remove_alpha - 10;

                if (remove_alpha < 0) {
                    remove_alpha = 0;
                    text_info.setText("");
                }

                // View.setAlpha only exists from API level 11, so on older levels the alpha is put
                // into the text colour instead, keeping white as the base.
                if (Common.API_VERSION < 11) {
                    text_info.setTextColor(Color.argb(remove_alpha, 255, 255, 255));
                } else {
                    text_info.setAlpha(remove_alpha / 255.0f);
                }

                text_info.invalidate();
                fadeout_text_handler.sendEmptyMessage(0);
            }
            else {
                text_info.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Which detail editor is open on a zoomed slot. getArea shrinks the usable area for Filter (by
     * the filter list height) and Rotate (by the slider height), so this must be set before
     * zoomInSelectedSlot reads the area, and reset to None before zooming out.
     */
    public DetailEditMode currentDetailEditMode = DetailEditMode.None;

    private ShopView shopView;

    public PhotoBGCropUIController photoBGCropUIController = null;

    private StickerCategoryLayout stickerCategoryLayout;

    /**
     * Static so other classes can reach the subview helpers. cleanUp calls its cleanUp and then
     * nulls it, so any call after cleanUp must check for null, as the load progress handler does.
     */
    public static SubviewController subviewController = null;

    private JBSocialViewManager socialViewManager;
    /**
     * Stitch scroll offset that cleanUp saves for the next instance. 1 is written when the layout
     * is not Stitch, when a stitch session is removed completely, and on the HOME event.
     */
    public static int cachedStitchViewOffset = 1;

    /**
     * Static screenshot of the whole editor, taken by coverWithScreenShot(false) during cleanUp.
     * The next instance can show it as a cover through coverWithScreenShot(true) while its own
     * slots load, and afterViewAppear drops it once they are visible.
     */
    private static Bitmap cachedScreenShot = null;

    public InAppBanner inAppBanner;
    public boolean inAppBannerHidden;

    /**
     * Stitch view offset captured when a Stitch slot is zoomed in.
     */
    private Point offset;
    /**
     * Random source for picking shuffle layouts, seeded in onCreate from the current time in
     * milliseconds.
     */
    private Random randomGenerator = null;

    /**
     * Number of slots counted as finished in changeLayoutWithAnimation. A slot counts when it is
     * shown without animation or when its shuffle animation ends.
     */
    int completedSlotAnimationCounter = 0;
    /**
     * refreshZoomedSlotPosition increments this and acts only once it reaches 2, then resets it.
     * refreshOrientationChangedAction sets it to 0 and adds two layout listeners that each call
     * the method, so the zoomed slot is placed only after both have fired.
     */
    private int refreshZoomedSlotPositionCounter = 0;

    private RelativeLayout collage_tutorial_layout;
    private ImageView collage_tutorial_close;
    /**
     * Close button of the collage tutorial. It fades the tutorial out (which also hides the dim
     * empty view), stores the preference so the tutorial is not offered again, and clears the
     * in-memory flag.
     */
    private View.OnClickListener collage_tutorial_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            toggleCollageTutorialAnimation(false);

            // setPreviewBitmapFromGallery reads this key for collage layouts, so storing false
            // here keeps isCollageFirst false in later sessions.
            Common.editor.putBoolean(Constants.PREF_KEY_COLLAGE_MENU_FIRST, false);
            Common.editor.commit();

            isCollageFirst = false;

        }
    };
    private TextSeekbarSpoidView_Indicator spoid_indicator;

    /**
     * Controller for the current layout's view and its wrap view. changeLayoutWithAnimation
     * replaces it on each layout change, setLayoutArea creates the first one, and cleanUp nulls it
     * together with its views.
     */
    public LayoutViewController controller = null;

    /**
     * True only when the first-load preference is still set and setPreviewBitmapFromGallery added
     * at least one new picture. afterViewAppear then opens the popup menu on the first filled slot
     * and clears the preference.
     */
    public boolean isPictureLoadFirst;
    /**
     * Read from PREF_KEY_COLLAGE_MENU_FIRST for Collage layouts (defaulting to true). While true,
     * the collage tutorial and a dim empty view appear after the slots have appeared.
     */
    public boolean isCollageFirst;

    /**
     * Tablet only. onPause sets it, onResume then redoes the orientation layout and clears it, and
     * while it is set onConfigurationChanged leaves the refresh to onResume.
     */
    public boolean isResume = false;

    private final static String TAG = "EditActivity";

    /**
     * Listener added by getKeyboardHeight. keyboardHeightListenerCalled turns true once the
     * listener has removed itself, so cleanUp removes it only while it is still registered.
     */
    public ViewTreeObserver.OnGlobalLayoutListener getKeyboardHeightListener = null;
    public boolean keyboardHeightListenerCalled = false;

    /**
     * Full-screen view whose touch listener consumes every event. mainTouchBlock shows, hides and
     * resizes it, and mainTouchBlocked mirrors its state. onBackPressed does nothing while
     * mainTouchBlocked is true. cleanUp nulls the view, after which mainTouchBlock returns at
     * once.
     */
    public ImageView mainTouchBlockerView = null;
    public boolean mainTouchBlocked = false;

    /**
     * Receives the slot popup menu's button and cancel events. slotNumber is the slot the menu was
     * opened for, or -1 when requestShowPopupMenuAt opened it away from any slot.
     */
    public PopupMenu.PopupMenuActionHandler popupMenuActionHandler = new PopupMenu.PopupMenuActionHandler() {

        @Override
        public void onButtonUp(PopupMenu.ButtonTag buttonTag, final int slotNumber) {

            // Analytics category for all events logged below: "Magazine" for magazine layouts,
            // "Collage" for every other type.
            String layout = LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine ? "Magazine" : "Collage";

            // Opening the popup turns slot single taps off (showPopupMenuAtSlot). Every button
            // turns them back on here, before the button's own action.
            SlotManager.sharedInstance().setSlotSingleTapEnabled(true); // 슬롯 탭을 가능하도록 수정(임시)

            switch (buttonTag) {

                case LOAD_PHOTO:

                    // Without an SD card, the SD card dialog is shown instead; its OK cleans up,
                    // finishes and ends the process.
                    if (Util.CheckSDCardState() == true) { //SDCard 있을 경우

                        SlotView hasImage = SlotManager.sharedInstance().getCurrentSelectedSlot();

                        // "PopupMenu2" is logged when the selected slot already holds an image
                        // (key not 0), "PopupMenu1" when it is empty or nothing is selected. The
                        // camera case below uses the same rule.
                        JBCLog.logEvent(layout, JBCLog.getParams((hasImage != null && hasImage.getImageKey() != 0) ? new String[]{"PopupMenu2", "Albums"} : new String[]{"PopupMenu1", "Albums"}));

                        // The gallery opens 100 ms later through a main-thread handler, after this
                        // menu callback has returned.
                        new Handler() {
                            public void handleMessage(android.os.Message msg) {
                                LoadGallery(slotNumber);
                            }

                        }.sendEmptyMessageDelayed(0, 100);

                        break;
                    } else {
                        createDialog(Common.DialogIndex.SDCard).show();
                    }
                    break;

                case CAMERA:

                    // Both camera and storage permissions are needed. Each missing one is queued,
                    // and all are requested together. The camera opens only if every requested
                    // permission is granted, and opens at once when none was missing.
                    int hasPermission = 1;
                    SlotView hasImage_camera = SlotManager.sharedInstance().getCurrentSelectedSlot();

                    JBCLog.logEvent(layout, JBCLog.getParams(hasImage_camera != null && hasImage_camera.getImageKey() != 0 ? new String[]{"PopupMenu2", "Camera"} : new String[]{"PopupMenu1", "Camera"}));

                    if (!JBFeature.isGrantedPermission(Manifest.permission.CAMERA)) {
                        JBFeature.cacheRequestPermission(Manifest.permission.CAMERA, null);

                        hasPermission = 0;
                    }

                    if (!JBFeature.isGrantedPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        JBFeature.cacheRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, null);

                        hasPermission = 0;
                    }

                    if (hasPermission == 0) {

                        JBFeature.performRequestPermissions(new JBFeature.OnRequestPermissionResult() {

                            @Override
                            public void onRequestPermissionResult(String[] permissions, int[] grantResults) {

                                // Counts granted results. For example, two requested permissions
                                // with one denied gives 1 of 2, and the camera is not opened.
                                int counter = 0;

                                for (int ii = 0; ii < permissions.length; ii++) {
                                    if (grantResults[ii] == PackageManager.PERMISSION_GRANTED) {
                                        counter++;
                                    }
                                }

                                if (counter == permissions.length) {
                                    onGrantedCameraPermission(slotNumber);
                                }
                            }
                        });

                    } else {
                        onGrantedCameraPermission(slotNumber);
                    }

                    break;

                case FILTER:

                    // Filter needs a selected slot; without one, this case does nothing.
                    if (SlotManager.sharedInstance().getCurrentSelectedSlot() != null) {

                        JBCLog.logEvent(layout, JBCLog.getParams("PopupMenu2", "Filters"));

                        SlotView slotView = SlotManager.sharedInstance().getCurrentSelectedSlot();

                        // save current filter state for cancel
                        slotView.saveFilterState();

                        // save current offset for cancel
                        slotView.saveOffsetAndZoom();

                        // Set before zoomInSelectedSlot, because the zoom target comes from
                        // getArea, which in Filter mode subtracts the filter list height from the
                        // bottom.
                        currentDetailEditMode = DetailEditMode.Filter;
                        ImageSet selectedImage = ImageManager.sharedInstance().getImage(slotView.getImageKey());
                        // Opacity is stored as 0..1 and shown on the slider as 0..100, so 0.8
                        // becomes 80.
                        bottomMenuController.setFilterOpacitySliderValue((int) (selectedImage.getFilterOpacity() * 100));

                        // zoom-in slot
                        zoomInSelectedSlot();

                        // subviews settings
                        filterListLayout.initShuffleButton(edit_activity_base_layout);

                        // main menu settings
                        bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Filter, new Runnable() {

                            @Override
                            public void run() {
                                // The shuffle button of the filter list is shown only after the
                                // bottom menu change has finished.
                                filterListLayout.showHideShuffleButton(true);
                            }
                        });
                        filterListLayout.prepareThemeList();

                        // Set filter opacity slider
                        if (selectedImage.getFilterName().equalsIgnoreCase("None")) {
                            // A slot whose filter name is "None" (any case) gets the opacity
                            // slider hidden without animation; any other filter shows the slider.
                            bottomMenuController.setFilterOpacitySliderHiddenWithoutAnimation();
                        }
                        else {
                            bottomMenuController.setFilterOpacitySliderHidden(false);
                        }
                    }

                    break;

                case ROTATE:
                    JBCLog.logEvent(layout, JBCLog.getParams("PopupMenu2", "Rotate"));

                    // 원본 및 기타 설정
                    currentDetailEditMode = DetailEditMode.Rotate;
                    // Rotate needs a selected slot. Its rotate state and offset are saved so
                    // onRotateCancel can restore them.
                    SlotView slotView = SlotManager.sharedInstance().getCurrentSelectedSlot();

                    // save current rotate state for cancel
                    slotView.saveRotateState();

                    // save current offset for cancel
                    slotView.saveOffsetAndZoom();

                    // The straighten slider starts at the slot's current inner angle.
                    bottomMenuController.setRotateInnerDegreeSliderValue(slotView.getInnerDegree());

                    // zoom-in slot
                    zoomInSelectedSlot();

                    // board change
                    bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Rotate);

                    break;

                case SWITCH:

                    JBCLog.logEvent(layout, JBCLog.getParams("PopupMenu2", "Switch"));

                    // Shape layouts swap slot 0 and slot 1 at once. Other types turn on switch
                    // mode for slotNumber, which SlotManager then handles.
                    if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Shape) {

                        SlotManager.sharedInstance().switchSlot(SlotManager.sharedInstance().getSlot(0), SlotManager.sharedInstance().getSlot(1));

                    } else {
                        SlotManager.sharedInstance().setSlotSwitchMode(true, slotNumber);
                    }
                    break;

                case REMOVE:
                    JBCLog.logEvent(layout, JBCLog.getParams("PopupMenu2", "Remove"));

                    // The count is taken before the image is removed, so shuffle stays enabled
                    // only if at least one image will remain. Two filled slots give true; one
                    // gives false.
                    subviewController.setShuffleButtonEnabled(LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout() > 1);

                    SlotView removeSlotView = SlotManager.sharedInstance().getSlot(slotNumber);

                    // remove collage slot if exists
                    CollageControlView collageSlot = removeSlotView.getCollageSlot();

                    if (collageSlot != null) {

                        // parent 에서 제거
                        ViewGroup parent = (ViewGroup) collageSlot.getParent();

                        if (parent != null) parent.removeView(collageSlot);

                        // stamp layout 에서 제거
                        DecoLayout.removeDecoItem(collageSlot);

                        // slot 정보에서 제거
                        removeSlotView.setCollageSlot(null);

                        // undo/redo
                        DecoLayout.stamp_layout.updateSelectedItemIndex(true);
                    }

                    Layout.LayoutType layoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();

                    // 스티치 중 앞에 슬롯 1개만 남고 지울 때 두 슬롯 모두 지워지도록
                    if (layoutType == Layout.LayoutType.Stitch && SlotManager.sharedInstance().countImageFilledSlot() == 1) {
                        // When only one image is left in a Stitch layout, removing it leaves
                        // nothing to edit. The view is hidden, the slot emptied and empty slots
                        // dropped, the collage screen's page positions reset, and the app goes
                        // back to the collage screen. The managers are reset after
                        // backToMainActivity, because its cleanUp still reads the current layout.
                        controller.wrapView.setVisibility(View.INVISIBLE);
                        SlotManager.sharedInstance().removeImageFromSlot(slotNumber);
                        SlotManager.sharedInstance().removeEmptySlots();
                        EditActivity.cachedStitchViewOffset = 1;
                        CollageActivity.currentFramePagePosition = 0;
                        CollageActivity.selectedFramePagePosition  = 0;
                        CollageActivity.selectedFrameItemPosition  = -99;
                        CollageActivity.cachedFrameItemPosition = -1;
                        backToMainActivity();
                        LayoutManager.sharedInstance().reset();
                        ImageManager.sharedInstance().reset();
                        break;
                    }

                    // clip height 조정을 위한 이전 높이값 저장
                    float previousClipHeight = DecoParentLayout.clipRect.height();

                    // slot view 재설정
                    SlotManager.sharedInstance().removeImageFromSlot(slotNumber);

                    removeSlotView.invalidate();

                    // slot view normalize layout
                    if (layoutType == Layout.LayoutType.Stitch) {

                        // The order matters. The slot leaves the stitch view, empty slots are
                        // dropped, the layout and offset are recomputed, and the clip area is
                        // refreshed. Only then is the deco layer scrolled, using the clip height
                        // saved before the removal and the new one.
                        controller.view.stitchRemoveSlot(removeSlotView);

                        // 빈 슬롯들 제거
                        SlotManager.sharedInstance().removeEmptySlots();

                        // re-layout
                        controller.refreshView();

                        // re-calculate offset
                        controller.view.refreshOffset();

                        // focused item list clipping 영역
                        controller.refreshDecoLayoutClipArea();

                        // stamp layout 스크롤 조절
                        deco_layout.stitchScrollToLast(previousClipHeight, DecoParentLayout.clipRect.height());

                    } else if (layoutType == Layout.LayoutType.Collage) {

                        // 빈 슬롯 처리
                        SlotManager.sharedInstance().removeEmptySlots();

                        // re-layout
                        controller.refreshView();
                    }

                    // show tap here
                    subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);

                    // show shuffle tap here
                    subviewController.showShuffleTapHere();

                    break;

                case PUSH:
                    JBCLog.logEvent(layout, JBCLog.getParams("PopupMenu2", "Push"));
                    deco_layout.pushCollageItem();
                    break;
            }
        }

        // A cancelled popup turns slot taps back on, clears the selection and shows both tap hints
        // again. Exceptions from the tap-here call are swallowed.
        @Override
        public void cancelled() {
            // reset slot
            SlotManager.sharedInstance().setSlotSingleTapEnabled(true);
            SlotManager.sharedInstance().cancelSelection();

            // show shuffle tap here
            subviewController.showShuffleTapHere();
            try {
                // show tap here
                subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
            } catch (Exception e) {

            }
        }

    };

    private SaveMenuController saveMenuController = null;
    /**
     * True once the layout view is set up, false during layout changes. It gates onBackPressed,
     * sub_menu_action, the zoom-out completion and cleanUp. cleanUp sets it false first, so its
     * cleanup runs once.
     */
    public boolean isBackEnabled = false;
    /**
     * Shared by FilterEffectTask instances. The first task that runs stores startTime, and
     * waitTime is computed only while it is still negative, so quick filters are padded up to a
     * minimum processing time.
     */
    private long startTime = -1;
    private long waitTime = -1;

    /**
     * Wrapper around the zoomed slot's base view for non-collage layouts. It copies the layout
     * wrap view's translation and scale, so the zoom starts where the slot was drawn.
     * zoomOutSelectedSlot removes it and nulls it.
     */
    private RelativeLayout zoomWrapView = null;


    /** Handler for auto scroll ***************************/
    private static boolean finishAutoScroll = false;
    /**
     * Auto-scroll state, static because the handler is static. onDecoItemDragging sets the
     * controller and grabbed item, onDecoItemTouchEnd raises finishAutoScroll, and the handler
     * clears everything when it stops.
     */
    private static LayoutViewController controllerForAutoScroll = null;
    private static DecoControlView grabbedItem = null;

    /**
     * Pixels scrolled per tick. Positive near the top edge, negative near the bottom edge, 0 in
     * between.
     */
    private static int scrollValue = 0;
    private static final Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every 20 ms the layout scrolls by scrollValue, and the grabbed item moves by the
            // opposite of what was actually scrolled so it stays under the finger. For example, a
            // request of 12 px that only scrolls 5 at the end of the content moves the item by -5.
            if(!finishAutoScroll && grabbedItem != null) {
                Point scrollResult = controllerForAutoScroll.requestScrollBy(new Point(0, scrollValue));
                grabbedItem.scrollBy(-1f * scrollResult.x, -1f * scrollResult.y);

                autoScrollHandler.sendEmptyMessageDelayed(0, 20);
            }
            else {
                // Stopping clears all state, including the finish flag, so the next drag starts
                // fresh.
                finishAutoScroll = false;
                controllerForAutoScroll = null;
                grabbedItem = null;

                scrollValue = 0;
            }
        }
    };


    /** Social save view ***************************/
    private void addSocialSaveView(final Bitmap bitmap, final LayoutSaveImageCreator.SaveQuality quality, final Size<Integer> viewSize) {
        // All events are ignored from here until the full save finishes. The save view takes the
        // layout's place and fades in; when the fade ends, the chosen quality is saved and the
        // saved path is handed to the social view manager.
        JBCInteraction.beginIgnoringAllEvents();

        final JBSocialSaveView saveView = new JBSocialSaveView(getApplicationContext(), edit_activity_base_layout, JBSocialSaveView.Mode.THUMBNAIL);
        saveView.setLogRouteAndSendFlurry(controller.layout.getType() == Layout.LayoutType.Magazine ? "Magazine" : "Collage");

        final ArrayList<Animator> animatorList = new ArrayList<>();

        // saves the layout once the save view has faded in
        final Runnable completion = new Runnable() {
            @Override
            public void run() {
                LayoutSaveImageCreator.saveCurrentLayout(EditActivity.this, controller, quality, viewSize, new ProgressChangeExecutor() {
                    @Override
                    public void execute(int progress) {
                        // Progress arrives as 0..100 and is passed on as 0..1; for example 40
                        // becomes 0.4.
                        saveView.setSaveProgress(progress * 0.01f, true);
                    }

                    @Override
                    public void executeWithCompletion(int progress, Runnable runnable) {
                        saveView.setSaveProgress(progress * 0.01f, true, runnable);
                    }
                }, new LayoutSaveImageCreator.SaveCurrentLayoutCallback() {
                    @Override
                    public void onSaveFinished(String path) {
                        socialViewManager.setOriginalBitmap(null, path, null);
                        JBCInteraction.endIgnoringAllEvents();
                    }
                });
            }
        };

        // Built and run at once on the calling thread; it sets up the save view and the manager,
        // then starts the fade.
        new Runnable() {
            @Override
            public void run() {
                // The save view copies the layout wrap view's layout params and starts fully
                // transparent with the rendered thumbnail. The manager is created with that
                // thumbnail and reports its events to this activity.
                saveView.setLayoutParams(controller.wrapView.getLayoutParams());
                saveView.setProcessedThumbnail(bitmap, null);
                saveView.setAlpha(0.0f);
                saveView.setShareEditButtonMode(JBSocialSaveView.EditButtonMode.NONE);

                socialViewManager = new JBSocialViewManager(edit_activity_base_layout, saveView, bitmap);
                socialViewManager.setListener(EditActivity.this);

                animatorList.add(JBAnimator.getObjectAnimator(saveView, new PropertyValuesHolder[]{JBAnimator.getAlphaHolder(1.0f)}));

                AnimatorSet set = new AnimatorSet();
                set.playTogether(animatorList);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The full-quality save starts only after the fade-in has ended.
                        completion.run();
                    }
                });
                set.start();
            }
        }.run();
    }


    /** enums ***************************/

    public enum EditMode {
        Frame, Text, Stamp
    } // 현재 어느 에디트 모드인지

    /**
     * Detail editor open on a zoomed slot; None when no slot is zoomed for editing.
     */
    public enum DetailEditMode {
        None, Filter, Rotate
    }


    /**
     * ALL makes the blocker cover the whole screen. BottomMenu covers only the strip below the
     * current edit area, so the layout itself can still be touched.
     */
    public enum TouchBlockArea {
        ALL,
        BottomMenu
    }


    /**
     * 레이아웃 애니메이션 (슬롯의 나타남)이 끝난 후 호출.
     * @param layout
     */
    private void afterViewAppear(Layout layout) {

        // Once the slots are visible, the screenshot cover left from an earlier instance is
        // hidden.
        subviewController.setScreenShotViewVisibility(View.INVISIBLE);

        // 저장 화면에서 돌아온 경우 하단 메뉴 토글
        if (Build.VERSION.SDK_INT >= 16 && this.getIntent().hasExtra(Constants.EXTRA_SAVE_ACTIVITY)) {
            if (this.getIntent().getExtras().getBoolean(Constants.EXTRA_SAVE_ACTIVITY)) {
                bottomMenuController.toggleBottomMenu(false);
            }
        }

        // The static cover bitmap is released from the view and from the field.
        if (cachedScreenShot != null) {
            subviewController.setScreenShotViewImage(null);
            cachedScreenShot = null;
        }

        // 데코 아이템 추가 (텍스트, 스티커 등)
        final Executor addDecoItem = new Executor() {
            @Override
            public void execute() {
                deco_layout.addDecoItems(controller);
            }
        };

        // Chosen below and run by SlotManager once the slots have appeared. The first-load path
        // opens the popup menu on the first filled slot and clears the first-load preference; the
        // other path only re-enables touches and shows hints.
        Executor afterViewAppearExecutor = null;

        // 편집화면으로 들어왔을 때 슬롯 로딩 다 끝나고 팝업 메뉴 노출
        if (isPictureLoadFirst) {

            final Layout.LayoutType layoutType = layout.getType();

            afterViewAppearExecutor = new Executor() {
                @Override
                public void execute() {

                    // Stitch deco items are added only here, after the slots have appeared. Other
                    // types get theirs at the end of afterViewAppear without waiting.
                    if(LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch){
                        addDecoItem.execute();
                    }



                    // 미가공이면 팝업메뉴 띄움
                    if ((layoutType != Layout.LayoutType.Stitch) && (layoutType != Layout.LayoutType.Collage)) {

                        // Frame and magazine layouts open the popup menu on the first filled slot
                        // with menu touches off and all touches blocked; both are turned back on
                        // in the next lines.
                        showPopupMenuAtSlot(SlotManager.sharedInstance().getfirstImageFilledSlotNumber());
                        PopupMenu.currentPopupMenu.setTouchEnabled(false);
                        mainTouchBlock(true, TouchBlockArea.ALL);

                    }

                    mainTouchBlock(false, TouchBlockArea.ALL);
                    if (PopupMenu.currentPopupMenu != null) {
                        PopupMenu.currentPopupMenu.setTouchEnabled(true);
                    }

                    // 콜라쥬일 경우 첫 번째 슬롯 빈 화면 노출
                    if (layoutType == Layout.LayoutType.Collage && isCollageFirst) {
                        setToggleEmptyView(true, 0.7f, Util.none_listener);
                        toggleCollageTutorialAnimation(true);
                    }

                    //처음 편집화면 판단.
                    Common.editor.putBoolean(Constants.PREF_KEY_PICTURE_LOAD_FIRST, false);
                    Common.editor.commit();


                    subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, EditActivity.current_main_page);
                }
            };

        } else {

            final Layout.LayoutType layoutType = layout.getType();

            afterViewAppearExecutor = new Executor() {
                @Override
                public void execute() {
                    // Unblocking is posted to the UI thread, because this executor may be called
                    // from the slot animation's callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            mainTouchBlock(false, TouchBlockArea.ALL);

                        }
                    });

                    subviewController.showTapHere(getApplicationContext(), controller, true, EditActivity.current_main_page);

                    if (layoutType == Layout.LayoutType.Stitch) {
                        addDecoItem.execute();
                    } else if (layoutType == Layout.LayoutType.Collage) {
                        if (isCollageFirst) {
                            setToggleEmptyView(true, 0.7f, Util.none_listener);
                            toggleCollageTutorialAnimation(true);
                        }
                    }
                }
            };
        }

        // SlotManager animates in the slots that hold new images, reports progress 0..100, and
        // runs the chosen executor at the end.
        SlotManager.sharedInstance().animateAppearSlotsWithNewImage(
                layout,
                controller, new ProgressChangeExecutor() {
                    @Override
                    public void execute(final int progress) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // At 0 the progress bar is shown, each value updates it, and at
                                // 100 it is hidden 500 ms later. The null check covers cleanUp
                                // having run during that delay.
                                if (progress == 0) {
                                    subviewController.setLoadProgressVisibility(View.VISIBLE);
                                }
                                subviewController.setLoadProgressValue(progress);
                                if (progress == 100) {
                                    new HideLoadProgressHandler().sendEmptyMessageDelayed(0, 500);
                                }
                            }

                            class HideLoadProgressHandler extends Handler {
                                @Override
                                public void handleMessage(Message msg) {
                                    if (subviewController != null) {
                                        subviewController.setLoadProgressVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void executeWithCompletion(int progress, Runnable runnable) {

                    }
                }, afterViewAppearExecutor);

        // Non-Stitch deco items are added at once, without waiting for the slot animation.
        if (LayoutManager.sharedInstance().getCurrentLayout().getType() != Layout.LayoutType.Stitch) {
            addDecoItem.execute();
        }
    }



    /**
     * 레이아웃 변화할 때 나오는 애니메이션 (셔플, 사진선택, 하우징 적용) 관련.
     * @param layout
     * @param choose_variation
     * @param shuffle
     * @param keepImages
     * @param cleanAttachments
     * @param afterViewAppearExecutor
     */
    private void changeLayoutWithAnimation(Layout layout,
                                           boolean choose_variation,
                                           final boolean shuffle,
                                           boolean keepImages, final boolean cleanAttachments,
                                           final Executor afterViewAppearExecutor) {

        // Tap hints, touches and back are off from here until the new view's first layout pass,
        // where each slot animates from its old rectangle to its new one.
        subviewController.hideTapHere();
        mainTouchBlock(true, TouchBlockArea.ALL);

        isBackEnabled = false;

        Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
        // Old slot rectangles by slot index, built from each slot's x and y translation and size.
        // Entry i is where new slot i animates from. Null slots are skipped, so later slots move
        // down in the list.
        final ArrayList<RectF> slotPositionsWithOldLayout = new ArrayList<RectF>();
        for (int i = 0; i < currentLayout.getNumberOfSlots(); i++) {
            SlotView slot = SlotManager.sharedInstance().getSlot(i);
            if (slot != null) {
                float top = slot.getTranslationX(), left = slot.getTranslationY();
                slotPositionsWithOldLayout.add(new RectF(top, left, top + slot.getWidth(), left + slot.getHeight()));
            }
        }

        // Shuffle reorders the slots; otherwise each slot returns to its original position. Either
        // happens before the old view is removed.
        if (shuffle == true) {
            // shuffle
            SlotManager.sharedInstance().shuffleSlot();
        } else {
            // 슬롯들을 각자 자리로
            SlotManager.sharedInstance().allSlotReturnToOriginalPosition();
        }

        controller.wrapView.removeView(deco_layout.deco_layout); // 표시된 데코를 임시로 제거
        layout_area.removeView(controller.wrapView); // 레이아웃 뷰 제거

        SlotManager.sharedInstance().setSlotDrawingCache(false);

        // Magazine numbers are passed as they are. Other layouts are numbered from 1 and selected
        // by index, so number 5 selects index 4.
        if (layout.getType() == Layout.LayoutType.Magazine) {
            layout = LayoutManager.sharedInstance().selectMagazineLayout(layout.getNumber(), keepImages);
        } else {
            // 다른 layout 선택후
            layout = LayoutManager.sharedInstance().selectLayout(layout.getNumber() - 1, keepImages);
        }


        // A new controller and view replace the old ones. Delegates are attached before the wrap
        // view joins layout_area at index 0, beneath the other children.
        controller = LayoutViewControllerCreator.createLayoutView(this, layout);
        controller.setDelegate(this);
        controller.setEditArea(this);
        layout_area.addView(controller.wrapView, 0);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        controller.wrapView.setLayoutParams(params);
        controller.refreshViewSize();

        bottomMenuController.setLayoutViewController(controller);

        // Only shuffle passes choose_variation true, and a random variation is applied only if the
        // layout has one.
        if (choose_variation && layout.getNumberOfVariations() > 0) {
            // 다른 variation으로 적용하는 경우
            LayoutManager.sharedInstance().applyRandomVariation(layout);
        }

        // refresh 끝난 후 슬롯 줌 리셋
        controller.setExecutorForSlotRefreshFinish(new Executor() {
            @Override
            public void execute() {
                SlotManager.sharedInstance().allSlotZoomReset();
            }
        });
        controller.refreshBackground();
        controller.refreshView();
        controller.wrapView.setEventDelegate(EditActivity.this);

        // Runs on the new view's first layout pass, when slot sizes are known, and removes itself
        // first so it runs only once.
        controller.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                OSVersionException.removeOnGlobalLayoutListener(controller.view, this);

                // The deco layer is rebuilt for the new controller before magazine attachments are
                // reset, so the attachments go onto the new layer.
                deco_layout.changeController(controller);
                deco_layout.addDecoItems(controller);

                final Layout latestLayout = LayoutManager.sharedInstance().getCurrentLayout();

                // 하우징 마스턱 보정을 위해 부착물 리셋
                if (cleanAttachments) {
                    DecoLayout.stamp_layout.removeAllMagazineAttachments();

                    if (latestLayout.getType() == Layout.LayoutType.Magazine) {
                        DecoLayout.stamp_layout.addMagazineAttachments(latestLayout.getMagazineAttachments());
                    }
                }

                // Every slot animation is added to one set and started together below.
                AnimationSet animationSet = new AnimationSet(false);
                // The counter is reset before the loop. It counts a non-null slot when it is shown
                // without animation or when its animation ends.
                completedSlotAnimationCounter = 0;
                final int numberOfSlots = latestLayout.getNumberOfSlots();
                for (int i = 0; i < numberOfSlots; i++) {
                    final SlotView slotView = SlotManager.sharedInstance().getSlot(i);
                    if (slotView != null) {
                        // reappear
                        slotView.setVisibility(View.VISIBLE);
                        // A slot with no old rectangle counts as finished at once, and the tap
                        // hint and executor run immediately.
                        if (i >= slotPositionsWithOldLayout.size()) {
                            completedSlotAnimationCounter++;
                            // animation 그려야 하는 슬롯 없음
                            subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, EditActivity.current_main_page);
                            afterViewAppearExecutor.execute();
                        } else {
                            // Moves the slot from its old rectangle to its new place over 500 ms,
                            // easing in and out.
                            Animation animation = new SlotShuffleAnimation(slotView, slotPositionsWithOldLayout.get(i));
                            animation.setInterpolator(new AccelerateDecelerateInterpolator());
                            animation.setDuration(500);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    completedSlotAnimationCounter++;
                                    // When the count reaches the new layout's slot count, the tap
                                    // hint shows and the executor runs. For example, with 3 old
                                    // and 3 new slots, the end of the third animation triggers it.
                                    if (completedSlotAnimationCounter >= numberOfSlots) {
                                        // 마지막 애니 끝
                                        subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, EditActivity.current_main_page);
                                        afterViewAppearExecutor.execute();
                                    }

                                    Rect r = new Rect();
                                    slotView.getGlobalVisibleRect(r);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationStart(Animation animation) {
                                }
                            });

                            slotView.setAnimation(animation);
                            animationSet.addAnimation(animation);
                        }
                    }
                }

                animationSet.start();

                // Touches and back are enabled as soon as the animations start, not when they end.
                mainTouchBlock(false, TouchBlockArea.ALL);

                DecoLayout.setInteractionEnabled(true);
                isBackEnabled = true;
            }
        });


    }



    /**
     * 앱 내 액티비티를 나갈 때 메모리를 정리.
     */
    private void cleanUp() {
        // Full cleanup, which also clears DecoParentLayout's ratio values.
        cleanUp(false);
    }

    /**
     * Detaches this activity from the shared singletons and drops its views before the activity
     * finishes. It runs only while isBackEnabled and clears that flag first, so a second call does
     * nothing. Afterwards controller, deco_layout, layout_area, mainTouchBlockerView and
     * subviewController are null, so the activity must finish. isCall true keeps
     * DecoParentLayout's ratio values.
     */
    private void cleanUp(boolean isCall) {

        if (isBackEnabled) {

            isBackEnabled = false;

            Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
            if (currentLayout != null && currentLayout.getType() == Layout.LayoutType.Magazine) {
                for (MagazineElement magazineElement : currentLayout.getMagazineElements()) {

                    // 메모리 정리를 위해 빌려서 그리기에서 viewMake 취소
                    magazineElement.setIsViewMade(false);
                }
            }

            DecoParentLayout.setPrevClipRectHeight();

            // The keyboard listener is removed only if it has not already removed itself.
            if (!keyboardHeightListenerCalled) {
                OSVersionException.removeOnGlobalLayoutListener(edit_activity_base_layout, getKeyboardHeightListener);
            }

            EditActivity.shouldStitchScroll = true;

            // The Stitch scroll offset is kept for the next instance; other layout types store 1.
            if (controller.layout.getType() == Layout.LayoutType.Stitch) {
                cachedStitchViewOffset = controller.view.getStitchOffsetY();
            } else {
                cachedStitchViewOffset = 1;
            }

            // 팝업메뉴 제거
            if (PopupMenu.isPopupMenuShowing) {
                ViewGroup parent = (ViewGroup) PopupMenu.currentPopupMenu.getParent();
                if (parent != null) {
                    parent.removeView(PopupMenu.currentPopupMenu);
                }
            }

            // 하단 탭히어 제거
            subviewController.hideTapHere();

            // 스크린 샷
            coverWithScreenShot(false);

            // 팝업 메뉴 제거
            if (PopupMenu.isPopupMenuShowing) {
                PopupMenu.currentPopupMenu.hide();
            }

            //데코아이템 제거
            DecoLayout.deco_item_layout.removeAllViews();
            spoid_indicator.removeAllBitmap();

            // From here on touches stay blocked. mainTouchBlockerView is nulled below, and later
            // mainTouchBlock calls then return at once.
            mainTouchBlock(true, TouchBlockArea.ALL);

            SlotManager.sharedInstance().setSlotSwitchMode(false, 0);
            controller.cleanUp();

            controller.view.removeAllViews();
            controller.wrapView.removeAllViews();

            globalAccess = null;

            // Recorded so the next setLayoutArea can tell whether the layout has changed; "empty"
            // when there is no current layout.
            previousLayoutName = (
                    LayoutManager.sharedInstance().getCurrentLayout() != null ?
                    LayoutManager.sharedInstance().getCurrentLayout().getName() :
                    String.format("empty")
            );

            mainTouchBlockerView = null;

            // 인테페이스 지우기
            SlotManager.sharedInstance().setDelegate(null);
            SlotManager.sharedInstance().setEditArea(null);

            deco_layout.cleanUp(controller);
            deco_layout = null;

            layout_area.removeView(controller.wrapView);
            layout_area = null;

            controller.setDelegate(null);
            controller.setEditArea(null);
            controller.wrapView.setEventDelegate(null);
            controller.wrapView = null;
            controller.view = null;
            controller = null;

            // Preview images are released here; onCreate of the next instance reloads them.
            ImageManager.sharedInstance().disposeAllPreviewImage();

            subviewController.cleanUp();
            subviewController = null;


            if (!isCall) {
                DecoParentLayout.cleanRatioValues();
            }

        }
    }


    /**
     * 팝업창 등을 나갈 경우 화면을 스크린샷으로 커버.
     * @param cachedScreenShot
     */
    private void coverWithScreenShot(boolean cachedScreenShot) {
        // true reuses the static screenshot from an earlier instance, and nothing is shown when
        // that is null. false captures the screen now and caches it for the next instance. In both
        // cases a non-null shot is shown on the cover view.
        Bitmap screenShot = null;
        if (cachedScreenShot) {
            screenShot = EditActivity.cachedScreenShot;
        } else {
            screenShot = takeScreenShot(false);
            if (EditActivity.cachedScreenShot != null) {
                EditActivity.cachedScreenShot = null;
            }
            subviewController.setBlurImageViewVisibility(View.INVISIBLE);
            EditActivity.cachedScreenShot = screenShot;
            subviewController.setBlurImageViewVisibility(View.VISIBLE);
        }
        if (screenShot != null) {
            subviewController.setScreenShotViewImage(screenShot);
            subviewController.setScreenShotViewVisibility(View.VISIBLE);
        }

    }



    /**
     * 알림 dialog 생성.
     * @param id
     * @param listener
     * @return
     */
    private Dialog createDialog(Common.DialogIndex id, DialogInterface.OnClickListener listener) {

        // Builds one dialog per listed id. Any other id returns null, so callers that call show()
        // on the result must pass a listed id.
        AlertDialog.Builder builder = null;

        switch (id) {

            case Save_RateReview: {

                builder = new AlertDialog.Builder(this)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialogInterface) {

                            }
                        })
                        .setMessage(getString(R.string.rate_review_message))
                        .setPositiveButton(getString(R.string.jb_m_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(MarketValues.getRateReviewLink())));
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(getString(R.string.jb_m_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                break;
            }


            case UpgradePack: {

                builder = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.jbiap_s_complete_service))
                        .setMessage(getString(R.string.jbiap_l_complete_service))
                        .setPositiveButton(getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                break;
            }

            case FilterPack: {

                builder = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.jbiap_s_complete_service))
                        .setMessage(getString(R.string.jbiap_l_complete_service))
                        .setPositiveButton(getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                break;
            }


            case NETWORK_DISCONNECTED: {

                builder = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.jb_l_error_service))
                        .setPositiveButton(getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                break;
            }


            case SDCard:
                builder = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.and_main_sdcard_title))
                        .setMessage(getString(R.string.and_main_sdcard_msg))
                        .setPositiveButton(getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // OK on the SD card dialog ends the app: cleanup, finish, then the
                                // process is killed.
                                cleanUp();

                                finish();
                                android.os.Process.killProcess(android.os.Process.myPid());

                            }
                        });

                break;

            default:
                return null;
        }

        return builder.create();
    }


    /**
     * RESET 실행.
     *
     * @param afterViewAppearExecutor
     */
    private void doAdjustmentReset(Executor afterViewAppearExecutor) {
        // A reset target of -1 means none was recorded, so the current layout is reset instead.
        // For example, a non-magazine layout numbered 3 with no target selects index 2.
        Layout resetLayout;

        if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine) {
            int target = LayoutManager.sharedInstance().getResetTargetLayoutNumber();
            if (target == -1) {
                // With no reset target, the current magazine layout is reset.
                target = LayoutManager.sharedInstance().getCurrentMagazineLayoutNumber();
            }
            resetLayout = LayoutManager.sharedInstance().selectMagazineLayout(target, false);
        } else {
            int layoutNumber = LayoutManager.sharedInstance().getResetTargetLayoutNumber();
            if (layoutNumber == -1) {
                layoutNumber = LayoutManager.sharedInstance().getCurrentLayout().getNumber() - 1;
            }
            resetLayout = LayoutManager.sharedInstance().selectLayout(layoutNumber, false);
        }
        // Slot positions, filters and rotations go back to their defaults before the layout
        // change, so the rebuilt view starts from them.
        SlotManager.sharedInstance().allSlotReturnToOriginalPosition();
        SlotManager.sharedInstance().allSlotFilterReset();
        SlotManager.sharedInstance().allSlotRotateReset();


        // Magazine attachments are replaced only when the reset target is a magazine layout.
        boolean withAttachments = (resetLayout.getType() == Layout.LayoutType.Magazine);
        changeLayoutWithAnimation(resetLayout, false, false, false, withAttachments, afterViewAppearExecutor);


        // 배경 reset
        bottomMenuController.resetBGListAdapter();

        // A premium banner left shown by shuffling is hidden and the main bottom menu comes back.
        // The shuffle count resets, and reset is disabled until the next edit.
        if (subviewController.isInAppBannerShown()) {
            subviewController.setShuffleTouchBlockOn(false);
            subviewController.hideInAppBanner();
            subviewController.setMainBottomMenuHidden(false, true);
        }

        subviewController.resetShuffleCount();
        subviewController.setAdjustResetButtonEnabled(false);

    }


    /**
     * Measures the soft keyboard height from global layout passes of the base layout. The height
     * is the root view height minus the visible frame height, and is kept once it is at least a
     * quarter of the display height. Returns at once when a height is already known.
     */
    private void getKeyboardHeight() {

        // Interaction block
        JBCInteraction.beginIgnoringAllEvents();

        this.chanceGetKeyboardH = 0;

        if (keyboard_h != 0) return;

        this.getKeyboardHeightListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Once a height is known, the listener removes itself on the next pass. That pass
                // still measures and can overwrite the value.
                if (keyboard_h != 0) {
                    OSVersionException.removeOnGlobalLayoutListener(edit_activity_base_layout, this);
                    keyboardHeightListenerCalled = true;
                }

                Rect r = new Rect();

                //r will be populated with the coordinates of your view that area still visible.
                edit_activity_base_layout.getRootView().getWindowVisibleDisplayFrame(r);

                int screenHeight = edit_activity_base_layout.getRootView().getHeight();
                int keybordHeight = screenHeight - (r.height());

                // Example: root 2000 and visible 1200 give 800, above a quarter of a 2000 display
                // (500), so it is stored. A reading of 1400 or more (70% of 2000) is only kept on
                // the fifth such pass.
                if (keybordHeight >= getResources().getDisplayMetrics().heightPixels / 4) {

                    // Implausibly tall readings are only accepted after several layout passes
                    if (keybordHeight >= screenHeight * 0.7f) {
                        chanceGetKeyboardH++;
                        if (chanceGetKeyboardH < 5) return;
                    }

                    keyboard_h = keybordHeight;
                }

            }
        };

        edit_activity_base_layout.getViewTreeObserver().addOnGlobalLayoutListener(getKeyboardHeightListener);

    }


    private View getSelectedNaviView(int selectedViewPosition) {

        return null;

    }


    private void naviToggle(int index) {

        LayoutManager.sharedInstance().getCurrentLayout().getType();
        View target = this.getSelectedNaviView(index);

        if (target != null) {

            this.curID = target.getId();
            final View view = target;

            Animation push_in = AnimationUtils.loadAnimation(this,
                    R.anim.mainnavi_toggle);

            push_in.setDuration(400);
            push_in.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    push_in.setAnimationListener(null);
                    view.setVisibility(View.INVISIBLE);
                    view.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });

            target.setVisibility(View.VISIBLE);
            target.startAnimation(push_in);

        }

    }


    /**
     * Called once the base layout has its size. It sizes the load progress bar, creates the bottom
     * menu and deco controllers, selects the frame sub menu, then hands the rest to
     * LayoutAreaSetupRunnable through JBThread.runAsync.
     */
    private void layoutAreaSetting() {
        this.setTopNavigation();
        if (JBDevice.getScreenType().isTablet()) {
            this.refreshLoadProgressBarSize();
        } else {
            Rect area = this.getCurrentArea(false);
            // On phones the progress bar is 75% of the area width, centred, and placed 10 dp above
            // the area's centre line; a 1080-wide area gives 810.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (area.width() * 0.75f), RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            subviewController.setLoadProgressParam(params);
            subviewController.setLoadProgressTranslationY(area.centerY() - Util.changeDipToPixels(this.getApplicationContext(), 10));
        }

        this.bottomMenuController = new BottomMenuController(this);
        this.bottomMenuController.setDelegate(this);
        this.bottomMenuController.setEditArea(this);
        this.bottomMenuController.setTextInfoListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && getIntent().hasExtra(Constants.EXTRA_SAVE_ACTIVITY) && getIntent().getExtras().getBoolean(Constants.EXTRA_SAVE_ACTIVITY)) {
            this.bottomMenuController.toggleBottomMenu(true);
        }

        this.deco_layout = new DecoLayout(this.getApplicationContext());
        this.deco_layout.setDelegate(this);
        this.deco_layout.setStampUpgradeDelegate(this);

        this.refreshBottomSubMenu();

        JBThread.runAsync(new LayoutAreaSetupRunnable(), 0.001f);
    }


    /**
     * Adds a hidden filter in-app banner at index 0 of the filter wrapper only when the filter
     * item is not owned. Otherwise inAppBanner stays null, and callers check for that.
     */
    private void initInAppView() {

        inAppBannerHidden = true;

        // 필터 인앱 획득
        if (!JBCInAppService.getOwnedInApp("moldiv.iap002.effect")) {
            inAppBanner = InAppBanner.getBanner(this, InAppBanner.Type.FILTER);
            inAppBanner.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, InAppBanner.getBannerHeight(InAppBanner.Type.FILTER)));
            inAppBanner.setVisibility(View.INVISIBLE);
            inAppBanner.setOnClickListener(new FilterBannerClickListener());

            filterListWrapperLayout.addView(inAppBanner, 0);
        }

    }


    /**
     * Marks the frame main button as selected and shows frame sub menu 0.
     */
    private void refreshBottomSubMenu() {

        // main button change
        findViewById(R.id.menu_frame).setSelected(true);

        // set main sub menu by index
        this.bottomMenuController.setMainSubMenu(0);

    }


    private void refreshDecoLayout() {
    }


    /**
     * On tablets the progress bar is 45% of the base area's shorter side; 1600x2560 gives 720.
     */
    private void refreshLoadProgressBarSize() {
        if (JBDevice.getScreenType().isTablet()) {
            Rect base = this.getBaseArea();
            Rect area = this.getCurrentArea(false);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Math.min(base.width(), base.height()) * 0.45f), RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            subviewController.setLoadProgressParam(params);
            subviewController.setLoadProgressTranslationY(area.centerY() - Util.changeDipToPixels(this.getApplicationContext(), 10));
        }
    }


    /**
     * Tablet only, and only while the controller and both of its views exist. Ends filter compare
     * and closes the popup, then sets the wrap view's scale to 1 so sizes are measured unscaled.
     * It records the stitch offset and each slot's relative offset and zoom, then rebuilds now or
     * after 200 ms.
     */
    private void refreshOrientationChanged(boolean isOnHandler) {
        if (!JBDevice.getScreenType().isTablet() || this.controller == null || this.controller.wrapView == null || this.controller.view == null) {
            return;
        }

        DecoLayout.deco_item_layout.isFrameRatioChange = true;

        if (PopupMenu.isPopupMenuShowing) {
            PopupMenu.currentPopupMenu.hide();
        }

        if (this.isFilterCompareOn) {
            this.isFilterCompareOn = false;
            this.text_info.setText("");
            if (Common.API_VERSION < 11) {
                this.text_info.setTextColor(Color.argb(0, 255, 255, 255));
            } else {
                this.text_info.setAlpha(0);
            }
            this.text_info.invalidate();

            SlotView currentSlot = SlotManager.sharedInstance().getCurrentSelectedSlot();
            currentSlot.setCompare(false);
            currentSlot.redraw();
        }

        // The scales are saved so the action can decide later whether to refit the layout.
        final float savedWrapViewScaleX = this.controller.wrapView.getScaleX();
        final float savedWrapViewScaleY = this.controller.wrapView.getScaleY();

        if (savedWrapViewScaleX != 1.0f || savedWrapViewScaleY != 1.0f) {
            this.controller.wrapView.setScaleX(1.0f);
            this.controller.wrapView.setScaleY(1.0f);
        }

        // Get stitch offset
        final float stitchRelativeOffset = this.controller.layout.getType() == Layout.LayoutType.Stitch ? this.controller.view.getStitchRelativeOffsetY() : 0.0f;

        // Save each slot's offset and zoom
        SlotManager.sharedInstance().saveEachSlotRelativeOffsetAndZoom();

        // Save Crop Image View's status
        if (this.photoBGCropUIController != null) {
            this.photoBGCropUIController.saveCropImageViewStatus();
        }

        if (isOnHandler) {
            new Handler() {
                public void handleMessage(Message msg) {
                    refreshOrientationChangedAction(savedWrapViewScaleX, savedWrapViewScaleY, stitchRelativeOffset);
                }
            }.sendEmptyMessageDelayed(0, 200);
        } else {
            refreshOrientationChangedAction(savedWrapViewScaleX, savedWrapViewScaleY, stitchRelativeOffset);
        }
    }


    /**
     * Resizes layout_area to the new frame area, lays the controller out again and restores slot
     * offsets. After the next layout pass it restores the crop UI, the scale and the stitch
     * offset, then fades the layout in over 200 ms.
     */
    private void refreshOrientationChangedAction(final float savedWrapViewScaleX, final float savedWrapViewScaleY, final float stitchRelativeOffset) {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.layout_area.getLayoutParams();
        params.height = this.getArea(false, EditMode.Frame, DetailEditMode.None, BottomMenuController.BottomMenuMode.None).height();
        this.layout_area.setLayoutParams(params);

        this.refreshLoadProgressBarSize();

        this.controller.refreshViewSize();
        this.controller.refreshView();

        // Restore each slot's offset and zoom
        SlotManager.sharedInstance().restoreEachSlotRelativeOffsetAndZoom();

        // Both listeners below call refreshZoomedSlotPosition; with the counter at 0, only the
        // second call repositions the zoomed slot.
        this.refreshZoomedSlotPositionCounter = 0;

        final SlotView zoomedSV = SlotManager.sharedInstance().getZoomedSlotView();

        if (zoomedSV != null) {
            zoomedSV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    OSVersionException.removeOnGlobalLayoutListener(zoomedSV, this);
                    refreshZoomedSlotPosition();
                }
            });
        }

        controller.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                OSVersionException.removeOnGlobalLayoutListener(controller.view, this);
                Layout.LayoutType layoutType = controller.layout.getType();

                // Restore Crop Image View's status
                if (photoBGCropUIController != null) {
                    photoBGCropUIController.restoreCropImageViewStatus();
                }

                // With no zoomed slot, a magazine recomputes its own scale, and other types that
                // were scaled before refit the view to the target area.
                if (SlotManager.sharedInstance().getZoomedSlotView() == null) {

                    if (layoutType == Layout.LayoutType.Magazine) {

                        // Refresh Magazine position
                        bottomMenuController.refreshLayoutViewScale(false, 0, false);

                    } else if (savedWrapViewScaleX != 1.0f || savedWrapViewScaleY != 1.0f) {

                        if (savedWrapViewScaleX != 0 && savedWrapViewScaleY != 0) {

                            RectF frameRect = new RectF(controller.view.getLeft() + (int) (controller.view.getX()), controller.view.getTop() + (int) (controller.view.getY()), controller.view.getRight() + (int)controller.view.getX(), controller.view.getBottom() + (int)controller.view.getY());
                            Rect targetRect = getArea(true, EditMode.Frame, DetailEditMode.None, BottomMenuController.BottomMenuMode.None);

                            if (LayoutManager.sharedInstance().getCurrentLayout().getType() != Layout.LayoutType.Stitch) {
                                // The scale is the smaller of the width and height ratios, so the
                                // frame fits. Target 900x1200 and frame 1000x1000 give min(0.9,
                                // 1.2) = 0.9. Stitch keeps scale 1.
                                float scaleX = targetRect.width() / frameRect.width();
                                float scaleY = targetRect.height() / frameRect.height();
                                float scale = (scaleX < scaleY ? scaleX : scaleY);
                                controller.wrapView.setScaleX(scale);
                                controller.wrapView.setScaleY(scale);
                            }

                        } else {
                            // A saved scale of 0 stays 0.
                            controller.wrapView.setScaleX(0.0f);
                            controller.wrapView.setScaleY(0.0f);
                        }

                    }

                } else {
                    // While a slot is zoomed, the layout view stays at scale 0.
                    controller.wrapView.setScaleX(0.0f);
                    controller.wrapView.setScaleY(0.0f);
                }

                if (layoutType == Layout.LayoutType.Stitch) {
                    controller.view.setStitchRelativeOffsetY(stitchRelativeOffset);
                    Point offset = ((BaseViewStitch)controller.view).getOffset();
                    DecoLayout.stitchOffset.set(offset.x, offset.y);
                    controller.view.invalidate();
                } else if (layoutType == Layout.LayoutType.Collage) {
                    SlotManager.sharedInstance().setSlotDrawingCache(false);
                }

                // Refresh zoomed slot position
                refreshZoomedSlotPosition();

                // The clip area is refreshed after the deco layer's next layout pass, once it has
                // its new size.
                deco_layout.deco_layout.getViewTreeObserver().addOnGlobalLayoutListener(new DecoLayoutClipAreaListener());

                subviewController.refreshBlurImageViewPosition(EditActivity.this, controller);
            }

            class DecoLayoutClipAreaListener implements ViewTreeObserver.OnGlobalLayoutListener {

                @Override
                public void onGlobalLayout() {
                    OSVersionException.removeOnGlobalLayoutListener(deco_layout.deco_layout, this);
                    controller.refreshDecoLayoutClipArea();
                    deco_layout.setConfigurationChange();
                }
            }

        });

        if (!saveMenuController.isSaveSizeShown() && this.bottomMenuController.getCurrentMode() == BottomMenuController.BottomMenuMode.Main) {
            subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
        }

        this.bottomMenuController.setConfigurationChange();

        // 오리엔테이션 변경 시 레이아웃 아이템 화면에서 서서히 보여주기 위한 에니매이션
        if (controller.wrapView != null) {
            ViewAlphaAnimation effect = new ViewAlphaAnimation(controller.wrapView, 1f);
            effect.setDuration(200);
            controller.wrapView.startAnimation(effect);
        }

        // A slot touch still in progress from before the rotation is force-ended.
        if (SlotManager.sharedInstance().isSlotTouched()) {
            SlotManager.sharedInstance().forceFinishSlotTouch();
        }

        mainTouchBlock(false, TouchBlockArea.ALL);

    }


    /**
     * Slides the banner out with duration 0.4, or 0 when animation is false, then marks it hidden
     * and makes it invisible.
     */
    private void hideInAppBanner(boolean animation) {
        JBAnimator.animateViews(animation ? 0.4f : 0, new BannerSlideOutAnimatorsCallback(), new HideInAppBannerRunnable());
    }


    /**
     * Restores the filter and offset saved when the filter editor opened, then zooms out with
     * touches blocked until that ends and switches to the main menu. After the switch, the filter
     * list is released and the banner hidden.
     */
    private void onFilterCancel() {

        mainTouchBlock(true, TouchBlockArea.ALL);

        SlotView selectedSlotView = SlotManager.sharedInstance().getCurrentSelectedSlot();
        selectedSlotView.restoreFilterState();
        selectedSlotView.restoreOffsetAndZoom();
        selectedSlotView.invalidate();
        // Cleared before zooming out, so the zoom-out uses the full area.
        currentDetailEditMode = DetailEditMode.None;

        this.zoomOutSelectedSlot(true, new Executor() {
            @Override
            public void execute() {
                mainTouchBlock(false, TouchBlockArea.ALL);
            }
        });

        this.filterListLayout.showHideShuffleButton(false);

        this.bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Main, new Runnable() {
            @Override
            public void run() {

                filterListLayout.release();

                // 인앱 배너 숨김
                if (inAppBanner != null && !inAppBannerHidden) {
                    inAppBanner.setVisibility(View.INVISIBLE);
                    inAppBannerHidden = true;
                }

            }
        });

    }


    /**
     * Same as filter cancel, but restores the saved rotation state.
     */
    private void onRotateCancel() {

        mainTouchBlock(true, TouchBlockArea.ALL);

        SlotView selectedSlotView = SlotManager.sharedInstance().getCurrentSelectedSlot();
        selectedSlotView.restoreRotateState();
        selectedSlotView.restoreOffsetAndZoom();
        selectedSlotView.invalidate();

        currentDetailEditMode = DetailEditMode.None;

        this.zoomOutSelectedSlot(true, new Executor() {
            @Override
            public void execute() {
                mainTouchBlock(false, TouchBlockArea.ALL);
            }
        });

        this.bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Main);

    }


    /**
     * Opens the photo stamp screen with the layout view's size as PreviewW and PreviewH, then
     * cleans up and finishes this activity.
     */
    private void onGrantedReadPermission() {

        // 인텐트 생성
        Intent intent = new Intent(this.getApplicationContext(), PhotoStampActivity.class);

        intent.putExtra("PreviewW", this.controller.view.getWidth());
        intent.putExtra("PreviewH", this.controller.view.getHeight());

        // 인텐트 호출
        startActivity(intent);

        this.cleanUp();
        finish();

    }

	/**
	 * Repositions the zoomed slot and its white base view after a rotation, fitting the base view
	 * into the current area and centring it. Collage slots follow their collage item's rect and
	 * deco zoom; other types use the slot's rect inset by 20 px on each side, plus the border
	 * spacing.
	 */
	private void refreshZoomedSlotPosition() {
		++refreshZoomedSlotPositionCounter;

		SlotView zoomedSlot = SlotManager.sharedInstance().getZoomedSlotView();

		if (refreshZoomedSlotPositionCounter < 2 || zoomedSlot == null) return;

		refreshZoomedSlotPositionCounter = 0;

		ZoomInSlotBaseView zoomedSlotBaseView = SlotManager.sharedInstance().getZoomedSlotBaseView();

		Rect areaRectVisible = getCurrentArea(true);

		int originLength = controller.view.getWidth() < controller.view.getHeight() ? controller.view.getWidth() : controller.view.getHeight();

		Layout.LayoutType currentLayoutType = controller.layout.getType();

		if(currentLayoutType == Layout.LayoutType.Collage) {

			// 줌 타겟팅 위치 잡아주는 부분
			CollageControlView collageSlot = zoomedSlot.getCollageSlot();
			// Deco zoom is item load ratio times saved frame ratio, and the selection border is
			// ceil(20 × zoom); zoom 0.8 gives 16.
			float decoZoom = collageSlot.getItemLoadRatio() * DecoParentLayout.savedFrameRatio;
			float spacing = LayoutManager.sharedInstance().getCurrentLayout().getBorderMargin();

			int selectionBorder = (int) Math.ceil(20  * decoZoom);

			RectF crudeFrameTargetingRect = new RectF(collageSlot.getItemRect());

			float originalPositionX = crudeFrameTargetingRect.left + selectionBorder;
			float originalPositionY = crudeFrameTargetingRect.top + selectionBorder;
			// The base size is the item rect minus the border on both sides, and 2 px less with no
			// border margin. A 400-wide rect with border 16 gives 368, or 366 without a margin.
			float frameTargetingWidth = crudeFrameTargetingRect.width() - 2 * selectionBorder - (spacing <= 0 ? 2 : 0);
			float frameTargetingHeight = crudeFrameTargetingRect.height() - 2 * selectionBorder - (spacing <= 0 ? 2 : 0);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)frameTargetingWidth, (int)frameTargetingHeight);
			params.rightMargin = (int)-frameTargetingWidth;
			params.bottomMargin = (int)-frameTargetingHeight;
			zoomedSlotBaseView.setLayoutParams(params);
			zoomedSlotBaseView.setOriginalPosition(new PointF(originalPositionX, originalPositionY));
			zoomedSlotBaseView.setBackgroundColor(Color.WHITE);

			// The slot is centred in the base view and scaled by the deco zoom.
			float centerPositionX = (frameTargetingWidth - zoomedSlot.getWidth()) / 2;
			float centerPositionY = (frameTargetingHeight - zoomedSlot.getHeight()) / 2;
			zoomedSlot.setX(centerPositionX);
			zoomedSlot.setY(centerPositionY);
			zoomedSlot.setScaleX(decoZoom);
			zoomedSlot.setScaleY(decoZoom);

			// 슬롯
			float slotScale = areaRectVisible.width() / frameTargetingWidth;
			if(slotScale >= areaRectVisible.height() / frameTargetingHeight) {
				slotScale = areaRectVisible.height() / frameTargetingHeight;
			}
			float bgInitialPositionX = areaRectVisible.left + (areaRectVisible.width() - (frameTargetingWidth)) / 2;
			float bgInitialPositionY = areaRectVisible.top + (areaRectVisible.height() - (frameTargetingHeight)) / 2;

			zoomedSlot.setScaleOfOuterView(slotScale);

			zoomedSlotBaseView.setTranslationX(bgInitialPositionX);
			zoomedSlotBaseView.setTranslationY(bgInitialPositionY);
			zoomedSlotBaseView.setScaleX(slotScale);
			zoomedSlotBaseView.setScaleY(slotScale);
		}
		else {

			// 20 px is cut from each side of the slot, matching the +20 and −40 used in
			// zoomInSelectedSlot.
			float targetingMargin = 20;
			float originalTargetingWidth = zoomedSlot.getWidth() - 2 * targetingMargin;
			float originalTargetingHeight = zoomedSlot.getHeight() - 2 * targetingMargin;

			float targetingPositionX = 0;
			float targetingPositionY = 0;
			if(zoomedSlot.getParent() != null) {
				// Stitch slots also add the stitch view's scroll offset.
				targetingPositionX = zoomedSlot.getX() + targetingMargin;
				targetingPositionY = zoomedSlot.getY() + targetingMargin;
				if(currentLayoutType == Layout.LayoutType.Stitch) {
					Point offset = ((BaseViewStitch)controller.view).getOffset();
					targetingPositionX += offset.x;
					targetingPositionY += offset.y;
				}
			}

			// Spacing is border spacing × 0.1 × the view's shorter side × 2, and the margin is
			// half of that; spacing 0.5 on a 600 side gives 60 and 30.
			float spacing = LayoutManager.sharedInstance().getCurrentLayout().getBorderSpacing() * 0.1f * originLength * 2;
			float margin = spacing / 2;

			// 스페이싱이 없는 경우에는 1픽셀 줄여서 겹쳐준다.
			int frameTargetingWidth = (int)(originalTargetingWidth + (spacing)) - (spacing <= 0 ? 1 : 0);
			int frameTargetingHeight = (int)(originalTargetingHeight + (spacing)) - (spacing <= 0 ? 1 : 0);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(frameTargetingWidth, frameTargetingHeight);
			params.rightMargin = -frameTargetingWidth;
			params.bottomMargin = -frameTargetingHeight;

			// 밑에 흰색 배경 영역 설정.
			zoomedSlotBaseView.setLayoutParams(params);
			// The background is cut from the slot's inset origin moved out by the margin.
			zoomedSlotBaseView.setBGPosition(new Point((int)(targetingPositionX - margin), (int)(targetingPositionY - margin)));

			// Same fit-and-centre rule as the collage branch, in floats.
			float baseScale = (float)areaRectVisible.width() / frameTargetingWidth;
			if(baseScale >= (float)areaRectVisible.height() / frameTargetingHeight) {
				baseScale = (float)areaRectVisible.height() / frameTargetingHeight;
			}
			float baseInitialPositionX = areaRectVisible.left + (areaRectVisible.width() - frameTargetingWidth) / 2.0f;
			float baseInitialPositionY = areaRectVisible.top + (areaRectVisible.height() - frameTargetingHeight) / 2.0f;

			zoomedSlot.setScaleOfOuterView(baseScale);
			zoomedSlotBaseView.setX(baseInitialPositionX);
			zoomedSlotBaseView.setY(baseInitialPositionY);
			zoomedSlotBaseView.setScaleX(baseScale);
			zoomedSlotBaseView.setScaleY(baseScale);

			// The slot sits at margin − 20 inside the base view; a margin of 30 places it at (10,
			// 10).
			float slotScaledPadding = margin;
			float slotTargetingPositionX = (slotScaledPadding - targetingMargin);
			float slotTargetingPositionY = (slotScaledPadding - targetingMargin);
			zoomedSlot.setX(slotTargetingPositionX);
			zoomedSlot.setY(slotTargetingPositionY);

		}
		zoomedSlot.invalidate();

		// The base view fades in over 200 ms.
		if (zoomedSlotBaseView != null) {
			Animation animation = new ViewAlphaAnimation(zoomedSlotBaseView, 1.f);
			animation.setDuration(200);
			zoomedSlotBaseView.startAnimation(animation);
		}
	}



	/**
	 * Places the colour picker indicator above the spoid view at the picked x, shows the picked
	 * colour, and applies it as a solid layout background. x = spoid x + view left − 0.38 ×
	 * indicator width, clamped to [left − half the width, right + the width]. y = view top − half
	 * the indicator height.
	 */
	private void setIndicatorPosition(final View view) {

		final Rect rect = new Rect();
		view.getGlobalVisibleRect(rect);

		TextSeekbarSpoidView spoid_view = (TextSeekbarSpoidView) view;
		float indicator_x = spoid_view.spoideX + rect.left - (spoid_indicator.getWidth() * 0.38f);
		float indicator_y = rect.top - (spoid_indicator.getHeight() / 2);

		if (indicator_x < rect.left - (spoid_indicator.getWidth() / 2)) {
			indicator_x = rect.left - (spoid_indicator.getWidth() / 2);
		} else if (indicator_x > rect.right + (spoid_indicator.getWidth())) {
			indicator_x = rect.right + (spoid_indicator.getWidth());
		}

		if (Common.API_VERSION < 11) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)spoid_indicator.getLayoutParams();
			layoutParams.leftMargin = (int)indicator_x;
			layoutParams.topMargin = (int)indicator_y;
			spoid_indicator.setLayoutParams(layoutParams);
		} else {
			spoid_indicator.setX(indicator_x);
			spoid_indicator.setY(indicator_y);
		}


		spoid_indicator.setCurrentColor(spoid_view.pixel_cur);
		spoid_indicator.invalidate();

		// The colour is stored as its decimal int string, labelled by its RGB hex with alpha
		// dropped; 0xFF336699 is labelled "#336699 ".
		controller.changeLayoutBackground(Layout.LayoutBGType.Color, Integer.toString(spoid_view.pixel_cur), -1, String.format("#%06X", (0xFFFFFF & spoid_view.pixel_cur)) + " ");
		controller.refreshBackground();

		// Any background change enables the reset button.
		subviewController.setAdjustResetButtonEnabled(true);
	}


	private void setIndicatorShownState(boolean isEnabled) {
		spoid_indicator.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
	}



	/**
	 * Builds the first layout view. It sizes layout_area to the frame area, loads the gallery
	 * picks into slots, and creates the controller with its view hidden. After the first layout
	 * pass it sets magazine attachments and starts the appear path that ends in afterViewAppear.
	 */
	private void setLayoutArea() {

		// Shuffle Init
		subviewController.initShuffleTapHere(this);
		// Any touch lifted on layout_area closes the filter apply sub menu; the listener consumes
		// every touch.
		layout_area.setOnTouchListener(new FilterApplyTouchListener());

		RelativeLayout.LayoutParams layoutAreaLayoutParams = (RelativeLayout.LayoutParams)layout_area.getLayoutParams();

		Rect layoutAreaFrame = getArea(false, EditMode.Frame, DetailEditMode.None, BottomMenuController.BottomMenuMode.Main);
		layoutAreaLayoutParams.height = layoutAreaFrame.height();
		layout_area.setLayoutParams(layoutAreaLayoutParams);

		// Set Preview ImageSet
		setPreviewBitmapFromGallery();

		// layout_area addView
		controller = LayoutViewControllerCreator.createLayoutView(getApplicationContext(), LayoutManager.sharedInstance().getCurrentLayout());
		controller.setDelegate(this);
		controller.setEditArea(this);
		// The view stays hidden until the appear path makes it visible.
		controller.view.setVisibility(View.INVISIBLE);
		layout_area.addView(controller.wrapView, 0);

		RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		viewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		controller.wrapView.setLayoutParams(viewLayoutParams);

		// 등록된 틀은 있지만, 미리 설정.
		controller.refreshBackground();
		controller.refreshViewSize();

		// init SubLayout
		bottomMenuController.initSubLayout(this, controller);
		bottomMenuController.editSubLayoutBG.setTextInfoListener(this);
		bottomMenuController.editSubLayoutFrame.setTextInfoListener(this);

		if (current_main_page == EditMode.Frame) {
			if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine) {
			}
		}

		deco_layout.setController(this, controller);
		refreshDecoLayout();

		// tutorial
		collage_tutorial_close.setOnClickListener(collage_tutorial_listener);

		controller.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				OSVersionException.removeOnGlobalLayoutListener(controller.view, this);

				// 뷰 만들고 시작할 때서부터 터치 방지.
				mainTouchBlock(true, TouchBlockArea.ALL);

				controller.refreshDecoLayoutClipArea();

				final Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();

				if (currentLayout.getType() == Layout.LayoutType.Magazine) {
					bottomMenuController.refreshLayoutViewScale(false, 0, false);
				}

				// Magazine attachments are swapped only when the layout's name differs from the
				// last session's.
				if (!previousLayoutName.equalsIgnoreCase(currentLayout.getName())) {
					DecoLayout.stamp_layout.removeAllMagazineAttachments();

					if (currentLayout.getType() == Layout.LayoutType.Magazine) {
						DecoLayout.stamp_layout.addMagazineAttachments(currentLayout.getMagazineAttachments());
					}
				}

				// Runs when the controller's slot refresh has finished and slot positions are
				// final.
				controller.setExecutorForSlotRefreshFinish(new Executor() {
					@Override
					public void execute() {

						SlotManager.sharedInstance().allSlotSetOriginalPosition();
						SlotManager.sharedInstance().setSlotDrawingCache(false);

						final Layout.LayoutType layoutType = currentLayout.getType();
						String layoutFilename = currentLayout.getName();

						SlotManager.sharedInstance().refreshSlotsWithNewImage();

						// Slots with new images are hidden here for frame and magazine layouts;
						// the animations below reveal them.
						if(layoutType != Layout.LayoutType.Collage
								&& layoutType != Layout.LayoutType.Stitch) {

							SlotManager.sharedInstance().hideSlotsWithNewImage();

						}

						subviewController.setShuffleButtonEnabled(LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout() > 0);

						boolean isAdjustResetSet = SubviewController.getAdjustResetButtonEnableStatus();
						subviewController.setAdjustResetButtonEnabled(isAdjustResetSet);

						if (current_main_page == EditMode.Frame) {

							subviewController.setShuffleButtonHidden(false, true, !isPictureLoadFirst);

							subviewController.setAdjustResetButtonHidden(false, true);
						}

						if(previousLayoutName.equalsIgnoreCase(layoutFilename)) {
							// 동일한 레이아웃을 선택한 경우에는 애니메이션 없이 바로 보여준다.
							if(currentLayout.getType() != Layout.LayoutType.Stitch) {
								controller.view.setVisibility(View.VISIBLE);
							}
							afterViewAppear(currentLayout);
							return;
						}

						SlotManager.sharedInstance().allSlotZoomReset();

						// Magazine: the view is made visible in its pre-animation state, and the
						// appear animation starts 500 ms later. Collage and Stitch appear without
						// animation (Stitch stays hidden here). Other types scale in.
						if(currentLayout.getType() == Layout.LayoutType.Magazine) {
							controller.view.setVisibility(View.VISIBLE);

							controller.willAnimateAppear();

							// 0.5초 후 매거진 등장 애니메이션 시작
							new AppearAnimationHandler().sendEmptyMessageDelayed(0, 500);
						}
						else if(currentLayout.getType() == Layout.LayoutType.Collage || currentLayout.getType() == Layout.LayoutType.Stitch) {
							if(currentLayout.getType() != Layout.LayoutType.Stitch) {
								controller.view.setVisibility(View.VISIBLE);
							}
							afterViewAppear(currentLayout);
						}
						else {
							viewScaleAppearAnimation(currentLayout);
						}
					}

					class AppearAnimationHandler extends Handler {
						@Override
						public void handleMessage(Message msg) {
							controller.animateAppear(
									new AfterAppearExecutor()
									);
						}

						class AfterAppearExecutor implements Executor {
							@Override
							public void execute() {
								afterViewAppear(currentLayout);
							}
						}
					}
				});

				try {
					controller.refreshView();
				} catch(Exception e) {

				}

				controller.wrapView.setEventDelegate(EditActivity.this);

				if (getIntent().hasExtra(Constants.EXTRA_SHOULD_SHOW_NAVI))
					getIntent().getExtras().getBoolean(Constants.EXTRA_SHOULD_SHOW_NAVI);

				// Interaction and back are enabled once the view is set up, even before the appear
				// animation has ended.
				DecoLayout.setInteractionEnabled(true);
				isBackEnabled = true;
			}

		});
	}


	private void setOffSubLayoutForTablet(int duration) {
		JBDevice.getScreenType().isTablet();
	}


	/**
	 * Loads a preview for the background photo, passing 800 as the size. Returns null when no
	 * preview can be read, which onActivityResult checks before opening the crop UI.
	 */
	private ImageSet setPreviewBitmapForBG(PictureInfo pictureInfo) {
		Bitmap image = GalleryUtils.getPreviewFromPath(getApplicationContext(), 800, pictureInfo);
		if (image == null) {
			return null;
		}

		return new ImageSet(pictureInfo, image, null);
	}


	/**
	 * Puts the camera photo into its slot 500 ms later with touches blocked. The slot is the one
	 * the popup chose, or when that is -1, the slot after the filled ones (3 filled gives slot 3).
	 * An old image and its collage item are removed. Touches come back after the next layout pass.
	 */
	private void setPreviewBitmapFromCamera(final PictureInfo pictureInfo) {
		edit_activity_base_layout.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				mainTouchBlock(true, TouchBlockArea.ALL);
				
				int number = Intent_function.slotNumberForCameraIntent;
				if(Intent_function.slotNumberForCameraIntent == -1)
					number = SlotManager.sharedInstance().countImageFilledSlot();

				final int slotNumberForCameraIntent = number;
				final SlotView slotView = SlotManager.sharedInstance().getSlot(slotNumberForCameraIntent);
				int originKey = slotView.getImageKey();

				ImageSet imageSet = new ImageSet(pictureInfo, GalleryUtils.getPreviewFromPath(getApplicationContext(), Common.getPreviewSize(), pictureInfo)
						, GalleryUtils.getThumbFromPathForFilter(getApplicationContext(), pictureInfo));
				imageSet.makeOld();

				int newKey = ImageManager.sharedInstance().addImage(imageSet);

				// 기존 이미지는 카메라로 찍을 경우, 무조건 날려버린다.
				if(originKey != 0) {
					ImageManager.sharedInstance().removeImage(originKey);
					if(slotView.getCollageSlot() != null) {
						ViewGroup collageParent = (ViewGroup) slotView.getCollageSlot().getParent();
						if (collageParent != null) collageParent.removeView(slotView.getCollageSlot());
						DecoLayout.deco_list.remove(slotView.getCollageSlot());
						slotView.setCollageSlot(null);
					}
				}

				slotView.setImageKey(newKey);

				// Collage adds a new slot view and refreshes once it is added. Stitch adds it,
				// refreshes, and 500 ms later scrolls to the end if it is the last filled slot, or
				// else to the slot's y, over 800 ms.
				if(LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage) {
					controller.addNewSlotToView(slotNumberForCameraIntent, new Executor() {
						@Override
						public void execute() {
							slotView.refreshImage();
							controller.refreshView();

							deco_layout.addDecoItems(controller);

						}
					});
				}
				else if(LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch) {

					controller.addNewSlotToView(slotNumberForCameraIntent, null);

					controller.refreshView();
					slotView.refreshImage();

					final int slotNumber = slotNumberForCameraIntent;
					controller.view.postDelayed(new Runnable() {

						@Override
						public void run() {

							if(slotNumber == SlotManager.sharedInstance().countImageFilledSlot() - 1) {
								controller.view.stitchScrollToLast(800, null);
							}
							else {
								controller.view.stitchScrollTo(-slotView.getY(), 800, null);
							}
						}
					}, 500);
				}
				else {
					controller.refreshView();
					slotView.refreshImage();
				}

				edit_activity_base_layout.getViewTreeObserver().addOnGlobalLayoutListener(new TouchUnblockLayoutListener());

			}

			class TouchUnblockLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
				@Override
				public void onGlobalLayout() {

					OSVersionException.removeOnGlobalLayoutListener(edit_activity_base_layout, this);

					if(controller != null)
						controller.refreshView();
					mainTouchBlock(false, TouchBlockArea.ALL);

					subviewController.setShuffleButtonEnabled(LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout() > 0);
				}
			}
		}, 500);
	}


    //endregion

    // 갤러리에서 고른 사진을 슬롯에 로드
    private void setPreviewBitmapFromGallery() {
        //// 1. 갤러리에서 끄면 갤러리 자원 날리기 ////
        if (GalleryUtils.cancelled) {

            // After a cancelled gallery its lists are cleared here, so the loading loop below has
            // no cells and the slots keep their images.
            GalleryUtils.cancelled = false;

            GalleryUtils.bucket_list.clear();
            GalleryUtils.picture_list.clear();

            for (int i = 0; i < GalleryUtils.cell_list.size(); i++) {
                GalleryUtils.cell_list.get(i).clear();
            }

            GalleryUtils.cell_list.clear();

            GalleryUtils.selected_folder = -1;
        }

        // Collage and Stitch drop empty slots both before loading and after it.
        Layout aLayout = LayoutManager.sharedInstance().getCurrentLayout();

        if (aLayout.getType() == Layout.LayoutType.Collage || aLayout.getType() == Layout.LayoutType.Stitch) {
            SlotManager.sharedInstance().removeEmptySlots();
        }

        ImageSet aImageSet;
        boolean aPictureAdded = false;

        //// 2. 미리보기에 추가 ////
        for (int i = 0; i < GalleryUtils.cell_list.size(); i++) {
            SlotView aSlot = SlotManager.sharedInstance().getSlot(i);

            int aImageKey = aSlot.getImageKey();
            int aGalleryImageKey = GalleryUtils.cell_list.get(i).getImageKey();

            // A matching non-zero key leaves the slot alone. A different old key is removed with
            // its collage item. A cell with key 0 and a picture path gets a new preview image and
            // key. A cell with key 0 and no path empties the slot.
            if (aImageKey != aGalleryImageKey || aGalleryImageKey == 0) {
                //// 이전 사진 제거 ////
                if (aImageKey != 0 && aImageKey != aGalleryImageKey) {
                    ImageManager.sharedInstance().removeImage(aImageKey);

                    if (aSlot.getCollageSlot() != null) {
                        DecoLayout.removeDecoItem(aSlot.getCollageSlot());
                        aSlot.setCollageSlot(null);
                    }
                }

                //// 새 사진 갤러리에서 미리보기로 ////
                if (aGalleryImageKey == 0 && GalleryUtils.cell_list.get(i).hasPicturePath()) {
                    Bitmap aBitmap = GalleryUtils.getPreviewFromPath(getApplicationContext(), i);
                    PictureInfo aPictureInfo = GalleryUtils.cell_list.get(i).getPictureInfo();

                    aImageSet = new ImageSet(aPictureInfo, aBitmap, GalleryUtils.getThumbFromPathForFilter(getApplicationContext(), aPictureInfo));
                    aGalleryImageKey = ImageManager.sharedInstance().addImage(aImageSet);

                    aPictureAdded = true;
                }

                aSlot.setImageKey(aGalleryImageKey);
            }
        }

        // isPictureLoadFirst is set only while the first-load preference is still true and at
        // least one new picture was added.
        if (Common.pref.getBoolean(Constants.PREF_KEY_PICTURE_LOAD_FIRST, true)) {
            if (aPictureAdded) {
                isPictureLoadFirst = true;
            }
        }

        //// 3. 갤러리 자원 날리기 ////
        GalleryUtils.bucket_list.clear();
        GalleryUtils.picture_list.clear();

        for (int i = 0; i < GalleryUtils.cell_list.size(); i++) {
            GalleryUtils.cell_list.get(i).clear();
        }

        GalleryUtils.cell_list.clear();

        GalleryUtils.selected_folder = -1;

        //// 4. 빈 슬롯 제거 ////
        if (aLayout.getType() == Layout.LayoutType.Collage || aLayout.getType() == Layout.LayoutType.Stitch) {
            SlotManager.sharedInstance().removeEmptySlots();
        }

        //// 5. Collage 메뉴 처음 여부 ////
        if (aLayout.getType() == Layout.LayoutType.Collage) {
            isCollageFirst = Common.pref.getBoolean(Constants.PREF_KEY_COLLAGE_MENU_FIRST, true);
        }
    }


    // Flurry events logged on save:
    // Layout Type Events
    // Different Ratio Events
    // Different Frames Events
    // Frame Adjustments Events
    // CollageBackground Events
    // Stickers Events
    // SaveMenu Event
    private void setSaveFlurryEvent(LayoutSaveImageCreator.SaveQuality aSaveQuality) {

        Layout aLayout = LayoutManager.sharedInstance().getCurrentLayout();

        // Magazines log only the magazine name. Other types log the type, the ratio to two
        // decimals (0.75 as "0.75", except Stitch), changed frame adjustments, the frame name and
        // the background.
        if (aLayout.getType() == Layout.LayoutType.Magazine) {
            JBCLog.logEvent("Magazine", JBCLog.getParams("AllMagazines", aLayout.getFlurryName()));
        } else {

            // Collage Type
            if (aLayout.getType() == Layout.LayoutType.Collage) {
                // Freestyle
                JBCLog.logEvent("Collage", JBCLog.getParams("Type", "FreeStyle"));
                // Ratio
                JBCLog.logEvent("Collage", JBCLog.getParams("Ratio", String.format("%.2f", aLayout.getRatio())));
            } else if (aLayout.getType() == Layout.LayoutType.Stitch) {
                // stitch
                JBCLog.logEvent("Collage", JBCLog.getParams("Type", "Stitch"));
            } else {
                // frame
                JBCLog.logEvent("Collage", JBCLog.getParams("Type", "Frames"));
                // Ratio
                JBCLog.logEvent("Collage", JBCLog.getParams("Ratio", String.format("%.2f", aLayout.getRatio())));
            }

            // Frame Adjustment Roundness
            if( aLayout.getRoundness() != aLayout.getDefaultRoundness() &&
                aLayout.getType() != Layout.LayoutType.Collage ) {
                // Roundness and spacing are logged only for non-Collage layouts changed from their
                // defaults; margin and shadow whenever changed.
                JBCLog.logEvent("Collage", JBCLog.getParams("FrameAdjustment", "Roundness"));
            }

            // Frame Adjustment Spacing
            if( aLayout.getBorderSpacing() != aLayout.getDefaultBorderSpacing() &&
                aLayout.getType() != Layout.LayoutType.Collage ) {
                JBCLog.logEvent("Collage", JBCLog.getParams("FrameAdjustment", "Spacing"));
            }
            // Frame Adjustment Margin
            if( aLayout.getBorderMargin() != aLayout.getDefaultBorderMargin() ) {
                JBCLog.logEvent("Collage", JBCLog.getParams("FrameAdjustment", "Margin"));
            }
            // Frame Adjustment Shadow
            if( aLayout.getShadowStrength() != aLayout.getDefaultShadowStrength() ) {
                JBCLog.logEvent("Collage", JBCLog.getParams("FrameAdjustment", "Shadow"));
            }

            // CollageFrames + AllFrames
            JBCLog.logEvent("CollageFrames", JBCLog.getParams("AllFrames", aLayout.getFlurryName()));


            // Background Type
            Layout.LayoutBGType aLayoutBGType = aLayout.getBackgroundType();
            JBCLog.logEvent("CollageBackground", JBCLog.getParams("Type",aLayoutBGType.asFlurryString()));
            if( aLayoutBGType == Layout.LayoutBGType.Color ) {
                JBCLog.logEvent("CollageBackground", JBCLog.getParams("Colors", aLayout.getBackgroundDetail()));
            } else if ( aLayoutBGType == Layout.LayoutBGType.Pattern ) {
                JBCLog.logEvent("CollageBackground", JBCLog.getParams("Patterns", aLayout.getBackgroundDetail()));
            }
        }

        // Stamp Item Type
        for (int i = 0; i < DecoLayout.deco_list.size(); i++) {
            // Only stamp items that are not magazine attachments are logged; photo stamps are
            // logged as Clipping.
            if (DecoLayout.deco_list.get(i).item_type == DecoControlView.STAMP_ITEM) {
                //// 스탬프 flurry Logging ////
                StampInfo aStampInfo = ((StampControlView) DecoLayout.deco_list.get(i)).getStampInfo();
                if (!aStampInfo.isMagazineItem()) {

                    if (aStampInfo.isPhotoStamp()) {
                        JBCLog.logEvent("Stickers_All", JBCLog.getParams("Type", "Clipping"));
                    } else {
                        // Sticker
                        JBCLog.logEvent("Stickers_All", JBCLog.getParams("Type", "Sticker"));
                        // Category
                        JBCLog.logEvent("Stickers_All", JBCLog.getParams("Category", aStampInfo.getString("categoryFlurry")));
                        // AllStickers
                        JBCLog.logEvent("Stickers_All", JBCLog.getParams("AllStickers", aStampInfo.getString("sourcePath")));
                        // StickersCategory_01: below 10, StickersCategory_02: 10-19, StickersCategory_03: 20 and above
                        int aCategoryNum = Integer.valueOf(aStampInfo.getString("categoryNumber"));
                        if( aCategoryNum < 10 ) {
                            JBCLog.logEvent("StickersCategory_01", JBCLog.getParams(aStampInfo.getString("categoryFlurry"), aStampInfo.getString("sourcePath")));
                        } else if ( aCategoryNum >= 10 && aCategoryNum < 20 ) {
                            JBCLog.logEvent("StickersCategory_02", JBCLog.getParams(aStampInfo.getString("categoryFlurry"), aStampInfo.getString("sourcePath")));
                        } else {
                            JBCLog.logEvent("StickersCategory_03", JBCLog.getParams(aStampInfo.getString("categoryFlurry"), aStampInfo.getString("sourcePath")));
                        }

                    }
                }
            }
        }

        // Save Menu Event
        JBCLog.logEvent("SaveMenu", JBCLog.getParams("SaveQuality", aSaveQuality.asFlurryString()));
    }



    // Top Navigation 설정
    private void setTopNavigation()
    {
    }


    // InApp Banner
    private void showInAppBanner()
    {
        // Makes the banner visible, then slides it in as BannerSlideAnimatorCallback describes.
        inAppBanner.setVisibility(View.VISIBLE);

        JBAnimator.animateViews(0.4f, new BannerSlideAnimatorCallback());
    }


    /*
     * Crop
     */
    private void showPhotoBGCropUI(ImageSet imageSet)
    {
        // Opens a crop UI at the layout's ratio. OK sets the cropped bitmap as an image background
        // and enables reset. Either button fades the UI out and clears the field afterwards.
        photoBGCropUIController = new PhotoBGCropUIController(this,
                edit_activity_base_layout,
                controller.layout.getRatio(),
                imageSet);

        photoBGCropUIController.setDelegate(new PhotoBGCropUIController.PhotoBGCropDelegate() {
            @Override
            public void onButtonClicked(boolean aCancel, Bitmap aOriginal) {

                if (!aCancel) {
                    controller.changeLayoutBackground(Layout.LayoutBGType.Image, aOriginal, -1, null);
                    controller.refreshBackground();

                    subviewController.setAdjustResetButtonEnabled(true);
                }

                photoBGCropUIController.diappear(new Executor() {
                    @Override
                    public void execute() {
                        photoBGCropUIController = null;
                    }
                });
            }
        });
    }


    /*
     * Sticker Menu
     */
    // Sticker Category를 보여주기
    private void showStickerCategory() {
        // The category layout is created and added once, then reused. Picking an item adds a stamp
        // and hides the layout when that is done.
        if (stickerCategoryLayout == null) {
            stickerCategoryLayout = StickerCategoryLayout.newSharedCategoryLayout(this);
            stickerCategoryLayout.setOnStickerCategoryDelegate(new StickerCategoryLayout.StickerCategoryDelegate() {

                @Override
                public void stickerCategoryCancelListener() {
                    stickerCategoryLayout.toggleLayoutState(false, false);
                }

                @Override
                public void stickerCategoryItemClickListener(int categoryIndex, int index) {
                    DecoLayout.stamp_layout.addStamp(getApplicationContext(), categoryIndex, index, new HideCategoryRunnable(), 0.3f);
                }

                class HideCategoryRunnable implements Runnable {
                    public HideCategoryRunnable() {
                    }

                    public void run() {
                        stickerCategoryLayout.toggleLayoutState(false, false);
                    }
                }
            });

            edit_activity_base_layout.addView(stickerCategoryLayout);
        }

        toggleCategoryLayout(true);
    }


    // Sticker Item 버튼 클릭시
    private void showStickerCategoryLayoutAfterNaviView() {

        // The stamp navigation slides out, and when it has gone the category opens.
        edit_navi_frame_layout.clearAnimation();
        edit_navi_text_layout.clearAnimation();

        // 스탬프 네비게이션을 밀어낸 뒤 카테고리 표시
        Animation anim = AnimationUtils.loadAnimation(EditActivity.this, R.anim.mainnavi_out);
        anim.setAnimationListener(new Animation.AnimationListener(){
            public void onAnimationEnd(Animation animation) {
                showStickerCategoryLayoutWithCapture();

                anim.setAnimationListener(null);
                edit_navi_stamp_layout.setVisibility(View.INVISIBLE);
                edit_navi_stamp_layout.clearAnimation();
            }
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationStart(Animation animation) {}
        });

        edit_navi_stamp_layout.setVisibility(View.VISIBLE);
        edit_navi_stamp_layout.startAnimation(anim);
    }


    // Sticker Item 구조 보이게할때
    private void showStickerCategoryLayoutWithCapture() {

        if (edit_activity_base_layout != null) {
            takeScreenShot(true);

            stickerCategoryLayout.bringToFront();
            stickerCategoryLayout.toggleLayoutState(false, true);
        }
    }


    /*
     * Text Menu
     */
    // The typed text is drawn by the text preview (the language's default font, or the font and
    // colour picked below it) and, on OK, saved as a PNG in ".text" and added to the deco layer as
    // a text item (100).
    private void showTextInputDialog() {

        // The preview holds one new text stamp (addText). Its selected stamp takes the typed text,
        // colour and font, and is removed on cancel or when the text is empty.
        final TextPreviousView textPreview = new TextPreviousView(this, null);
        textPreview.addText();
        textPreview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) Util.changeDipToPixels(this, 80)));

        final EditText textInput = new EditText(this);
        textInput.setId(R.id.text_input);
        textInput.setSingleLine(true);
        textInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                // Each edit rewrites the selected stamp's text and redraws the preview.
                TextPreviousView.text_value.get(textPreview.selected_preview_stamp).setMsg(s.toString(), false);
                textPreview.invalidate();
            }
        });

        // Colours: one chip each of ColorIconList.text_color_list.
        LinearLayout colorList = new LinearLayout(this);
        colorList.setId(R.id.text_color_list);
        for (int i = 0; i < ColorIconList.text_color_list.length; i++) {
            // The index is copied into a final local for the click listener.
            final int colorIndex = i;
            View chip = new View(this);
            chip.setBackgroundColor(Color.parseColor(ColorIconList.text_color_list[i]));
            LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(0, (int) Util.changeDipToPixels(this, 32), 1);
            chipParams.setMargins(2, 4, 2, 4);
            chip.setLayoutParams(chipParams);
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textPreview.setColorItemIndex(colorIndex);
                    textPreview.setColorValue(Color.parseColor(ColorIconList.text_color_list[colorIndex]), false);
                    textPreview.invalidate();
                }
            });
            colorList.addView(chip);
        }

        // Fonts: all, recommended and recently used (ListViewFontAdapter's menus), the new text's
        // default font marked.
        loadFontHistory(null);
        // The history is loaded before the adapter is built. fontMenu is a one-item array so the
        // listeners can change which menu is current.
        ListViewFontAdapter.setDefaultFontPosition();
        final int[] fontMenu = {ListViewFontAdapter.RECOMMEND};
        final ListView fontList = new ListView(this);
        fontList.setId(R.id.text_font_list);
        fontList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) Util.changeDipToPixels(this, 160)));
        fontList.setAdapter(new ListViewFontAdapter(this, fontMenu[0]));
        fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position belongs to the menu shown now, so the font and the adapter's selection
                // are set for that menu.
                int menu = fontMenu[0];
                textPreview.setFont(menu, position);
                ListViewFontAdapter adapter = (ListViewFontAdapter) fontList.getAdapter();
                adapter.setSelectedFontPosition(menu, position);
                adapter.notifyDataSetChanged();
            }
        });

        final LinearLayout fontMenuList = new LinearLayout(this);
        fontMenuList.setId(R.id.text_font_menu);
        int[] fontMenuNames = {R.string.text_font_all, R.string.text_font_recommend, R.string.text_font_history};
        for (int i = 0; i < fontMenuNames.length; i++) {
            // Button i selects menu i. Tapping it swaps in a new adapter for that menu, turns its
            // label white and greys the others.
            final int menu = i;
            TextView menuButton = new TextView(this);
            menuButton.setText(fontMenuNames[i]);
            menuButton.setGravity(Gravity.CENTER);
            menuButton.setTextColor(menu == fontMenu[0] ? Color.WHITE : Color.GRAY);
            menuButton.setLayoutParams(new LinearLayout.LayoutParams(0, (int) Util.changeDipToPixels(this, 40), 1));
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fontMenu[0] = menu;
                    fontList.setAdapter(new ListViewFontAdapter(EditActivity.this, menu));
                    for (int j = 0; j < fontMenuList.getChildCount(); j++) {
                        ((TextView) fontMenuList.getChildAt(j)).setTextColor(j == menu ? Color.WHITE : Color.GRAY);
                    }
                }
            });
            fontMenuList.addView(menuButton);
        }

        LinearLayout textLayout = new LinearLayout(this);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setBackgroundColor(Color.DKGRAY);
        textLayout.addView(textPreview);
        textLayout.addView(textInput);
        textLayout.addView(colorList);
        textLayout.addView(fontMenuList);
        textLayout.addView(fontList);

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.edit_menu_text))
                .setView(textLayout)
                .setPositiveButton(getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty text adds nothing.
                        if (textPreview.getTextLength() > 0) {
                            // The text item is the size of the whole deco item layer and centred
                            // in it; its font then moves to the top of the history.
                            int itemW = DecoLayout.deco_item_layout.getWidth();
                            int itemH = DecoLayout.deco_item_layout.getHeight();

                            DecoControlView textView = new DecoControlView(getApplicationContext(), DecoControlView.TEXT_ITEM, itemW, itemH,
                                    new BitmapDrawable(getResources(), textPreview.getTextStamp()));

                            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(itemW, itemH);
                            textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            textView.setLayoutParams(textParams);

                            DecoLayout.deco_item_layout.addView(textView);
                            DecoLayout.deco_list.add(textView);
                            loadFontHistory(textPreview.getFontName());
                        } else {
                            textPreview.removeStamp(textPreview.selected_preview_stamp);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.jb_m_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        textPreview.removeStamp(textPreview.selected_preview_stamp);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    // Fills ListViewFontAdapter.history from the font table (SQLlite.FONTS), newest first, after
    // moving usedFont (if given) to its top; "empty" when no font was used yet.
    private void loadFontHistory(String usedFont) {
        // If the database fails to open, the history is left as it was. Deleting and then
        // reinserting a used font makes it the newest row, so history C, B, A (newest first) with
        // B used becomes B, C, A.
        SQLlite fontDb = new SQLlite(this);
        fontDb.setMenu(SQLlite.FONTS);
        if (!fontDb.openDb()) {
            return;
        }
        fontDb.createT();
        if (usedFont != null) {
            fontDb.deleteD(0, usedFont);
            fontDb.insertD(0, usedFont);
        }
        ArrayList<String> fonts = new ArrayList<String>();
        Cursor cursor = fontDb.db.rawQuery("select fontName from " + fontDb.TNAME + " order by _ID desc", null);
        while (cursor.moveToNext()) {
            fonts.add(cursor.getString(0));
        }
        cursor.close();
        fontDb.closeDb();
        if (fonts.isEmpty()) {
            fonts.add("empty");
        }
        ListViewFontAdapter.history = fonts.toArray(new String[fonts.size()]);
    }


    // 스탬프 스크롤
    // 선택된 아이템이 보이지 않으면 그 위치로 스크롤한 뒤 작업 실행
    private void startAutoScroll(final EditMode aEditMode,
                                 final DecoLayout.DecoItemMode aDecoItemMode) {

        // Runs the copy, remove or scroll action once the selected item is visible. If its y is
        // outside the stitch view's shown rect, the view scrolls over 600 ms to bring it to
        // mid-height and the action runs when the scroll ends; otherwise the action runs at once.
        int position = deco_layout.getSelectedItemIndex(aEditMode);
        boolean need_scroll = false;

        Executor aExecutor = new Executor() {
            @Override
            public void execute() {

                if (aDecoItemMode == DecoLayout.DecoItemMode.REMOVE) {

                    if (current_main_page == EditMode.Stamp) {

                        DecoLayout.stamp_layout.itemRemoveButton();

                    } else if (current_main_page == EditMode.Text) {

                    }

                } else if (aDecoItemMode == DecoLayout.DecoItemMode.COPY) {

                    if (current_main_page == EditMode.Stamp) {

                        DecoLayout.stamp_layout.itemCopyButton();

                    } else if (current_main_page == EditMode.Text) {

                    }

                } else if (aDecoItemMode == DecoLayout.DecoItemMode.STRAIGHTEN) {
                    if (current_main_page == EditMode.Text) {

                    }

                } else if (aDecoItemMode == DecoLayout.DecoItemMode.SCROLL) {
                    if (aEditMode == EditMode.Stamp) {

                        deco_layout.changeMenuAnimation(200);

                    } else if (aEditMode == EditMode.Text) {

                        deco_layout.changeMenuAnimation(100);

                    }

                }
            }
        };

        if (DecoLayout.deco_list.isEmpty() == false && position >= 0) {
            //스탬프의 좌표를 중심 좌표로 이동
            Rect visible_rect = controller.view.getStitchShowingRect();
            if (aEditMode == EditMode.Stamp) {
                float y = DecoLayout.deco_list.get(position).getStampY();
                if (visible_rect.contains(visible_rect.centerX(), (int) y) == false) {
                    need_scroll = true;
                    // An item at y 1500 in a deco layer 800 high gives a scroll to −1100.
                    float move = -(y - (DecoLayout.deco_item_layout.getHeight() / 2));
                    controller.view.stitchScrollTo(move, 600, aExecutor);
                }
            } else if (aEditMode == EditMode.Text) {
                float y = DecoLayout.deco_list.get(position).getStampY();
                if (visible_rect.contains(visible_rect.centerX(), (int) y) == false) {
                    need_scroll = true;
                    float move = -(y - (DecoLayout.deco_item_layout.getHeight() / 2));
                    controller.view.stitchScrollTo(move, 600, aExecutor);
                }
            }
        }

        if (need_scroll == false) {
            aExecutor.execute();
        }
    }


    /*
     * Save, Share
     */
    // 스크린샷 보이기
    private Bitmap takeScreenShot(boolean useBlur)
    {
        JBDevice.getScreenType().isTablet();

        DecoLayout.deco_item_layout.invalidate();

        if (useBlur) {
            return JBImage.getBlurredScreenShot(this, edit_activity_base_layout, 13, 13, 13, 0.5f);
        } else {
            // Draws the laid-out base layout into a bitmap of the same size. This needs a non-zero
            // size, because createBitmap rejects zero.
            Bitmap aBitmap = Bitmap.createBitmap(edit_activity_base_layout.getWidth(), edit_activity_base_layout.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(aBitmap);
            edit_activity_base_layout.draw(canvas);

            return aBitmap;
        }
    }


    /***
     * 스티커샵 켜고 끌 때 애니메이션
     * @param aShow true면 보이기, false면 숨기기
     */
    private void toggleCategoryLayout(boolean aShow) {

        // Hiding just toggles the layout. Showing slides the stamp navigation out first when it is
        // visible, and otherwise opens the category at once.
        if (aShow == false) {

            stickerCategoryLayout.toggleLayoutState(false, false);
        } else {

            if (edit_navi_stamp_layout.getVisibility() == View.INVISIBLE) {

                // 그냥 lollipop 여부와 상관없이 무조건 Bitmap 형태로 캡쳐한다.
                showStickerCategoryLayoutWithCapture();

            } else {

                showStickerCategoryLayoutAfterNaviView();

            }
        }
    }


    /*
     * Tutorial
     */
    private void toggleCollageTutorialAnimation(boolean show) {

        // The isShown checks keep the fade from restarting when the tutorial is already in the
        // wanted state.
        if (show) {
            if (collage_tutorial_layout.isShown() == false) {

                collage_tutorial_layout.setVisibility(View.VISIBLE);

                JBAnimator.animateView(collage_tutorial_layout, 0.3f, new JBAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> values) {
                        values.add(JBAnimator.getAlphaHolder(1.0f));
                    }
                });
            }
        } else {
            if (collage_tutorial_layout.isShown()) {

                JBAnimator.animateView(collage_tutorial_layout, 0.3f, new JBAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> values) {
                        values.add(JBAnimator.getAlphaHolder(0f));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // The dim empty view is hidden together with the tutorial.
                        collage_tutorial_layout.setVisibility(View.INVISIBLE);
                        setToggleEmptyView(false, 0, null);
                    }
                });

            }
        }
    }


    private void viewScaleAppearAnimation(final Layout currentLayout) {

        // Below API 19, a ScaleAnimation runs from 0.7 to 1 around the parent's centre. Otherwise,
        // after 200 ms the view is set to scale 0.7 and animated back to 1. Both paths end in
        // afterViewAppear and set Common.isAnimationWorking for the duration.
        if(Build.VERSION.SDK_INT < 19) {

            controller.view.setVisibility(View.VISIBLE);

            ScaleAnimation mScaleAnimation  = new ScaleAnimation(
                    0.7f, 1f, 0.7f, 1f,
                    Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);

            mScaleAnimation.setDuration(500);

            // Start View Animate Listner
            Animation.AnimationListener viewAppearAnimationListner = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Common.isAnimationWorking = true;

                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    afterViewAppear(currentLayout);
                    Common.isAnimationWorking = false;

                }

            };
            mScaleAnimation.setAnimationListener(viewAppearAnimationListner);
            controller.view.startAnimation(mScaleAnimation);

        } else {
            // Animation Listener
            class ViewAppearAnimationListener implements Animation.AnimationListener {
                @Override
                public void onAnimationStart(Animation animation) {
                    Common.isAnimationWorking = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    afterViewAppear(currentLayout);
                    Common.isAnimationWorking = false;
                }
            }

            controller.view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    controller.view.setVisibility(View.VISIBLE);
                    controller.view.setScaleX(0.7f);
                    controller.view.setScaleY(0.7f);

                    Animation mScaleAnimation = new ViewScaleTranslateAnimation(controller.view, 1f, 1f, controller.view.getX(), controller.view.getY());
                    mScaleAnimation.setDuration(500);
                    mScaleAnimation.setAnimationListener(new ViewAppearAnimationListener());
                    controller.view.startAnimation(mScaleAnimation);

                }
            }, 200);
        }

    }


    ////////////////////////////////////////////////////// Zoom Out //////////////////////////////////////////////////////

    private void zoomOutSelectedSlot()
    {
        // Defaults to shadow on and no completion.
        zoomOutSelectedSlot(null);
    }


    private void zoomOutSelectedSlot(final Executor executor)
    {
        zoomOutSelectedSlot(true, executor);
    }


    /**
     * Reverses zoomInSelectedSlot. It animates the base view back to the slot's place, then puts
     * the slot back into the layout view at its saved index, reorders and re-enables the slots,
     * and runs executor. SlotManager's zoom fields are cleared at the end of this method, before
     * the animations finish; the listeners use the views captured here.
     */
    private void zoomOutSelectedSlot(final boolean shadowOn, final Executor executor)
    {

        int layoutViewWidth = controller.view.getWidth();
        int layoutViewHeight = controller.view.getHeight();

        int shortSide;

        if(layoutViewWidth < layoutViewHeight)
            shortSide = layoutViewWidth;
        else
            shortSide = layoutViewHeight;

        // The factor 0.1 * 2 is halved again below, so halfSpacing = shorter side * border
        // spacing * 0.1. For example, an 800 x 1000 view with spacing 0.5 gives value 80 and
        // halfSpacing 40.
        float value = shortSide *
                LayoutManager.sharedInstance().getCurrentLayout().getBorderSpacing() * 0.1f * 2;

        final float halfSpacing = value / 2;

        // Slots stay non-interactive until the animation ends.
        SlotManager.sharedInstance().setSlotInteractionEnabled(false);

        SlotManager.sharedInstance().setSlotLongTouchEnabled(true);
        SlotManager.sharedInstance().setSlotSingleTapEnabled(true);

        final ZoomInSlotBaseView view = SlotManager.sharedInstance().getZoomedSlotBaseView();

        if (view != null) {

            final SlotView slotView = SlotManager.sharedInstance().getZoomedSlotView();

            final Layout.LayoutType layoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();

            if (layoutType == Layout.LayoutType.Collage) {

                // Rotation 복구
                ViewRotateTranslateThenScaleAnimation rotateAnimation;

                final CollageControlView collageSlot = slotView.getCollageSlot();

                // Collage padding is ceil(saved frame ratio × 20 × load ratio), the same border
                // used when zooming in.
                int collagePadding = (int) Math.ceil((DecoParentLayout.savedFrameRatio * 20f) * collageSlot.getItemLoadRatio());

                RectF currentRect = new RectF(collageSlot.getItemRect());
                float x = currentRect.left + collagePadding;
                float y = currentRect.top + collagePadding;

                float scale = collageSlot.getScale();
                if (JBDevice.getScreenType().isTablet()) {
                    scale *= DecoParentLayout.getCurrentConfigurationRatio();
                }

                // A reversed animation back to the collage item's angle, inset origin and scale,
                // over 1350 ms.
                rotateAnimation = new ViewRotateTranslateThenScaleAnimation(view, collageSlot.getAngle(), x, y, scale, scale);
                rotateAnimation.setInterpolator(new DecelerateInterpolator(0.8f));
                rotateAnimation.setDuration(1350);
                rotateAnimation.setReverse(true);

                // Start View Animate Listener
                Animation.AnimationListener zoomOutListener = new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        Common.isAnimationWorking = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        slotView.setShadowOn(shadowOn);

                        controller.refreshView();

                        view.makeBGTransparent();

                        // from parent
                        final RelativeLayout parent = (RelativeLayout) view.getParent();
                        if (parent != null) {
                            parent.removeView(view);
                        }

                        // The slot leaves the base view and goes back into the layout view at its
                        // old index, with x and y 0 and scale 1.
                        view.removeView(slotView);

                        slotView.setDrawingCache(false);
                        slotView.setVisibility(View.INVISIBLE);

                        controller.view.addView(slotView, SlotManager.sharedInstance().getZoomedSlotIndex());

                        slotView.setX(0);
                        slotView.setY(0);
                        slotView.setScaleX(1);
                        slotView.setScaleY(1);
                        slotView.setScaleOfOuterView(1);

                        // change slot numbers
                        SlotManager.sharedInstance().slotReorder();
                        SlotManager.sharedInstance().setSlotInteractionEnabled(true);

                        if (executor != null)
                            executor.execute();

                        Common.isAnimationWorking = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                }; // Start View Animate Listener

                rotateAnimation.setAnimationListener(zoomOutListener);
                view.startAnimation(rotateAnimation);

                // The layout wrap view scales back to 1 at translation 0 over 500 ms.
                ViewScaleTranslateAnimation layoutViewScaleAnimation = new ViewScaleTranslateAnimation(controller.wrapView, 1, 1, 0, 0);
                layoutViewScaleAnimation.setDuration(500);
                controller.wrapView.setVisibility(View.VISIBLE);
                controller.wrapView.startAnimation(layoutViewScaleAnimation);

            } else {

				// 애니메이션을 위해 Size 계산해 두기
                PointF position = view.getOriginalPosition();

                // Target is the layout view's origin plus the slot's relative position times the
                // view size, minus halfSpacing.
                float fullX = controller.view.getX() + (position.x * layoutViewWidth) - halfSpacing;
                // For example, position (0.5, 0.25) in an 800x1000 view at 0,0 with halfSpacing 40
                // gives fullX 360 and fullY 210.
                float fullY = controller.view.getY() + (position.y * layoutViewHeight) - halfSpacing;

                //stitch 에서는 stitch 상하좌우 좌표를 더해 주어야 함
                if (layoutType == Layout.LayoutType.Stitch) {

                    slotView.setImageScrollingEnabled(false);

                    Point offset = ((BaseViewStitch) controller.view).getOffset();
                    Rect contentRect = ((BaseViewStitch) controller.view).getContentRect();
                    // Stitch uses the content rect and scroll offset instead of the whole view
                    // size.
                    fullX = ((position.x * contentRect.width()) + offset.x) - halfSpacing + contentRect.left;
                    fullY = ((position.y * contentRect.height()) + offset.y) - halfSpacing + contentRect.top;
                }

                // zoom 해제 애니메이션

                RectF layoutViewScale = bottomMenuController.getLayoutViewScale(false);

                // getLayoutViewScale packs translation into left and top and scale into right and
                // bottom. Anything but (0, 0, 1, 1) means the layout was fitted to the screen
                // ratio, so the zoom wrapper animates back to it.
                if (layoutType != Layout.LayoutType.Stitch &&
                        !(layoutViewScale.right == 1 &&
                                layoutViewScale.bottom == 1 &&
                                layoutViewScale.left == 0 &&
                                layoutViewScale.top == 0)) {

                    ViewTranslateThenScaleAnimation mScaleAnimation = new ViewTranslateThenScaleAnimation(
                            zoomWrapView, layoutViewScale.left, layoutViewScale.top, layoutViewScale.right, layoutViewScale.bottom);
                    mScaleAnimation.setInterpolator(new DecelerateInterpolator(0.8f));
                    mScaleAnimation.setDuration(900);

                    zoomWrapView.startAnimation(mScaleAnimation);
                }

                // Move Animation
                ViewTranslateThenScaleAnimation mScaleAnimation = new ViewTranslateThenScaleAnimation(view, fullX, fullY, 1.0f, 1.0f);
                mScaleAnimation.setInterpolator(new DecelerateInterpolator(0.8f));
                mScaleAnimation.setReverse(true);
                mScaleAnimation.setDuration(900);
                mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        Common.isAnimationWorking = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // If cleanUp ran during the animation, nothing is restored.
                        if (!isBackEnabled)
                            return;

                        if (controller.layout.getType() == Layout.LayoutType.Stitch)
                            controller.view.setStitchLocationIndicatorVisible(true);

                        slotView.setScaleOfOuterView(1);

                        view.makeBGTransparent();

                        // from parent
                        ViewGroup controllerViewGroup = (ViewGroup) slotView.getParent();
                        if (controllerViewGroup != null) {
                            controllerViewGroup.removeView(slotView);
                        }
                        slotView.setShadowOn(shadowOn);
                        slotView.setDrawingCache(false);

                        controller.view.addView(slotView, SlotManager.sharedInstance().getZoomedSlotIndex());

                        // The zoom wrapper is removed and nulled only if it is still attached.
                        zoomWrapView.removeView(view);

                        ViewGroup parent = (ViewGroup)zoomWrapView.getParent();
                        if (parent != null) {
                            parent.removeView(zoomWrapView);

                            zoomWrapView = null;
                        }

                        // refreshView
                        controller.refreshView();

                        // change slot numbers
                        SlotManager.sharedInstance().slotReorder();
                        SlotManager.sharedInstance().setSlotInteractionEnabled(true);

                        if(executor != null)
                            executor.execute();

                        if(current_main_page == EditMode.Frame) {
                            subviewController.setShuffleButtonHidden(false, true);
                            subviewController.setAdjustResetButtonHidden(false, true);
                        }

                        Common.isAnimationWorking = false;

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                view.startAnimation(mScaleAnimation);

                controller.wrapView.setVisibility(View.VISIBLE);

                // A magazine restores its own scale over 950 ms; other types scale the wrap view
                // back to 1.
                if (layoutType == Layout.LayoutType.Magazine) {
                    bottomMenuController.refreshLayoutViewScale(false, 950, true);
                } else {
                    ViewScaleTranslateAnimation layoutViewScaleAnimation = new ViewScaleTranslateAnimation(controller.wrapView, 1, 1, 0, 0);
                    layoutViewScaleAnimation.setDuration(950);
                    controller.wrapView.startAnimation(layoutViewScaleAnimation);
                }
            }

        }
        // Cleared at once; animations still running keep their own references.
        SlotManager.sharedInstance().setZoomedSlotView(null);
        SlotManager.sharedInstance().setZoomedSlotBaseView(null);
        SlotManager.sharedInstance().setZoomedSlotIndex(-1);
    }



    ////////////////////////////////////////////////////// Link to Activities //////////////////////////////////////////////////////

    public void LoadGallery(int selectedSlotNumber) {

        final int slotNumberForGallery;

        // A negative slot number means no slot was chosen, so the first slot that holds an image
        // is used. (0 is the first slot: its popup opens the gallery on that cell.)
        if (selectedSlotNumber < 0) {
            slotNumberForGallery = SlotManager.sharedInstance().getfirstImageFilledSlotNumber();
        } else {
            slotNumberForGallery = selectedSlotNumber;
        }

        // Define runnable for permission completion to reuse.
        final Runnable permissionCompletion = new Runnable() {

            @Override
            public void run() {

                // The gallery replaces this activity: cleanup and finish follow startActivity, and
                // any exception is swallowed.
                try {

                    Intent intent = new Intent(EditActivity.this, GalleryActivity.class);

                    intent.putExtra(Constants.EXTRA_RETURN_ACTIVITY, EditActivity.class.getName());
                    intent.putExtra(Constants.EXTRA_APPLY_ACTIVITY, EditActivity.class.getName());
                    intent.putExtra(Constants.EXTRA_SELECTED_SLOT, slotNumberForGallery);
                    startActivity(intent);

                    cleanUp();

                    EditActivity.this.finish();

                    overridePendingTransition(R.anim.push_up_in, R.anim.hold_activity);

                } catch(Exception e) {
                    new StringBuilder().append(e.getMessage());

                }

            }

        };

        // With read permission the gallery opens now. Otherwise the request is queued and the
        // gallery opens only if it is granted.
        if (JBFeature.isGrantedPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionCompletion.run();
        } else {

            // Cache request permission.
            JBFeature.cacheRequestPermission(
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    new JBFeature.OnRequestPermissionResult() {
                        @Override
                        public void onRequestPermissionResult(String[] permissions, int[] grantResults) {
                            for (int i = 0; i < permissions.length; i ++) {
                                if (permissions[i].equals(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                        permissionCompletion.run();
                                    }
                                }
                            }
                        }
                    }
            );

            // Perform request permission if needs.
            JBFeature.performRequestPermissions();
        }

    }


    public void backToMainActivity() {

        // In CLASSIC mode the layout number is split into page and item at 20 frames per page, so
        // 47 gives page 2, item 7. MAGAZINE mode stores the magazine number instead.
        if(CollageActivity.currentMode == CollageActivity.FunctionMode.CLASSIC) {
            // Save front frame information for return
            int right_tab_frame = LayoutManager.sharedInstance().getCurrentLayoutNumber();
            int matching_page_number = right_tab_frame / 20;
            int matching_frame_number = right_tab_frame % 20;

            CollageActivity.currentFramePagePosition = matching_page_number;
            CollageActivity.selectedFramePagePosition = matching_page_number;
            CollageActivity.selectedFrameItemPosition = matching_frame_number;
        } else if(CollageActivity.currentMode == CollageActivity.FunctionMode.MAGAZINE) {
            CollageActivity.shuffledMagazineItemPosition = LayoutManager.sharedInstance().getCurrentMagazineLayoutNumber();
        }

        current_main_page = EditMode.Frame;

        cleanUp();

        Intent intent = new Intent(getApplicationContext(), CollageActivity.class);
        startActivity(intent);
        EditActivity.this.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);

    }


    ////////////////////////////////////////////////////// Upgrade //////////////////////////////////////////////////////

    // 이미지 공유 카운트 수를 체크해서 팝빙 보여줘야 할 줄 확인 및 표시
    public void checkImageShareCount() {

        // Check whether to show dialog
        final String versionString = JBCInAppFree.getVersionString();
        final int imageShareCountUp = JBCInAppFree.getFreeCountUp(versionString);

        // With the count from getFreeCountUp, odd values (1, 3, 5…) present the premium view
        // unless the premium pack is owned, with events ignored until it is shown. A count of 2
        // shows the review dialog unless the review key is already set for this version.
        if (imageShareCountUp % 2 == 1 &&
                !JBCInAppService.getOwnedPremiumPack()) {

            JBCInteraction.beginIgnoringAllEvents();

            JBCAbstractInAppView inAppView;

            inAppView = JBCInAppService.getPremiumInAppView(this);
            inAppView.setTag(1);
            inAppView.setAccessPoint("SavePopUp");
            inAppView.setOnInAppViewListener(this);
            inAppView.present(edit_activity_base_layout, null, new Runnable() {
                @Override
                public void run() {
                    JBCInteraction.endIgnoringAllEvents();
                }
            });
        } else if (imageShareCountUp == 2 &&
                !JBCInAppFree.getFreedForKey("Review", versionString)) {

            JBCInAppFree.showReviewDialog(new Runnable() {
                                              @Override
                                              public void run() {

                                                  JBCInAppFree.setFreedForKey(true, "Review");

                                                  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(JBFeature.getAppPath()));
                                                  JBFeature.startActivityExternal(intent);

                                                  JBThread.sleepCurrentThreadUnException(.5f);

                                              }
                                          },
                    new Runnable() { @Override public void run() { } }
            );

        }

    }


    /**
     * The shop is added without animation. When its video is prepared, it animates in after a
     * delay of 0.15 on the main thread, with events ignored until that finishes.
     */
    public void createAndShowShopView(String accessPoint, String targetInAppKey) {

        HashMap<String, String> shopOptions = new HashMap<>();
        shopOptions.put("accessPoint", accessPoint);
        shopOptions.put("targetInAppKey", targetInAppKey);

        shopView = ShopView.presentInAppShopViewWithoutAnimation(edit_activity_base_layout, shopOptions, null, null);

        // Set on layout listener.
        shopView.setOnListener(this);

        // Set connect video callback
        shopView.setVideoCallback(new ShopUpgradeControl.VideoStateCallback() {
            @Override
            public void videoPrepared() {
                final class ShopAnimateRunnable implements Runnable {
                    @Override
                    public void run() {

                        JBCInteraction.beginIgnoringAllEvents();

                        final class ShopAnimationCompletion implements ShopView.Completable {
                            @Override
                            public void complete(ShopView inAppView) {

                                // Unset complete shop view show.
                                shopView.setVideoCallback(null);

                                JBCInteraction.endIgnoringAllEvents();
                            } // complete.
                        } // ShopAnimationCompletion class.

                        ShopView.animateInAppShopView(shopView, shopOptions, new ShopAnimationCompletion());

                    } // run.
                } // ShopAnimateRunnable class.

                JBThread.runAsync(new ShopAnimateRunnable(), JBThread.Type.MAIN, 0.15f);
            }
        });
    }


    ////////////////////////////////////////////////////// createDialog //////////////////////////////////////////////////////

    public Dialog createDialog(Common.DialogIndex idx) {
        return createDialog(idx, null);
    }


    @Override
    public void fadeInTextView() {

        // Cancels any pending fade step, restores full alpha and shows the text.
        if (fadeout_text_handler.hasMessages(0))
            fadeout_text_handler.removeMessages(0);

        remove_alpha = 255;

        if (Common.API_VERSION < 11) {
            text_info.setTextColor(Color.argb(255, 255, 255, 255));
        } else {
            text_info.setAlpha(1);
        }

        text_info.invalidate();
        text_info.setVisibility(View.VISIBLE);
    }


    @Override
    public void fadeOutTextView(int time) {

        // Restarts the fade after time ms; each later step then runs without delay.
        if (fadeout_text_handler.hasMessages(0))
            fadeout_text_handler.removeMessages(0);

        fadeout_text_handler.sendEmptyMessageDelayed(0, time);
    }


    @Override
    public Rect getArea(boolean includesTopBottomArea, EditMode mode, DetailEditMode detailMode, BottomMenuController.BottomMenuMode openMode)
    {
        // The boolean becomes the margin flag, and the first flag is passed as false.
        return getArea(false, includesTopBottomArea, mode, detailMode, openMode);
    }


    // 외부 클래스가 에디트 뷰의 Area 를 확인할 수 있는 함수
    @Override
    public Rect getArea(boolean flag, boolean topMargin, EditMode mode, DetailEditMode detailEditMode, BottomMenuController.BottomMenuMode bottomMenuMode) {

        // Starts from the base layout's full size. In a detail mode it subtracts the filter list
        // height or the rotate slider height from the bottom, and the margin flag insets all four
        // sides by LAYOUT_VIEW_MARGIN. For example, 1080x1800 in Filter mode with a 400 list and
        // margin M gives (M, M)–(1080 − M, 1400 − M).
        Rect result = new Rect();

        result.left = 0;
        result.top = 0;
        result.right = edit_activity_base_layout.getWidth();
        result.bottom = edit_activity_base_layout.getHeight();

        // UI 모드에 따라 유동적 보기 위한 화면 조정
        if (detailEditMode == DetailEditMode.None) {

            if (mode == EditMode.Frame) {

                if (bottomMenuMode != BottomMenuController.BottomMenuMode.Frame &&
                        bottomMenuMode != BottomMenuController.BottomMenuMode.BG &&
                        LayoutManager.sharedInstance().getCurrentLayout() != null &&
                        LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine) {

                }

            }

            else if (mode == EditMode.Stamp) {

            }

            else if (mode == EditMode.Text) {

            }

        }

        else {
            if (detailEditMode == DetailEditMode.Filter) {
                int size = (int)filterListLayout.getListLayoutSize().height;
                result.bottom -= size;
            }
            else if (detailEditMode == DetailEditMode.Rotate) {
                result.bottom -= findViewById(R.id.rotate_sub_straigten_slider_container).getHeight();
            }
        }

        if (topMargin) {
            result.left += LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;
            result.top += LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;
            result.right -= LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;
            result.bottom -= LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;
        }

        return result;

    }


    // 버튼을 포함해 화면 제일 마지막 프레임까지 쓰는 거 체크용
    @Override
    public Rect getBaseArea() {

        // 버튼 포함 화면 전체 사이즈 얻기
        Display currentDisplay = getWindowManager().getDefaultDisplay();
        // Display size plus the navigation bar height when the platform defines that dimension
        // (getIdentifier returns 0 otherwise). 1080x1920 with a 126 bar gives 1080x2046.
        Point currentDisplaySize = new Point();
        currentDisplay.getSize(currentDisplaySize);
        int screenWidth = currentDisplaySize.x;
        int screenHeight = currentDisplaySize.y;

        // Navi Bar 사이즈
        Resources currentResource = getResources();
        int currentNavi = currentResource.getIdentifier("navigation_bar_height", "dimen", "android");
        int naviBarHeight = 0;

        // 네비 바 사용 단말 여부
        int haveNaviBar = currentNavi;
        if (haveNaviBar > 0) {
            naviBarHeight = currentResource.getDimensionPixelSize(currentNavi);
        }
        int baseHeight = screenHeight + naviBarHeight;

        return new Rect(0, 0, screenWidth, baseHeight);

    }


    @Override
    public Rect getCurrentArea(boolean rotate) {

        // Uses None while the bottom menu controller does not exist yet.
        BottomMenuController.BottomMenuMode currentBottomMenuMode = BottomMenuController.BottomMenuMode.None;
        if (bottomMenuController != null) {
            currentBottomMenuMode = bottomMenuController.getCurrentMode();
        }

        return getArea(rotate, current_main_page, currentDetailEditMode, currentBottomMenuMode);

    }


    @Override
    public LayoutViewController getLayoutViewController() {
        return controller;
    }


    public void getMaximumTextureSize() {

        // Below 120 of MAX_MEMORY the small texture size is used. Otherwise it uses the largest
        // EGL_MAX_PBUFFER_WIDTH across every EGL config, and 4000 when that yields 0.
        if (Common.MAX_MEMORY < 120) {
            Common.DEVICE_OPENGL_TEXTURE_SIZE = Common.DEVICE_OPENGL_TEXTURE_SIZE_SMALL;
        }
        else {
            int maxCount = 0;

            //1.Get an instance of EGl10
            EGL10 egl = (EGL10) EGLContext.getEGL();

            //2.Get current display
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

            //3.Initialise display
            int[] version = new int[2];
            egl.eglInitialize(display, version);

            //4.specify a number of desired configurations
            int[] configurationsNumber = new int[1];

            //5.get the number of the current configurations
            egl.eglGetConfigs(display, null, 0, configurationsNumber);

            //6.Create a structure to hold the configurations
            EGLConfig[] configurationsList = new EGLConfig[configurationsNumber[0]];

            //7.Get all configurations supported by the device
            egl.eglGetConfigs(display, configurationsList, configurationsNumber[0], configurationsNumber);

            //8.initialize the array which will hold the queried attribute value
            int[] textureSize = new int[1];

            //9.ask for the properties of each configuration
            for(int i = 0; i < configurationsNumber[0]; i++)
            {
                // Keeps the largest width among the configs from the two eglGetConfigs calls: the
                // first, with a null array, only counts them; the second fills the array.
                egl.eglGetConfigAttrib(display, configurationsList[i], EGL10.EGL_MAX_PBUFFER_WIDTH, textureSize);
                if (maxCount < textureSize[0]) {
                    maxCount = textureSize[0];
                }
            }

            //10.terminate
            egl.eglTerminate(display);

            Common.DEVICE_OPENGL_TEXTURE_SIZE = maxCount;

            if (Common.DEVICE_OPENGL_TEXTURE_SIZE == 0) {
                Common.DEVICE_OPENGL_TEXTURE_SIZE = 4000;
            }
        }
    }


    public void hideTapHere() {
        subviewController.hideTapHere();
    }


    // 지우기모드 체크
    @Override
    public boolean isRemovePosition(int item_index) {

        // A non-collage item is removed when its centre y drops below the bottom of the current
        // area. Collage items always return false.
        DecoControlView deco_item = DecoLayout.deco_list.get(item_index);

        // Check Trash Item.
        if (deco_item.item_type != DecoControlView.COLLAGE_ITEM) {

            // Section View Size.
            Rect frame = getCurrentArea(false);

            if (frame.bottom < deco_item.getCenterY()) {
                return true;
            }
        }

        return false;
    }


    /**
     * Does nothing once cleanUp has nulled the blocker. BottomMenu covers only the strip under the
     * current area: width = area width, height = base height − area height, top = area height.
     * Base 1800 and area 1360 give a 440-high blocker at 1360.
     */
    public void mainTouchBlock(boolean on, TouchBlockArea block_area) {

        if (mainTouchBlockerView == null) {
            return;
        }

        RelativeLayout.LayoutParams touch_block_frame;

        if (block_area == TouchBlockArea.ALL) {
            touch_block_frame = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            touch_block_frame.topMargin = 0;
        }
        else {
            touch_block_frame = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            touch_block_frame.topMargin = 0;

            Rect currentArea = getCurrentArea(true);
            touch_block_frame = new RelativeLayout.LayoutParams(currentArea.width(), edit_activity_base_layout.getHeight() - currentArea.height());
            touch_block_frame.topMargin = currentArea.height();
        }

        // Set Layout Param.
        mainTouchBlocked = on;
        mainTouchBlockerView.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
        mainTouchBlockerView.setLayoutParams(touch_block_frame);

        if (on == false) {
            if (block_area == TouchBlockArea.BottomMenu) {
                touch_block_frame = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            }
        }

    }


    /**
     * A share result fades the empty view out. A cancelled camera shows the tap hint. A camera
     * photo fills a slot. A background photo, given as a file URI or gallery path, opens the crop
     * UI if a preview loads.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Constants.REQ_INTENT_SHARE) {
            empty_view.startAnimation(AnimationUtils.loadAnimation(this,  R.anim.fade_out));
            empty_view.setVisibility(View.INVISIBLE);
        }

        if (resultCode == Activity.RESULT_CANCELED && requestCode == Constants.REQ_TAKE_PICTURE) {
            subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
        }

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constants.REQ_TAKE_PICTURE) {
                // The next tap-here hint is skipped while the new photo fills its slot.
                subviewController.skipNextTapHere();
                setPreviewBitmapFromCamera(intent_function.setCameraInfoTempPath(data));
                intent_function.resetValues();
            }
            else if (requestCode == Constants.REQ_PHOTO_BG_IMAGE) {
                if (data != null) {

                    Uri uri = data.getData();

                    final ImageSet imageSet;
                    if (uri.toString().startsWith("file://")) {
                        imageSet = setPreviewBitmapForBG(new PictureInfo("", "", 0l, uri.getPath(), 0));
                    }
                    else {
                        // gallery real path.
                        final PictureInfo info = intent_function.setGalleryInfo(uri);
                        imageSet = setPreviewBitmapForBG(info);
                    }

                    if (imageSet != null) {

                        showPhotoBGCropUI(imageSet);

                    }
                }
            }
        }
    }


    /**
     * Asks before resetting. OK runs doAdjustmentReset with completion; Cancel and back-out run
     * completion directly.
     */
    @Override
    public void onAdjustResetButtonClick(final Executor completion) {

        String confirm_message = "";
        if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine) {
            JBCLog.logEvent("Magazine", JBCLog.getParam("Shuffle", "Reset"));
            confirm_message = getString(R.string.adjust_reset_magazine_confirm_text);
        }
        else {
            JBCLog.logEvent("CollageFrames", JBCLog.getParam("Shuffle", "Reset"));
            confirm_message = getString(R.string.adjust_reset_frame_confirm_text);
        }

        Dialog dialog = new AlertDialog.Builder(this)
                .setMessage(confirm_message).setPositiveButton(getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        doAdjustmentReset(completion);
                    }
                })
                .setNegativeButton(getString(R.string.jb_m_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (completion != null) { completion.execute(); }
                        dialog.dismiss();
                    }
                })
                .create();

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (completion != null) { completion.execute(); }
            }
        });

        dialog.show();

    }


    /**
     * Ignored while touches are blocked, before setup, during an animation, while the tutorial
     * shows, or while shuffle or reset runs. Otherwise it closes the topmost open item in order:
     * crop UI, in-app view, popup, shop, banner, filter editor, sub menus, filter apply menu,
     * rotate editor, stamp shop, text sub menu, save sizes, sticker shop, sticker category, share
     * view. With none open, it goes back to the collage screen.
     */
    @Override
    public void onBackPressed() {

        if (mainTouchBlocked == false && isBackEnabled == true && Common.isAnimationWorking == false && collage_tutorial_layout.isShown() == false &&
                SubviewController.getShuffleInProgress() == false && SubviewController.getResetInProgress() == false) {

            if (photoBGCropUIController != null) {
                photoBGCropUIController.diappear(new Executor() {
                    @Override
                    public void execute() {
                        photoBGCropUIController = null;
                    }
                });
                return;
            }

            if (JBCAbstractInAppView.getSharedInAppView() != null) {
                onInAppViewClosed(JBCAbstractInAppView.getSharedInAppView());
                return;
            }

            if (PopupMenu.isPopupMenuShowing) {
                PopupMenu.currentPopupMenu.hide();
                return;
            }
            else if (shopView != null && shopView.isShown()) {
                if (JBCAbstractInAppView.getSharedInAppView() != null) {
                    shopView.onInAppViewClosed(JBCAbstractInAppView.getSharedInAppView());
                    return;
                }
                onInAppShopViewClosed(shopView);
                return;
            }
            else if (subviewController.isInAppBannerShown()) {
                subviewController.refreshInAppBanner(null);
                return;
            }
            // filter apply end
            else if (bottomMenuController.getCurrentMode() == BottomMenuController.BottomMenuMode.Filter) {
                onFilterCancel();
                return;
            }

            // 서브메뉴가 열려 있으면 무시
            if (bottomMenuController.isSubMenuOn() == true) {

                // An open sub menu swallows back in every mode.
                if (bottomMenuController.getCurrentMode() == BottomMenuController.BottomMenuMode.BG) {
                    return;
                }
                return;

            }
            // 필터 적용모드면, 서브메뉴로 보내준다
            else if (bottomMenuController.isFilterApplyMenuOn() == true) {
                bottomMenuController.closeFilterApplySubMenu(new Runnable() {
                    @Override
                    public void run() {
                        filterListLayout.showHideShuffleButton(true);
                    }
                });
                return;
            }

            // 로테이트 종료
            if (bottomMenuController.getCurrentMode() == BottomMenuController.BottomMenuMode.Rotate) {
                onRotateCancel();
                return;
            }

            // 스탬프 샵이 열려 있으면 닫는다
            if (deco_layout.isShownStampShop() == true) {
                deco_layout.setOffStampShop();
                return;
            }
            // 텍스트 서브메뉴인 경우 무시
            else if (deco_layout.isShownTextSubMenu()) {
                return;
            }

            // Save Size 일 때 예외처리
            else if (saveMenuController.isSaveSizeShown()) {
                setToggleEmptyView(false, 0, null);
                bottomMenuController.toggleBottomMenu(true);
                subviewController.hideBlurImageView(controller);
                saveMenuController.toggleSaveSizeLayout(false);
                return;
            }

            // 스티커 샵이 열려 있으면 먼저 닫는다.
    		else if (stickerCategoryLayout != null && stickerCategoryLayout.getShopView() != null) {
        		stickerCategoryLayout.onInAppShopViewClosed(stickerCategoryLayout.getShopView());
        		return;
        	}

            // 스티커 카테고리 서브메뉴의 경우 예외처리.
            if (stickerCategoryLayout != null && stickerCategoryLayout.isShown()) {

                // 필터팩용 예외처리.
                if (stickerCategoryLayout.isReturnToFilterController() == true) {
                    toggleCategoryLayout(false);
                }
                else
                    stickerCategoryLayout.toggleLayoutState(false, false);

                return;

            }

            if (socialViewManager != null) {
                JBCLog.logEvent("SaveMenu", JBCLog.getParams("SaveMenu", "Back"));
                socialViewManagerOnEvented(socialViewManager, JBSocialViewManager.Event.BACK);
                return;
            }

            JBCLog.logEvent(CollageActivity.currentMode == CollageActivity.FunctionMode.MAGAZINE ? "Magazine" : "Collage", JBCLog.getParams("Menu", "Back"));

            backToMainActivity();

        }

    }


    @Override
    public void onChangeIndicatorPosition(View targetView) {
        bottomMenuController.toggleIAPLayout(false);
        setIndicatorPosition(targetView);
    }


    @Override
    public void onChangeIndicatorState(boolean flag) {
        setIndicatorShownState(flag);
    }


    // 필터 적용모드로 들어갈 때 동작
    @Override
    public void onCheckFilterForInAppBanner(JBPresetFilter presetFilter) {

        // Shows the filter banner when a premium filter is picked without the filter item, and
        // hides it for a free filter. The remaining cases pass null to the banner's animate.
        if (inAppBanner == null) {
            return;
        }

        if (presetFilter != null && presetFilter.isPremium() && inAppBanner.isShown() == false && JBCInAppService.getOwnedInApp("moldiv.iap002.effect") == false) {

            // The banner is not shown at this point, so nowPackInstalled is true and differs from
            // the just-cleared hidden flag, and the banner slides in.
            boolean nowPackInstalled = !inAppBanner.isShown();
            inAppBannerHidden = false;

            if (!inAppBanner.isShown()) {
                if (nowPackInstalled != inAppBannerHidden) {
                    showInAppBanner();
                }
                return;
            }

        }
        else if (presetFilter != null && presetFilter.isPremium() == false) {
            if (inAppBanner.isShown()) {
                hideInAppBanner(true);
            }
            return;
        }

        inAppBanner.animate(null);

    }


    @Override
    public void onClickStampUpgrade() {
        setToggleEmptyView(true, 0.9f, null);
    }


    @Override
    public void onCollageDoubleTap(int slot_number) {
        controller.onCollageDoubleTap(slot_number);
    }


    /**
     * Tablets only: ends slot grabbing. Unless the activity is paused (onResume handles that
     * case), it hides the layout and zoomed slot at alpha 0 and rebuilds 500 ms later.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (JBDevice.getScreenType().isTablet()) {
            if (controller != null) {

                SlotManager.sharedInstance().endSlotGrab();

                // 화면회전 사전 예방
                if (isResume == false) {
                    if (controller.wrapView != null) {
                        controller.wrapView.setAlpha(0);
                    }
                    if (SlotManager.sharedInstance().getZoomedSlotView() != null) {
                        SlotManager.sharedInstance().getZoomedSlotBaseView().setAlpha(0);
                    }

                    Handler orientationHandler = new Handler() {
                        public void handleMessage(Message msg) {

                            refreshOrientationChanged(false);

                        }
                    };

                    orientationHandler.sendEmptyMessageDelayed(0, 500);
                }

            }
        }

    }


    /**
     * Binds the views, reloads preview images, probes the texture size, keeps the screen on, sets
     * up the touch blocker and the shared delegates, and defers building the layout to the base
     * layout's first layout pass.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The instance handle and popup flag are set before super.onCreate.
        globalAccess = this;
        PopupMenu.isPopupMenuShowing = false;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_main_edit);
        edit_activity_base_layout = (RelativeLayout) findViewById(R.id.edit_activity_base_layout);
        layout_area = (RelativeLayout) findViewById(R.id.layout_area);
        edit_navi_frame_layout = (RelativeLayout) findViewById(R.id.edit_navi_frame_layout);
        edit_navi_text_layout = (RelativeLayout) findViewById(R.id.edit_navi_text_layout);
        edit_navi_stamp_layout = (RelativeLayout) findViewById(R.id.edit_navi_stamp_layout);
        collage = (RelativeLayout) findViewById(R.id.collage);
        filterListWrapperLayout = (RelativeLayout) findViewById(R.id.filterListWrapperLayout);
        empty_view = (ImageView) findViewById(R.id.empty_view);
        text_info = (TextView) findViewById(R.id.text_info);
        collage_tutorial_layout = (RelativeLayout) findViewById(R.id.collage_tutorial_layout);
        collage_tutorial_close = (ImageView) findViewById(R.id.collage_tutorial_close);
        spoid_indicator = (TextSeekbarSpoidView_Indicator) findViewById(R.id.spoid_indicator);
        mainTouchBlockerView = (ImageView) findViewById(R.id.mainTouchBlockerView);

        // 프리뷰 이미지 리로드 (레이아웃 아이템 만들 때 프리뷰 이미지가 필요한데, 다른 앱에서 메모리 영향으로 이미지가 날라가는 경우가 있으므로 이 단계에서 이미지가 유지되도록 해줌)
        ImageManager.sharedInstance().reloadAllPreviewImage(this.getApplicationContext());

        // OpenGL 텍스처 최대 사이즈를 구해온다.
        getMaximumTextureSize();

        // 스크린 컨트롤 - 화면 꺼짐을 막기 위한 설정
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // empty_view and mainTouchBlockerView are used here, so they are bound above, right after
        // super.onCreate.
        empty_view.setOnTouchListener(Util.none_listener);
        empty_view.setAlpha(0.5f);

        subviewController = new SubviewController(this, this);

        // When this extra is present the empty view is hidden, and when it is true the cached
        // screenshot from an earlier instance covers the screen until the slots appear.
        if(getIntent().hasExtra(Constants.EXTRA_SHOULD_SHOW_SCREENSHOT_COVER))
        {
            empty_view.setVisibility(View.INVISIBLE);
            if(getIntent().getExtras().getBoolean(Constants.EXTRA_SHOULD_SHOW_SCREENSHOT_COVER) == true)
                coverWithScreenShot(true);
        }

        // Coming from the main screen, the current layout becomes the reset target for
        // doAdjustmentReset.
        if(getIntent().hasExtra(Constants.EXTRA_FROM_MAIN_ACTIVITY) && getIntent().getExtras().getBoolean(Constants.EXTRA_FROM_MAIN_ACTIVITY) == true) {
            // Set Current Layout as Reset Target
            LayoutManager.sharedInstance().setCurrentLayoutAsResetTarget();
        }

        mainTouchBlockerView.setBackgroundColor(Color.TRANSPARENT);
        mainTouchBlockerView.setOnTouchListener(new ConsumeTouchListener());

        SlotManager.sharedInstance().setDelegate(this);
        SlotManager.sharedInstance().setEditArea(this);

        // Intent function setting
        intent_function = new Intent_function(getApplicationContext());

        // Seeds the shuffle random source from the current time.
        Time now = new Time();
        now.setToNow();
        randomGenerator = new Random(now.toMillis(false));

        // The layout area is set up once the screen has its size.
        edit_activity_base_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                OSVersionException.removeOnGlobalLayoutListener(edit_activity_base_layout, this);
                layoutAreaSetting();
            }
        });
    }


    /**
     * Stitch only. Fast zones are checked before slow ones, so a point inside both gets the fast
     * speed. The handler starts only when no tick is pending; later calls just change scrollValue.
     */
    @Override
    public void onDecoItemDragging(DecoControlView deco_item, Point deco_item_position_point, int section_width, int section_height) {

        // Auto-Scroll

        // Scroll view if item is near the edge of the section.

        if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch) {

            Rect frame = getCurrentArea(false);

            // Scrolling.
            boolean scroll = false;

            if (deco_item_position_point.y < frame.top + Constants.STITCH_AUTOSCROLL_FAST_HEIGHT) {
                scrollValue = Constants.STITCH_AUTOSCROLL_FAST_SPEED;
                scroll = true;
            }
            else if (deco_item_position_point.y > frame.bottom - Constants.STITCH_AUTOSCROLL_FAST_HEIGHT) {
                scrollValue = -Constants.STITCH_AUTOSCROLL_FAST_SPEED;
                scroll = true;
            }
            else if (deco_item_position_point.y < frame.top + Constants.STITCH_AUTOSCROLL_SLOW_HEIGHT) {
                scrollValue = Constants.STITCH_AUTOSCROLL_SLOW_SPEED;
                scroll = true;
            }
            else if (deco_item_position_point.y > frame.bottom - Constants.STITCH_AUTOSCROLL_SLOW_HEIGHT) {
                scrollValue = -Constants.STITCH_AUTOSCROLL_SLOW_SPEED;
                scroll = true;
            }
            else {
                scrollValue = 0;
            }

            if (scroll && (!autoScrollHandler.hasMessages(0))) {
                controllerForAutoScroll = controller;
                grabbedItem = deco_item;
                autoScrollHandler.sendEmptyMessage(0);
            }

        }

    }


    @Override
    public void onDecoItemTouchBegin(int deco_item_index) {
        // While a deco item is touched, the strip below the edit area is blocked.
        mainTouchBlock(true, TouchBlockArea.BottomMenu);
    }


    @Override
    public void onDecoItemTouchEnd(int deco_item_index) {
        mainTouchBlock(false, TouchBlockArea.BottomMenu);
        // Auto-scroll stops at its next tick.
        finishAutoScroll = true;
    }


    @Override
    protected void onDestroy() {
        if (stickerCategoryLayout != null) {
            edit_activity_base_layout.removeView(stickerCategoryLayout);
            stickerCategoryLayout = null;
        }
        super.onDestroy();
    }


    /**
     * While held, compare mode is on for the selected slot, an info text shows, and all touches
     * are blocked; release clears all three.
     */
    @Override
    public void onFilterCompareTouched(boolean isOn) {
        if(isOn) {
            isFilterCompareOn = true;

            setTextInfo(getString(R.string.filter_compare_original), TextPosition.Bottom);
            fadeInTextView();

        }
        else {
            isFilterCompareOn = false;

            text_info.setText("");
            if(Common.API_VERSION < 11)
                text_info.setTextColor(Color.argb(0x00, 0xFF, 0xFF, 0xFF));
            else
                text_info.setAlpha(0.0f);
            text_info.invalidate();

        }

        // Click 불가 ----------------------------------------------
        mainTouchBlock(isOn, TouchBlockArea.ALL);

        SlotView slot_view = SlotManager.sharedInstance().getCurrentSelectedSlot();
        slot_view.setCompare(isOn);
        slot_view.redraw();

    }


    /**
     * Logs the applied filter's theme and whether its opacity differs from the default, ends
     * filter mode, and releases the filter list after the menu switch. Touches blocked here are
     * unblocked by the caller's zoom-out.
     */
    @Override
    public void onFilterEffectTypeButtonClick(int position) {
        Layout layout = LayoutManager.sharedInstance().getCurrentLayout();
        SlotManager slotManager = SlotManager.sharedInstance();
        int all_slotcount = layout.getNumberOfSlots();
        int current_slot = LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout();
        SlotView slot_view = slotManager.getCurrentSelectedSlot();
        ImageSet imageset = ImageManager.sharedInstance().getImage(slot_view.getImageKey());

        int filterNumber = imageset.getFilterNumber();
        float opacity = imageset.getFilterOpacity();
        float defalut_opacity = imageset.getFilterOpacityDefaultValue();

        // 닫기 터치 블락
        mainTouchBlock(true, TouchBlockArea.ALL);

        currentDetailEditMode = DetailEditMode.None;

        String cate = FilterService.getService().photoAndNormalPresetFilters.get(filterNumber).getTheme().name;

        JBCLog.logEvent("Filters_Collage", JBCLog.getParams("Category", cate));

        if (opacity != defalut_opacity)
            JBCLog.logEvent("Filters_Collage", JBCLog.getParams("DetailAdjust", "YES"));
        else
            JBCLog.logEvent("Filters_Collage", JBCLog.getParams("DetailAdjust", "NO"));

        bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Main, new Runnable() {
            @Override
            public void run() {
                // 하단 메뉴 변경 및 정리
                filterListLayout.release();
            }
        });

    }


    @Override
    public void onFilterMenuButtonClick(int menuId) {
        switch (menuId) {
            case R.id.filter_menu_cancel:
                onFilterCancel();
                break;

            case R.id.filter_menu_apply:
                // Keeps the chosen preset: logs it, ends the filter mode and releases the list
                // (touches stay blocked until the zoom-out below ends).
                onFilterEffectTypeButtonClick(menuId);

                zoomOutSelectedSlot(true, new Executor() {
                    @Override
                    public void execute() {
                        mainTouchBlock(false, TouchBlockArea.ALL);
                    }
                });

                filterListLayout.showHideShuffleButton(false);
                subviewController.setAdjustResetButtonEnabled(true);
                break;

            default:
                break;
        }
    }


    @Override
    public void onFilterOpacitySliderBegin(SeekBar seekBar) {
        mainTouchBlock(true, TouchBlockArea.ALL);
    }


    @Override
    public void onFilterOpacitySliderChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser == false) return;

        SlotView slot_view = SlotManager.sharedInstance().getCurrentSelectedSlot();
        ImageSet imageset = ImageManager.sharedInstance().getImage(slot_view.getImageKey());

        // Slider 0..100 becomes opacity 0..1; 75 gives 0.75.
        imageset.setFilterOpacity(progress / 100f);
        slot_view.invalidate();

    }


    @Override
    public void onFilterOpacitySliderEnd(SeekBar seekBar) {
        mainTouchBlock(false, TouchBlockArea.ALL);
    }


    /**
     * Shows "opacity : N" near the bottom and, for user drags, fades it out after 700 ms.
     */
    @Override
    public void onFilterProgressChanged(SeekBar seekBar, float ratio, int progress, boolean fromUser) {
        fadeInTextView();
        // 수치확인 안내 문구 변경
        setTextInfo(String.format("%1$s : %2$d", JBResource.getString("filter_opacity"), progress), TextPosition.Bottom);
        // 잠시 후에 입력 안내 없애기
        if(fromUser) fadeOutTextView(700);

    }


    /**
     * Only while the banner is visible: down slides it to translation 0, otherwise by
     * translateValue, over 300 ms.
     */
    @Override
    public void onFilterSeekBarAnimation(boolean down, int translateValue) {
        if(!inAppBannerHidden) {
            Animator animator;

            if (down) {
                // Seekbar ON
                animator = JBAnimator.getObjectAnimator(inAppBanner, JBAnimator.Property.TRANSLATION_Y, 0);

            } else {
                // Seekbar OFF
                animator = JBAnimator.getObjectAnimator(inAppBanner, JBAnimator.Property.TRANSLATION_Y, translateValue);

            }

            animator.setDuration(300);
            animator.start();
        }

    }


    /**
     * Opens the shop from the magazine or frame shuffle, aimed at the frame item.
     */
    @Override
    public void onFrameBannerClick() {
        createAndShowShopView((LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine ? "MagazinesShuffle" : "FramesShuffle"), "moldiv.iap001.frame");
    }


    @Override
    public void onFrameSubMenuClick(int position) {
        sub_menu_action(position);

    }


    public void onGetKeyboardHeightListener() {
        getKeyboardHeight();
    }


    //카메라가 실행될 수 있는 상태로 됬을 때.
    public void onGrantedCameraPermission(int slotNumber) {

        // Stores the slot for setPreviewBitmapFromCamera and opens the camera 100 ms later. A null
        // intent shows a no-camera toast, and exceptions are swallowed.
        if(Util.CheckSDCardState()) {
            Intent_function.slotNumberForCameraIntent = slotNumber;

            // 핸들러를 통해 처리
            Handler h = new Handler() {
                public void handleMessage(Message msg) {
                    try {
                        intent_function = new Intent_function(EditActivity.this);
                        Intent i = intent_function.getCameraIntent();
                        if(i != null) {
                            try {
                                startActivityForResult(i, Constants.REQ_TAKE_PICTURE);
                            } catch (Exception e) {
                            }
                        } else {
                            // 카메라가 없을 때
                            try {
                                Toast t = Toast.makeText(EditActivity.this, getString(R.string.and_main_camera_hasnocamera), Toast.LENGTH_SHORT);
                                t.setGravity(Gravity.CENTER, 0, 0);
                                t.show();
                            } catch (Exception e) {
                            }
                        }
                    } catch(Exception e) {
                    }
                }
            };
            h.sendEmptyMessageDelayed(0, 100);
        }
        else {
            Dialog dia = createDialog(Common.DialogIndex.SDCard);
            dia.show();
        }

    }


    /**
     * Events are ignored while the shop dismisses, and the field is cleared at the end.
     */
    @Override
    public void onInAppShopViewClosed(View view) {
        JBCInteraction.beginIgnoringAllEvents();
        ShopView.dismissInAppShopView(shopView, null, new Runnable() {
            @Override
            public void run() {
                shopView.setOnListener(null);
                shopView = null;

                JBCInteraction.endIgnoringAllEvents();
            }
        });
    }


    /**
     * After a purchase, removes the banner tied to each owned item: the filter banner, the bottom
     * menu banner and the shuffle banner.
     */
    @Override
    public void onInAppShopViewPurchased(View view, String[] identifiers) {

        // 이펙트 구매했을때 InAppBanner 제거
        if(JBCInAppService.getOwnedInApp("moldiv.iap002.effect")) {
            if(inAppBanner != null && inAppBanner.getParent() != null && inAppBanner.getParent() instanceof ViewGroup) {
                ((ViewGroup) inAppBanner.getParent()).removeView(inAppBanner);
                inAppBanner = null;
                inAppBannerHidden = true;
            }
        }

        // 배경 구매했을때 BottomMenu Banner 제거
        if(JBCInAppService.getOwnedInApp("moldiv.iap003.background")) {
            bottomMenuController.removeInAppBanner();
        }

        // 프레임 구매했을때 Shuffle, SubMenu Banner 제거
        if(JBCInAppService.getOwnedInApp("moldiv.iap001.frame")) {
            subviewController.hideInAppBanner(new Runnable() {
                @Override
                public void run() {
                    subviewController.setShuffleTouchBlockOn(false);
                    subviewController.setMainBottomMenuHidden(false, true);
                    subviewController.removeInAppBanner();
                }
            });
        }

    }


    @Override
    public void onInAppViewClosed(JBCAbstractInAppView view) {
        view.release(new Runnable() {
            @Override
            public void run() {

            }
        });
    }


    /**
     * Releases the view, then shows the purchase dialog.
     */
    @Override
    public void onInAppViewPurchased(JBCAbstractInAppView view, String identifier) {
        view.release(new Runnable() {
            @Override
            public void run() {
                JBCInAppService.showPurchaseDialog(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });
    }


    // 편집 DetailMenu 모니터링 - 실행 (layout 터치처리 막기)
    @Override
    public void onLayoutBaseTouchDown() {

        // Touches are blocked while the layout base is pressed.
        mainTouchBlock(true, TouchBlockArea.ALL);

    }

    /**
     * Releasing the layout base ends switch mode, closes the tablet stamp shop and the save sizes,
     * and closes the frame sub menu.
     */
    @Override
    public void onLayoutBaseTouchUp() {

        mainTouchBlock(false, TouchBlockArea.ALL);

        // SlotView Switch모드 해제
        SlotManager.sharedInstance().setSlotSwitchMode(false, 0);

        if(JBDevice.getScreenType().isTablet()) {
            // 데코 스탬프 보여주는 상태에서 Frame view 터치했을때 데코 닫기
            if (deco_layout.isShownStampShop()) {
                deco_layout.setOffStampShop();
            }
        }

        // 저장 설정 창이 띄워져 있을 경우 닫기  --------------------------------------------------------
        if (saveMenuController.isSaveSizeShown()) {

            setToggleEmptyView(false, 0, null);

            bottomMenuController.toggleBottomMenu(true);

            subviewController.hideBlurImageView(controller);

            saveMenuController.toggleSaveSizeLayout(false);

        }

        bottomMenuController.closeFrameSubMenu();

    }


    /**
     * On tablets, open save sizes close first. Then switch mode ends and the chosen main button
     * acts: save, frame, text, stamp or back.
     */
    @Override
    public void onMainMenuButtonClick(int position) {
        if(JBDevice.getScreenType().isTablet()) {
            if (saveMenuController.isSaveSizeShown()) {

                bottomMenuController.toggleBottomMenu(true);

                subviewController.hideBlurImageView(controller);

                saveMenuController.toggleSaveSizeLayout(false);
            }
        }

        // SlotView Switch모드 해제
        SlotManager.sharedInstance().setSlotSwitchMode(false, 0);

        // 타블릿전용 - MainMenu 버튼 터치시 SubView고정모드 해제 (BG, Stamp 인앱 Show)
        setOffSubLayoutForTablet(position);

        LayoutManager.sharedInstance().getCurrentLayout().getType();

        if (position == R.id.menu_save) {
            // The save sizes open over the blurred, darkened layout; the size buttons call
            // onSaveSizeButtonUp.
            subviewController.showBlurImageView(this, controller);
            bottomMenuController.toggleBottomMenu(false);
            saveMenuController.toggleSaveSizeLayout(true);
        } else if (position == R.id.menu_frame) {
            current_main_page = EditMode.Frame;
            bottomMenuController.setMainSubMenu(0);
        } else if (position == R.id.menu_text) {
            showTextInputDialog();
        } else if (position == R.id.menu_stamp) {
            // Stamp mode: the sticker panel opens, and the stamp sub menu (clip, copy, erase)
            // replaces the frame one; stickers can be grabbed in this mode.
            current_main_page = EditMode.Stamp;
            bottomMenuController.setMainSubMenu(2);
            showStickerCategory();
        } else if (position == R.id.menu_toMain) {
            onBackPressed();
        }
    }


    @Override
    public void onPatternCategoryClick(int position) {

    }


    /**
     * Index = page × items per page + position, so with N items per page, page 2 position 3 is 2N
     * + 3. Free patterns are labelled from 1, and premium labels continue after the free list:
     * premium index 0 after 10 free patterns is "Pattern 11".
     */
    @Override
    public void onPatternItemClick(int category, int clickedPage, int position) {
        int pagePositionCount = (JBDevice.getScreenType().isTablet() ? BackgroundListAdapter.SINGLE_PAGE_COUNT_TABLET : BackgroundListAdapter.SINGLE_PAGE_COUNT);

        int clickedLastPosition = clickedPage * pagePositionCount;

        int clickedPosition = clickedLastPosition + position;

        // Category FREE_BG indexes the basic pattern list and passes -1. Any other category
        // indexes the premium list and passes the index itself.
        if(category == BgIndexList.FREE_BG) {
            controller.changeLayoutBackground(Layout.LayoutBGType.Pattern, BitmapResourceManager.loadBitmapNonScale(BgIndexList.basic_bg_pattern_list[clickedPosition]), -1, "Pattern " + (clickedPosition + 1));
        } else {
            controller.changeLayoutBackground(Layout.LayoutBGType.Pattern, BitmapResourceManager.loadBitmapNonScale(BgIndexList.premium_bg_pattern_list[clickedPosition]), clickedPosition, "Pattern " + (clickedPosition + 1 + BgIndexList.basic_bg_pattern_list.length));
        }
        controller.refreshBackground();

        subviewController.setAdjustResetButtonEnabled(true);
    }


    // --------------------------------------------
    // ~ Lifecycle method
    // --------------------------------------------

    @Override
    protected void onPause() {
        // Tablets mark a pending refresh for onResume.
        super.onPause();
        if(JBDevice.getScreenType().isTablet()) isResume = true;
    }


    /**
     * Opens the gallery for a background photo, asking for read permission first if needed; the
     * result arrives in onActivityResult.
     */
    @Override
    public void onPhotoBGButtonClick() {
        final Runnable newPhotoAction = new Runnable() {
            @Override
            public void run() {
                // 배경 새사진가져오기 버튼으로 갤러리 실행 하는 기능

                // 하단 메뉴 변경 및 정리
                bottomMenuController.toggleIAPLayout(false);
                startActivityForResult(intent_function.getGalleryIntent(), Constants.REQ_PHOTO_BG_IMAGE);
            }
        };

        // Runtime Permission System
        if(JBFeature.isGrantedPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            newPhotoAction.run();
        } else {
            JBFeature.cacheRequestPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, new JBFeature.OnRequestPermissionResult() {
                @Override
                public void onRequestPermissionResult(String[] permissions, int[] grantResults) {
                    for(int i = 0; i < permissions.length; i++) {
                        if(permissions[i].equals(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                newPhotoAction.run();
                            }
                        }
                    }
                }
            });
            JBFeature.performRequestPermissions();
        }

    }


    /**
     * Tablets coming back from pause hide the layout and redo the orientation layout 200 ms later.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (isResume && JBDevice.getScreenType().isTablet() && controller != null) {

            if(controller.wrapView != null) controller.wrapView.setAlpha(0);
            if(SlotManager.sharedInstance().getZoomedSlotView() != null) SlotManager.sharedInstance().getZoomedSlotBaseView().setAlpha(0);

            refreshOrientationChanged(true);

            isResume = false;

        }

        if(current_main_page == EditMode.Text) {
            Handler h = new Handler() {
                public void handleMessage(Message msg) {
                }
            };
            h.sendEmptyMessageDelayed(0, 500);
        }
    }


    // --------------------------------------------
    // ~ RotateLayout delegate
    // --------------------------------------------

    @Override
    public void onRotateMenuButtonClick(int menuId) {
        // 사진 슬롯위에붙은 MainMenu(Filter, Rotate) --------------------------------------------------------
        SlotView slot_view = SlotManager.sharedInstance().getCurrentSelectedSlot();

        // pass false resets the straighten slider to 0 and recomputes the zoom after the switch.
        // Apply and cancel keep pass true.
        boolean pass = true;  // false면 회전 후 SeekBar, ZoomScale 재처리

        switch(menuId) {
            case R.id.rotate_sub_menu_ccw:
                // Quarter turns clear the straighten angle first; ccw adds −90 and cw adds 90 to
                // the outer angle.
                slot_view.setInnerDegree(0.0f);
                slot_view.addOuterDegree(-1 * 90.0f);
                pass = false;
                break;
            case R.id.rotate_sub_menu_cw:
                slot_view.setInnerDegree(0.0f);
                slot_view.addOuterDegree(90.0f);
                pass = false;
                break;
            case R.id.rotate_sub_menu_reset:
                slot_view.resetFlip();
                slot_view.setInnerDegree(0.0f);
                slot_view.resetOuterDegree();
                pass = false;
                break;
            case R.id.rotate_sub_menu_flip_h:
                slot_view.setInnerDegree(0.0f);
                slot_view.toggleHorizontalFlipped();
                pass = false;
                break;
            case R.id.rotate_sub_menu_flip_v:
                slot_view.setInnerDegree(0.0f);
                slot_view.toggleVerticalFlipped();
                pass = false;
                break;
            case R.id.rotate_menu_cancel:
                onRotateCancel();
                break;

            case R.id.rotate_menu_apply:
                String cate = "";
                if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine ) {
                    cate = "Magazine";
                } else {
                    cate = "Collage";
                }
                // Each non-default part is logged separately.
                if (slot_view.getInnerDegree() != 0.0f) {
                    JBCLog.logEvent(cate, JBCLog.getParams("Rotate", "Straighten"));
                }
                if (slot_view.getOuterDegree() != 0.0f) {
                    JBCLog.logEvent(cate, JBCLog.getParams("Rotate", "Angle"));
                }
                if (slot_view.getHorizontalFlipped()) {
                    JBCLog.logEvent(cate, JBCLog.getParams("Rotate", "HorizontalFlip"));
                }
                if (slot_view.getVerticalFlipped()) {
                    JBCLog.logEvent(cate, JBCLog.getParams("Rotate", "VerticalFlip"));
                }

                // Click 불가 ----------------------------------------------
                mainTouchBlock(true, TouchBlockArea.ALL);

                currentDetailEditMode = DetailEditMode.None;

                zoomOutSelectedSlot(true, new Executor() {
                    @Override
                    public void execute() {
                        // Click 가능
                        mainTouchBlock(false, TouchBlockArea.ALL);

                    }
                });

                bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Main);

                subviewController.setAdjustResetButtonEnabled(true);

                break;
            default:
                pass = false;
                break;
        }

        if(!pass) {
            // SeekBar 0값 처리
            bottomMenuController.setRotateInnerDegreeSliderValue(0.0f);

            // 현재 ZoomScale 값 재처리
            slot_view.resetZoomScale();

            slot_view.invalidate();
        }

    }


    @Override
    public void onRotateStraigtenSliderBegin(SeekBar seekBar) {
        mainTouchBlock(true, TouchBlockArea.ALL);
    }


    @Override
    public void onRotateStraigtenSliderChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // 사진 슬롯위에붙은 Straighten(수평, 수직) -----------------------------------
        SlotView slot_view = SlotManager.sharedInstance().getCurrentSelectedSlot();

        // Center Align 정리
        slot_view.toCenter();

        // The slider maps 0..100 to −45..45 degrees: 50 gives 0, 75 gives 22.5, 0 gives −45.
        float innerDegree = ((float)progress - 50.0f) / 50.0f * 45.0f;

        slot_view.setInnerDegree(innerDegree);

        // Redrawn here only when fitToBoundary returns false.
        if(slot_view.fitToBoundary(false) == false) slot_view.invalidate();
    }


    @Override
    public void onRotateStraigtenSliderEnd(SeekBar seekBar) {
        mainTouchBlock(false, TouchBlockArea.ALL);
    }


    // --------------------------------------------
    // ~ SaveMenuDelegate
    // --------------------------------------------

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }


    // Save Quality 하나를 선택했을시.
    @Override
    public void onSaveSizeButtonUp(final LayoutSaveImageCreator.SaveQuality quality) {

        // Logs the save, drops empty slots, renders a Thumbnail-quality image at the save view
        // size, then hands it to addSocialSaveView, which saves the chosen quality.
        setSaveFlurryEvent(quality);

        if (controller.layout.getType() == Layout.LayoutType.Collage || controller.layout.getType() == Layout.LayoutType.Stitch) {
            SlotManager.sharedInstance().removeEmptySlots();
        }

        saveMenuController.prepareSave();

        final Size size = controller.getViewSizeForSave();

        for (int i = 0; i < DecoLayout.deco_list.size(); i++) {
            Bitmap bmp = ((BitmapDrawable) DecoLayout.deco_list.get(i).deco_stamp).getBitmap();
            bmp.isRecycled();
        }

        // 저장 Service --------------------------------------------------------
        LayoutSaveImageCreator.createSaveImage(controller.layout, LayoutSaveImageCreator.SaveQuality.Thumbnail, size, this, null, new LayoutSaveImageCreator.SaveCallback() {
            @Override
            public void onSaveFinished(Bitmap saveImage) {
                addSocialSaveView(saveImage, quality, size);

                for (int i = 0; i < DecoLayout.deco_list.size(); i++) {
                    Bitmap bmp = ((BitmapDrawable) DecoLayout.deco_list.get(i).deco_stamp).getBitmap();
                    bmp.isRecycled();
                }
            }
        });
    }


    /** Shuffle 버튼 액션 */
    @Override
    public void onShuffleButtonClick(final int shuffleIndex, final Executor executor) {
        // Without the full or frame item, pools alternate. CLASSIC: odd shuffleIndex gives
        // premium, even gives basic. MAGAZINE with 6 or more filled slots flips from the current
        // category; with fewer, premium except at multiples of 5 (0, 5, 10 are basic). Owning
        // either item allows any layout.
        LayoutManager.LayoutShuffleType shuffleType = LayoutManager
                .LayoutShuffleType.ALL; // default

        boolean isOwnedUpgradeInApp = JBCInAppService.getOwnedInApp("moldiv.iap004.full") || JBCInAppService.getOwnedInApp("moldiv.iap001.frame");

        if (!isOwnedUpgradeInApp) {

            if (CollageActivity.currentMode == CollageActivity.FunctionMode.CLASSIC) {
                shuffleType = shuffleIndex % 2 != 0 ? LayoutManager.LayoutShuffleType.Premium : LayoutManager.LayoutShuffleType.Basic;
            } else if (CollageActivity.currentMode == CollageActivity.FunctionMode.MAGAZINE) {

                // 슬롯이 6개 이상이면 베이직과 프리미엄을 번갈아 보여줌
                if (SlotManager.sharedInstance().getImageFilledSlotList().size() >= 6) {

                    // 현재 베이직 레이아웃이면 프리미엄으로, 아니면 베이직으로
                    if (LayoutManager.sharedInstance().getCurrentLayout().getCategory() == Layout.LayoutCategory.Basic) {
                        shuffleType = LayoutManager.LayoutShuffleType.Premium;
                    } else {
                        shuffleType = LayoutManager.LayoutShuffleType.Basic;
                        subviewController.resetShuffleCount();
                    }
                } else if (shuffleIndex % 5 != 0) {
                    shuffleType = LayoutManager.LayoutShuffleType.Premium;
                } else {
                    // 다섯 번째마다 베이직
                    shuffleType = LayoutManager.LayoutShuffleType.Basic;
                }
            }
        }

        // 셔플을 위해 선택된 레이아웃 풀
        ArrayList<Layout> layoutPool = LayoutManager.sharedInstance().getShufflePool(LayoutManager.sharedInstance().getCurrentLayout(), shuffleType);

        // With an empty pool nothing changes, and executor runs at once.
        if (layoutPool.size() <= 0) {
            if (executor != null) executor.execute();
            return;
        }

        randomGenerator.nextInt(layoutPool.size());

        // 각각의 기능에 따라, log 보내는 것 분기
        int currentLayoutNumber = -1;
        if (CollageActivity.currentMode == CollageActivity.FunctionMode.CLASSIC) {
            // classic 기능일때
            JBCLog.logEvent("CollageFrames", JBCLog.getParams("Shuffle", "Shuffle"));

            currentLayoutNumber = LayoutManager.sharedInstance().getCurrentLayout().getNumber();

        } else if (CollageActivity.currentMode == CollageActivity.FunctionMode.MAGAZINE) {
            // Magazine 기능일때
            JBCLog.logEvent("Magazine", JBCLog.getParams("Shuffle", "Shuffle"));

            currentLayoutNumber = LayoutManager.sharedInstance().getCurrentMagazineLayoutNumber();
        }


        Layout newLayout;
        // 최종 shuffle layout으로 선택된 레이아웃
        if (layoutPool.size() >= 2) {
            // 2개 이상일 때는 셔플후 중복된 레이아웃이 선택되지 않게 한다

            while (true) {
                // 이전 레이아웃과 다른 레이아웃이 나타날때 까지 지속적으로 랜덤으로 레이아웃 선택
                newLayout = layoutPool.get(randomGenerator.nextInt(layoutPool.size()));
                // With two or more layouts in the pool, draws repeat until the number differs from
                // the current one.
                if (newLayout.getNumber() != currentLayoutNumber) break;

            }
        } else {
            newLayout = layoutPool.get(randomGenerator.nextInt(layoutPool.size()));
        }

        // 상품을 안 샀고 premium 레이아웃인 경우
        if (!isOwnedUpgradeInApp && newLayout.getCategory() == Layout.LayoutCategory.Premium) {
            // A premium pick without purchase blocks shuffle touches and shows or refreshes the
            // banner. A free pick hides a banner that is shown.
            subviewController.setShuffleTouchBlockOn(true);

            // 배너가 보여져있다면 배너 텍스트 변경 및 위치 새로고침
            if (subviewController.isInAppBannerShown()) {
                subviewController.refreshInAppBanner(null);

            } else {
                // 배너를 보여줘야 함
                subviewController.showInAppBanner();

                subviewController.setMainBottomMenuHidden(true, true);
            }

        } else if (subviewController.isInAppBannerShown()) {
            // 배너가 보여져있다면 배너 히든
            subviewController.setShuffleTouchBlockOn(false);
            subviewController.hideInAppBanner();

            subviewController.setMainBottomMenuHidden(false, true);
        }

        // 여기서 애니메이션 처리하고 refresh 한다
        changeLayoutWithAnimation(newLayout, true, true, true, true, executor);

        // adjust reset 버튼 활성화
        subviewController.setAdjustResetButtonEnabled(true);
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onTextRemoveButtonLongClick(int resetAll) {
    }


    /**
     * Touches are blocked while the wrap view is pressed.
     */
    @Override
    public void onWrapViewTouchDown(MotionEvent event) {
        // 먼저 mainTouchBlock을 강제로 켬
        mainTouchBlock(true, TouchBlockArea.ALL);

    }


    /**
     * Releasing the wrap view ends switch mode, closes the tablet stamp shop and the save sizes,
     * and closes the frame sub menu.
     */
    @Override
    public void onWrapViewTouchUp(MotionEvent event) {

        // 먼저 mainTouchBlock을 강제로 끔
        mainTouchBlock(false, TouchBlockArea.ALL);

        SlotManager.sharedInstance().setSlotSwitchMode(false, 0);

        // 태블릿에서 스탬프 샵이 열려 있으면 닫기
        if (JBDevice.getScreenType().isTablet() && this.deco_layout.isShownStampShop()) {
            this.deco_layout.setOffStampShop();
        }

        // Save 모드 나가기
        if (this.saveMenuController.isSaveSizeShown()) {
            setToggleEmptyView(false, 0, null);
            bottomMenuController.toggleBottomMenu(true);
            subviewController.hideBlurImageView(this.controller);
            saveMenuController.toggleSaveSizeLayout(false);
        }

        // 프레임 서브 메뉴 닫기
        bottomMenuController.closeFrameSubMenu();

    }


    @Override
    public void requestLayoutBaseViewInvalidate() {
        this.controller.view.invalidate();
    }


    @Override
    public void requestLayoutRefresh() {
        this.controller.refreshView();
    }


    @Override
    public void requestLayoutRefresh(Executor executor) {
        this.controller.refreshView(executor);
    }


    /**
     * Skipped while a popup or the stamp shop is open. The menu is placed at a 20x20 rect around
     * the point, inside the layout view's visible rect shrunk to 0.9 about its centre, so
     * (0,0)–(1000,800) becomes (50,40)–(950,760).
     */
    @Override
    public void requestShowPopupMenuAt(Point point, int slotIndex) {

        if (PopupMenu.isPopupMenuShowing || deco_layout.isShownStampShop()) {
            return;
        }

        subviewController.hideTapHere();

        Rect available_rect = new Rect();
        this.controller.view.getGlobalVisibleRect(available_rect);

        // available_rect 은 controller view 영역을 중심 기준 0.9배로 줄인 사이즈
        float scale = 0.9f;
        RectF availibleRectF = new RectF(available_rect);
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(scale, scale, available_rect.centerX(), available_rect.centerY());
        scaleMatrix.mapRect(availibleRectF);
        available_rect.set((int) availibleRectF.left, (int) availibleRectF.top, (int) availibleRectF.right, (int) availibleRectF.bottom);

        Layout layout = LayoutManager.sharedInstance().getCurrentLayout();

        // -1 builds a menu tied to no slot, from the filled slot count.
        if (slotIndex == -1) {
            PopupMenu menu = new PopupMenu(
                    getApplicationContext());

            menu.setMenuType(this, layout.getType(),
                    SlotManager.sharedInstance().countImageFilledSlot(), true, true);
            Rect rect = new Rect(point.x - 10,
                    point.y - 10, point.x + 10,
                    point.y + 10);

            menu.setShowRect(rect, available_rect);
            menu.setDelegate(popupMenuActionHandler);
            menu.setSlotNumber(slotIndex);
            subviewController.addViewOnPopupMenuLayer(menu);
            menu.showAnimate();
        } else {
            SlotView slot = SlotManager.sharedInstance().getSlot(slotIndex);

            SlotManager.sharedInstance().selectSlot(slotIndex);

            int type;

            // Stitch and Collage menus count filled slots; other types use the layout's slot
            // count.
            if (layout.getType() == Layout.LayoutType.Stitch
                    || layout.getType() == Layout.LayoutType.Collage) {
                type = SlotManager.sharedInstance()
                        .countImageFilledSlot();
            } else {
                // Stitch가 아닌 경우에는 그냥 레이아웃 안의 슬롯을
                // 바로 사용하면됨
                type = layout.getNumberOfSlots();
            }

            // slot이 세팅된 경우
            PopupMenu menu = new PopupMenu(getApplicationContext());

            menu.setMenuType(getApplicationContext(), layout.getType(), type, slot.getImageKey() == 0);
            Rect rect = new Rect(
                    point.x - 10,
                    point.y - 10, point.x + 10,
                    point.y + 10);
            menu.setShowRect(rect, available_rect);
            menu.setDelegate(popupMenuActionHandler);
            menu.setSlotNumber(slotIndex);
            subviewController.addViewOnPopupMenuLayer(menu);
            menu.showAnimate();
        }
    }


    public void saveMenuBackClicked() {
        // 백버튼 누를 시에, 사이즈 선택 화면을 닫음
        if (this.saveMenuController.isSaveSizeShown()) {
            setToggleEmptyView(false, 0, null);
            bottomMenuController.toggleBottomMenu(true);
            subviewController.hideBlurImageView(this.controller);
            saveMenuController.toggleSaveSizeLayout(false);
        }
    }


    @Override
    public void setTextInfo(String msg, TextInfoDelegate.TextPosition textPosition) {
        Rect availableRect = getCurrentArea(false);

        float y;

        if (textPosition.equals(TextPosition.Top)) {
            y = availableRect.centerY() * 0.4f;
        } else if (textPosition.equals(TextPosition.Bottom)) {
            Rect subviewRect = new Rect(availableRect);

            if (this.inAppBanner != null && !this.inAppBannerHidden) {
                this.inAppBanner.getGlobalVisibleRect(subviewRect);
            } else if (this.filterListLayout.seekBarLayout != null) {
                this.filterListLayout.seekBarLayout.getGlobalVisibleRect(subviewRect);
            }

            y = subviewRect.top * 0.9f;
        } else {
            y = availableRect.centerY() - text_info.getHeight() / 2;
        }

        text_info.setY(y);
        text_info.setText(msg + " ");
    }


    @Override
    public void setToggleEmptyView(boolean show, float alpha, View.OnTouchListener onTouchListener) {
        if (show) {
            empty_view.setAlpha(alpha);

            if (!empty_view.isShown()) {
                empty_view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
                empty_view.setVisibility(View.VISIBLE);
            }

            empty_view.invalidate();
            empty_view.setOnTouchListener(onTouchListener);

        } else {
            if (empty_view.isShown()) {
                empty_view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
                empty_view.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Opens the popup at the slot's centre, converted to layout coordinates through the wrap view,
     * layout view and slot offsets. Slot single taps are turned off until a menu button or cancel
     * turns them back on.
     */
    @Override
    public void showPopupMenuAtSlot(int slotIndex) {

        if (PopupMenu.isPopupMenuShowing || deco_layout.isShownStampShop()) {
            return;
        }

        subviewController.hideShuffleTapHere();
        subviewController.hideTapHere();

        SlotManager.sharedInstance().setSlotSingleTapEnabled(false);

        View wrapView = this.controller.wrapView;

        SlotView slot = SlotManager.sharedInstance().getSlot(slotIndex);
        PointF center = slot.getCenterPoint();

        center.set(center.x + wrapView.getX() + this.controller.view.getX() + slot.getX(),
                center.y + wrapView.getY() + this.controller.view.getY() + slot.getY());

        // A scaled wrap view scales the point about its own centre; scale 0.5 about (500, 400)
        // maps (700, 400) to (600, 400).
        if (wrapView.getScaleX() != 1f || wrapView.getScaleY() != 1f) {

            Matrix matrix = new Matrix();
            matrix.postScale(wrapView.getScaleX(), wrapView.getScaleY(),
                    wrapView.getX() + wrapView.getWidth() / 2f, wrapView.getY() + wrapView.getHeight() / 2f);

            float[] mappedPoints = new float[]{center.x, center.y};
            matrix.mapPoints(mappedPoints);

            center.set(mappedPoints[0], mappedPoints[1]);
        }

        PopupMenu menu = new PopupMenu(getApplicationContext());

        Rect available_rect = new Rect();
        this.controller.view.getGlobalVisibleRect(available_rect);

        float scale = 0.9f;
        RectF availibleRectF = new RectF(available_rect);
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(scale, scale, available_rect.centerX(), available_rect.centerY());
        scaleMatrix.mapRect(availibleRectF);
        available_rect.set((int) availibleRectF.left, (int) availibleRectF.top, (int) availibleRectF.right, (int) availibleRectF.bottom);

        Layout layout = LayoutManager.sharedInstance().getCurrentLayout();

        menu.setMenuType(this, layout.getType(), layout.getNumberOfSlots(), slot.getImageKey() == 0);

        // PopupMenu를 슬롯 중앙에 표시
        Rect rect = new Rect((int) center.x - 10, (int) center.y - 10,
                (int) center.x + 10, (int) center.y + 10);

        menu.setShowRect(rect, available_rect);

        menu.setDelegate(this.popupMenuActionHandler);

        menu.setSlotNumber(slotIndex);

        subviewController.addViewOnPopupMenuLayer(menu);

        menu.showAnimate();
    }


    public void showSocialViewManager() {

        // After a delay of 0.3, the share view slides in, then the share count is checked. Events
        // are ignored meanwhile, and also end when there is no manager.
        JBCInteraction.beginIgnoringAllEvents();

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                if (socialViewManager != null) {
                    socialViewManager.getSocialViewable().showShareViewAnimated(new CheckShareCountRunnable());
                } else {
                    JBCInteraction.endIgnoringAllEvents();
                }
            }

            class CheckShareCountRunnable implements Runnable {
                @Override
                public void run() {
                    checkImageShareCount();
                    JBCInteraction.endIgnoringAllEvents();
                }
            }

        }, 0.3F);


    }


    public void showTapHere() {
        subviewController.showTapHere(getApplicationContext(), this.controller, this.isBackEnabled, current_main_page);
    }


    /**
     * While a slot is touched, the bottom strip is blocked and deco items are disabled.
     */
    @Override
    public void slotTouchBegin() {
        mainTouchBlock(true, TouchBlockArea.BottomMenu);
        DecoLayout.setInteractionEnabled(false);
    }


    @Override
    public void slotTouchEnded() {
        mainTouchBlock(false, TouchBlockArea.BottomMenu);
        DecoLayout.setInteractionEnabled(true);
    }


    /**
     * BACK hides the share view and restores the editor menus. HOME resets every static position
     * and shared manager and starts the main screen. SAVE_COMPLETED shows the share view.
     */
    @Override
    public void socialViewManagerOnEvented(JBSocialViewManager socialViewManager, JBSocialViewManager.Event event) {
        if (event == JBSocialViewManager.Event.BACK) {

            final JBSocialViewManager finalSocialViewManager = socialViewManager;
            socialViewManager.getSocialViewable().hideShareViewAnimated(new Runnable() {
                @Override
                public void run() {
                    finalSocialViewManager.releaseSocialViewable();
                }
            });

            this.socialViewManager = null;

            setToggleEmptyView(false, 0, null);
            bottomMenuController.toggleBottomMenu(true);
            saveMenuController.toggleSaveSizeLayout(false);
            subviewController.hideBlurImageView(this.controller);

            if (current_main_page == EditMode.Frame) {
                subviewController.setShuffleButtonHidden(false, true);
                subviewController.setAdjustResetButtonHidden(false, true);
            }
        } else if (event == JBSocialViewManager.Event.HOME) {
            this.socialViewManager = null;

            // 모든거 reset 해야됨

            BottomMenuController.selectedBgPagePosition = 0;
            // HOME clears every stored page and item position, so the next session starts from the
            // defaults.
            BottomMenuController.isPremiumPage = false;
            BottomMenuController.free_item_position = -1;
            BottomMenuController.premium_item_position = -1;

            BottomMenuController.free_page_position = 0;
            BottomMenuController.premium_page_position = 0;

            BottomMenuController.free_page_selected_position = 0;
            BottomMenuController.premium_page_selected_position = 0;

            EditActivity.cachedStitchViewOffset = 1;
            EditActivity.previousLayoutName = new String(
                    "Empty");

            SubviewController.setShuffleButtonEnableStatus(false);
            SubviewController.setResetButtonEnableStatus(false);
            DecoParentLayout.cleanRatioValues();

            CollageActivity.currentFramePagePosition = 0;
            CollageActivity.cachedFrameItemPosition = -1;
            CollageActivity.cachedMagazineScrollY = 0;

            CollageActivity.selectedFramePagePosition = 0;
            CollageActivity.selectedFrameItemPosition = -99;
            CollageActivity.selectedMagazineItemPosition = -99;
            CollageActivity.shuffledMagazineItemPosition = -99;


            // 여기서 clean 할 것들 모두 모두 clean
            JNICanvas.nativeClearPhotoBGImage();
            // Deco items and managers are cleared before cleanUp, which handles the current layout
            // being null.
            DecoLayout.cleanAllDecoItems(getApplicationContext());
            SlotManager.sharedInstance().reset();
            LayoutManager.sharedInstance().reset();
            ImageManager.sharedInstance().reset();

            cleanUp();
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("start", CollageActivity.currentMode == CollageActivity.FunctionMode.MAGAZINE ? "magazine" : "collage");
            startActivity(i);
            finish();
        } else if (event == JBSocialViewManager.Event.SAVE_COMPLETED) {
            showSocialViewManager();
        }
    }


    /**
     * Logs share-view events other than SAVED and NONE. PROMOTION also logs the promoted name
     * taken from params under "value".
     */
    @Override
    public void socialViewManagerViewOnEvented(JBSocialViewManager jbSocialViewManager, JBSocialViewable.Event event, Map<String, Object> params) {
        if (event != JBSocialViewable.Event.SAVED
                && event != JBSocialViewable.Event.NONE) {

            if (event == JBSocialViewable.Event.PROMOTION) {
                JBCLog.logEvent("PromotionPlatform", JBCLog.getParams("SavePortion", "EditorSave"));

                String name = (String) params.get(("value"));

                JBCLog.logEvent("PromotionPlatform", JBCLog.getParams("EditorSave",
                        JBSocialSharePromotionView.getLogName(name)));
            }

            JBCLog.logEvent("SaveMenu", JBCLog.getParams("SaveMenu", event.asLogName()));

        }
    }


    public void sub_menu_action(int rsid) {
        // Ignored during animations or before setup. On tablets the stamp shop closes, and open
        // save sizes close and stop here.
        if (Common.isAnimationWorking || !isBackEnabled) {
            return;
        }

        LayoutManager.sharedInstance().getCurrentLayout().getType();

        SlotManager.sharedInstance().setSlotSwitchMode(false, 0);

        if (JBDevice.getScreenType().isTablet()) {
            if (this.deco_layout.isShownStampShop()) {
                this.deco_layout.setOffStampShop();
            }

            // 백버튼 누를 시에, 사이즈 선택 화면을 닫음
            if (this.saveMenuController.isSaveSizeShown()) {

                setToggleEmptyView(false, 0, null);
                bottomMenuController.toggleBottomMenu(true);
                subviewController.hideBlurImageView(this.controller);
                saveMenuController.toggleSaveSizeLayout(false);
                return;
            }

            bottomMenuController.closeFrameSubMenu();
        }

        // Stamp sub menu (its buttons call sub_menu_listener from the layout)
        if (rsid == R.id.mainSub_Stamp_clip) {
            if (JBFeature.isGrantedPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                onGrantedReadPermission();
            } else {
                JBFeature.cacheRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new JBFeature.OnRequestPermissionResult() {
                    @Override
                    public void onRequestPermissionResult(String[] permissions, int[] grantResults) {
                        for (int i = 0; i < permissions.length; i++) {
                            if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                onGrantedReadPermission();
                            }
                        }
                    }
                });
                JBFeature.performRequestPermissions();
            }
        } else if (rsid == R.id.mainSub_Stamp_copy) {
            startAutoScroll(EditMode.Stamp, DecoLayout.DecoItemMode.COPY);
        } else if (rsid == R.id.mainSub_Stamp_erase) {
            startAutoScroll(EditMode.Stamp, DecoLayout.DecoItemMode.REMOVE);
        }
    }


    public void sub_menu_listener(View v) {
        sub_menu_action(v.getId());
    }


    public void zoomInSelectedSlot() {

        // Lifts the selected slot out of the layout view into a white base view and animates it to
        // fill the current area while the layout scales to 0. Touches stay blocked until the zoom
        // ends. SlotManager records the slot, base view and child index for zoomOutSelectedSlot.
        mainTouchBlock(true, TouchBlockArea.ALL);

        subviewController.setShuffleButtonHidden(true, true);
        subviewController.setAdjustResetButtonHidden(true, true);

        final Layout layout = LayoutManager.sharedInstance().getCurrentLayout();

        final Layout.LayoutType layoutType = layout.getType();
        final int viewWidth = controller.view.getWidth();
        final int viewHeight = controller.view.getHeight();
        final int shortSide = (viewWidth < viewHeight) ? viewWidth : viewHeight;

        SlotManager.sharedInstance().setSlotLongTouchEnabled(false);
        SlotManager.sharedInstance().setSlotSingleTapEnabled(false);
        final SlotView slotView = SlotManager.sharedInstance().getCurrentSelectedSlot();
        slotView.setShadowOn(false);
        slotView.setInteractionEnabled(false);
        slotView.setDrawingCache(false);

        RelativeLayout slotParent = (RelativeLayout) slotView.getParent();

        float selectedSlotParentX, selectedSlotParentY, selectedSlotParentWidth, selectedSlotParentHeight, selectedSlotX, selectedSlotY;
        int zoomedSlotIndex;

        // The slot position is measured with a 20 px inset on each side, and Stitch adds its
        // scroll offset. A detached slot uses zeros.
        if ( slotView.getParent() != null ) {
            selectedSlotParentX = slotParent.getX();
            selectedSlotParentY = slotParent.getY();
            selectedSlotParentWidth = slotParent.getWidth();
            selectedSlotParentHeight = slotParent.getHeight();

            selectedSlotX = slotView.getX() + 20;
            selectedSlotY = slotView.getY() + 20;

            if (layoutType == Layout.LayoutType.Stitch) {
                Point offset = ((BaseViewStitch)controller.view).getOffset();

                selectedSlotX += offset.x;
                selectedSlotY += offset.y;
            }

            zoomedSlotIndex = slotParent.indexOfChild(slotView);
            slotParent.removeView(slotView);
        } else {
            selectedSlotParentX = 0;
            selectedSlotParentY = 0;
            selectedSlotParentWidth = 0;
            selectedSlotParentHeight = 0;

            selectedSlotX = 0;
            selectedSlotY = 0;
            zoomedSlotIndex = 0;
        }

        final ZoomInSlotBaseView zoomBaseView = new ZoomInSlotBaseView(getApplicationContext());
        SlotManager.sharedInstance().setZoomedSlotView(slotView);
        SlotManager.sharedInstance().setZoomedSlotBaseView(zoomBaseView);
        SlotManager.sharedInstance().setZoomedSlotIndex(zoomedSlotIndex);

        Animation scaleAnim = null;
        Animation.AnimationListener animListener = null;

        if (layoutType == Layout.LayoutType.Collage) {

            final CollageControlView collageControlView = slotView.getCollageSlot();

            float loadRatio = collageControlView.getItemLoadRatio();
            float baseRatio = DecoParentLayout.savedFrameRatio;
            // Collage: the base view takes the collage item's rect, scale and angle, so it starts
            // where the item is drawn.
            float imageMatrixRatio = loadRatio * baseRatio;

            // Margin ( spacing )
            int onSlotSpacing = (int)Math.ceil( 20 * imageMatrixRatio );

            // Margin ( border )
            float borderMargin = LayoutManager.sharedInstance().getCurrentLayout().getBorderMargin();

            // Region
            RectF imgSetRegion = new RectF( collageControlView.getItemRect() );

            float x = imgSetRegion.left + onSlotSpacing;
            float y = imgSetRegion.top + onSlotSpacing;
            // Like refreshZoomedSlotPosition: inset by ceil(20 × ratio) on each side, and 2 px
            // less with no border margin.
            float width = imgSetRegion.width() - onSlotSpacing * 2 - ( borderMargin > 0 ? 0 : 2 );
            float height = imgSetRegion.height() - onSlotSpacing * 2  - ( borderMargin > 0 ? 0 : 2 );
            float scale = collageControlView.getScale();

            if ( JBDevice.getScreenType().isTablet() ) {
                scale = scale * DecoParentLayout.getCurrentConfigurationRatio();
            }

            float rotate = collageControlView.getAngle();

            slotView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams paramsBaseView = new RelativeLayout.LayoutParams((int) width, (int) height);
            paramsBaseView.rightMargin = (int)-width;
            paramsBaseView.bottomMargin = (int)-height;
            zoomBaseView.setLayoutParams(paramsBaseView);

            zoomBaseView.setOriginalPosition(new PointF(x, y));
            zoomBaseView.setBackgroundColor(Color.WHITE);
            layout_area.addView(zoomBaseView);
            zoomBaseView.setX(x);
            zoomBaseView.setY(y);
            zoomBaseView.setScaleX(scale);
            zoomBaseView.setScaleY(scale);
            zoomBaseView.setRotation(rotate);

            zoomBaseView.setCollageZoomInPrevStatus((int)x, (int)y, scale, rotate);

            zoomBaseView.addView(slotView);

            slotView.setX((width - slotView.getWidth()) / 2.0f);
            slotView.setY((height - slotView.getHeight()) / 2.0f);

            slotView.setScaleX(imageMatrixRatio);
            slotView.setScaleY(imageMatrixRatio);

            final float zoomedImageWidth = width;
            final float zoomedImageHeight = height;

            // The wrap view animates to scale 0 over 900 ms. When that starts, the base view
            // animates to the centre over 1350 ms, and the wrap view is hidden when its own
            // animation ends.
            scaleAnim = new ViewScaleTranslateAnimation(controller.wrapView, 0f, 0f, 0f, 0f);
            scaleAnim.setDuration(900);
            animListener = new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    Common.isAnimationWorking = true;

                    collageControlView.setVisibility(View.INVISIBLE);

                    Animation scaleTransAnim = null;

                    Rect currentRect = getCurrentArea(true);

                    // Fit scale is the smaller of the area/size ratios; area 1000x800 and base
                    // 400x500 give min(2.5, 1.6) = 1.6, translated to left + 300, top + 150.
                    final float zoomedScaleX = (float)currentRect.width() / zoomedImageWidth;
                    final float zoomedScaleY = (float)currentRect.height() / zoomedImageHeight;
                    final float zoomScale = (zoomedScaleX < zoomedScaleY) ? zoomedScaleX : zoomedScaleY;

                    final float translateX = currentRect.left + (currentRect.width() - zoomedImageWidth) / 2;
                    final float translateY = currentRect.top + (currentRect.height() - zoomedImageHeight) / 2;

                    slotView.setScaleOfOuterView(zoomScale);

                    scaleTransAnim = new ViewRotateTranslateThenScaleAnimation(zoomBaseView, 0, translateX, translateY, zoomScale, zoomScale);
                    scaleTransAnim.setInterpolator(new DecelerateInterpolator(0.8f));
                    scaleTransAnim.setDuration(1350);
                    scaleTransAnim.setAnimationListener( new SlotZoomInEndListener() );

                    zoomBaseView.startAnimation(scaleTransAnim);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    controller.wrapView.setVisibility(View.INVISIBLE);
                    Common.isAnimationWorking = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                class SlotZoomInEndListener implements Animation.AnimationListener {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        slotView.setInteractionEnabled(true);
                        slotView.invalidate();

                        mainTouchBlock(false, TouchBlockArea.ALL);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                }

            };
        } else {
            int zoomInSlotBaseViewX, zoomInSlotBaseViewY;
            int zoomInSlotBaseViewWidth, zoomInSlotBaseViewHeight;

            float stitchMagazineOriginalSlotSpaceScale = 0.1f;

            // Spacing 0.5 with a 600 short side gives 60 and a margin of 30. The base width is
            // slot width − 40 + 60, so 300 gives 320; with no spacing it is 2 px less.
            float zoomedSlotSpacing = layout.getBorderSpacing() * stitchMagazineOriginalSlotSpaceScale * shortSide * 2.0f;
            float zoomedSlotSpacingMargin = zoomedSlotSpacing / 2.0f;

            PointF originalPosition = null;

            zoomInSlotBaseViewX = (int)(selectedSlotParentX + (selectedSlotX - zoomedSlotSpacingMargin));
            zoomInSlotBaseViewY = (int)(selectedSlotParentY + (selectedSlotY - zoomedSlotSpacingMargin));
            zoomInSlotBaseViewWidth = (int)(slotView.getWidth() - 40 + zoomedSlotSpacing) - (zoomedSlotSpacing > 0 ? 0 : 2);
            zoomInSlotBaseViewHeight = (int)(slotView.getHeight() - 40 + zoomedSlotSpacing) - (zoomedSlotSpacing > 0 ? 0 : 2);

            /**
             * Magazine start
             */
            if (layout.getType() == Layout.LayoutType.Magazine) {

                // Magazine bases are 2 px larger, and the slot takes its element's zoom-in
                // background colour.
                zoomInSlotBaseViewWidth += 2;
                zoomInSlotBaseViewHeight += 2;

                // 매거진 Style 인 경우 해당 Slot 에 SlotBackgroundColor 가 있다면 그 값을 졍하준다.
                ArrayList<MagazineElement> magazineElements = LayoutManager.sharedInstance().getCurrentLayout().getMagazineElements();
                int currentSlotNumber = SlotManager.sharedInstance().getCurrentSelectedSlotNumber();

                for (MagazineElement magazineElement :magazineElements) {

                    if (magazineElement.getSlotNumber() == currentSlotNumber) {
                        slotView.setSlotBackgroundColor(magazineElement.getBGColorForZoomIn());
                        break;
                    }
                }
            }
            /**
             * Magazine end
             */

            zoomBaseView.setBGView(controller.view);
            zoomBaseView.setBGPosition(new Point((int) (selectedSlotX - zoomedSlotSpacingMargin), (int) (selectedSlotY - zoomedSlotSpacingMargin)));


            // Outside-clipped layouts give the base view the layout's clip path, padded by border
            // margin × 0.15 × the longer view side; 0.1 on 1000 gives 15.
            if (layout.isOutsideClipped()) {
                Rect viewRect = controller.getViewRect();
                float clippingPathPadding = (int)(layout.getBorderMargin() * 0.15f * Math.max(viewRect.width(), viewRect.height()));

                float clipPathScale = 1;
                float clipPathScale2D = 2 * clipPathScale;

                // clipMove
                SVGSmartPath clippingPath = new SVGSmartPath(layout.getOutsideClippingPath());
                clippingPath.a(new RectF(0, 0, viewRect.width(), viewRect.height()));
                clippingPath = clippingPath.a(-clippingPathPadding, SVGSmartPath.d.b, SVGSmartPath.b.b, clipPathScale2D);
                clippingPath.a(-clippingPathPadding, -clippingPathPadding);
                zoomBaseView.setClippingPath(clippingPath);
                zoomBaseView.setClippingPathOffset(clippingPathPadding);
            }

            // A previous zoom wrapper that is still attached is removed first.
            if (zoomWrapView != null) {
                ViewGroup parent = (ViewGroup)zoomWrapView.getParent();
                if (parent != null) parent.removeView(zoomWrapView);
                zoomWrapView = null;
            }

            zoomWrapView = new RelativeLayout(this);
            zoomWrapView.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint(Paint.FILTER_BITMAP_FLAG));
            RelativeLayout.LayoutParams paramsWrapView = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            paramsWrapView.addRule(RelativeLayout.CENTER_IN_PARENT);
            zoomWrapView.setLayoutParams(paramsWrapView);

            // 화면 비율 처리 ratio 가 중앙으로 모이게 zoomInOut 시작전 translation, scale 값을 저장하여 중앙으로 모이게 처리함.
            zoomWrapView.setTranslationX(controller.wrapView.getTranslationX());
            zoomWrapView.setTranslationY(controller.wrapView.getTranslationY());
            zoomWrapView.setScaleX(controller.wrapView.getScaleX());
            zoomWrapView.setScaleY(controller.wrapView.getScaleY());

            layout_area.addView(zoomWrapView);

            RelativeLayout.LayoutParams paramsBaseView = new RelativeLayout.LayoutParams(zoomInSlotBaseViewWidth, zoomInSlotBaseViewHeight);
            paramsBaseView.rightMargin = -zoomInSlotBaseViewWidth;
            paramsBaseView.bottomMargin = -zoomInSlotBaseViewHeight;

            zoomBaseView.setLayoutParams(paramsBaseView);

            zoomWrapView.addView(zoomBaseView);
            zoomBaseView.setX(zoomInSlotBaseViewX);
            zoomBaseView.setY(zoomInSlotBaseViewY);

            // The original position is stored relative to the parent size for zoom-out, so 200 in
            // an 800 parent gives 0.25. Stitch uses the content rect minus the scroll offset
            // instead.
            originalPosition = new PointF(selectedSlotX / selectedSlotParentWidth, selectedSlotY / selectedSlotParentHeight);

            if (layoutType == Layout.LayoutType.Stitch) {

                slotView.setImageScrollingEnabled(false);
                controller.view.setStitchLocationIndicatorVisible(false);

                offset = ((BaseViewStitch)controller.view).getOffset();

                Rect contentRect = ((BaseViewStitch)controller.view).getContentRect();

                originalPosition.set((selectedSlotX - offset.x - contentRect.left) / contentRect.width(),
                        (selectedSlotY - offset.y - contentRect.top) / contentRect.height());

            }

            zoomBaseView.setOriginalPosition(originalPosition);
            zoomBaseView.addView(slotView);
            // The slot sits at margin − 20 inside the base view.
            slotView.setX(zoomedSlotSpacingMargin - 20);
            slotView.setY(zoomedSlotSpacingMargin - 20);

            final float zoomedImageWidth = (float) zoomInSlotBaseViewWidth;
            final float zoomedImageHeight = (float) zoomInSlotBaseViewHeight;

            scaleAnim = new ViewScaleTranslateAnimation(controller.wrapView, 0f, 0f, 0f, 0f);
            scaleAnim.setDuration(450);

            final SlotView zoomedSlot = slotView;

            animListener = new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    Common.isAnimationWorking = true;

                    Rect currentRect = getCurrentArea(true);

                    final float zoomedScaleX = (float) currentRect.width() / zoomedImageWidth;
                    final float zoomedScaleY = (float) currentRect.height() / zoomedImageHeight;
                    final float zoomScale = (zoomedScaleX < zoomedScaleY) ? zoomedScaleX : zoomedScaleY;

                    final float translateX = currentRect.left + (currentRect.width() - zoomedImageWidth) / 2;
                    final float translateY = currentRect.top + (currentRect.height() - zoomedImageHeight) / 2;

                    zoomedSlot.setScaleOfOuterView(zoomScale);
                    zoomedSlot.setRotation(0);

                    Animation scaleTransAnim = null;

                    // A wrapper scaled for the screen ratio is animated to scale 1 and no
                    // translation at the same time.
                    if (layoutType != Layout.LayoutType.Stitch) {

                        if (zoomWrapView.getScaleX() != 1 ||
                                zoomWrapView.getScaleY() != 1 ||
                                zoomWrapView.getTranslationX() != 0 ||
                                zoomWrapView.getTranslationY() != 0) {
                            // 화면 비율 적용시 ZoomInSlot 에서 기본 스케일로 변형 이후 애니메이션 실행.
                            scaleTransAnim = new ViewScaleTranslateAnimation(zoomWrapView, 1f, 1f, 0f, 0f);

                            scaleTransAnim.setInterpolator(new DecelerateInterpolator(0.8f));
                            scaleTransAnim.setDuration(900);
                            zoomWrapView.startAnimation(scaleTransAnim);
                        }
                    }

                    scaleTransAnim = new ViewTranslateThenScaleAnimation(zoomBaseView, translateX, translateY, zoomScale, zoomScale);
                    scaleTransAnim.setInterpolator(new DecelerateInterpolator(0.8f));
                    scaleTransAnim.setDuration(900);
                    scaleTransAnim.setAnimationListener(new SlotRestoreEndListener());

                    zoomBaseView.startAnimation(scaleTransAnim);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    controller.wrapView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                class SlotRestoreEndListener implements Animation.AnimationListener {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (layoutType == Layout.LayoutType.Stitch) {
                            zoomedSlot.setImageScrollingEnabled(true);
                        }

                        zoomedSlot.setInteractionEnabled(true);
                        zoomedSlot.invalidate();

                        Common.isAnimationWorking = false;

                        mainTouchBlock(false, TouchBlockArea.ALL);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                }
            };
        }

        // The layout wrap view's animation starts the whole chain.
        scaleAnim.setAnimationListener(animListener);
        controller.wrapView.startAnimation(scaleAnim);
    }




    // FILTER EFFECT TASK
    class FilterEffectTask extends AsyncTask<Object, Integer, Bitmap> {

        /**
         * Shows one slot's filter result, filtering off the UI thread and updating on it; the
         * filter result is null when filterNumber is 0 or less. Progress is position × 100 /
         * slotCount, so position 2 of 4 gives 50, and the task whose position reaches slotCount
         * finishes the batch.
         */
        private int position;
        private int slotCount;
        private SlotView slot;
        private ImageSet imgSet;
        private int filterNumber;

        public FilterEffectTask(int position, int slotCount, SlotView slot, ImageSet imgSet, int filterNumber) {
            this.position = position;
            this.slotCount = slotCount;
            this.slot = slot;
            this.imgSet = imgSet;
            this.filterNumber = filterNumber;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            // Minimum time per filter: 250 ms, or 600 for Stitch.
            int processTime = 250;

            // default 600 to stitch
            if (controller.layout.getType() == Layout.LayoutType.Stitch) {
                processTime = 600;
            }

            Bitmap filteredBitmap = null;

            if (imgSet != null) {
                try {

                    if (startTime < 0) {
                        startTime = System.currentTimeMillis();
                    }

                    // Gets ImageSet's preview image
                    Bitmap resource = imgSet.getPreview();

                    // Applies filter effect
                    if (filterNumber > 0) {
                        // Runs the preset on an ARGB_8888 copy of the preview.
                        filteredBitmap = FilterService.getService().photoAndNormalPresetFilters.get(filterNumber).getFilteredBitmap(JBImage.createBitmapInfoWithBitmap(resource.copy(Bitmap.Config.ARGB_8888, true))).getBitmap();
                    }

                    // makes wait time
                    if (waitTime < 0 && imgSet != null) {
                        // waitTime is computed only while it is negative. −1 gives 200 ms;
                        // otherwise it is the rest of processTime since startTime (600 − 150 = 450
                        // ms), or 0 when that time has passed.
                        if (filterNumber == -1) {
                            waitTime = 200;
                        } else {
                            long currentTime = System.currentTimeMillis();
                            long passedTime = currentTime - startTime;
                            if (passedTime < processTime) {
                                waitTime = processTime - passedTime;
                            } else {
                                waitTime = 0;
                            }
                        }
                    }

                    if (waitTime > 0) {
                        synchronized (this) {
                            try {
                                wait(waitTime);
                            } catch (InterruptedException e) {

                            }
                        }
                    }

                } catch (Exception e) {
                    // Any failure yields a null result.
                    return null;
                }
            }

            return filteredBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (imgSet != null) {
                // Filter −1 is named Normal with no category; other filters take the preset's name
                // and theme.
                if (imgSet.getFilterNumber() == -1) {
                    imgSet.setFilterCategoryName(null);
                    imgSet.setFilterName("Normal");
                } else {
                    imgSet.setFilterCategoryName(FilterService.getService().photoAndNormalPresetFilters.get(filterNumber).getTheme().name);
                    imgSet.setFilterName(FilterService.getService().photoAndNormalPresetFilters.get(filterNumber).name);
                }

                // Sets ImageSet's filter bitmap
                imgSet.setFilteredPreview(result);

                if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage) {
                    slot.setDrawingCache(false);

                    controller.refreshView();
                } else {
                    slot.invalidate();
                }

                subviewController.setLoadProgressValue((int) ((position * 100.0f) / (float) slotCount));

                Executor postEffect = new PostEffectExecutor();
                // Stitch scrolls to the slot over 400 ms before the post step.
                if (controller.layout.getType() == Layout.LayoutType.Stitch) {
                    controller.view.stitchScrollTo(-slot.getY(), 400, postEffect, false);
                } else {
                    postEffect.execute();
                }
            }
        }

        class PostEffectExecutor implements Executor {
            @Override
            public void execute() {
                // The last task hides progress, shows shadows, redraws, and unblocks touches 450
                // ms later.
                if (position >= slotCount) {
                    subviewController.setLoadProgressVisibility(View.INVISIBLE, 400);
                    SlotManager.sharedInstance().setSlotShadowVisible(true);
                    SlotManager.sharedInstance().allSlotInvalidate();

                    // Reload a slot
                    if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage) {
                        slot.setDrawingCache(false);

                        controller.refreshView();
                    }

                    mainTouchBlockerView.postDelayed(new UnblockAfterDelayRunnable(), 450);
                }
            }

            class UnblockAfterDelayRunnable implements Runnable {
                @Override
                public void run() {
                    mainTouchBlock(false, TouchBlockArea.ALL);
                }
            }
        }
    };

	
	class HideInAppBannerRunnable implements Runnable {
		@Override
		public void run() {
			// Runs after the slide-out, so the banner is marked hidden only then.
			inAppBannerHidden = true;
			inAppBanner.setVisibility(View.INVISIBLE);
		}
	}


	/*****************************************************
	 * Touch / Click Listener
	 ******************************************************/
	class ConsumeTouchListener implements View.OnTouchListener {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Consumes every touch, so views under the blocker receive none.
			return true;
		}

	}


	class FilterApplyTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// On touch up, closes the filter apply sub menu and shows the shuffle button again;
			// every touch is consumed.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (bottomMenuController != null) {
					bottomMenuController.closeFilterApplySubMenu(new ShowShuffleButtonRunnable());
				}
			}
			return true;
		}

		class ShowShuffleButtonRunnable implements Runnable {

			@Override
			public void run() {
				filterListLayout.showHideShuffleButton(true);
			}

		}

	}



	class FilterBannerClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens the shop aimed at the filter item.
			createAndShowShopView("Filters", "moldiv.iap002.effect");
		}

	}




	class LayoutAreaSetupRunnable implements Runnable {

		@Override
		public void run() {


			/**
			 * 각 레이아웃 별로 슬롯 영역을 설정합니다.
			 */
			try {
				// Exceptions from setLayoutArea are printed and the setup continues.
				setLayoutArea();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			// Create filter list view
			filterListLayout = new FilterThemeLayout(EditActivity.this, EditActivity.this);
			
			// The filter list and its wrapper take the list's own size, with the list centred at
			// the bottom.
			JBSize filterListSize = filterListLayout.getThemeLayoutSize();

			// Set filter list view size
			RelativeLayout.LayoutParams dynamicParams = new RelativeLayout.LayoutParams( (Integer) filterListSize.width, (Integer) filterListSize.height );
	        dynamicParams.addRule( RelativeLayout.CENTER_HORIZONTAL );
	        dynamicParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
	        
	        filterListLayout.setLayoutParams( dynamicParams );

	        LinearLayout.LayoutParams wrapperParams = new LinearLayout.LayoutParams( (Integer) filterListSize.width, (Integer) filterListSize.height );
	        filterListWrapperLayout.setLayoutParams( wrapperParams );

	        // Add to view bottom
	        filterListWrapperLayout.addView( filterListLayout );
			
			// The save menu gets the controller that exists at this point.
			saveMenuController = new SaveMenuController(EditActivity.this, EditActivity.this.controller );
			saveMenuController.setDelegate( EditActivity.this );
			
			// Hide the empty view unless the SaveActivity extra is set to true
			if ( getIntent().hasExtra( Constants.EXTRA_SAVE_ACTIVITY ) == false || getIntent().getBooleanExtra( Constants.EXTRA_SAVE_ACTIVITY, false ) == false ) {
				EditActivity.this.setToggleEmptyView( false, 0.0f, null );
			}
			
			EditActivity.this.initInAppView();
		}

	}

	
	class BannerSlideAnimatorCallback extends JBAnimator.AnimatorsCallback {

		@Override
		public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> allViewValues, List<Animator> animatorList) {
			// Slides up from below the filter list (list height + banner height) to 0 when the
			// seek bar is visible, otherwise to the seek bar's height.
			int bannerHeight = InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);
			
			float startY = filterListLayout.seekBarLayout.getHeight();
			if (filterListLayout.seekBarLayout.getVisibility() == View.VISIBLE) {
				startY = 0.0f;
			}
			float endY = filterListLayout.getHeight() +  bannerHeight;
			
			allViewValues.add( JBAnimator.getVVH( inAppBanner, JBAnimator.getTranslationYHolder(endY, startY) ) );
		}
		
	}

	
	class BannerSlideOutAnimatorsCallback extends JBAnimator.AnimatorsCallback {
		
		@Override
		public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> allViewValues, List<Animator> animatorList) {
			// The reverse of the slide-in: from the same start position down to list height +
			// banner height.
			float startY = filterListLayout.seekBarLayout.getHeight();
			if (filterListLayout.seekBarLayout.getVisibility() == View.VISIBLE) {
				startY = 0.0f;
			}
			float endY = (float) filterListLayout.getHeight() +  InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);
			
			allViewValues.add( JBAnimator.getVVH( inAppBanner, JBAnimator.getTranslationYHolder(startY, endY) ) );
		}
		
	}
}
