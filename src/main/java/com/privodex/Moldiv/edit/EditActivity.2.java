package com.privodex.Moldiv.edit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.deco.text.TextSeekbarSpoidView_Indicator;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.Moldiv.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.LayoutViewControllerCreator;
import com.privodex.Moldiv.layout.PopupMenu;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.model.MagazineElement;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.MarketValues;
import com.privodex.Moldiv.others.Util;
import com.privodex.Moldiv.save.ProgressChangeExecutor;
import com.privodex.Util.Executor;
import com.privodex.Util.OSVersionException;
import com.privodex.Util.animation.SlotShuffleAnimation;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.social.ui.JBSocialViewManager;

import java.util.ArrayList;

import velderex.photomixer.photoeditor.collagemaker.R;

public class EditActivity extends JBCActivity implements FilterThemeLayout.EventListener,
        DecoLayoutDelegate, StampLayout.UpgradeStampDelegate,
        SpoidIndicatorDelegate,
        BottomMenuController.BottomMenuControllerDelegate,
        EditArea, SaveMenuController.SaveMenuDelegate,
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
     * Static so that the screenshot taken while leaving can cover the screen when the next
     * instance appears. afterViewAppear releases it.
     */
    private static Bitmap cachedScreenShot = null;

    public static int cachedStitchViewOffset = 1;

    public static String previousLayoutName = new String("Empty");

    /**
     * cleanUp clears this, so it is null once the screen has been torn down.
     */
    public static EditActivity globalAccess = null;

    public static boolean shouldStitchScroll = true;

    public static SubviewController subviewController = null;

    public RelativeLayout edit_activity_base_layout; // Main 레이아웃

    public RelativeLayout layout_area; // 레이아웃뷰를 담는 곳 (백그라운드의 부모)

    public boolean isCollageFirst;

    public boolean isPictureLoadFirst;

    private TextSeekbarSpoidView_Indicator spoid_indicator; // 데코레이어 하단에 있는 스포이드

    public BottomMenuController bottomMenuController;

    /**
     * 레이아웃 뷰와 레이아웃 뷰 컨트롤러.
     */
    public LayoutViewController controller;  // 레이아웃뷰

    /**
     * 데코레이어.
     */
    public DecoLayout deco_layout; // 레이아웃 전체(배경+프레임)를 감싸는 데코 레이어 (텍스트, 스티커 등이 들어감)

    public ViewTreeObserver.OnGlobalLayoutListener getKeyboardHeightListener;

    public boolean keyboardHeightListenerCalled;

    public boolean isBackEnabled;

    /**
     * 레이아웃 변화후 애니메이션이 끝이 났는지를 체크하는 카운터 변수.
     */
    int completedSlotAnimationCounter;

    /**
     * 터치블락형 이미지뷰. (메인액티비티 전용)
     */
    public ImageView mainTouchBlockerView;

    public static EditMode current_main_page = EditMode.Frame; // 프레임 모드인지 배경 모드인지 판단


    /**
     * ALL blocks touches on the whole screen; BottomMenu names the bottom menu area only.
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

        subviewController.setScreenShotViewVisibility(View.INVISIBLE);

        // 저장 화면에서 돌아온 경우 하단 메뉴 토글
        if (Build.VERSION.SDK_INT >= 16 && this.getIntent().hasExtra("SaveActivity")) {
            if (this.getIntent().getExtras().getBoolean("SaveActivity")) {
                bottomMenuController.toggleBottomMenu(false);
            }
        }

        // The cached screenshot is dropped once the new layout has appeared, so it is not reused
        // on a later visit.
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

        Executor afterViewAppearExecutor = null;

        // 편집화면으로 들어왔을 때 슬롯 로딩 다 끝나고 팝업 메뉴 노출
        if (isPictureLoadFirst) {

            final Layout.LayoutType layoutType = layout.getType();

            afterViewAppearExecutor = new Executor() {
                @Override
                public void execute() {

                    // This reads the current layout at execution time, not the layoutType captured
                    // when the executor was built.
                    if(LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch){
                        addDecoItem.execute();
                    }



                    // 미가공이면 팝업메뉴 띄움
                    if ((layoutType != Layout.LayoutType.Stitch) && (layoutType != Layout.LayoutType.Collage)) {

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
                    Common.editor.putBoolean("isPictureLoadFirst", false);
                    Common.editor.commit();


                    subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, EditActivity.current_main_page);
                }
            };

        } else {

            final Layout.LayoutType layoutType = layout.getType();

            afterViewAppearExecutor = new Executor() {
                @Override
                public void execute() {
                    // Only the touch unblock is posted to the UI thread. The rest of this executor
                    // runs on whatever thread invokes it.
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

        SlotManager.sharedInstance().animateAppearSlotsWithNewImage(
                layout,
                controller, new ProgressChangeExecutor() {
                    @Override
                    public void execute(final int progress) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Progress 0 shows the indicator. Progress 100 schedules hiding it
                                // 500 ms later.
                                if (progress == 0) {
                                    subviewController.setLoadProgressVisibility(View.VISIBLE);
                                }
                                subviewController.setLoadProgressValue(progress);
                                if (progress == 100) {
                                    // The handler is created inside the UI-thread runnable, so it
                                    // binds to the main looper.
                                    new HideLoadProgressHandler().sendEmptyMessageDelayed(0, 500);
                                }
                            }

                            class HideLoadProgressHandler extends Handler {
                                @Override
                                public void handleMessage(Message msg) {
                                    // cleanUp may null subviewController during the 500 ms delay.
                                    if (subviewController != null) {
                                        subviewController.setLoadProgressVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void executeWithCompletion(int i, Runnable runnable) {

                    }
                }, afterViewAppearExecutor);

        // Non-stitch layouts get their deco items at once. Stitch layouts add them only in the
        // after-appear executor, once the slots are shown.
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

        subviewController.hideTapHere();
        mainTouchBlock(true, TouchBlockArea.ALL);

        isBackEnabled = false;

        Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
        final ArrayList<RectF> slotPositionsWithOldLayout = new ArrayList<RectF>();
        // Slot rects are captured from the outgoing layout before the shuffle or reset moves them
        // and before a new layout is selected. They become the start positions of the reappear
        // animation, matched by slot index.
        for (int i = 0; i < currentLayout.getNumberOfSlots(); i++) {
            SlotView slot = SlotManager.sharedInstance().getSlot(i);
            if (slot != null) {
                // The rect is built as (translationX, translationY, translationX + width,
                // translationY + height), so each entry holds the slot's on-screen frame at its
                // current translation.
                float top = slot.getTranslationX(), left = slot.getTranslationY();
                slotPositionsWithOldLayout.add(new RectF(top, left, top + slot.getWidth(), left + slot.getHeight()));
            }
        }

        if (shuffle == true) {
            // shuffle
            SlotManager.sharedInstance().shuffleSlot();
        } else {
            // 슬롯들을 각자 자리로
            SlotManager.sharedInstance().allSlotReturnToOriginalPosition();
        }

        // The deco layer is detached from the old wrap view before that wrap view leaves the
        // hierarchy. It is attached to the new controller later in the global-layout callback.
        controller.wrapView.removeView(deco_layout.deco_layout); // 표시된 데코를 임시로 제거
        layout_area.removeView(controller.wrapView); // 레이아웃 뷰 제거

        SlotManager.sharedInstance().setSlotDrawingCache(false);

        if (layout.getType() == Layout.LayoutType.Magazine) {
            layout = LayoutManager.sharedInstance().selectMagazineLayout(layout.getNumber(), keepImages);
        } else {
            // 다른 layout 선택후
            layout = LayoutManager.sharedInstance().selectLayout(layout.getNumber() - 1, keepImages);
        }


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

        // A random variation is applied only when one is requested and the layout defines at least
        // one variation.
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

        // Deco re-attachment and slot animations wait for the first layout pass so that the new
        // controller's views have their sizes.
        controller.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the body runs once for the first layout
                // pass of the new view and not on every later pass.
                OSVersionException.removeOnGlobalLayoutListener(controller.view, this);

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

                AnimationSet animationSet = new AnimationSet(false);
                // The counter is reset before the loop. It counts every non-null slot as it is
                // made visible, before any animation has ended.
                completedSlotAnimationCounter = 0;
                final int numberOfSlots = latestLayout.getNumberOfSlots();
                for (int i = 0; i < numberOfSlots; i++) {
                    final SlotView slotView = SlotManager.sharedInstance().getSlot(i);
                    if (slotView != null) {
                        // reappear
                        slotView.setVisibility(View.VISIBLE);
                        completedSlotAnimationCounter++;
                        // A slot whose index has no captured old rect has nothing to animate from.
                        // Showing the tap hint and running the after-appear executor happens right
                        // here instead of in an animation callback.
                        if (i >= slotPositionsWithOldLayout.size()) {
                            // animation 그려야 하는 슬롯 없음
                            subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, EditActivity.current_main_page);
                            afterViewAppearExecutor.execute();
                        } else {
                            Animation animation = new SlotShuffleAnimation(slotView, slotPositionsWithOldLayout.get(i));
                            animation.setInterpolator(new AccelerateDecelerateInterpolator());
                            animation.setDuration(500);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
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

                // Touch and back are re-enabled as soon as the animations start, not when they
                // finish.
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
        cleanUp(false);
    }
    private void cleanUp(boolean isCall) {

        // isBackEnabled doubles as the guard for this method. It runs only once, and not while a
        // layout change animation has cleared the flag; a second call does nothing.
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

            // The keyboard height listener is removed here only if it has not already run.
            if (!keyboardHeightListenerCalled) {
                OSVersionException.removeOnGlobalLayoutListener(edit_activity_base_layout, getKeyboardHeightListener);
            }

            EditActivity.shouldStitchScroll = true;

            // A stitch layout keeps its vertical scroll offset in a static field for the next edit
            // screen. Any other layout resets it to the default of 1.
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

            mainTouchBlock(true, TouchBlockArea.ALL);

            SlotManager.sharedInstance().setSlotSwitchMode(false, 0);
            controller.cleanUp();

            controller.view.removeAllViews();
            controller.wrapView.removeAllViews();

            globalAccess = null;

            // With no current layout the stored name falls back to a lowercase literal. This
            // differs from the field's initial value.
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

            // Delegates and view references are cleared so that the static managers and views stop
            // pointing back at this activity.
            controller.setDelegate(null);
            controller.setEditArea(null);
            controller.wrapView.setEventDelegate(null);
            controller.wrapView = null;
            controller.view = null;
            controller = null;

            ImageManager.sharedInstance().disposeAllPreviewImage();

            subviewController.cleanUp();
            subviewController = null;


            // Ratio values survive only when cleanUp(true) is used. The no-argument overload
            // always clears them.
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
        Bitmap screenShot = null;
        if (cachedScreenShot) {
            screenShot = EditActivity.cachedScreenShot;
        } else {
            // A fresh screenshot replaces the static cache, and with it any bitmap cached before.
            // Passing true reuses the cache instead. If the screenshot is null, nothing is shown.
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

        Dialog dialog = null;
        AlertDialog.Builder builder = null;

        // Any index not handled below returns null, so callers must handle a null dialog.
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

                                // After cleanup the activity finishes and the process is killed,
                                // so nothing after this line runs.
                                cleanUp();

                                finish();
                                android.os.Process.killProcess(android.os.Process.myPid());

                            }
                        });

                break;

            default:
                return null;
        }

        dialog = builder.create();

        return dialog;
    }

    /**
     * RESET 실행.
     *
     * @param afterViewAppearExecutor
     */
    private void doAdjustmentReset(Executor afterViewAppearExecutor) {
        Layout resetLayout;

        if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine) {
            int target = LayoutManager.sharedInstance().getResetTargetLayoutNumber();
            if (target == -1) {
                // The returned number is not stored; target stays at the value read above.
                LayoutManager.sharedInstance().getCurrentMagazineLayoutNumber();
            }
            resetLayout = LayoutManager.sharedInstance().selectMagazineLayout(target, false);
        } else {
            int layoutNumber = LayoutManager.sharedInstance().getResetTargetLayoutNumber();
            if (layoutNumber == -1) {
                // -1 means there is no reset target, so the current layout is reset. Its number is
                // shifted to a zero-based index the same way as in changeLayoutWithAnimation.
                layoutNumber = LayoutManager.sharedInstance().getCurrentLayout().getNumber() - 1;
            }
            resetLayout = LayoutManager.sharedInstance().selectLayout(layoutNumber, false);
        }
        SlotManager.sharedInstance().allSlotReturnToOriginalPosition();
        SlotManager.sharedInstance().allSlotFilterReset();
        SlotManager.sharedInstance().allSlotRotateReset();


        // Only a magazine reset rebuilds attachments. For other layouts the existing stamp
        // attachments are left as they are.
        boolean withAttachments = (resetLayout.getType() == Layout.LayoutType.Magazine);
        changeLayoutWithAnimation(resetLayout, false, false, false, withAttachments, afterViewAppearExecutor);


        // 배경 reset
        bottomMenuController.resetBGListAdapter();

        // When the in-app banner is showing, it is hidden and the bottom menu is restored before
        // the shuffle count is reset.
        if (subviewController.isInAppBannerShown()) {
            subviewController.setShuffleTouchBlockOn(false);
            subviewController.hideInAppBanner();
            subviewController.setMainBottomMenuHidden(false, true);
        }

        subviewController.resetShuffleCount();
        // The reset button stays disabled until a later adjustment enables it again.
        subviewController.setAdjustResetButtonEnabled(false);

    }


}
