package com.privodex.Moldiv.edit;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.edit.sub.BackgroundListAdapter;
import com.privodex.Moldiv.edit.sub.BgIndexList;
import com.privodex.Moldiv.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.Moldiv.main.inapp.InAppBanner;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.Moldiv.others.Util;
import com.privodex.Util.BitmapResourceManager;
import com.privodex.Util.Executor;
import com.privodex.Util.Intent_function;
import com.privodex.Util.Size;
import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.social.ui.JBSocialViewManager;

import velderex.photomixer.photoeditor.collagemaker.R;

/**
 * Edit screen that acts as the delegate for its filter, rotate, deco, menu, slot and in-app views.
 * Whole-screen touch blocking goes through mainTouchBlock.
 */
public 	class EditActivity extends JBCActivity implements FilterThemeLayout.EventListener, DecoLayoutDelegate, StampLayout.UpgradeStampDelegate, SpoidIndicatorDelegate, BottomMenuController.BottomMenuControllerDelegate, EditArea, SaveMenuController.SaveMenuDelegate, SubviewController.OnSubButtonClickListener, EmptyViewDelegate, TextInfoDelegate, LayoutViewController.LayoutViewControllerDelegate, WrapView.WrapViewEventDelegate, SlotManager.SlotManagerDelegate, ShopView.OnListener, JBCAbstractInAppView.OnInAppViewListener, JBSocialViewManager.OnEventListener {

    /** None, Filter, Rotate */
    public enum DetailEditMode {
        None,
        Filter,
        Rotate;
    }

    /** Frame, Text, Stamp */
    public enum EditMode {
        Frame,
        Text,
        Stamp;
    }

    /** All, BottomMenu */
    public enum TouchBlockArea {
        ALL,
        BottomMenu
    }

    /**
     * Static, so the value is shared by every EditActivity instance and outlives any one of them.
     */
    public static EditMode current_main_page = EditMode.Frame;
    public static SubviewController subviewController = null;

    /* Contoller */
    public LayoutViewController controller;
    public InAppBanner inAppBanner;

    private ShopView shopView;

    /**
     * Set to true once the banner has been removed after the effect purchase.
     */
    public boolean inAppBannerHidden;
    public boolean isFilterCompareOn;

    public BottomMenuController bottomMenuController;
    private SaveMenuController saveMenuController;

    /**
     * Set back to None when filter or rotate changes are applied.
     */
    public DetailEditMode currentDetailEditMode;				// 선택된 디테일 작업 정보

    private TextView text_info;			// 수치확인 안내 Text View

    public boolean isResume;

    public Intent_function intent_function;				// 카메라 관련 Intent Class
    public FilterThemeLayout filterListLayout;
    public DecoLayout deco_layout;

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
            // View.setAlpha exists only from API 11. Older devices hide the text by making its
            // colour fully transparent instead.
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

        // The image's filter number is used directly as an index into the preset filter list.
        String cate = FilterService.getService().photoAndNormalPresetFilters.get(filterNumber).getTheme().name;

        JBCLog.logEvent("Filters_Collage", JBCLog.getParams("Category", cate));

        // DetailAdjust is YES whenever the opacity differs, by exact float comparison, from the
        // filter's default.
        if (opacity != defalut_opacity)
            JBCLog.logEvent("Filters_Collage", JBCLog.getParams("DetailAdjust", "YES"));
        else
            JBCLog.logEvent("Filters_Collage", JBCLog.getParams("DetailAdjust", "NO"));

