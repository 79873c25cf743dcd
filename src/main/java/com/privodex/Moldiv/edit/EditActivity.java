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

import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.sticker.StickerCategoryLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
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

/**
 * This is the edit screen. It is the delegate for the popup menu, slots, deco, save, shop and
 * social views. Several fields are static and so are shared by every instance of this activity.
 */
public class EditActivity extends JBCActivity implements FilterThemeLayout.EventListener, DecoLayoutDelegate, StampLayout.UpgradeStampDelegate, SpoidIndicatorDelegate, BottomMenuController.BottomMenuControllerDelegate, EditArea, SaveMenuController.SaveMenuDelegate, SubviewController.OnSubButtonClickListener, EmptyViewDelegate, TextInfoDelegate, LayoutViewController.LayoutViewControllerDelegate, WrapView.WrapViewEventDelegate, SlotManager.SlotManagerDelegate, ShopView.OnListener, JBCAbstractInAppView.OnInAppViewListener, JBSocialViewManager.OnEventListener {

    public static boolean shouldStitchScroll = true;
    public static int keyboard_h;

    private final int LIMIT_GET_KEYBOARD_SIZE_COUNT = 5;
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
    public static EditActivity globalAccess = null;

    public boolean isFilterCompareOn = false;

    public static String previousLayoutName = new String("Empty");

    public static EditMode current_main_page = EditMode.Frame;

    public ImageView empty_view;
    public Intent_function intent_function;

    private TextView text_info;

    private int remove_alpha = 255;

