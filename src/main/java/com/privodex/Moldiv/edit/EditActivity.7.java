package com.privodex.Moldiv.edit;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.sticker.StickerCategoryLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.deco.ui.DecoControlView;
import com.privodex.Moldiv.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.edit.sub.PhotoBGCropUIController;
import com.privodex.Moldiv.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.gallery.sub.PictureInfo;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.LayoutViewControllerCreator;
import com.privodex.Moldiv.layout.PopupMenu;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.main.inapp.InAppBanner;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.Moldiv.others.Util;
import com.privodex.Util.Executor;
import com.privodex.Util.Intent_function;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.engine.preset.JBPresetFilter;
import com.privodex.lib.others.JBDevice;
import com.privodex.social.ui.JBSocialViewManager;
import java.util.Random;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import velderex.photomixer.photoeditor.collagemaker.R;

public class EditActivity extends JBCActivity
        implements FilterThemeLayout.EventListener, DecoLayoutDelegate,
        StampLayout.UpgradeStampDelegate, SpoidIndicatorDelegate,
        BottomMenuController.BottomMenuControllerDelegate, EditArea, SaveMenuController.SaveMenuDelegate, SubviewController.OnSubButtonClickListener, EmptyViewDelegate, TextInfoDelegate, LayoutViewController.LayoutViewControllerDelegate, WrapView.WrapViewEventDelegate, SlotManager.SlotManagerDelegate, ShopView.OnListener, JBCAbstractInAppView.OnInAppViewListener,
        JBSocialViewManager.OnEventListener {

    public enum TouchBlockArea {
        ALL,
        BottomMenu
    };

    public enum EditMode {
        Frame,
        Text,
        Stamp
    };

    public enum DetailEditMode {
        None,
        Filter,
        Rotate
    };

    /**
     * Static, so the current page is shared across instances.
     */
    public static EditMode current_main_page = EditMode.Frame;

    public static EditActivity globalAccess = null;

    public Intent_function intent_function;

    static public SubviewController subviewController = null;

    public boolean isBackEnabled;

    public RelativeLayout edit_activity_base_layout;

    public LayoutViewController controller;
    public BottomMenuController bottomMenuController;

    public FilterThemeLayout filterListLayout;

    public DecoLayout deco_layout;
    public ImageView empty_view;
    public ImageView mainTouchBlockerView;
    public boolean mainTouchBlocked;

    public PhotoBGCropUIController photoBGCropUIController;

    private RelativeLayout collage_tutorial_layout;// 콜라쥬 튜토리얼
    private StickerCategoryLayout stickerCategoryLayout;

    /**
     * Written in onDecoItemDragging just before autoScrollHandler is posted. finishAutoScroll is
     * set when the deco touch ends.
     */
    static private LayoutViewController controllerForAutoScroll = null;
    static private DecoControlView grabbedItem = null;

    static private boolean finishAutoScroll = false;
    static private int scrollValue = 0;

    private SaveMenuController saveMenuController;
    private JBSocialViewManager socialViewManager;

    public DetailEditMode currentDetailEditMode;

    public boolean isResume;

    public InAppBanner inAppBanner;
    public boolean inAppBannerHidden;
    private ShopView shopView;

    private Random randomGenerator;

    // 외부 클래스가 에디트 뷰의 Area 를 확인할 수 있는 함수
    @Override
    public Rect getArea(boolean flag, boolean topMargin, EditMode mode, DetailEditMode detailEditMode, BottomMenuController.BottomMenuMode bottomMenuMode) {

        // Starts from the whole base layout; this is 0 by 0 until the first layout pass. In filter
        // mode, a 1080x1920 base with a 300 px filter list gives a bottom of 1620.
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
                // The list height is a float and is truncated to whole pixels.
                int size = (int)filterListLayout.getListLayoutSize().height;
                result.bottom -= size;
            }
            else if (detailEditMode == DetailEditMode.Rotate) {
                result.bottom -= findViewById(R.id.rotate_sub_straigten_slider_container).getHeight();
            }
        }

        // Insets all four sides, so width and height each shrink by twice LAYOUT_VIEW_MARGIN.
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
        // getSize leaves out the navigation bar, so its height is added back. For example,
        // 1080x1794 plus a 126 px bar gives 1080x1920.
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
        // getIdentifier returns 0 when the platform has no such dimen; the bar height then stays
        // 0.
        if (haveNaviBar > 0) {
            naviBarHeight = currentResource.getDimensionPixelSize(currentNavi);
        }
        int baseHeight = screenHeight + naviBarHeight;

        return new Rect(0, 0, screenWidth, baseHeight);

    }

    @Override
    public Rect getCurrentArea(boolean rotate) {

        // Falls back to None before bottomMenuController exists.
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

        // Below the Common.MAX_MEMORY threshold of 120, the EGL query is skipped and the small
        // size is used.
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
                // The largest pbuffer width over all configs is kept. Configs reporting 2048, 4096
                // and 4096 give 4096.
                egl.eglGetConfigAttrib(display, configurationsList[i], EGL10.EGL_MAX_PBUFFER_WIDTH, textureSize);
                if (maxCount < textureSize[0]) {
                    maxCount = textureSize[0];
                }
            }

            //10.terminate
            egl.eglTerminate(display);

            Common.DEVICE_OPENGL_TEXTURE_SIZE = maxCount;

            // If no config reports a width, 4000 is used.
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

        // item_index must be a valid index into DecoLayout.deco_list. Items of type 300 are never
        // removable. Any other item is removable once its center lies below the current area: a
        // center at 1700 with a bottom of 1620 gives true.
        DecoControlView deco_item = DecoLayout.deco_list.get(item_index);

        // Check Trash Item.
        if (deco_item.item_type != 300) {

            // Section View Size.
            Rect frame = getCurrentArea(false);

            if (frame.bottom < deco_item.getCenterY()) {
                return true;
            }
        }

        return false;
    }

    public void mainTouchBlock(boolean on, TouchBlockArea block_area) {

        // Does nothing until the blocker view exists.
        if (mainTouchBlockerView == null) {
            return;
        }

        RelativeLayout.LayoutParams touch_block_frame;

        // ALL covers the whole parent. BottomMenu covers only the strip below the current area: a
        // 1920 px base with a 1600 px area gives a 320 px blocker starting at 1600.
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
        // mainTouchBlocked is also checked by onBackPressed, so back is ignored while blocked.
        mainTouchBlockerView.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
        mainTouchBlockerView.setLayoutParams(touch_block_frame);

        if (on == false) {
            if (block_area == TouchBlockArea.BottomMenu) {
                touch_block_frame = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Any result for this request fades out the empty view.
        if (requestCode == 1004004) {
            empty_view.startAnimation(AnimationUtils.loadAnimation(this,  R.anim.fade_out));
            empty_view.setVisibility(View.INVISIBLE);
        }

        // A cancelled camera request shows the tap-here hint again.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 1004002) {
            subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
        }

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1004002) {
                // The hint is skipped before the captured photo is set as the preview.
                subviewController.skipNextTapHere();
                setPreviewBitmapFromCamera(intent_function.setCameraInfoTempPath(data));
                // Values are reset only after the temp path has been read.
                intent_function.resetValues();
            }
            else if (requestCode == 1004003) {
                if (data != null) {

                    Uri uri = data.getData();

                    final ImageSet imageSet;
                    // file URIs carry a direct path; any other URI is resolved through
                    // setGalleryInfo.
                    if (uri.toString().startsWith("file://")) {
                        imageSet = setPreviewBitmapForBG(new PictureInfo("", "", 0l, uri.getPath(), 0));
                    }
                    else {
                        // gallery real path.
                        final PictureInfo info = intent_function.setGalleryInfo(uri);
                        imageSet = setPreviewBitmapForBG(info);
                    }

                    // The crop UI opens only when an image set was produced.
                    if (imageSet != null) {

                        showPhotoBGCropUI(imageSet);

                    }
                }
            }
        }
    }

    /**
     * completion runs exactly once on every path: after the reset, on the cancel button, or when
     * the dialog is cancelled. The cancel button only dismisses, which does not fire the
     * OnCancelListener, so it is not run twice. The current layout must not be null here.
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

    @Override
    public void onBackPressed() {

        // Back is ignored entirely while touches are blocked, back is disabled, an animation runs,
        // the tutorial is shown, or a shuffle or reset is in progress. After that, each open
        // overlay is closed in turn and consumes the press, and only when none is open does the
        // activity return to the main screen.
        if (mainTouchBlocked == false && isBackEnabled == true && Common.isAnimationWorking == false && collage_tutorial_layout.isShown() == false &&
                SubviewController.getShuffleInProgress() == false && SubviewController.getResetInProgress() == false) {

            if (photoBGCropUIController != null) {
                photoBGCropUIController.diappear(new Executor() {
                    @Override
                    public void execute() {
                        // The field stays non-null until the disappear callback runs, so back
                        // presses arriving before then reach this branch again.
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

                if (bottomMenuController.getCurrentMode() == BottomMenuController.BottomMenuMode.BG) {
                    return;
                }
                return;

            }
            // 필터 적용모드면, 서브메뉴로 보내준다
            else if (bottomMenuController.isFilterApplyMenuOn() == true) {
                // Closes back to the filter sub menu; the shuffle button is shown again only after
                // the close finishes.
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
                // Undoes the save size state: the empty view, bottom menu, blur image and size
                // layout are all restored.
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

            // While the share screen is open, back goes to it as a BACK event instead of leaving
            // the activity.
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

        if (inAppBanner == null) {
            return;
        }

        // Shows the banner only for a premium filter, while it is hidden and the effect purchase
        // is not owned.
        if (presetFilter != null && presetFilter.isPremium() && inAppBanner.isShown() == false && JBCInAppService.getOwnedInApp("moldiv.iap002.effect") == false) {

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

        // Reached when presetFilter is null, or when it is premium but the effect pack is owned or
        // the banner is already shown.
        inAppBanner.animate(null);

    }

    // 터치를 모두 소비해 아래 뷰로 전달되지 않게 한다
    class ConsumeTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }

    @Override
    public void onClickStampUpgrade() {
        // Dims the screen at 0.9 alpha while the stamp upgrade is offered.
        setToggleEmptyView(true, 0.9f, null);
    }

    @Override
    public void onCollageDoubleTap(int slot_number) {
        controller.onCollageDoubleTap(slot_number);
    }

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

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate so anything reached from it sees this instance. The
        // static popup flag is cleared so back handling does not target a popup from an earlier
        // instance.
        globalAccess = this;
        PopupMenu.isPopupMenuShowing = false;

        super.onCreate(savedInstanceState);

        // 프리뷰 이미지 리로드 (레이아웃 아이템 만들 때 프리뷰 이미지가 필요한데, 다른 앱에서 메모리 영향으로 이미지가 날라가는 경우가 있으므로 이 단계에서 이미지가 유지되도록 해줌)
        ImageManager.sharedInstance().reloadAllPreviewImage(this.getApplicationContext());

        // OpenGL 텍스처 최대 사이즈를 구해온다.
        getMaximumTextureSize();

        // 스크린 컨트롤 - 화면 꺼짐을 막기 위한 설정
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // empty_view and mainTouchBlockerView are used here, so they must already be bound when
        // super.onCreate returns.
        empty_view.setOnTouchListener(Util.none_listener);
        empty_view.setAlpha(0.5f);

        // The static controller is replaced by each new instance.
        subviewController = new SubviewController(this, this);

        // The empty view is hidden whenever the extra is present; the screenshot cover is used
        // only when it is true.
        if(getIntent().hasExtra("ShouldShowScreenShotCover"))
        {
            empty_view.setVisibility(View.INVISIBLE);
            if(getIntent().getExtras().getBoolean("ShouldShowScreenShotCover") == true)
                coverWithScreenShot(true);
        }

        // The reset target is set only when launched with the CollageActivity extra set to true.
        if(getIntent().hasExtra("CollageActivity") && getIntent().getExtras().getBoolean("CollageActivity") == true) {
            // Set Current Layout as Reset Target
            LayoutManager.sharedInstance().setCurrentLayoutAsResetTarget();
        }

        mainTouchBlockerView.setBackgroundColor(Color.TRANSPARENT);
        mainTouchBlockerView.setOnTouchListener(new ConsumeTouchListener());

        // The shared SlotManager reports to, and measures against, this instance.
        SlotManager.sharedInstance().setDelegate(this);
        SlotManager.sharedInstance().setEditArea(this);

        // Intent function setting
        intent_function = new Intent_function(getApplicationContext());

        Time now = new Time();
        now.setToNow();
        // Seeded from the wall clock in milliseconds.
        randomGenerator = new Random(now.toMillis(false));
    }

    @Override
    public void onDecoItemDragging(DecoControlView deco_item, Point deco_item_position_point, int section_width, int section_height) {

        // Auto-Scroll

        // Scroll view if item is near the edge of the section.

        if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch) {

            Rect frame = getCurrentArea(false);

            // Scrolling.
            boolean scroll = false;

            // Auto-scroll speed depends on distance to the area edge: within 50 px of the top it
            // scrolls by 80, within 150 px by 30, and the bottom mirrors this with negative
            // values. The 50 px bands are tested first because the 150 px bands contain them. For
            // example, with frame.top 0, a point at y 120 gives 30.
            if (deco_item_position_point.y < frame.top + 50) {
                scrollValue = 80;
                scroll = true;
            }
            else if (deco_item_position_point.y > frame.bottom - 50) {
                scrollValue = -80;
                scroll = true;
            }
            else if (deco_item_position_point.y < frame.top + 150) {
                scrollValue = 30;
                scroll = true;
            }
            else if (deco_item_position_point.y > frame.bottom - 150) {
                scrollValue = -30;
                scroll = true;
            }
            else {
                scrollValue = 0;
            }

            // Only one auto-scroll message is posted at a time. scrollValue is still rewritten on
            // every drag event, even when nothing new is posted.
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
        // Set when the touch ends, after the blocker is lifted.
        finishAutoScroll = true;
    }

    @Override
    protected void onDestroy() {
        // The sticker layout is removed before super.onDestroy.
        if (stickerCategoryLayout != null) {
            edit_activity_base_layout.removeView(stickerCategoryLayout);
            stickerCategoryLayout = null;
        }
        super.onDestroy();
    }

}
