package com.privodex.Moldiv.edit;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.sticker.StickerCategoryLayout;
import com.privodex.Moldiv.deco.sticker.stamp.StampControlView;
import com.privodex.Moldiv.deco.sticker.stamp.StampInfo;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.edit.sub.PhotoBGCropUIController;
import com.privodex.Moldiv.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.gallery.sub.GalleryUtils;
import com.privodex.Moldiv.gallery.sub.PictureInfo;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.inapp.InAppBanner;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.Util.Executor;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.social.ui.JBSocialViewManager;
import java.util.List;

import velderex.photomixer.photoeditor.collagemaker.R;

/**
 * current_main_page and subviewController are static, so every instance of this activity shares
 * them.
 */
public class EditActivity extends JBCActivity
        implements FilterThemeLayout.EventListener,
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

    /*
     * Enum
     */
    public enum EditMode {
        Frame, Text, Stamp
    }

    //------------------------------------------------------------------------------
    //region Variables

    /*
     * Layouts
     */
    public RelativeLayout edit_activity_base_layout;
    public RelativeLayout edit_navi_frame_layout;
    public RelativeLayout edit_navi_text_layout;
    public RelativeLayout edit_navi_stamp_layout;

    private RelativeLayout collage_tutorial_layout;

    /*
     * InApp
     */
    public InAppBanner inAppBanner;

    /*
     * Mode
     */
    public static EditMode current_main_page = EditMode.Frame;

    /*
     * Controller
     */
    public LayoutViewController controller;

    /*
     * Deco
     */
    public DecoLayout deco_layout;

    /*
     * Sub
     */
    public static SubviewController subviewController = null;
    /**
     * This holds a value only while the crop UI is up, and is reset to null once it has
     * disappeared.
     */
    public PhotoBGCropUIController photoBGCropUIController;

    /*
     * First run flags
     */
    public boolean isPictureLoadFirst;
    /**
     * This flag is set from preferences only when the current layout is Collage.
     */
    public boolean isCollageFirst;

    /*
     * Sticker Category
     */
    private StickerCategoryLayout stickerCategoryLayout;

    //endregion

    //------------------------------------------------------------------------------
    //region Animation

    class BannerSlideAnimatorCallback extends JBAnimator.AnimatorsCallback
    {
        @Override
        public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> vvhList, List<Animator> animatorList) {

            // The banner is moved by the filter banner height plus the filter list height. For
            // example, a 50 banner over a 120 list gives 170.
            int moveUpY = InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);

            float downScaleY = filterListLayout.seekBarLayout.getHeight();

            // When the seek bar is showing, the second Y value is 0 instead of the seek bar's
            // height.
            if (filterListLayout.seekBarLayout.getVisibility() == View.VISIBLE) {
                downScaleY = 0;
            }

            float inAppLayoutY = downScaleY;
            float translationY = moveUpY + filterListLayout.getHeight();

            vvhList.add(JBAnimator.getVVH(inAppBanner, JBAnimator.getTranslationYHolder(translationY, inAppLayoutY)));
        }
    }

    //endregion

    // 갤러리에서 고른 사진을 슬롯에 로드
    private void setPreviewBitmapFromGallery() {
        //// 1. 갤러리에서 끄면 갤러리 자원 날리기 ////
        if (GalleryUtils.cancelled) {

            // After a cancel, cell_list is emptied here, so the loading loop below runs zero times
            // and no slot changes.
            GalleryUtils.cancelled = false;

            GalleryUtils.bucket_list.clear();
            GalleryUtils.picture_list.clear();

            for (int i = 0; i < GalleryUtils.cell_list.size(); i++) {
                GalleryUtils.cell_list.get(i).clear();
            }

            GalleryUtils.cell_list.clear();

            GalleryUtils.selected_folder = -1;
        }

        Layout aLayout = LayoutManager.sharedInstance().getCurrentLayout();

        if (aLayout.getType() == Layout.LayoutType.Collage || aLayout.getType() == Layout.LayoutType.Stitch) {
            SlotManager.sharedInstance().removeEmptySlots();
        }

        ImageSet aImageSet;
        boolean aBool = false;

        //// 2. 미리보기에 추가 ////
        for (int i = 0; i < GalleryUtils.cell_list.size(); i++) {
            // Slots and gallery cells are paired by index, so this assumes there are at least as
            // many slots as cells.
            SlotView aSlot = SlotManager.sharedInstance().getSlot(i);

            int aImageKey = aSlot.getImageKey();
            int aGalleryImageKey = GalleryUtils.cell_list.get(i).getImageKey();

            // A slot is reloaded when its key differs from the gallery cell's, or when the cell's
            // key is 0, which marks a picture not yet held by ImageManager.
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

                    aBool = true;
                }

                aSlot.setImageKey(aGalleryImageKey);
            }
        }

        // isPictureLoadFirst is only ever set to true here, and only while the preference is unset
        // or true and at least one new picture was added.
        if (Common.pref.getBoolean("isPictureLoadFirst", true)) {
            if (aBool) {
                isPictureLoadFirst = true;
            }
        }

        //// 3. 갤러리 자원 날리기 ////
        GalleryUtils.bucket_list.clear();
        // Gallery lists are cleared only after the loop, because the loop reads cell_list by
        // index.
        GalleryUtils.picture_list.clear();

        for (int i = 0; i < GalleryUtils.cell_list.size(); i++) {
            GalleryUtils.cell_list.get(i).clear();
        }

        GalleryUtils.cell_list.clear();

        GalleryUtils.selected_folder = -1;

        //// 4. 빈 슬롯 제거 ////
        if (aLayout.getType() == Layout.LayoutType.Collage || aLayout.getType() == Layout.LayoutType.Stitch) {
            // This second pass removes slots left with key 0 by the loop above. The first pass
            // runs before the slots are paired with cells.
            SlotManager.sharedInstance().removeEmptySlots();
        }

        //// 5. Collage 메뉴 처음 여부 ////
        if (aLayout.getType() == Layout.LayoutType.Collage) {
            // A missing isCollageMenuFirst preference counts as the first collage run.
            isCollageFirst = Common.pref.getBoolean("isCollageMenuFirst", true);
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

        // A Magazine layout logs only its name. The sticker and save-quality events below are
        // logged for every layout type.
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
                // Roundness and spacing are skipped for Collage layouts, while margin and shadow
                // are logged for every non-magazine layout.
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
            // Items with item_type 200 are cast to StampControlView. The same 200 is passed to
            // changeMenuAnimation for Stamp mode.
            if (DecoLayout.deco_list.get(i).item_type == 200) {
                //// 스탬프 flurry Logging ////
                StampInfo aStampInfo = ((StampControlView) DecoLayout.deco_list.get(i)).getStampInfo();
                // Magazine stamp items are not logged as stickers.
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
        // The banner is made visible before the slide so that the animation is seen.
        inAppBanner.setVisibility(View.VISIBLE);

        JBAnimator.animateViews(0.4f, new BannerSlideAnimatorCallback());
    }

    /*
     * Crop
     */
    private void showPhotoBGCropUI(ImageSet imageSet)
    {
        photoBGCropUIController = new PhotoBGCropUIController(this,
                edit_activity_base_layout,
                controller.layout.getRatio(),
                imageSet);

        photoBGCropUIController.setDelegate(new PhotoBGCropUIController.PhotoBGCropDelegate() {
            @Override
            public void onButtonClicked(boolean aCancel, Bitmap aOriginal) {

                // On cancel the background and the reset button are left as they were.
                if (!aCancel) {
                    controller.changeLayoutBackground(Layout.LayoutBGType.Image, aOriginal, -1, null);
                    controller.refreshBackground();

                    // Reset is enabled because the background was just replaced with an image.
                    subviewController.setAdjustResetButtonEnabled(true);
                }

                // The field is nulled only after the disappear animation completes, because the
                // delegate above reaches the controller through this field.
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
        // The category layout is created and added to the base layout once, then reused on later
        // calls.
        if (stickerCategoryLayout == null) {
            stickerCategoryLayout = StickerCategoryLayout.newSharedCategoryLayout(this);
            stickerCategoryLayout.setOnStickerCategoryDelegate(new StickerCategoryLayout.StickerCategoryDelegate() {

                @Override
                public void stickerCategoryCancelListener() {
                    stickerCategoryLayout.toggleLayoutState(false, false);
                }

                @Override
                public void stickerCategoryItemClickListener(int i, int j) {
                    // The runnable is handed to addStamp so the category can be closed with the
                    // same toggle as cancel.
                    DecoLayout.stamp_layout.addStamp(getApplicationContext(), i, j, new HideCategoryRunnable(), 0.3f);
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

        // Pending animations on the other navigation bars are stopped before the stamp bar slides
        // out.
        edit_navi_frame_layout.clearAnimation();
        edit_navi_text_layout.clearAnimation();

        // 스탬프 네비게이션을 밀어낸 뒤 카테고리 표시
        Animation anim = AnimationUtils.loadAnimation(EditActivity.this, R.anim.mainnavi_out);
        anim.setAnimationListener(new Animation.AnimationListener(){
            public void onAnimationEnd(Animation animation) {
                // The category appears only after the slide-out ends.
                showStickerCategoryLayoutWithCapture();

                // The listener is detached so this end handler cannot fire again for the reused
                // animation.
                anim.setAnimationListener(null);
                edit_navi_stamp_layout.setVisibility(View.INVISIBLE);
                edit_navi_stamp_layout.clearAnimation();
            }
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationStart(Animation animation) {}
        });

        // The stamp navigation is made visible only for its slide-out. It ends INVISIBLE, which
        // makes the next toggleCategoryLayout skip this animation.
        edit_navi_stamp_layout.setVisibility(View.VISIBLE);
        edit_navi_stamp_layout.startAnimation(anim);
    }

    // Sticker Item 구조 보이게할때
    private void showStickerCategoryLayoutWithCapture() {

        if (edit_activity_base_layout != null) {
            takeScreenShot(true);

            // bringToFront keeps the category above children added to the base layout later.
            stickerCategoryLayout.bringToFront();
            stickerCategoryLayout.toggleLayoutState(false, true);
        }
    }

    // 스탬프 스크롤
    // 선택된 아이템이 보이지 않으면 그 위치로 스크롤한 뒤 작업 실행
    private void startAutoScroll(final EditMode aEditMode,
                                 final DecoLayout.DecoItemMode aDecoItemMode) {

        int position = deco_layout.getSelectedItemIndex(aEditMode);
        boolean need_scroll = false;

        Executor aExecutor = new Executor() {
            @Override
            public void execute() {

                // REMOVE and COPY follow the static current_main_page, while SCROLL follows the
                // aEditMode argument.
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

        // position below 0 means nothing is selected. In that case, or with an empty deco list,
        // there is no scroll.
        if (DecoLayout.deco_list.isEmpty() == false && position >= 0) {
            //스탬프의 좌표를 중심 좌표로 이동
            Rect visible_rect = controller.view.getStitchShowingRect();
            if (aEditMode == EditMode.Stamp) {
                float y = DecoLayout.deco_list.get(position).getStampY();
                // Only the stamp's Y is tested; X is pinned to the rect's center, so a stamp
                // counts as visible whenever its row is on screen.
                if (visible_rect.contains(visible_rect.centerX(), (int) y) == false) {
                    need_scroll = true;
                    // Example: a stamp at y=1500 with a deco layout 800 high gives move = -(1500 -
                    // 400) = -1100. getHeight()/2 is integer division, so 801 also gives 400.
                    float move = -(y - (DecoLayout.deco_item_layout.getHeight() / 2));
                    // The executor is passed to the scroll, so the requested action runs after the
                    // 600 scroll finishes rather than now.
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

        // When no scroll was started, the action runs at once. Either way it runs exactly once.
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

        // The deco item layout is invalidated before capture.
        DecoLayout.deco_item_layout.invalidate();

        if (useBlur) {
            return JBImage.getBlurredScreenShot(this, edit_activity_base_layout, 13, 13, 13, 0.5f);
        } else {
            // The capture is full-size ARGB_8888, 4 bytes per pixel, so 1080x1920 takes about 8.3
            // MB. Bitmap.createBitmap throws if the layout has not been measured yet and its width
            // or height is 0.
            Bitmap aBitmap = Bitmap.createBitmap(edit_activity_base_layout.getWidth(), edit_activity_base_layout.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(aBitmap);
            edit_activity_base_layout.draw(canvas);

            return aBitmap;
        }
    }

    /***
     * 스티커샵 켜고 끌 때 애니메이션
     * @param aBool true면 보이기, false면 숨기기
     */
    private void toggleCategoryLayout(boolean aBool) {

        if (aBool == false) {

            stickerCategoryLayout.toggleLayoutState(false, false);
        } else {

            // An INVISIBLE stamp navigation means it has already slid out, so the category is
            // shown directly.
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
    private void toggleCollageTutorialAnimation(boolean bool) {

        if (bool) {
            // isShown is false when any ancestor is hidden as well, not only this view.
            if (collage_tutorial_layout.isShown() == false) {

                // The layout is made visible first so the fade-in to alpha 1 can be seen.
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
                        // The layout becomes INVISIBLE and the empty view is turned off only after
                        // the fade-out ends.
                        collage_tutorial_layout.setVisibility(View.INVISIBLE);
                        setToggleEmptyView(false, 0, null);
                    }
                });

            }
        }
    }
}