    // fades the info text out step by step, then hides it
    public final Handler fadeout_text_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // remove_alpha is never reset here, so after one full fade any further message only
            // hides the view. From 255 it drops by 10 per message: 25 steps reach 5, the 26th
            // gives -5, which is clamped to 0 and clears the text. The next message then takes the
            // hide branch.
            if (remove_alpha > 0) {
                remove_alpha = remove_alpha - 10;

                if (remove_alpha < 0) {
                    remove_alpha = 0;
                    text_info.setText("");
                }

                // View.setAlpha exists only from API 11, so older devices fade by putting the
                // alpha into the text colour instead.
                if (Common.API_VERSION < 11) {
                    text_info.setTextColor(Color.argb(remove_alpha, 255, 255, 255));
                } else {
                    // The float divisor maps 0–255 onto 0.0–1.0. An int divisor would give 0 for
                    // every value below 255.
                    text_info.setAlpha(remove_alpha / 255.0f);
                }

                text_info.invalidate();
                // The message is sent with no delay, so the fade runs as fast as the main looper
                // delivers messages rather than on a timer.
                fadeout_text_handler.sendEmptyMessage(0);
            }
            else {
                text_info.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * This is set to Filter or Rotate when the popup menu opens that editor. None means neither
     * editor is open.
     */
    public DetailEditMode currentDetailEditMode = DetailEditMode.None;

    private ShopView shopView;

    public PhotoBGCropUIController photoBGCropUIController = null;

    private StickerCategoryLayout stickerCategoryLayout;

    public static SubviewController subviewController = null;

    private JBSocialViewManager socialViewManager;
    /**
     * This starts at 1, the same value the stitch teardown in REMOVE restores.
     */
    public static int cachedStitchViewOffset = 1;

    private static Bitmap cachedScreenShot = null;

    public InAppBanner inAppBanner;
    public boolean inAppBannerHidden;

    private Point offset;
    private Random randomGenerator = null;

    int completedSlotAnimationCounter = 0;
    private int refreshZoomedSlotPositionCounter = 0;

    private RelativeLayout collage_tutorial_layout;
    private ImageView collage_tutorial_close;
    private View.OnClickListener collage_tutorial_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            toggleCollageTutorialAnimation(false);

            // The tutorial is marked as seen in preferences, so it is not shown again. commit
            // writes synchronously.
            Common.editor.putBoolean("isCollageMenuFirst", false);
            Common.editor.commit();

            isCollageFirst = false;

        }
    };
    private TextSeekbarSpoidView_Indicator spoid_indicator;

    public LayoutViewController controller = null;

    public boolean isPictureLoadFirst;
    public boolean isCollageFirst;

    public boolean isResume = false;

    private final static String TAG = "EditActivity";

    public ViewTreeObserver.OnGlobalLayoutListener getKeyboardHeightListener = null;
    public boolean keyboardHeightListenerCalled = false;

    public ImageView mainTouchBlockerView = null;
    public boolean mainTouchBlocked = false;

    public PopupMenu.PopupMenuActionHandler popupMenuActionHandler = new PopupMenu.PopupMenuActionHandler() {

        @Override
        public void onButtonUp(PopupMenu.ButtonTag buttonTag, final int slotNumber) {

            String layout = LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine ? "Magazine" : "Collage";

            // Single tap is re-enabled for every button, whatever the tag.
            SlotManager.sharedInstance().setSlotSingleTapEnabled(true); // 슬롯 탭을 가능하도록 수정(임시)

            switch (buttonTag) {

                case LOAD_PHOTO:

                    if (Util.CheckSDCardState() == true) { //SDCard 있을 경우

                        SlotView hasImage = SlotManager.sharedInstance().getCurrentSelectedSlot();

                        // A selected slot with a non-zero image key is logged as PopupMenu2;
                        // otherwise it is logged as PopupMenu1.
                        JBCLog.logEvent(layout, JBCLog.getParams((hasImage != null && hasImage.getImageKey() != 0) ? new String[]{"PopupMenu2", "Albums"} : new String[]{"PopupMenu1", "Albums"}));

                        // LoadGallery is deferred by 100 ms, so it runs after this callback has
                        // returned.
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

                    int hasPermission = 1;
                    SlotView hasImage_camera = SlotManager.sharedInstance().getCurrentSelectedSlot();

                    JBCLog.logEvent(layout, JBCLog.getParams(hasImage_camera != null && hasImage_camera.getImageKey() != 0 ? new String[]{"PopupMenu2", "Camera"} : new String[]{"PopupMenu1", "Camera"}));

                    // CAMERA and WRITE_EXTERNAL_STORAGE are cached and then requested in a single
                    // batch. hasPermission is 0 when either one is missing.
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

                                // The slot proceeds only if every requested permission was
                                // granted. If any is denied, nothing further happens.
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

                    // A null selection makes the Filter button do nothing.
                    if (SlotManager.sharedInstance().getCurrentSelectedSlot() != null) {

                        JBCLog.logEvent(layout, JBCLog.getParams("PopupMenu2", "Filters"));

                        SlotView slotView = SlotManager.sharedInstance().getCurrentSelectedSlot();

                        // save current filter state for cancel
                        slotView.saveFilterState();

                        // save current offset for cancel
                        slotView.saveOffsetAndZoom();

                        currentDetailEditMode = DetailEditMode.Filter;
                        ImageSet selectedImage = ImageManager.sharedInstance().getImage(slotView.getImageKey());
                        // The opacity fraction is scaled to the slider's integer range and
                        // truncated, e.g. 0.756 becomes 75.
                        bottomMenuController.setFilterOpacitySliderValue((int) (selectedImage.getFilterOpacity() * 100));

                        // zoom-in slot
                        zoomInSelectedSlot();

                        // subviews settings
                        filterListLayout.initShuffleButton(edit_activity_base_layout);

                        // main menu settings
                        bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Filter, new Runnable() {

                            @Override
                            public void run() {
                                filterListLayout.showHideShuffleButton(true);
                            }
                        });
                        filterListLayout.prepareThemeList();

                        // Set filter opacity slider
                        if (selectedImage.getFilterName().equalsIgnoreCase("None")) {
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
                    SlotView slotView = SlotManager.sharedInstance().getCurrentSelectedSlot();

                    // save current rotate state for cancel
                    slotView.saveRotateState();

                    // save current offset for cancel
                    slotView.saveOffsetAndZoom();

                    bottomMenuController.setRotateInnerDegreeSliderValue(slotView.getInnerDegree());

                    // zoom-in slot
                    zoomInSelectedSlot();

                    // board change
                    bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Rotate);

                    break;

                case SWITCH:

                    JBCLog.logEvent(layout, JBCLog.getParams("PopupMenu2", "Switch"));

                    // Shape layouts swap slots 0 and 1 directly, so this path needs both slots to
                    // exist. Other types enter switch mode starting from the tapped slot.
                    if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Shape) {

                        SlotManager.sharedInstance().switchSlot(SlotManager.sharedInstance().getSlot(0), SlotManager.sharedInstance().getSlot(1));

                    } else {
                        SlotManager.sharedInstance().setSlotSwitchMode(true, slotNumber);
                    }
                    break;

                case REMOVE:
                    JBCLog.logEvent(layout, JBCLog.getParams("PopupMenu2", "Remove"));

                    // The count is taken before the image is removed, so it still includes the
                    // slot being emptied.
                    subviewController.setShuffleButtonEnabled(LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout() > 1);

                    SlotView removeSlotView = SlotManager.sharedInstance().getSlot(slotNumber);

                    // remove collage slot if exists
                    CollageControlView collageSlot = removeSlotView.getCollageSlot();

                    // A collage item tied to this slot is detached from its parent view, the deco
                    // item list and the slot before the undo index is updated.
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

                        // This order matters. Slots are removed and relaid out, the offset is
                        // recalculated, and the deco clip area is refreshed before clipRect is
                        // read again for the scroll.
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
    public boolean isBackEnabled = false;
    private long startTime = -1;
    private long waitTime = -1;

    private RelativeLayout zoomWrapView = null;


    /** Handler for auto scroll ***************************/
    private static boolean finishAutoScroll = false;
    private static LayoutViewController controllerForAutoScroll = null;
    private static DecoControlView grabbedItem = null;

    private static int scrollValue = 0;
    private static final Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This loop runs every 20 ms until finishAutoScroll is set or grabbedItem is cleared.
            // When it stops, it resets all four statics, including finishAutoScroll back to false,
            // so the next drag starts clean.
            if(!finishAutoScroll && grabbedItem != null) {
                Point scrollResult = controllerForAutoScroll.requestScrollBy(new Point(0, scrollValue));
                // The grabbed item is moved by the negative of the scroll that actually happened,
                // not of scrollValue. It therefore holds its screen position even when the scroll
                // is clamped at an edge.
                grabbedItem.scrollBy(-1f * scrollResult.x, -1f * scrollResult.y);

                autoScrollHandler.sendEmptyMessageDelayed(0, 20);
            }
            else {
                finishAutoScroll = false;
                controllerForAutoScroll = null;
                grabbedItem = null;

                scrollValue = 0;
            }
        }
    };


    /** Social save view ***************************/
    private void addSocialSaveView(final Bitmap bitmap, final LayoutSaveImageCreator.SaveQuality quality, final Size<Integer> viewSize) {
        // Input stays blocked from here until onSaveFinished. Nothing else in this method ends the
        // block.
        JBCInteraction.beginIgnoringAllEvents();

        final JBSocialSaveView saveView = new JBSocialSaveView(getApplicationContext(), edit_activity_base_layout, JBSocialSaveView.Mode.THUMBNAIL);
        // Every layout type other than Magazine is logged as Collage.
        saveView.setLogRouteAndSendFlurry(controller.layout.getType() == Layout.LayoutType.Magazine ? "Magazine" : "Collage");

        final ArrayList<Animator> animatorList = new ArrayList<>();

        // saves the layout once the save view has faded in
        final Runnable completion = new Runnable() {
            @Override
            public void run() {
                LayoutSaveImageCreator.saveCurrentLayout(EditActivity.this, controller, quality, viewSize, new ProgressChangeExecutor() {
                    @Override
                    public void execute(int progress) {
                        // Progress arrives as a percent and the save view takes a fraction, e.g.
                        // 50 becomes 0.5f.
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

        // This Runnable is run at once on the calling thread, not posted, so the view setup and
        // the animation start happen before this method returns.
        new Runnable() {
            @Override
            public void run() {
                saveView.setLayoutParams(controller.wrapView.getLayoutParams());
                saveView.setProcessedThumbnail(bitmap, null);
                // The view starts fully transparent so that the animator below can fade it to 1.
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
                        // The layout is saved only after the save view has finished fading in.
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

    public enum DetailEditMode {
        None, Filter, Rotate
    }
}
