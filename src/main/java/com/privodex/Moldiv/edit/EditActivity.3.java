package com.privodex.Moldiv.edit;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.PhotoStampActivity;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.edit.sub.PhotoBGCropUIController;
import com.privodex.Moldiv.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.layout.BaseViewStitch;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.PopupMenu;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.inapp.InAppBanner;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.Util;
import com.privodex.Util.Executor;
import com.privodex.Util.OSVersionException;
import com.privodex.Util.animation.ViewAlphaAnimation;
import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBThread;
import com.privodex.social.ui.JBSocialViewManager;
import java.util.List;

import velderex.photomixer.photoeditor.collagemaker.R;

public class EditActivity extends JBCActivity
        implements FilterThemeLayout.EventListener, DecoLayoutDelegate, StampLayout.UpgradeStampDelegate, SpoidIndicatorDelegate, BottomMenuController.BottomMenuControllerDelegate, EditArea, SaveMenuController.SaveMenuDelegate, SubviewController.OnSubButtonClickListener, EmptyViewDelegate, TextInfoDelegate, LayoutViewController.LayoutViewControllerDelegate, WrapView.WrapViewEventDelegate, SlotManager.SlotManagerDelegate, ShopView.OnListener, JBCAbstractInAppView.OnInAppViewListener, JBSocialViewManager.OnEventListener {

    public enum TouchBlockArea {
        ALL, BottomMenu,
    }

    public enum EditMode {
        Frame, Text, Stamp
    }

    public enum DetailEditMode {
        None, Filter, Rotate
    }

    // Status
    public static EditMode current_main_page = EditMode.Frame;

    // Edit mode & sub mode
    public DetailEditMode currentDetailEditMode;

    // Subview controller
    public static SubviewController subviewController = null;

    public RelativeLayout layout_area;
    private SaveMenuController saveMenuController;
    public BottomMenuController bottomMenuController;
    public LayoutViewController controller;
    public DecoLayout deco_layout;
    public boolean isFilterCompareOn;
    private TextView text_info;
    public static int keyboard_h;
    public ViewTreeObserver.OnGlobalLayoutListener getKeyboardHeightListener;
    public boolean keyboardHeightListenerCalled;
    private int chanceGetKeyboardH;
    public PhotoBGCropUIController photoBGCropUIController;
    public RelativeLayout edit_activity_base_layout;
    private Point offset;
    public int curID;
    public boolean isBackEnabled;
    private int refreshZoomedSlotPositionCounter;

    // 필터 리스트 레이아웃
    public FilterThemeLayout filterListLayout;

    public RelativeLayout filterListWrapperLayout;
    public InAppBanner inAppBanner;
    public boolean inAppBannerHidden;

    private void getKeyboardHeight() {

        // Interaction block
        JBCInteraction.beginIgnoringAllEvents();

        // Resets the tall-reading counter so each measurement attempt starts from zero.
        this.chanceGetKeyboardH = 0;

        // keyboard_h is static, so once measured it is kept for later instances and no listener is
        // added again.
        if (keyboard_h != 0) return;

        this.getKeyboardHeightListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Once a height is known the listener detaches itself and records that it has run.
                if (keyboard_h != 0) {
                    OSVersionException.removeOnGlobalLayoutListener(edit_activity_base_layout, this);
                    keyboardHeightListenerCalled = true;
                }

                Rect r = new Rect();

                //r will be populated with the coordinates of your view that area still visible.
                edit_activity_base_layout.getRootView().getWindowVisibleDisplayFrame(r);

                int screenHeight = edit_activity_base_layout.getRootView().getHeight();
                // The keyboard height is the part of the root view not in the visible display
                // frame; a 2000 px root with a 1200 px visible frame gives 800 px.
                int keybordHeight = screenHeight - (r.height());

                // Treats a reading as a keyboard only when it covers at least a quarter of the
                // display height; with 1920 px that is 480 px or more.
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

        View selectedViewView = null;

        return selectedViewView;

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
                    // The listener detaches itself, then the view is hidden and its animation
                    // cleared so it stays invisible once the toggle ends.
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

    private void layoutAreaSetting() {
        this.setTopNavigation();
        if (JBDevice.getScreenType().isTablet()) {
            this.refreshLoadProgressBarSize();
        } else {
            Rect area = this.getCurrentArea(false);
            // On phones the progress bar is 75% of the current area width, centered horizontally
            // and moved to the area's center less 10 dp.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (area.width() * 0.75f), RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            subviewController.setLoadProgressParam(params);
            subviewController.setLoadProgressTranslationY(area.centerY() - Util.changeDipToPixels(this.getApplicationContext(), 10));
        }

        this.bottomMenuController = new BottomMenuController(this);
        this.bottomMenuController.setDelegate(this);
        this.bottomMenuController.setEditArea(this);
        this.bottomMenuController.setTextInfoListener(this);

        // Opens the bottom menu when launched with the SaveActivity extra set to true; hasExtra
        // guarantees getExtras is not null here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && getIntent().hasExtra("SaveActivity") && getIntent().getExtras().getBoolean("SaveActivity")) {
            this.bottomMenuController.toggleBottomMenu(true);
        }

        this.deco_layout = new DecoLayout(this.getApplicationContext());
        this.deco_layout.setDelegate(this);
        this.deco_layout.setStampUpgradeDelegate(this);

        this.refreshBottomSubMenu();

        // Further layout setup is deferred through JBThread instead of running inline.
        JBThread.runAsync(new LayoutAreaSetupRunnable(), 0.001f);
    }

    private void initInAppView() {

        // The banner starts hidden and exists only when the filter item is not owned, so
        // inAppBanner may be null.
        inAppBannerHidden = true;

        // 필터 인앱 획득
        if (!JBCInAppService.getOwnedInApp("moldiv.iap002.effect")) {
            inAppBanner = InAppBanner.getBanner(this, InAppBanner.Type.FILTER);
            inAppBanner.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, InAppBanner.getBannerHeight(InAppBanner.Type.FILTER)));
            inAppBanner.setVisibility(View.INVISIBLE);
            inAppBanner.setOnClickListener(new FilterBannerClickListener());

            // Added at index 0, so it is drawn beneath the wrapper's other children.
            filterListWrapperLayout.addView(inAppBanner, 0);
        }

    }

    class FilterBannerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            createAndShowShopView("Filters", "moldiv.iap002.effect");
        }
    }

    private void refreshBottomSubMenu() {

        // main button change
        findViewById(0).setSelected(true);

        // set main sub menu by index
        this.bottomMenuController.setMainSubMenu(0);

    }

    private void refreshDecoLayout() {
    }

    private void refreshLoadProgressBarSize() {
        if (JBDevice.getScreenType().isTablet()) {
            Rect base = this.getBaseArea();
            Rect area = this.getCurrentArea(false);
            // On tablets the progress bar is 45% of the base area's shorter side; a 1600x2560 base
            // gives 720 px.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Math.min(base.width(), base.height()) * 0.45f), RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            subviewController.setLoadProgressParam(params);
            subviewController.setLoadProgressTranslationY(area.centerY() - Util.changeDipToPixels(this.getApplicationContext(), 10));
        }
    }

    private void refreshOrientationChanged(boolean isOnHandler) {
        // Only tablets react here, and only once the controller, its wrap view and its view all
        // exist.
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
            // Below API 11 there is no setAlpha, so the text is hidden by making its color fully
            // transparent.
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

        final float savedWrapViewScaleX = this.controller.wrapView.getScaleX();
        final float savedWrapViewScaleY = this.controller.wrapView.getScaleY();

        // The wrap view is returned to scale 1 before offsets and zoom are saved; the saved scale
        // is passed on so the action can decide how to scale again.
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

        // From the handler path the action runs 200 ms later; otherwise it runs at once.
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

    private void refreshOrientationChangedAction(final float savedWrapViewScaleX, final float savedWrapViewScaleY, final float stitchRelativeOffset) {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.layout_area.getLayoutParams();
        // The layout area is sized to the frame area with no bottom menu open.
        params.height = this.getArea(false, EditMode.Frame, DetailEditMode.None, BottomMenuController.BottomMenuMode.None).height();
        this.layout_area.setLayoutParams(params);

        this.refreshLoadProgressBarSize();

        this.controller.refreshViewSize();
        this.controller.refreshView();

        // Restore each slot's offset and zoom
        SlotManager.sharedInstance().restoreEachSlotRelativeOffsetAndZoom();

        this.refreshZoomedSlotPositionCounter = 0;

        final SlotView zoomedSV = SlotManager.sharedInstance().getZoomedSlotView();

        if (zoomedSV != null) {
            // One-shot listener: the zoomed slot is repositioned only after its next layout pass.
            zoomedSV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    OSVersionException.removeOnGlobalLayoutListener(zoomedSV, this);
                    refreshZoomedSlotPosition();
                }
            });
        }

        // One-shot listener on the layout view; scaling, stitch offset and crop state are restored
        // only after the view has been laid out at its new size.
        controller.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                OSVersionException.removeOnGlobalLayoutListener(controller.view, this);
                Layout.LayoutType layoutType = controller.layout.getType();

                // Restore Crop Image View's status
                if (photoBGCropUIController != null) {
                    photoBGCropUIController.restoreCropImageViewStatus();
                }

                if (SlotManager.sharedInstance().getZoomedSlotView() == null) {

                    if (layoutType == Layout.LayoutType.Magazine) {

                        // Refresh Magazine position
                        bottomMenuController.refreshLayoutViewScale(false, 0, false);

                    } else if (savedWrapViewScaleX != 1.0f || savedWrapViewScaleY != 1.0f) {

                        // A saved scale of 0 meant the wrap view was hidden, so it is kept at 0
                        // rather than refitted.
                        if (savedWrapViewScaleX != 0 && savedWrapViewScaleY != 0) {

                            RectF frameRect = new RectF(controller.view.getLeft() + (int) (controller.view.getX()), controller.view.getTop() + (int) (controller.view.getY()), controller.view.getRight() + (int)controller.view.getX(), controller.view.getBottom() + (int)controller.view.getY());
                            Rect targetRect = getArea(true, EditMode.Frame, DetailEditMode.None, BottomMenuController.BottomMenuMode.None);

                            if (LayoutManager.sharedInstance().getCurrentLayout().getType() != Layout.LayoutType.Stitch) {
                                // Fits the unscaled frame into the target area with one uniform
                                // scale: target 900x1200 and frame 1000x1000 give 0.9 and 1.2, so
                                // 0.9 is used and the frame keeps its aspect ratio.
                                float scaleX = targetRect.width() / frameRect.width();
                                float scaleY = targetRect.height() / frameRect.height();
                                float scale = (scaleX < scaleY ? scaleX : scaleY);
                                controller.wrapView.setScaleX(scale);
                                controller.wrapView.setScaleY(scale);
                            }

                        } else {
                            controller.wrapView.setScaleX(0.0f);
                            controller.wrapView.setScaleY(0.0f);
                        }

                    }

                } else {
                    // While a slot is zoomed the wrap view stays collapsed to scale 0.
                    controller.wrapView.setScaleX(0.0f);
                    controller.wrapView.setScaleY(0.0f);
                }

                if (layoutType == Layout.LayoutType.Stitch) {
                    controller.view.setStitchRelativeOffsetY(stitchRelativeOffset);
                    Point offset = ((BaseViewStitch)controller.view).getOffset();
                    // Copies the restored stitch offset into the shared value DecoLayout reads.
                    DecoLayout.stitchOffset.set(offset.x, offset.y);
                    controller.view.invalidate();
                } else if (layoutType == Layout.LayoutType.Collage) {
                    SlotManager.sharedInstance().setSlotDrawingCache(false);
                }

                // Refresh zoomed slot position
                refreshZoomedSlotPosition();

                // The deco clip area depends on the deco layout's own new size, so it is refreshed
                // on that layout's next pass.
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

        if (SlotManager.sharedInstance().isSlotTouched()) {
            SlotManager.sharedInstance().forceFinishSlotTouch();
        }

        // Ends the all-area touch block for the orientation change.
        mainTouchBlock(false, TouchBlockArea.ALL);

    }

    class HideInAppBannerRunnable implements Runnable {

        @Override
        public void run() {
            inAppBannerHidden = true;
            inAppBanner.setVisibility(View.INVISIBLE);
        }

    }

    class BannerSlideOutAnimatorsCallback extends JBAnimator.AnimatorsCallback {

        @Override
        public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> vvhs, List<Animator> animations) {

            float seekBarLayoutHeight = filterListLayout.seekBarLayout.getHeight();
            // The slide starts at 0 when the seek bar is visible and at the seek bar's height when
            // it is not.
            float seekBarType = filterListLayout.seekBarLayout.getVisibility() == View.VISIBLE ? 0 : seekBarLayoutHeight;

            // The end position puts the banner just below the filter list, one banner height past
            // its bottom.
            float bannerType = (float) filterListLayout.getHeight() + InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);

            vvhs.add(JBAnimator.getVVH(inAppBanner, JBAnimator.getTranslationYHolder(seekBarType, bannerType)));

        }

    }

    private void hideInAppBanner(boolean animation) {
        // A duration of 0 jumps straight to the end; the runnable then marks the banner hidden.
        JBAnimator.animateViews(animation ? 0.4f : 0, new BannerSlideOutAnimatorsCallback(), new HideInAppBannerRunnable());
    }

    private void onFilterCancel() {

        // All touches stay blocked until the zoom-out finishes; its executor lifts the block.
        mainTouchBlock(true, TouchBlockArea.ALL);

        SlotView selectedSlotView = SlotManager.sharedInstance().getCurrentSelectedSlot();
        // Filter and offset/zoom are restored before the zoom-out animates, so the slot shrinks
        // back in its original state.
        selectedSlotView.restoreFilterState();
        selectedSlotView.restoreOffsetAndZoom();
        selectedSlotView.invalidate();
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

    private void onRotateCancel() {

        // Same order as the filter cancel: block touches, restore rotation and offset/zoom, then
        // unblock when the zoom-out completes.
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

    private void onGrantedReadPermission() {

        // 인텐트 생성
        Intent intent = new Intent(this.getApplicationContext(), PhotoStampActivity.class);

        // The stamp screen receives the current preview size in pixels.
        intent.putExtra("PreviewW", this.controller.view.getWidth());
        intent.putExtra("PreviewH", this.controller.view.getHeight());

        // 인텐트 호출
        startActivity(intent);

        // This activity is cleaned up and closed after launching, so it does not remain beneath
        // the stamp screen.
        this.cleanUp();
        finish();

    }

}