        // The filter list is released only after the bottom menu has switched back to Main.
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
    }

    /**
     * Touches are blocked from the start of a drag. onFilterOpacitySliderEnd lifts the block.
     */
    @Override
    public void onFilterOpacitySliderBegin(SeekBar seekBar) {
        mainTouchBlock(true, TouchBlockArea.ALL);
    }

    @Override
    public void onFilterOpacitySliderChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change the opacity. Programmatic slider updates must not overwrite the
        // stored value.
        if(fromUser == false) return;

        SlotView slot_view = SlotManager.sharedInstance().getCurrentSelectedSlot();
        ImageSet imageset = ImageManager.sharedInstance().getImage(slot_view.getImageKey());

        // Slider progress becomes an opacity ratio, so 50 gives 0.5.
        imageset.setFilterOpacity(progress / 100f);
        slot_view.invalidate();

    }

    @Override
    public void onFilterOpacitySliderEnd(SeekBar seekBar) {
        mainTouchBlock(false, TouchBlockArea.ALL);
    }

    @Override
    public void onFilterProgressChanged(SeekBar seekBar, float ratio, int progress, boolean fromUser) {
        fadeInTextView();
        // 수치확인 안내 문구 변경
        setTextInfo(String.format("%1$s : %2$d", JBResource.getString("filter_opacity"), (int)progress), TextPosition.Bottom);
        // 잠시 후에 입력 안내 없애기
        if(fromUser) fadeOutTextView(700);

    }

    @Override
    public void onFilterSeekBarAnimation(boolean down, int translateValue) {
        // inAppBanner is set to null together with inAppBannerHidden = true, so this check also
        // keeps a removed banner from being animated.
        if(!inAppBannerHidden) {
            Animator animator;

            // Down moves the banner to translation 0. Otherwise it moves by translateValue, over
            // 300 ms.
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

    @Override
    public void onFrameBannerClick() {
        // The shop opens on a different shuffle page for Magazine layouts than for other layouts.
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

        if(Util.CheckSDCardState()) {
            // The target slot is stored statically before the delayed camera launch, so the
            // capture result can be placed in that slot.
            Intent_function.slotNumberForCameraIntent = slotNumber;

            // 핸들러를 통해 처리
            Handler h = new Handler() {
                public void handleMessage(Message msg) {
                    try {
                        intent_function = new Intent_function(EditActivity.this);
                        Intent i = intent_function.getCameraIntent();
                        if(i != null) {
                            try {
                                // Request code 1004002 marks a camera capture result.
                                startActivityForResult(i, 1004002);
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
            // The camera intent is built and started 100 ms later through this handler. Any
            // exception on the way is swallowed.
            h.sendEmptyMessageDelayed(0, 100);
        }
        else {
            Dialog dia = createDialog(Common.DialogIndex.SDCard);
            dia.show();
        }

    }

    @Override
    public void onInAppShopViewClosed(View view) {
        // All events are ignored until the dismissal callback has cleared the listener and the
        // shopView reference.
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

    @Override
    public void onInAppShopViewPurchased(View view, String[] identifiers) {

        // 이펙트 구매했을때 InAppBanner 제거
        if(JBCInAppService.getOwnedInApp("moldiv.iap002.effect")) {
            // The banner is removed only when it is attached to a ViewGroup. Otherwise both fields
            // stay unchanged.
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
            // The shuffle block and the bottom menu are restored only after the banner has
            // finished hiding.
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

    @Override
    public void onInAppViewPurchased(JBCAbstractInAppView view, String identifier) {
        // The purchase dialog is shown only after the in-app view has been released.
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

        mainTouchBlock(true, TouchBlockArea.ALL);

    }
    @Override
    public void onLayoutBaseTouchUp() {

        // Releases the block set in onLayoutBaseTouchDown. It also leaves slot switch mode, closes
        // the stamp shop on tablets, closes an open save-size panel and closes the frame submenu.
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

    @Override
    public void onMainMenuButtonClick(int position) {
        if(JBDevice.getScreenType().isTablet()) {
            // On tablets, a main menu tap closes an open save-size panel. Unlike
            // onLayoutBaseTouchUp, this path does not toggle the empty view.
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
    }

    @Override
    public void onPatternCategoryClick(int position) {

    }

    @Override
    public void onPatternItemClick(int category, int clickedPage, int position) {
        int pagePositionCount = (JBDevice.getScreenType().isTablet() ? BackgroundListAdapter.SINGLE_PAGE_COUNT_TABLET : BackgroundListAdapter.SINGLE_PAGE_COUNT);

        // Flattens page and in-page position into one list index. With 8 items per page, page 2
        // position 3 gives 2 * 8 + 3 = 19.
        int clickedLastPosition = clickedPage * pagePositionCount;

        int clickedPosition = clickedLastPosition + position;

        // Category 100 indexes the basic pattern list and passes -1. Any other category indexes
        // the premium list and passes the index itself.
        if(category == 100) {
            controller.changeLayoutBackground(Layout.LayoutBGType.Pattern, BitmapResourceManager.loadBitmapNonScale(BgIndexList.basic_bg_pattern_list[clickedPosition]), -1, "Pattern " + (clickedPosition + 1));
        } else {
            // Premium labels continue the numbering after the basic patterns. With 10 basic
            // patterns, premium index 0 is labelled "Pattern 11".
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
        super.onPause();
        // Only tablets set the flag. onResume consumes it once to redo the orientation layout.
        if(JBDevice.getScreenType().isTablet()) isResume = true;
    }

    @Override
    public void onPhotoBGButtonClick() {
        final Runnable newPhotoAction = new Runnable() {
            @Override
            public void run() {
                // 배경 새사진가져오기 버튼으로 갤러리 실행 하는 기능

                // 하단 메뉴 변경 및 정리
                bottomMenuController.toggleIAPLayout(false);
                // Request code 1004003 marks a gallery pick for the background.
                startActivityForResult(intent_function.getGalleryIntent(), 1004003);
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

    @Override
    protected void onResume() {
        super.onResume();

        if (isResume && JBDevice.getScreenType().isTablet() && controller != null) {

            // The wrap view and the zoomed slot base are hidden before the orientation refresh.
            if(controller.wrapView != null) controller.wrapView.setAlpha(0);
            if(SlotManager.sharedInstance().getZoomedSlotView() != null) SlotManager.sharedInstance().getZoomedSlotBaseView().setAlpha(0);

            refreshOrientationChanged(true);

            // The flag is cleared so the refresh runs once per pause.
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

        // Stays true only for cancel and apply. Every other id resets the straighten slider to 0,
        // resets the zoom scale and redraws.
        boolean pass = true;  // false면 회전 후 SeekBar, ZoomScale 재처리

        switch(menuId) {
            case R.id.rotate_sub_menu_ccw:
                // Each rotate or flip first clears the straighten angle.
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
                // Each adjustment is logged separately, so one apply can log up to four Rotate
                // events.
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
        // Touches are blocked from the start of a drag. onRotateStraigtenSliderEnd lifts the
        // block.
        mainTouchBlock(true, TouchBlockArea.ALL);
    }

    @Override
    public void onRotateStraigtenSliderChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // 사진 슬롯위에붙은 Straighten(수평, 수직) -----------------------------------
        SlotView slot_view = SlotManager.sharedInstance().getCurrentSelectedSlot();

        // Center Align 정리
        slot_view.toCenter();

        // Maps a 0..100 slider onto -45..+45 degrees around the midpoint. A progress of 0, 25, 50
        // or 100 gives -45, -22.5, 0 or +45 degrees.
        float innerDegree = ((float)progress - 50.0f) / 50.0f * 45.0f;

        slot_view.setInnerDegree(innerDegree);

        // The slot is invalidated here only when fitToBoundary reports false. When it reports
        // true, this method does not invalidate it again.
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

        setSaveFlurryEvent(quality);

        // Empty slots are removed before saving only for Collage and Stitch layouts.
        if (controller.layout.getType() == Layout.LayoutType.Collage || controller.layout.getType() == Layout.LayoutType.Stitch) {
            SlotManager.sharedInstance().removeEmptySlots();
        }

        saveMenuController.prepareSave();

        // The view size is taken once and shared by image creation and the social save view.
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

}
