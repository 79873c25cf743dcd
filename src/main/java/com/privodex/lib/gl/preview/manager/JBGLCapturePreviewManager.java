/*
 * Shows a just-captured camera photo full screen for review, with a bottom bar of actions and,
 * when ads are enabled, an ad strip above that bar. The constructor sizes and builds the views. A
 * caller then inserts the manager with startShowPreviewControllerAnimatedWithOptionView, hands it
 * the photo with setCameraBitmap, and calls finishShowPreviewControllerAnimated to fade the image
 * in. Bottom-bar callbacks either report to the OnPreviewListener or enter a share mode, which
 * zooms the image, saves the original as a JPEG with metadata and shows social sharing views. Each
 * animated or async step is wrapped in a JBCInteraction begin/end pair that blocks input until it
 * finishes.
 */
package com.privodex.lib.gl.preview.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.control.inapp.JBCInAppAd;
import com.privodex.lib.control.inapp.JBCInAppAdBannerView;
import com.privodex.lib.control.inapp.JBCInAppFree;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.control.ui.JBCBaseLayout;
import com.privodex.lib.gl.camera.JBGLCameraBitmap;
import com.privodex.lib.gl.camera.JBGLCameraDefaults;
import com.privodex.lib.gl.capture.service.JBGLCaptureLogService;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.gl.preview.ui.JBGLCapturePreviewBottomLayout;
import com.privodex.lib.gl.preview.ui.JBGLCapturePreviewNotificationView;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBMetadata;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.ui.JBGlassZoomView;
import com.privodex.social.ui.JBSocialSaveView;
import com.privodex.social.ui.JBSocialSharePromotionView;
import com.privodex.social.ui.JBSocialViewManager;
import com.privodex.social.ui.JBSocialViewable;

import java.util.Map;

public class JBGLCapturePreviewManager extends RelativeLayout implements JBCAbstractInAppView.OnInAppViewListener, JBGLCapturePreviewBottomLayout.OnBottomListener, JBSocialViewManager.OnEventListener {

    private final String TAG = "CapturePreviewManager";

    /**
     * Ad strip height in dip. It stays 0 when ads are off, so every pixel conversion of it also
     * gives 0 and the layout math below drops the ad strip.
     */
    private int previewAdHeightDip = 0;

    /**
     * Smallest pixel height the bottom bar may have. It comes from a dimension resource and is
     * read by initViewSizeValue.
     */
    private int previewBottomLayoutMinHeight;

    /**
     * Pixel height of the area above the bottom bar, ad strip included. bottomLayoutHeight is
     * whatever display height remains below it.
     */
    private float previewHeight;
    private float bottomLayoutHeight;

    /**
     * Attached to this view only while share mode is active (from onBottomShare until the BACK
     * event finishes). getHideViewsAnimator tests its parent to tell the two modes apart.
     */
    private RelativeLayout overlayLayout;

    private ImageView baseView;
    private ImageView imageView;
    private JBGLCapturePreviewBottomLayout previewBottomLayout;

    private JBGLCapturePreviewNotificationView notificationView;

    private JBCBaseLayout adLayout;
    private ImageView adBackgroundView;
    private JBCInAppAdBannerView adBannerView;

    private ProgressBar indicatorView;

    /**
     * Non-null only while the premium in-app view is on screen. onBackPressed checks it first so
     * that back closes that view before anything else.
     */
    private JBCAbstractInAppView presentedInAppView;

    private JBGLCapturePreviewManager.OnPreviewListener previewListener;

    private JBSocialViewManager socialViewManager;

    private JBGLCameraBitmap cameraBitmap;
    private Bitmap cameraOptimizedBitmap;

    private JBMetadata metadata;

    private JBGlassZoomView glassZoomView;

    /**
     * Bottom bar translationY recorded just before share mode slides it down. The no-ad BACK path
     * animates back to exactly this value.
     */
    private float bottomLayoutShownTranslationY;

    private RelativeLayout previewTopLayout;

    /**
     * Guard flags that make release and releaseBitmap run at most once each.
     */
    private boolean released = false;
    private boolean releasedBitmap = false;

    /**
     * Sizes must be computed first, because initTopBottomLayout reads previewHeight and
     * bottomLayoutHeight to build its layout params. The addView order sets the drawing order:
     * background at the back, then image, ad strip, and the bottom bar on top.
     */
    public JBGLCapturePreviewManager(Context context) {
        super(context);

        // 광고 사용 여부, 뷰 사이즈 설정.
        initViewSizeValue(JBCInAppAd.useAd());

        // 전체 레이아웃 생성.
        initRootLayout(context);

        // 상단, 하단 레이아웃 생성.
        initTopBottomLayout(context);

        // 전체 레이아웃에 추가.
        addView(baseView);
        addView(previewTopLayout);

        // 미리보기 이미지 뷰 전체 레이아웃에 추가.
        addView(imageView);

        // 광고 레이아웃 추가.
        if (adLayout != null) {
            addView(adLayout);
        }

        addView(previewBottomLayout);
    }

