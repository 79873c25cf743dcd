package com.privodex.Moldiv.edit;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.deco.ui.CollageControlView;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.Moldiv.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.gallery.GalleryActivity;
import com.privodex.Moldiv.layout.BaseViewStitch;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.shop.ShopUpgradeControl;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Util.Executor;
import com.privodex.Util.animation.ViewRotateTranslateThenScaleAnimation;
import com.privodex.Util.animation.ViewScaleTranslateAnimation;
import com.privodex.Util.animation.ViewTranslateThenScaleAnimation;
import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.control.inapp.JBCInAppFree;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBThread;
import com.privodex.social.ui.JBSocialViewManager;
import java.util.HashMap;

import velderex.photomixer.photoeditor.collagemaker.R;

/**
 * The activity is the edit screen and acts as its own listener for many child controllers.
 * current_main_page and subviewController are static, so they outlive an instance and are shared
 * by every EditActivity.
 */
public class EditActivity extends JBCActivity implements FilterThemeLayout.EventListener,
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
     * This is reset to Frame in backToMainActivity. It is read when a zoom-out ends, to decide
     * whether the shuffle and adjust-reset buttons come back.
     */
    public static EditMode current_main_page = EditMode.Frame;
    public static SubviewController subviewController = null;
    public RelativeLayout edit_activity_base_layout;
    private Point offset;
    public BottomMenuController bottomMenuController;
    public LayoutViewController controller;
    public boolean isBackEnabled;

    // Layout
    private RelativeLayout zoomWrapView;

    private int remove_alpha;

    public enum EditMode { Frame, Text, Stamp }

    public enum DetailEditMode { None, Filter, Rotate }

    /**
     * Shows the layout view with a grow animation from 0.7 to full scale over 500 ms.
     * Common.isAnimationWorking is true from the animation's start until after afterViewAppear has
     * run.
     */
    private void viewScaleAppearAnimation(final Layout currentLayout) {

        // Below API 19 a parent-relative ScaleAnimation is used. Newer versions set the scale on
        // the view itself and animate it from there.
        if(Build.VERSION.SDK_INT < 19) {

            controller.view.setVisibility(View.VISIBLE);

            ScaleAnimation mScaleAnimation  = new ScaleAnimation(
                    0.7f, 1f, 0.7f, 1f,
                    Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);

            mScaleAnimation.setDuration(500);

            // Start View Animate Listner
            Animation.AnimationListener viewAppearAnimationListner = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                    Common.isAnimationWorking = true;

                }
                @Override
                public void onAnimationRepeat(Animation arg0) {

                }
                @Override
                public void onAnimationEnd(Animation arg0) {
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

            // The 200 ms delay lets the view be laid out first, since getX and getY are read
            // inside the runnable as the target position.
            controller.view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    controller.view.setVisibility(View.VISIBLE);
                    // The view is set to 0.7 before the animation starts, so the animation grows
                    // it from there to 1.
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
        zoomOutSelectedSlot(null);
    }

    private void zoomOutSelectedSlot(final Executor executor)
    {
        zoomOutSelectedSlot(true, executor);
    }

    /**
     * Returns the zoomed slot to its place in the layout view. Slot interaction is off while this
     * runs and is turned back on in the animation end listener. The executor, if not null, runs
     * after the slot has been put back and reordered.
     */
    private void zoomOutSelectedSlot(final boolean shadowOn, final Executor executor)
    {

        int layoutViewWidth = controller.view.getWidth();
        int layoutViewHeight = controller.view.getHeight();

        int offsetBlad;

        if(layoutViewWidth < layoutViewHeight)
            offsetBlad = layoutViewWidth;
        else
            offsetBlad = layoutViewHeight;

        // The factor 0.1 * 2 is halved again below, so blad = shorter side * border spacing * 0.1.
        // For example, an 800 x 1000 view with spacing 0.5 gives value 80 and blad 40.
        float value = offsetBlad *
                LayoutManager.sharedInstance().getCurrentLayout().getBorderSpacing() * 0.1f * 2;

        final float blad = value / 2;

        // Interaction stays disabled until the zoom-out animation ends. Long touch and single tap
        // are re-enabled now.
        SlotManager.sharedInstance().setSlotInteractionEnabled(false);

        SlotManager.sharedInstance().setSlotLongTouchEnabled(true);
        SlotManager.sharedInstance().setSlotSingleTapEnabled(true);

        // With no zoomed base view, no animation runs and only the zoom state is cleared at the
        // end.
        final ZoomInSlotBaseView view = SlotManager.sharedInstance().getZoomedSlotBaseView();

        if (view != null) {

            final SlotView slotView = SlotManager.sharedInstance().getZoomedSlotView();

            final Layout.LayoutType layoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();

            if (layoutType == Layout.LayoutType.Collage) {

                // Rotation 복구
                ViewRotateTranslateThenScaleAnimation rotateAnimation;

                final CollageControlView collageSlot = slotView.getCollageSlot();

                // For example, savedFrameRatio 1.5 and item load ratio 0.5 give ceil(15) = 15 px
                // added to the item's left and top.
                int collagePadding = (int) Math.ceil((DecoParentLayout.savedFrameRatio * 20f) * collageSlot.getItemLoadRatio());

                RectF currentRect = new RectF(collageSlot.getItemRect());
                float x = currentRect.left + collagePadding;
                float y = currentRect.top + collagePadding;

                float scale = collageSlot.getScale();
                // On tablets the item scale is multiplied by the configuration ratio so the end
                // state matches the collage item's drawn size.
                if (JBDevice.getScreenType().isTablet()) {
                    scale *= DecoParentLayout.getCurrentConfigurationRatio();
                }

                // The animation runs in reverse (setReverse below). It goes from the zoomed state
                // back to the item's angle, position and scale over 1350 ms.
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
                        // The base view is detached before the slot is taken out of it and put
                        // back into the layout view at its saved index.
                        if (parent != null) {
                            parent.removeView(view);
                        }

                        view.removeView(slotView);

                        slotView.setDrawingCache(false);
                        slotView.setVisibility(View.INVISIBLE);

                        controller.view.addView(slotView, SlotManager.sharedInstance().getZoomedSlotIndex());

                        // Transforms are reset to identity because the slot keeps none of the
                        // zoom-time position or scale once it is back in the layout.
                        slotView.setX(0);
                        slotView.setY(0);
                        slotView.setScaleX(1);
                        slotView.setScaleY(1);
                        slotView.setScaleOfOuterView(1);

                        // change slot numbers
                        SlotManager.sharedInstance().slotReorder();
                        // Reorder comes before re-enabling interaction, so taps see the updated
                        // slot numbers.
                        SlotManager.sharedInstance().setSlotInteractionEnabled(true);

                        if (executor != null)
                            executor.execute();

                        Common.isAnimationWorking = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {}

                }; // Start View Animate Listener

                rotateAnimation.setAnimationListener(zoomOutListener);
                view.startAnimation(rotateAnimation);

                // The wrap view goes back to scale 1 at 0,0 at the same time, over 500 ms.
                ViewScaleTranslateAnimation layoutViewScaleAnimation = new ViewScaleTranslateAnimation(controller.wrapView, 1, 1, 0, 0);
                layoutViewScaleAnimation.setDuration(500);
                controller.wrapView.setVisibility(View.VISIBLE);
                controller.wrapView.startAnimation(layoutViewScaleAnimation);

            } else {

				// 애니메이션을 위해 Size 계산해 두기
                PointF position = view.getOriginalPosition();

                // Target is the layout view's origin plus the slot's relative position times the
                // view size, minus blad.
                float fullX = controller.view.getX() + (position.x * layoutViewWidth) - blad;
                float fullY = controller.view.getY() + (position.y * layoutViewHeight) - blad;

                //stitch 에서는 stitch 상하좌우 좌표를 더해 주어야 함
                if (layoutType == Layout.LayoutType.Stitch) {

                    slotView.setImageScrollingEnabled(false);

                    // Image scrolling inside a stitch slot is switched off for the duration of the
                    // zoom-out.
                    Point offset = ((BaseViewStitch) controller.view).getOffset();
                    Rect contentRect = ((BaseViewStitch) controller.view).getContentRect();
                    // For Stitch the position is measured against the content rect and the scroll
                    // offset, not the view's own position.
                    fullX = ((position.x * contentRect.width()) + offset.x) - blad + contentRect.left;
                    fullY = ((position.y * contentRect.height()) + offset.y) - blad + contentRect.top;
                }

                // zoom 해제 애니메이션

                RectF layoutViewScale = bottomMenuController.getLayoutViewScale(false);

                // The zoom wrap view is only animated when the layout is not Stitch and the scale
                // rect is not the identity (left 0, top 0, right 1, bottom 1).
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
                // The slot view moves back to fullX, fullY at scale 1 over 900 ms, running in
                // reverse like the collage case.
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

                        // Nothing below runs when back is disabled.
                        if (!isBackEnabled)
                            return;

                        // The stitch location indicator was hidden while zoomed and is shown again
                        // here.
                        if (controller.layout.getType() == Layout.LayoutType.Stitch)
                            controller.view.setStitchLocationIndicatorVisible(true);

                        slotView.setScaleOfOuterView(1);

                        view.makeBGTransparent();

                        // from parent
                        ViewGroup controllerViewGroup = (ViewGroup) slotView.getParent();
                        // The slot is detached from whatever parent it has now before being added
                        // back into the layout view.
                        if (controllerViewGroup != null) {
                            controllerViewGroup.removeView(slotView);
                        }
                        slotView.setShadowOn(shadowOn);
                        slotView.setDrawingCache(false);

                        controller.view.addView(slotView, SlotManager.sharedInstance().getZoomedSlotIndex());

                        zoomWrapView.removeView(view);

                        // zoomWrapView is cleared only if it was still attached to a parent.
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

                        // The shuffle and adjust-reset buttons reappear only on the Frame page.
                        if(current_main_page == EditMode.Frame) {
                            subviewController.setShuffleButtonHidden(false, true);
                            subviewController.setAdjustResetButtonHidden(false, true);
                        }

                        Common.isAnimationWorking = false;

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }
                });

                view.startAnimation(mScaleAnimation);

                controller.wrapView.setVisibility(View.VISIBLE);

                // Magazine layouts restore their scale through the bottom menu controller over 950
                // ms. Every other type animates the wrap view back to scale 1 at 0,0 over the same
                // 950 ms.
                if (layoutType == Layout.LayoutType.Magazine) {
                    bottomMenuController.refreshLayoutViewScale(false, 950, true);
                } else {
                    ViewScaleTranslateAnimation layoutViewScaleAnimation = new ViewScaleTranslateAnimation(controller.wrapView, 1, 1, 0, 0);
                    layoutViewScaleAnimation.setDuration(950);
                    controller.wrapView.startAnimation(layoutViewScaleAnimation);
                }
            }

        }
        // The zoom state is cleared at once, before any animation above has finished. The
        // listeners hold their own final references to the views.
        SlotManager.sharedInstance().setZoomedSlotView(null);
        SlotManager.sharedInstance().setZoomedSlotBaseView(null);
        SlotManager.sharedInstance().setZoomedSlotIndex(-1);
    }


    ////////////////////////////////////////////////////// Link to Activities //////////////////////////////////////////////////////

    public void LoadGallery(int selectedSlotNumber) {

        final int slotNumberForGallery;

        // A slot number of 0 means no slot was chosen, so the first slot that holds an image is
        // used.
        if (selectedSlotNumber == 0) {
            slotNumberForGallery = SlotManager.sharedInstance().getfirstImageFilledSlotNumber();
        } else {
            slotNumberForGallery = selectedSlotNumber;
        }

        // Define runnable for permission completion to reuse.
        final Runnable permissionCompletion = new Runnable() {

            @Override
            public void run() {

                try {

                    Intent intent = new Intent(EditActivity.this, GalleryActivity.class);

                    intent.putExtra("ReturnActivity", EditActivity.class.getName());
                    intent.putExtra("ApplyActivity", EditActivity.class.getName());
                    intent.putExtra("SelectedSlot", slotNumberForGallery);
                    startActivity(intent);

                    // The edit state is cleaned up before this activity finishes and the gallery
                    // takes over.
                    cleanUp();

                    EditActivity.this.finish();

                    overridePendingTransition(R.anim.push_up_in, R.anim.hold_activity);

                } catch(Exception e) {
                    new StringBuilder().append(e.getMessage());

                }

            }

        };

        // The gallery opens at once if reading storage is already allowed. Otherwise it opens only
        // when the permission result reports READ_EXTERNAL_STORAGE as granted. A denial does
        // nothing.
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

        if(CollageActivity.currentMode == CollageActivity.FunctionMode.CLASSIC) {
            // Save front frame information for return
            int right_tab_frame = LayoutManager.sharedInstance().getCurrentLayoutNumber();
            // Layout numbers hold 20 frames per page. For example, layout 47 maps to page 2, frame
            // 7.
            int matching_page_number = (int)(right_tab_frame / 20);
            int matching_frame_number = right_tab_frame % 20;

            CollageActivity.currentFramePagePosition = matching_page_number;
            CollageActivity.selectedFramePagePosition = matching_page_number;
            CollageActivity.selectedFrameItemPosition = matching_frame_number;
        } else if(CollageActivity.currentMode == CollageActivity.FunctionMode.MAGAZINE) {
            CollageActivity.shuffledMagazineItemPosition = LayoutManager.sharedInstance().getCurrentMagazineLayoutNumber();
        }

        current_main_page = EditMode.Frame;

        // Cleanup runs before the collage screen is started and this activity finishes.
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

        // Odd share counts (1, 3, 5…) show the premium pop-up unless the premium pack is owned.
        // The review dialog needs a count of exactly 2, so the two branches never both apply.
        if (imageShareCountUp % 2 == 1 &&
                !JBCInAppService.getOwnedPremiumPack()) {

            // All touch events are ignored until the pop-up has finished presenting.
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

                                                  // The Review flag is set before the store page
                                                  // opens, so the dialog is not offered again for this
                                                  // version.
                                                  JBCInAppFree.setFreedForKey(true, "Review");

                                                  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(JBFeature.getAppPath()));
                                                  JBFeature.startActivityExternal(intent);

                                                  // The thread then sleeps for half a second.
                                                  JBThread.sleepCurrentThreadUnException(.5f);

                                              }
                                          },
                    new Runnable() { @Override public void run() { } }
            );

        }

    }

    private ShopView shopView;

    public void createAndShowShopView(String accessPoint, String targetInAppKey) {

        HashMap<String, Object> shopOptions = new HashMap<>();
        shopOptions.put("accessPoint", accessPoint);
        shopOptions.put("targetInAppKey", targetInAppKey);

        // The shop is added without animation and animated in only once its video is prepared.
        shopView = ShopView.presentInAppShopViewWithoutAnimation(edit_activity_base_layout, shopOptions, null, null);

        // Set on layout listener.
        shopView.setOnListener(this);

        // Set connect video callback
        shopView.setVideoCallback(new ShopUpgradeControl.VideoStateCallback() {
            @Override
            public void videoPrepared() {
                // The animation starts 0.15 s later on the main thread. Events are ignored from
                // then until the shop animation completes.
                final class ShopAnimateRunnable implements Runnable {
                    @Override
                    public void run() {

                        JBCInteraction.beginIgnoringAllEvents();

                        final class ShopAnimationCompletion implements ShopView.Completable {
                            /**
                             * The video callback is cleared on completion so a later prepare does
                             * not animate the shop again.
                             */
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

    ////////////////////////////////////////////////////// Text Fade Animation //////////////////////////////////////////////////////

    // String text_view fade in fade out
    private TextView text_info;

    @Override
    public void fadeInTextView() {

        // Any pending fade-out message is dropped so the text stays fully shown.
        if (fadeout_text_handler.hasMessages(0))
            fadeout_text_handler.removeMessages(0);

        remove_alpha = 255;

        // Below API 11 View.setAlpha does not exist, so full opacity is set through the text color
        // instead.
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

        if (fadeout_text_handler.hasMessages(0))
            fadeout_text_handler.removeMessages(0);

        // A new fade-out replaces any pending one. The time is the delay in milliseconds before
        // message 0 is handled.
        fadeout_text_handler.sendEmptyMessageDelayed(0, time);
    }

    public final Handler fadeout_text_handler;

    @Override
    public Rect getArea(boolean includesTopBottomArea, EditMode timming, DetailEditMode detailMode, BottomMenuController.BottomMenuMode openMode)
    {
        // This overload always passes false as the first argument.
        return getArea(false, includesTopBottomArea, timming, detailMode, openMode);
    }
}
