package com.privodex.Moldiv.edit;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.Moldiv.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.PopupMenu;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.MainActivity;
import com.privodex.Moldiv.main.inapp.InAppBanner;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.JNICanvas;
import com.privodex.Util.Executor;
import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBThread;
import com.privodex.social.ui.JBSocialSharePromotionView;
import com.privodex.social.ui.JBSocialViewManager;
import com.privodex.social.ui.JBSocialViewable;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import velderex.photomixer.photoeditor.collagemaker.R;

/**
 * Editing screen that receives callbacks from the slot, layout, deco, menu, shop, in-app and
 * social-share parts. Its static fields outlive the activity and are put back to their starting
 * values only by the HOME event.
 */
public class EditActivity extends JBCActivity implements
        FilterThemeLayout.EventListener,
        DecoLayoutDelegate,
        StampLayout.UpgradeStampDelegate,
        SpoidIndicatorDelegate,
        BottomMenuController.BottomMenuControllerDelegate,
        EditArea,
        SaveMenuController.SaveMenuDelegate,
        SubviewController.OnSubButtonClickListener,
        EmptyViewDelegate,
        TextInfoDelegate,
        LayoutViewController.LayoutViewControllerDelegate,
        WrapView.WrapViewEventDelegate,
        SlotManager.SlotManagerDelegate,
        ShopView.OnListener,
        JBCAbstractInAppView.OnInAppViewListener,
        JBSocialViewManager.OnEventListener {

    /**
     * Holds "Empty" until set elsewhere, and is reset to "Empty" on HOME.
     */
    public static String previousLayoutName = new String("Empty");

    // 인앱 배너 등 서브뷰 처리
    public static SubviewController subviewController = null;

    //filter 화면 관련 View
    public FilterThemeLayout filterListLayout;

    // 각 Layout 세팅해주는 Controller
    public LayoutViewController controller;

    private Random randomGenerator;

    public boolean isBackEnabled;
    public enum TouchBlockArea { ALL, BottomMenu }

    public enum EditMode {
        Frame, Text, Stamp
    }

    /**
     * Static, so the mode survives the activity. Returning from the share view restores the
     * shuffle and reset buttons only in Frame mode.
     */
    public static EditMode current_main_page = EditMode.Frame;

    public static int cachedStitchViewOffset = 1;

    private TextView text_info;
    public ImageView empty_view;

    // inapp banner
    public InAppBanner inAppBanner;
    public boolean inAppBannerHidden;


    // deco layout
    public DecoLayout deco_layout;

    // popup menu action
    public PopupMenu.PopupMenuActionHandler popupMenuActionHandler;

    private SaveMenuController saveMenuController;
    public BottomMenuController bottomMenuController;


    // social view manager
    private JBSocialViewManager socialViewManager;

    /** Shuffle 버튼 액션 */
    @Override
    public void onShuffleButtonClick(final int shuffleIndex, final Executor executor) {
        LayoutManager.LayoutShuffleType shuffleType = LayoutManager
                .LayoutShuffleType.ALL; // default

        // Owning either product counts as upgraded, and the shuffle type then stays ALL.
        boolean isOwnedUpgradeInApp = JBCInAppService.getOwnedInApp("moldiv.iap004.full") || JBCInAppService.getOwnedInApp("moldiv.iap001.frame");

        if (!isOwnedUpgradeInApp) {

            if (CollageActivity.currentMode == CollageActivity.FunctionMode.CLASSIC) {
                // Classic mode alternates by index: odd indices draw Premium and even ones Basic,
                // e.g. 3 gives Premium and 4 gives Basic.
                shuffleType = shuffleIndex % 2 != 0 ? LayoutManager.LayoutShuffleType.Premium : LayoutManager.LayoutShuffleType.Basic;
            } else if (CollageActivity.currentMode == CollageActivity.FunctionMode.MAGAZINE) {

                // 슬롯이 6개 이상이면 베이직과 프리미엄을 번갈아 보여줌
                if (SlotManager.sharedInstance().getImageFilledSlotList().size() >= 6) {

                    // 현재 베이직 레이아웃이면 프리미엄으로, 아니면 베이직으로
                    if (LayoutManager.sharedInstance().getCurrentLayout().getCategory() == Layout.LayoutCategory.Basic) {
                        shuffleType = LayoutManager.LayoutShuffleType.Premium;
                    } else {
                        shuffleType = LayoutManager.LayoutShuffleType.Basic;
                        // Going back to Basic restarts the shuffle counter, so the next index
                        // begins a new count.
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

        // An empty pool leaves the layout as it is, but the executor still runs so the caller's
        // follow-up work is not skipped.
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

            currentLayoutNumber = LayoutManager.sharedInstance().getCurrentLayoutNumber();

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
                // currentLayoutNumber stays -1 outside Classic and Magazine modes, so the first
                // pick is accepted there.
                if (newLayout.getNumber() != currentLayoutNumber) break;

            }
        } else {
            // A single-entry pool returns that layout even if it is the current one.
            newLayout = layoutPool.get(randomGenerator.nextInt(layoutPool.size()));
        }

        // 상품을 안 샀고 premium 레이아웃인 경우
        if (!isOwnedUpgradeInApp && newLayout.getCategory() == Layout.LayoutCategory.Premium) {
            // A locked Premium layout blocks shuffle touches and keeps the banner up with the
            // bottom menu hidden.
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

    @Override
    public void onWrapViewTouchDown(MotionEvent event) {
        // 먼저 mainTouchBlock을 강제로 켬
        mainTouchBlock(true, TouchBlockArea.ALL);

    }

    @Override
    public void onWrapViewTouchUp(MotionEvent event) {

        // 먼저 mainTouchBlock을 강제로 끔
        mainTouchBlock(false, TouchBlockArea.ALL);

        // Releasing the wrap view ends slot switch mode and closes any open overlay: the tablet
        // stamp shop, the save size screen and the frame submenu.
        SlotManager.sharedInstance().setSlotSwitchMode(false, 0);

        // 태블릿에서 스탬프 샵이 열려 있으면 닫기
        if (JBDevice.getScreenType().isTablet() && this.deco_layout.isShownStampShop()) {
            this.deco_layout.setOffStampShop();
        }

        // Save 모드 나가기
        if (this.saveMenuController.isSaveSizeShown()) {
            // The same four calls close the save size screen in saveMenuBackClicked,
            // sub_menu_action and the share BACK event.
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

    @Override
    public void requestShowPopupMenuAt(Point point, int slotIndex) {

        if (PopupMenu.isPopupMenuShowing || deco_layout.isShownStampShop()) {
            return;
        }

        subviewController.hideTapHere();

        Rect available_rect = new Rect();
        this.controller.view.getGlobalVisibleRect(available_rect);

        // available_rect 은 controller view 영역을 중심 기준 0.9배로 줄인 사이즈
        float _f = 0.9f;
        RectF availibleRectF = new RectF(available_rect);
        Matrix _m = new Matrix();
        _m.postScale(_f, _f, available_rect.centerX(), available_rect.centerY());
        _m.mapRect(availibleRectF);
        available_rect.set((int) availibleRectF.left, (int) availibleRectF.top, (int) availibleRectF.right, (int) availibleRectF.bottom);

        Layout layout = LayoutManager.sharedInstance().getCurrentLayout();

        // -1 means the touch is on no slot, so the menu covers the whole layout and is sized by
        // the filled-slot count.
        if (slotIndex == -1) {
            PopupMenu menu = new PopupMenu(
                    getApplicationContext());

            menu.setMenuType(this, layout.getType(),
                    SlotManager.sharedInstance().countImageFilledSlot(), true, true);
            // A 20x20 rect centered on the touch point anchors the menu.
            Rect rect = new Rect((int) point.x - 10,
                    (int) point.y - 10, (int) point.x + 10,
                    (int) point.y + 10);

            menu.setShowRect(rect, available_rect);
            menu.setDelegate(popupMenuActionHandler);
            menu.setSlotNumber(slotIndex);
            subviewController.addViewOnPopupMenuLayer(menu);
            menu.showAnimate();
        } else {
            SlotView slot = SlotManager.sharedInstance().getSlot(slotIndex);

            SlotManager.sharedInstance().selectSlot(slotIndex);

            int type;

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
                    (int) point.x - 10,
                    (int) point.y - 10, (int) point.x + 10,
                    (int) point.y + 10);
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
            // Top places the text at 40% of the area's center y, e.g. centerY 500 gives y 200.
            y = availableRect.centerY() * 0.4f;
        } else if (textPosition.equals(TextPosition.Bottom)) {
            Rect subviewRect = new Rect(availableRect);

            // Bottom places the text just above the visible banner, or else above the filter seek
            // bar. With neither, it goes above the bottom of the available area. The y is 90% of
            // that top edge, e.g. top 1000 gives y 900.
            if (this.inAppBanner != null && !this.inAppBannerHidden) {
                this.inAppBanner.getGlobalVisibleRect(subviewRect);
            } else if (this.filterListLayout.seekBarLayout != null) {
                this.filterListLayout.seekBarLayout.getGlobalVisibleRect(subviewRect);
            }

            y = subviewRect.top * 0.9f;
        } else {
            // Centers the text vertically. The height is halved with integer division.
            y = availableRect.centerY() - text_info.getHeight() / 2;
        }

        text_info.setY(y);
        text_info.setText(msg + " ");
    }

    @Override
    public void setToggleEmptyView(boolean b, float alpha, View.OnTouchListener onTouchListener) {
        // Alpha and touch listener are applied on every show. The fade runs only when the
        // visibility actually changes.
        if (b) {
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

    @Override
    public void showPopupMenuAtSlot(int slotIndex) {

        if (PopupMenu.isPopupMenuShowing || deco_layout.isShownStampShop()) {
            return;
        }

        subviewController.hideShuffleTapHere();
        subviewController.hideTapHere();

        // Slot single taps stay disabled after the menu opens. This method does not enable them
        // again.
        SlotManager.sharedInstance().setSlotSingleTapEnabled(false);

        View wrapView = this.controller.wrapView;

        SlotView slot = SlotManager.sharedInstance().getSlot(slotIndex);
        PointF center = slot.getCenterPoint();

        // Moves the slot center into screen coordinates by adding the offsets of the wrap view,
        // the controller view and the slot.
        center.set(center.x + wrapView.getX() + this.controller.view.getX() + slot.getX(),
                center.y + wrapView.getY() + this.controller.view.getY() + slot.getY());

        // When the wrap view is zoomed, the point is scaled about the wrap view's center so the
        // menu lands on the drawn slot.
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

        float _f = 0.9f;
        RectF availibleRectF = new RectF(available_rect);
        Matrix _m = new Matrix();
        _m.postScale(_f, _f, available_rect.centerX(), available_rect.centerY());
        _m.mapRect(availibleRectF);
        available_rect.set((int) availibleRectF.left, (int) availibleRectF.top, (int) availibleRectF.right, (int) availibleRectF.bottom);

        Layout layout = LayoutManager.sharedInstance().getCurrentLayout();

        // Always uses the layout's slot count, unlike requestShowPopupMenuAt, which uses the
        // filled count for Stitch and Collage.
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

        // All input is ignored from here until the share view finishes showing, or at once if no
        // manager is set.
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

    @Override
    public void socialViewManagerOnEvented(JBSocialViewManager socialViewManager, JBSocialViewManager.Event event) {
        if (event == JBSocialViewManager.Event.BACK) {

            // The view is hidden with animation and released in its callback. The field is cleared
            // at once, so later calls see null.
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
            // HOME starts over. Every static selection, cache and shared manager is reset before
            // MainActivity opens, because these values would otherwise carry into the next
            // session.
            this.socialViewManager = null;

            // 모든거 reset 해야됨

            BottomMenuController.selectedBgPagePosition = 0;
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
            DecoLayout.cleanAllDecoItems(getApplicationContext());
            SlotManager.sharedInstance().reset();
            LayoutManager.sharedInstance().reset();
            ImageManager.sharedInstance().reset();

            cleanUp();
            Intent i = new Intent(this, MainActivity.class);
            // Tells MainActivity which mode to start in. Any mode other than Magazine is sent as
            // "collage".
            i.putExtra("start", CollageActivity.currentMode == CollageActivity.FunctionMode.MAGAZINE ? "magazine" : "collage");
            startActivity(i);
            finish();
        } else if (event == JBSocialViewManager.Event.SAVE_COMPLETED) {
            // A finished save opens the share view.
            showSocialViewManager();
        }
    }

    @Override
    public void socialViewManagerViewOnEvented(JBSocialViewManager jbSocialViewManager, JBSocialViewable.Event event, Map<String, Object> params) {
        // Every view event except SAVED and NONE is logged. PROMOTION adds two events and reads a
        // String from params under "value".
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
        // Ignored while an animation runs or back is disabled.
        if (Common.isAnimationWorking || !isBackEnabled) {
            return;
        }

        LayoutManager.sharedInstance().getCurrentLayout().getType();

        SlotManager.sharedInstance().setSlotSwitchMode(false, 0);

        // Only tablets close these overlays here. On phones this method only ends slot switch
        // mode.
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
                // Returns early, so closing the save size screen leaves the frame submenu as it
                // is.
                return;
            }

            bottomMenuController.closeFrameSubMenu();
        }
    }

    public void sub_menu_listener(View v) {
        sub_menu_action(v.getId());
    }

}