    /**
     * Both baseView and overlayLayout share one MATCH_PARENT params object, so both fill this
     * view.
     */
    private void initRootLayout(Context context) {

        // 레이아웃 설정.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // 기본 화면 이미지뷰 생성.
        baseView = new ImageView(context);
        baseView.setLayoutParams(layoutParams);
        baseView.setBackgroundColor(Color.parseColor("#141414"));

        // 오버레이 화면 레이아웃 생성.
        overlayLayout = new RelativeLayout(context);
        overlayLayout.setLayoutParams(layoutParams);

        // 자식 뷰에서 넓어지더라도, 신경쓰지 않음.
        setClipChildren(false);
    }

    private void initTopBottomLayout(Context context) {

        // 상단 레이아웃.
        previewTopLayout = new RelativeLayout(context);

        // The top layout spans previewHeight, so it covers the image area plus the ad strip.
        RelativeLayout.LayoutParams previewTopLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) previewHeight);
        previewTopLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        previewTopLayout.setLayoutParams(previewTopLayoutParams);

        // 광고 높이 pixel.
        int previewAdHeight = JBResource.getPxInt(previewAdHeightDip);

        // 광고 사용.
        if (JBCInAppAd.useAd()) {
            JBResource.getString("advertise_preview");

            // 광고 레이아웃 생성.
            adLayout = new JBCBaseLayout(context);
            adLayout.setBackgroundColor(JBResource.getColor("advertise_preview"));
            adLayout.setViewAlignment(JBCBaseLayout.ViewAlignment.FILL);

            RelativeLayout.LayoutParams previewAdLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, previewAdHeight);
            previewAdLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            adLayout.setLayoutParams(previewAdLayoutParams);

            // 광고 레이아웃 이미지.
            adBackgroundView = new ImageView(context);
            adBackgroundView.setImageDrawable(JBResource.getDrawable("native_ad_preview"));

            adLayout.addView(adBackgroundView);

            // 광고 배너 뷰 생성.
            adBannerView = new JBCInAppAdBannerView(context,
                    JBCInAppAdBannerView.getFacebookAdmobIdTypes(
                            JBResource.getString("advertise_preview_admob"),
                            JBResource.getString("advertise_preview_facebook")),
                    new Rect(0, 0, JBDevice.getDisplaySize().width, previewAdHeight),
                    new Rect(0, 0, JBDevice.getDisplaySize().width, previewAdHeight));

            // The banner starts loading at once but stays invisible until setCameraBitmap reveals
            // it together with the photo.
            adBannerView.loadAd(true);
            adBannerView.setVisibility(View.INVISIBLE);

            adLayout.addView(adBannerView);
        }

        // 이미지 미리보기 뷰 레이아웃 설정. (위쪽 정렬)
        RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) previewHeight - previewAdHeight);
        imageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        imageView = new ImageView(context);
        imageView.setLayoutParams(imageViewLayoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Kept transparent until showImageViewAnimatedWithCompletion fades it in, so no half-ready
        // image shows while the indicator spins.
        imageView.setAlpha(0f);

        // 하단 레이아웃 설정.
        RelativeLayout.LayoutParams previewBottomLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) bottomLayoutHeight);

        previewBottomLayout = new JBGLCapturePreviewBottomLayout(context);
        previewBottomLayout.setLayoutParams(previewBottomLayoutParams);

        // 하단 레이아웃 초기 위치 설정.
        Rect previewBottomLayoutFrame = getBottomLayoutFrameWithHidden(true);
        previewBottomLayout.setX(previewBottomLayoutFrame.left);
        previewBottomLayout.setY(previewBottomLayoutFrame.top - previewAdHeight);
    }

    /**
     * Splits the display height between the preview area and the bottom bar. The content height is
     * width × 1.33333334, a 4:3 image. Example: width 1080 gives 1440 content px. With a 300 px
     * minimum bar and no ad, 1740 < 2280 on a 1080×2280 display, so previewHeight = 1440 and the
     * bar grows to 840. On a 1600 px tall display, 1740 ≥ 1600, so the bar keeps 300 and
     * previewHeight shrinks to 1300.
     */
    private void initViewSizeValue(boolean adUsed) {

        previewBottomLayoutMinHeight = (int) (JBResource.getDimension("capture_preview_bottomlayout_height"));

        // 광고 높이를 dip 단위로 설정.
        previewAdHeightDip = (adUsed ? Integer.parseInt(JBResource.getString("advertise_preview_height_dip")) : 0);

        // 이미지뷰의 높이 값 설정.
        int previewAdHeight = JBResource.getPxInt(previewAdHeightDip);
        int previewContentHeight = (int) (JBDevice.getDisplaySize().width * 1.33333334f);
        int previewHeight = previewBottomLayoutMinHeight + previewContentHeight + previewAdHeight;

        if (previewHeight < JBDevice.getDisplaySize().height) {
            this.previewHeight = previewContentHeight + previewAdHeight;
            bottomLayoutHeight = JBDevice.getDisplaySize().height - this.previewHeight;
        } else {
            bottomLayoutHeight = previewBottomLayoutMinHeight;
            this.previewHeight = JBDevice.getDisplaySize().height - bottomLayoutHeight;
        }
    }

    /**
     * Returns the full-resolution bitmap. The on-screen image view instead shows the optimized
     * copy kept in cameraOptimizedBitmap.
     */
    public Bitmap getBitmap() {
        return cameraBitmap.getOriginalBitmap();
    }

    public JBMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(JBMetadata metadata) {
        this.metadata = metadata;
    }

    /**
     * Shows the optimized bitmap, reveals the ad banner, and only now registers this view as the
     * bottom bar listener, so bar taps are ignored until a photo is present.
     */
    public void setCameraBitmap(JBGLCameraBitmap cameraBitmap) {
        this.cameraBitmap = cameraBitmap;
        this.cameraOptimizedBitmap = cameraBitmap.getOptimizedBitmap();
        this.imageView.setImageBitmap(this.cameraOptimizedBitmap);

        if (adBannerView != null) {
            this.adBannerView.setVisibility(VISIBLE);
        }

        previewBottomLayout.setOnBottomListener(this);
    }

    /**
     * Only left and top are read by the callers here. Left is the short display side when hidden
     * (off the right edge) and 0 when shown. Top in both cases places the bar against the bottom
     * of the long display side.
     */
    public Rect getBottomLayoutFrameWithHidden(boolean hidden) {
        if (hidden) {
            return new Rect(
                    JBDevice.getDisplaySize().getShortLength(),
                    JBDevice.getDisplaySize().getLongLength() - (int) bottomLayoutHeight,
                    JBDevice.getDisplaySize().getShortLength(),
                    (int) bottomLayoutHeight);
        } else {
            return new Rect(
                    0,
                    JBDevice.getDisplaySize().getLongLength() - (int) bottomLayoutHeight,
                    JBDevice.getDisplaySize().getShortLength(),
                    (int) bottomLayoutHeight);
        }
    }

    /**
     * Callbacks to the owner. Confirmed is sent for edit requests. Canceled is sent with DEFAULT
     * from the bottom cancel path and with HOME from the social home event.
     */
    public interface OnPreviewListener {
        void onPreviewConfirmed(JBGLCapturePreviewManager previewManager);

        void onPreviewCanceled(JBGLCapturePreviewManager previewManager, JBGLCapturePreviewManager.CancelType type);
    }

    public void setOnPreviewListener(JBGLCapturePreviewManager.OnPreviewListener listener) {
        previewListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        super.onTouchEvent(motionEvent);

        /**
         * super에서 터치 이벤트를 가져가더라도 리턴을 true 할 경우, ViewGroup은 터치 이벤트를 가질 수 없음.
         * ViewGroup에서 터치 처리없이 그대로 내려가기때문에 true를 해주면 됨.
         */
        return true;
    }

    /**
     * Attaches this manager to the parent of the given view and returns an AnimatorSet that has
     * not been started, so the caller must start it. The indicator is added right away and stays
     * until finishShowPreviewControllerAnimated removes it.
     */
    public AnimatorSet startShowPreviewControllerAnimatedWithOptionView(View view, Runnable completion) {

        // 레이아웃 추가.
        ViewGroup parentViewGroup = (ViewGroup) view.getParent();
        parentViewGroup.addView(this);

        // 보여주기 애니메이션 생성.
        AnimatorSet animatorSet = new AnimatorSet();

        // 보여주기 애니메이션 생성.
        animatorSet.playTogether(
                getShowViewsAnimator(),
                showBottomLayoutAnimatedWithOptionView(completion)
        );

        // 인디케이터 뷰 보이기.
        showIndicatorView(parentViewGroup.getContext());

        return animatorSet;
    }

    public Animator getShowViewsAnimator() {
        return JBAnimator.getObjectAnimator(baseView, JBAnimator.Property.ALPHA, 0f, 1f);
    }

    /**
     * Slides the bottom bar, and the ad strip when present, from the current bar X to the shown
     * left of 0 over 300 ms, then runs completion if it is not null. The ad strip reuses the bar's
     * start and end values so both move in step.
     */
    public Animator showBottomLayoutAnimatedWithOptionView(Runnable completion) {

        Rect bottomLayoutFrame = getBottomLayoutFrameWithHidden(false);

        AnimatorSet showAnimatorSet = new AnimatorSet();
        showAnimatorSet.setDuration(300);
        showAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (completion != null) {
                    completion.run();
                }
            }
        });

        Animator showBottomLayoutAnimator = JBAnimator.getObjectAnimator(previewBottomLayout, JBAnimator.Property.TRANSLATION_X, previewBottomLayout.getX(), bottomLayoutFrame.left);

        if (adLayout != null) {
            Animator showAdLayoutAnimator = JBAnimator.getObjectAnimator(adLayout, JBAnimator.Property.TRANSLATION_X, previewBottomLayout.getX(), bottomLayoutFrame.left);

            showAnimatorSet.playTogether(
                    showBottomLayoutAnimator,
                    showAdLayoutAnimator);
        } else {
            showAnimatorSet.play(showBottomLayoutAnimator);
        }

        return showAnimatorSet;
    }

    /**
     * Ends the entry sequence: removes the spinner and fades the image in. When autoSaved is true,
     * a short toast appears once the fade ends.
     */
    public void finishShowPreviewControllerAnimated(boolean autoSaved) {

        // 보여주기 끝남 액션.
        hideIndicatorView();

        // Post runnable.
        Runnable postRunnable = null;

        // 자동 저장하게 되었을 경우, 토스트를 보여줌.
        if (autoSaved) {
            postRunnable = new Runnable() {
                @Override
                public void run() {
                    // 토스트 보여주기.
                    Toast.makeText(getContext(), JBResource.getString("auto_save_notice"), Toast.LENGTH_SHORT).show();
                }
            };
        }

        // 애니메이션 종료 후 실행.
        showImageViewAnimatedWithCompletion(postRunnable);
    }

    /**
     * Starts a 300 ms alpha fade of the image view from 0 to 1 and runs completion, if any, when
     * it ends.
     */
    public void showImageViewAnimatedWithCompletion(Runnable completion) {
        Animator fadeInAnimator = JBAnimator.getObjectAnimator(imageView, JBAnimator.Property.ALPHA, 0f, 1f);
        fadeInAnimator.setDuration(300);
        fadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {

                // 동작 실행.
                if (completion != null) {
                    completion.run();
                }
            }
        });

        fadeInAnimator.start();
    }

    /**
     * Safe to call more than once: the null check and the reset to null make later calls do
     * nothing.
     */
    public void hideIndicatorView() {
        if (indicatorView != null) {
            indicatorView.setVisibility(INVISIBLE);

            removeView(indicatorView);
            indicatorView = null;
        }
    }

    /**
     * In share mode (overlay attached) the whole manager slides right by its measured width.
     * Otherwise the background and image fade out while the bar, and the ad strip when present,
     * slide from the bar's current on-screen left to the hidden left.
     */
    public Animator getHideViewsAnimator() {

        AnimatorSet hideAnimatorSet = new AnimatorSet();

        Rect previewBottomLayoutFrame = new Rect();
        // The start X is read from the bar's global visible rect, so the slide begins from where
        // the bar actually appears now.
        previewBottomLayout.getGlobalVisibleRect(previewBottomLayoutFrame);

        float shownPreviewBottomLayoutX = previewBottomLayoutFrame.left;
        // The bottom layout slides out to the right, from its on-screen left to the off-screen
        // left.
        float hiddenPreviewBottomLayoutX = getBottomLayoutFrameWithHidden(true).left;

        if (overlayLayout.getParent() != null) {
            Animator baseViewHideAnimator = JBAnimator.getObjectAnimator(this, JBAnimator.Property.TRANSLATION_X, getMeasuredWidth());

            hideAnimatorSet.playTogether(baseViewHideAnimator);

        } else {
            if (adLayout == null) {
                Animator baseViewHideAnimator = JBAnimator.getObjectAnimator(baseView, JBAnimator.Property.ALPHA, 0f);

                Animator imageViewHideAnimator = JBAnimator.getObjectAnimator(imageView, JBAnimator.Property.ALPHA, 0f);

                Animator bottomLayoutHideAnimator = JBAnimator.getObjectAnimator(previewBottomLayout,
                        JBAnimator.Property.TRANSLATION_X,
                        shownPreviewBottomLayoutX,
                        hiddenPreviewBottomLayoutX);

                hideAnimatorSet.playTogether(
                        baseViewHideAnimator,
                        imageViewHideAnimator,
                        bottomLayoutHideAnimator);
            } else {
                Animator baseViewHideAnimator = JBAnimator.getObjectAnimator(baseView, JBAnimator.Property.ALPHA, 0f);

                Animator imageViewHideAnimator = JBAnimator.getObjectAnimator(imageView, JBAnimator.Property.ALPHA, 0f);

                Animator bottomLayoutHideAnimator = JBAnimator.getObjectAnimator(previewBottomLayout,
                        JBAnimator.Property.TRANSLATION_X,
                        shownPreviewBottomLayoutX,
                        hiddenPreviewBottomLayoutX);

                Animator bottomAdLayoutHideAnimator = JBAnimator.getObjectAnimator(adLayout,
                        JBAnimator.Property.TRANSLATION_X,
                        shownPreviewBottomLayoutX,
                        hiddenPreviewBottomLayoutX);

                hideAnimatorSet.playTogether(
                        baseViewHideAnimator,
                        imageViewHideAnimator,
                        bottomLayoutHideAnimator,
                        bottomAdLayoutHideAnimator);
            }
        }

        return hideAnimatorSet;
    }

    /**
     * Wraps getHideViewsAnimator with a 300 ms duration and an end callback. The animator is
     * returned unstarted.
     */
    public Animator getHideViewsAnimatedWithCompletion(final Runnable completion) {

        Animator hideViewsAnimator = getHideViewsAnimator();
        hideViewsAnimator.setDuration(300);
        hideViewsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (completion != null) {
                    completion.run();
                }
            }
        });

        return hideViewsAnimator;
    }

    /**
     * Back is handled in priority order: an open premium view is closed, else share mode is left
     * (logged as SaveOption Back), else the preview is cancelled as if the bottom cancel button
     * were pressed.
     */
    public void onBackPressed() {

        if (presentedInAppView != null) {
            onInAppViewClosed(presentedInAppView);
        } else if (socialViewManager != null) {

            // 이벤트 추가. (전체 저장)
            Map<String, String> eventValue = JBCLog.getParams(
                    "SaveOption", "Back");

            JBCLog.logEvent(
                    JBGLCameraDefaults.contains("cameraPreviewRoomRoute") ? JBGLCameraDefaults.getString("cameraPreviewRoomRoute") : "CameraPreviewRoom",
                    eventValue);

            this.socialViewManagerOnEvented(socialViewManager, JBSocialViewManager.Event.BACK);
        } else {
            onBottomCancel();
        }
    }

    public enum BottomMenuItemType {

        BACK(),
        EDIT(),
        SAVE();
    }

    /**
     * isDefault and isHome let listeners test the value without comparing constants.
     */
    public enum CancelType {

        DEFAULT(),
        HOME();

        final public boolean isDefault() {
            return (this == DEFAULT);
        }

        final public boolean isHome() {
            return (this == HOME);
        }
    }

    /**
     * Input stays blocked from here until EditConfirmedRunnable runs after the bitmap's async
     * processing completes. That runnable calls the listener and then ends the block.
     */
    @Override
    public void onBottomEdit() {

        // 이미지 조작 막기.
        JBCInteraction.beginIgnoringAllEvents();

        JBGLCaptureLogService.getService().logEventPreviewRoom(JBCLog.getParams("Preview", "Edit"));

        cameraBitmap.runAsyncWaitProcess(this.new EditConfirmedRunnable());
    }

    /**
     * Centres a 33 dip white spinner over the image area. Example: previewHeight 1440, no ad and a
     * 99 px spinner give a top margin of (1440 − 0 − 99) / 2 = 670. On a 1080 px short side the
     * left margin is (1080 − 99) / 2 = 490.
     */
    public void showIndicatorView(Context context) {

        int progressBarSize = JBResource.getPxInt(33);

        RelativeLayout.LayoutParams indicatorLayoutParams = new RelativeLayout.LayoutParams(progressBarSize, progressBarSize);
        indicatorLayoutParams.topMargin = (int) ((previewHeight - JBResource.getPxInt(previewAdHeightDip) - progressBarSize) / 2.f);
        indicatorLayoutParams.leftMargin = (JBDevice.getDisplaySize().getShortLength() - progressBarSize) / 2;

        indicatorView = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        indicatorView.setLayoutParams(indicatorLayoutParams);
        indicatorView.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        addView(indicatorView);
    }

    // 이미지 보관함 저장 체크 및 인앱 디스플레이.
    public void checkImageShareCount() {

        // Each call raises the stored free counter for the current version string, and the new
        // count decides what is shown.
        String version = JBCInAppFree.getVersionString();
        int savedCount = JBCInAppFree.getFreeCountUp(version);

        // Odd counts (1, 3, 5 …) open the premium upgrade view for users who do not own the
        // premium pack. Count 2 is even, so it always reaches the review branch, whether or not
        // the user owns the pack.
        if (savedCount % 2 == 1 && !JBCInAppService.getOwnedPremiumPack()) {

            String route = ((JBGLCameraDefaults.contains("upgradePackRoute")) ? (JBGLCameraDefaults.getString("upgradePackRoute")) : ("PreviewRoomSave"));

            // 상호작용 처리 막기.
            JBCInteraction.beginIgnoringAllEvents();

            // 프리미엄 인앱 화면 생성.
            JBCAbstractInAppView inAppView = JBCInAppService.getPremiumInAppView(getContext());
            inAppView.setTag(1);
            inAppView.setAccessPoint(route);
            inAppView.setOnInAppViewListener(this);
            inAppView.present(this, null, this.new PremiumPresentedRunnable());

            // Kept so that onBackPressed and the close and purchase callbacks can reach the same
            // view.
            presentedInAppView = inAppView;

        } else if (savedCount == 2) {

            // 리뷰 딤드 여부 확인.
            boolean isFreedReview = JBCInAppFree.getFreedForKey("Review", version);

            // 리뷰가 없을 경우,
            if (!isFreedReview) {
                // 공유 2번 후 리뷰 딤드.
                JBCInAppFree.showReviewDialog(this.new ReviewOpenStoreRunnable(), this.new ReviewDismissRunnable());
            }
        }
    }

    @Override
    public void onBottomShare() {

        JBGLCaptureLogService.getService().logEventPreviewRoom(JBCLog.getParams("Preview", "Save"));

        addView(overlayLayout);

        // 줌 뷰 생성.
        glassZoomView = new JBGlassZoomView(getContext(), cameraOptimizedBitmap, imageView);
        glassZoomView.setLayoutParams(baseView.getLayoutParams());
        overlayLayout.addView(glassZoomView);

        // 소셜 미디어 화면 생성.
        String logRoute = ((JBGLCameraDefaults.contains("saveMenuRoute")) ? (JBGLCameraDefaults.getString("saveMenuRoute")) : ("Camera"));

        JBSocialSaveView socialView = new JBSocialSaveView(getContext(), this, JBSocialSaveView.Mode.SAVE_COMPLETED);
        socialView.setLogRouteAndSendFlurry(logRoute);
        socialView.setLayoutParams(baseView.getLayoutParams());
        socialView.setProcessedThumbnail(cameraOptimizedBitmap, null);
        socialView.setAlpha(0f);

        // 소셜 미디어 매니저 생성. (이미지는 썸네일로)
        socialViewManager = new JBSocialViewManager(this, socialView, cameraOptimizedBitmap);
        socialViewManager.setListener(this);

        // 페이드 in 애니메이션 생성.
        ObjectAnimator socialViewFadeInAnimator = JBAnimator.getObjectAnimator(
                socialView, JBAnimator.getAlphaHolder(1f));

        // 하단 버튼 이동 애니메이션 생성.
        AnimatorSet moveDownButtonsAnimatorSet = new AnimatorSet();

        // Recorded before the slide down so that the BACK handler can restore the exact position.
        bottomLayoutShownTranslationY = previewBottomLayout.getTranslationY();

        if (adLayout != null) {
            // The bar must travel its own height plus the ad strip's height, plus 2 extra px, to
            // clear the screen, because it sits above the ad strip.
            Animator moveDownBottomLayoutAnimator = JBAnimator.getObjectAnimator(
                    previewBottomLayout,
                    JBAnimator.getTranslationXYHolder(0f,
                            previewBottomLayout.getTranslationY() + previewBottomLayout.getHeight() + adLayout.getHeight() + 2));

            Animator moveDownAdLayoutAnimator = JBAnimator.getObjectAnimator(
                    adLayout,
                    JBAnimator.getTranslationXYHolder(0f,
                            adLayout.getTranslationY() + adLayout.getHeight() + 2));

            moveDownButtonsAnimatorSet.playTogether(
                    moveDownBottomLayoutAnimator,
                    socialViewFadeInAnimator,
                    moveDownAdLayoutAnimator
            );
        } else {
            Animator moveDownBottomLayoutAnimator = JBAnimator.getObjectAnimator(
                    previewBottomLayout,
                    JBAnimator.getTranslationXYHolder(0f,
                            previewBottomLayout.getTranslationY() + previewBottomLayout.getHeight()));

            moveDownButtonsAnimatorSet.playTogether(
                    moveDownBottomLayoutAnimator,
                    socialViewFadeInAnimator);
        }

        // 확대 표시 및 애니메이션 시작 요청.
        JBCInteraction.beginIgnoringAllEvents();
        glassZoomView.animateZoomIn(this, null, moveDownButtonsAnimatorSet, this.new ZoomInCompletedRunnable());
    }

    /**
     * Blocks input, then runs ShowShareViewRunnable through JBThread.runAsync with a 0.3f delay.
     * ShareViewShownRunnable ends the block once the share view has appeared.
     */
    public void showSocialViewManager() {

        JBCInteraction.beginIgnoringAllEvents();

        JBThread.runAsync(this.new ShowShareViewRunnable(), 0.3f);
    }

    @Override
    public void socialViewManagerViewOnEvented(JBSocialViewManager socialViewManager, JBSocialViewable.Event event, Map<String, Object> eventInfo) {

        // SAVED and NONE events are not logged. Every other event, PROMOTION included, falls
        // through to the SaveOption log below.
        if (event == JBSocialViewable.Event.SAVED || event == JBSocialViewable.Event.NONE) {
            return;
        } else if (event == JBSocialViewable.Event.PROMOTION) {

            String promotionRoute;

            if (JBGLCameraDefaults.contains("promotionPlatformRoute")) {
                promotionRoute = JBGLCameraDefaults.getString("promotionPlatformRoute");
            } else {
                promotionRoute = "PreviewRoomSave";
            }

            // 이벤트 추가.
            Map<String, String> promotionEventInfo = JBCLog.getParams(
                    "Route", promotionRoute);

            JBCLog.logEvent(
                    "PromotionPlatform",
                    promotionEventInfo);

            // 위치별 프로모션 로그.
            Map<String, String> positionPromotionEventInfo = JBCLog.getParams(
                    promotionRoute, JBSocialSharePromotionView.getLogName((String) eventInfo.get("value")));

            JBCLog.logEvent(
                    "PromotionPlatform",
                    positionPromotionEventInfo);
        }

        // 이벤트 추가.
        Map<String, String> optionEventInfo = JBCLog.getParams(
                "SaveOption", event.asLogName());

        JBCLog.logEvent(
                JBGLCameraDefaults.contains("cameraPreviewRoomRoute") ? JBGLCameraDefaults.getString("cameraPreviewRoomRoute") : "CameraPreviewRoom",
                optionEventInfo);
    }

    @Override
    public void onBottomCancel() {

        JBGLCaptureLogService.getService().logEventPreviewRoom(JBCLog.getParams("Preview", "Delete"));

        cameraBitmap.runAsyncWaitProcess(this.new CancelPreviewRunnable());
    }

    /**
     * Acts only when adUsed is false; passing true changes nothing. It recomputes sizes with a
     * zero ad height, reapplies the top, image and bar layout params, and detaches the ad strip.
     * PurchaseCompletedRunnable calls it after a purchase.
     */
    public void refreshLayoutForAd(boolean adUsed) {

        if (!adUsed) {

            // With adUsed false, previewAdHeightDip becomes 0, so the image view below takes the
            // full previewHeight.
            initViewSizeValue(adUsed);

            previewTopLayout.setLayoutParams(
                    new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            (int) previewHeight));

            RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) previewHeight - JBResource.getPxInt(previewAdHeightDip));
            imageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            imageView.setLayoutParams(imageViewLayoutParams);

            previewBottomLayout.setLayoutParams(
                    new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            (int) bottomLayoutHeight));

            if (adLayout != null) {
                removeView(adLayout);
                adLayout.setVisibility(GONE);
                adLayout = null;
            }
        }
    }

    @Override
    public void onInAppViewClosed(JBCAbstractInAppView inAppView) {
        inAppView.release(new Runnable() {
            @Override
            public void run() {

            }
        });
        presentedInAppView = null;
    }

    @Override
    public void onInAppViewPurchased(JBCAbstractInAppView inAppView, String productIdentifier) {

        // 구매 완료 화면 표시.
        JBCInAppService.showPurchaseDialog(this.new PurchaseCompletedRunnable());

        // 구매한 상품 실행. (자동)
        JBGLCapturePremiumService.getService().performOwnedInApp(new String[]{
                productIdentifier
        });

        inAppView.release(null);
        presentedInAppView = null;
    }

    /**
     * Releases the camera bitmap and recycles the optimized copy once. Afterwards both fields are
     * null, so methods that read them must not run.
     */
    public void releaseBitmap() {

        if (!releasedBitmap) {

            releasedBitmap = true;

            if (cameraBitmap != null) {
                cameraBitmap.release();
                cameraBitmap = null;
            }

            if (cameraOptimizedBitmap != null) {
                cameraOptimizedBitmap.recycle();
                cameraOptimizedBitmap = null;
            }
        }
    }

    /**
     * Tears down once: clears metadata, releases the bar, removes all children and detaches this
     * view from its parent. After this, imageView is null.
     */
    public void release() {

        if (!released) {

            released = true;

            metadata = null;

            if (previewBottomLayout != null) {
                previewBottomLayout.release();
                previewBottomLayout.removeAllViews();
            }

            imageView.setImageBitmap(null);
            imageView = null;

            if (adBannerView != null) {
                adBannerView.resetAd();
            }

            removeAllViews();

            // 현재 뷰의 부모 제거.
            if (this.getParent() instanceof ViewGroup) {
                ((ViewGroup) this.getParent()).removeView(this);
            }

            // Only a hint to the VM to collect the bitmaps and views just dropped.
            System.gc();
        }
    }

    /**
     * Used by onBottomCancel and runs after the bitmap's async processing completes.
     */
    class CancelPreviewRunnable implements Runnable {

        @Override
        public void run() {
            previewListener.onPreviewCanceled(JBGLCapturePreviewManager.this, CancelType.DEFAULT);
        }
    }

    /**
     * Marks the review as done so the count-2 prompt in checkImageShareCount is skipped from then
     * on. It then opens the app path through a VIEW intent and pauses the current thread briefly.
     */
    class ReviewOpenStoreRunnable implements Runnable {

        @Override
        public void run() {

            // 리뷰 처리 되었음을 저장.
            JBCInAppFree.setFreedForKey(true, "Review");

            // 스토어 열기.
            JBFeature.startActivityExternal(new Intent(Intent.ACTION_VIEW, Uri.parse(JBFeature.getAppPath())));

            // 잠시 대기.
            JBThread.sleepCurrentThreadUnException(1f / 2.f);
        }
    }

    /**
     * Removes ads from the layout once the purchase dialog completes.
     */
    class PurchaseCompletedRunnable implements Runnable {

        @Override
        public void run() {
            // 광고 화면 업데이트.
            refreshLayoutForAd(false);
        }
    }

    class ReviewDismissRunnable implements Runnable {

        @Override
        public void run() {

        }
    }

    /**
     * Notifies the listener before the input block is lifted, so the listener acts while input is
     * still blocked.
     */
    class EditConfirmedRunnable implements Runnable {

        @Override
        public void run() {
            previewListener.onPreviewConfirmed(JBGLCapturePreviewManager.this);

            // 이미지 조작 막기 풀기.
            JBCInteraction.endIgnoringAllEvents();
        }
    }

    class PremiumPresentedRunnable implements Runnable {

        @Override
        public void run() {

            // 이미지 조작 막기 풀기.
            JBCInteraction.endIgnoringAllEvents();
        }
    }

    /**
     * Runs after the zoom-in. The image view is hidden because the zoom view now draws the photo,
     * and saving is deferred until the original bitmap has been processed.
     */
    class ZoomInCompletedRunnable implements Runnable {

        @Override
        public void run() {

            // BaseImageView를 숨김.
            imageView.setAlpha(0f);

            // 원본 저장 및 소셜 미디어 표시.
            cameraBitmap.setOnProcessedOriginalListener(this.new SaveProcessedOriginalListener());
        }

        /**
         * Saves the processed original as a JPEG named with a timestamp in the store directory,
         * together with the metadata. Only after the save finishes does it pass the file to the
         * social manager and end the input block begun in onBottomShare.
         */
        class SaveProcessedOriginalListener implements JBGLCameraBitmap.OnProcessedOriginalListener {

            @Override
            public void onProcessedOriginalBitmap(final JBGLCameraBitmap cameraBitmap, final Bitmap bitmap) {

                // 저장 경로.
                final String imagePath = JBFeature.getStorePath() + "/" + JBFeature.getTimeStampName() + ".jpg";

                // 저장.
                metadata.saveBitmapAndMetadata(bitmap, imagePath, null, new Runnable() {
                    @Override
                    public void run() {

                        // 이미지를 소셜뷰매니저로 전달.
                        socialViewManager.setOriginalBitmap(bitmap, imagePath, metadata);

                        // 이미지 조작 막기 풀기.
                        JBCInteraction.endIgnoringAllEvents();
                    }
                });
            }
        }
    }

    /**
     * Delayed by showSocialViewManager. It asks the social view to animate its share panel in.
     */
    class ShowShareViewRunnable implements Runnable {

        @Override
        public void run() {
            socialViewManager.getSocialViewable().showShareViewAnimated(this.new ShareViewShownRunnable());
        }

        /**
         * Runs once the share panel is visible: updates the share count (which may open the
         * premium view or the review prompt), then ends the input block.
         */
        class ShareViewShownRunnable implements Runnable {

            @Override
            public void run() {

                // 공유 횟수 확인 및 인앱 표시.
                checkImageShareCount();

                // 이미지 조작 막기 풀기.
                JBCInteraction.endIgnoringAllEvents();
            }
        }
    }

    @Override
    public void socialViewManagerOnEvented(JBSocialViewManager socialViewManager, JBSocialViewManager.Event event) {

        if (event == JBSocialViewManager.Event.BACK) {

            final JBSocialViewManager eventSocialViewManager = socialViewManager;

            final JBSocialViewable socialViewable = socialViewManager.getSocialViewable();
            final View socialView = socialViewable.getView();

            socialViewable.hideShareViewAnimated(new Runnable() {
                @Override
                public void run() {
                    eventSocialViewManager.releaseSocialViewable();
                }
            });
            // Cleared at once, without waiting for the hide animation, so that a later back press
            // goes to the cancel path.
            this.socialViewManager = null;

            // 페이드 out 애니메이션 생성.
            ObjectAnimator socialViewFadeOutAnimator = JBAnimator.getObjectAnimator(
                    socialView, JBAnimator.getAlphaHolder(0f));

            // 하단 버튼 이동 애니메이션 생성.
            AnimatorSet moveUpButtonsAnimatorSet = new AnimatorSet();

            if (adLayout != null) {
                Animator moveUpBottomLayoutAnimator = JBAnimator.getObjectAnimator(
                        previewBottomLayout,
                        JBAnimator.getTranslationXYHolder(0f,
                                previewBottomLayout.getTranslationY() - previewBottomLayout.getHeight() - adLayout.getHeight() - 2));

                Animator moveUpAdLayoutAnimator = JBAnimator.getObjectAnimator(
                        adLayout,
                        JBAnimator.getTranslationXYHolder(0f,
                                adLayout.getTranslationY() - adLayout.getHeight() - 2));

                moveUpButtonsAnimatorSet.playTogether(
                        moveUpBottomLayoutAnimator,
                        socialViewFadeOutAnimator,
                        moveUpAdLayoutAnimator
                );
            } else {
                // Without ads the bar returns to the translationY recorded in onBottomShare.
                Animator moveUpBottomLayoutAnimator = JBAnimator.getObjectAnimator(
                        previewBottomLayout,
                        JBAnimator.getTranslationXYHolder(0f,
                                bottomLayoutShownTranslationY));

                moveUpButtonsAnimatorSet.playTogether(
                        moveUpBottomLayoutAnimator,
                        socialViewFadeOutAnimator);
            }

            JBCInteraction.beginIgnoringAllEvents();

            // BaseImageView를 원상복구.
            imageView.setAlpha(1f);

            // 축소 표시 및 애니메이션 시작 요청.
            glassZoomView.animateZoomOut(imageView, moveUpButtonsAnimatorSet, null, new Runnable() {
                @Override
                public void run() {

                    // After the zoom-out the zoom view and overlay are detached, so
                    // getHideViewsAnimator once again uses the fade-and-slide path.
                    overlayLayout.removeView(glassZoomView);

                    // 오버레이 레이아웃도 삭제.
                    removeView(overlayLayout);

                    glassZoomView = null;

                    // 이미지 조작 막기 풀기.
                    JBCInteraction.endIgnoringAllEvents();
                }
            });

        } else {
            if (event == JBSocialViewManager.Event.HOME) {
                if (previewListener != null) {
                    previewListener.onPreviewCanceled(this, CancelType.HOME);
                }
            } else if (event == JBSocialViewManager.Event.EDIT) {
                if (previewListener != null) {
                    previewListener.onPreviewConfirmed(this);
                }
                // The listener is dropped after confirming, so later events on this manager no
                // longer reach it.
                previewListener = null;
            } else if (event == JBSocialViewManager.Event.SAVE_COMPLETED) {
                showSocialViewManager();
            }
        }
    }
}
