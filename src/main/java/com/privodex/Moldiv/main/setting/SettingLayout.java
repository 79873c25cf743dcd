/*
 * Builds a settings panel: a black title bar over a vertical scrolling list of setting controls, a
 * brand image at the end of the list and, when ads are on, ad views that are added only once they
 * load. The static presentSettingLayout adds the panel to a parent while it is invisible and hands
 * it to a create hook. It then fades the panel in on tablets or slides it up on phones.
 * dismissSettingLayout reverses this and calls didDismiss, which releases the controls and
 * detaches the panel. The controls report user actions through the listener methods here; each
 * logs an analytics event and then opens an external app, a web page or a mail chooser, or
 * forwards the event to the Callback. The view type, read from the params, decides which controls
 * are built and which event prefix is logged.
 */
package com.privodex.Moldiv.main.setting;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.Moldiv.MoldivInfo;
import com.privodex.Moldiv.main.ui.BackgroundView;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.inapp.JBCInAppAd;
import com.privodex.lib.control.inapp.JBCInAppAdBannerView;
import com.privodex.lib.control.inapp.JBCInAppAdScrollView;
import com.privodex.lib.control.inapp.JBCInAppAdView;
import com.privodex.lib.gl.camera.JBGLCameraDevice;
import com.privodex.lib.gl.capture.manager.JBGLCaptureStoreManager;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBScrollView;

import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingLayout extends RelativeLayout implements
        SettingContentBannerControl.Listener,
        SettingContentButtonControl.Listener,
        SettingContentInstagramControl.Listener,
        SettingContentShopControl.Listener,
        SettingContentValueControl.Listener,
        JBScrollView.OnScrollListener {

    private static final String TAG = "RKSettingLayout";

    /**
     * Decides which controls are built and whether events log under the camera or the home prefix;
     * parsed from the "type" entry of the constructor params.
     */
    public static enum ViewType {
        CAMERA, HOME;

        /**
         * Reverse of asString. Any other string gives null, and a null argument throws because
         * equals is called on it, which is why the constructor checks for a missing entry first.
         */
        public static ViewType fromString(String viewTypeString) {
            if(viewTypeString.equals(CAMERA.asString()))  return CAMERA;
            if(viewTypeString.equals(HOME.asString()))    return HOME;
            return null;
        }

        public final String asString() {
            switch (this) {
                case CAMERA:    return "CAMERA";
                case HOME:      return "HOME";
                // Both constants are handled above; this branch only satisfies the compiler's need
                // for a return on every path.
                default:        return "";
            }
        }
    }

    // Setting layout events callback
    public static interface Callback {
        /**
         * Sent only by backButton; the receiver decides whether to call dismissSettingLayout.
         */
        void settingLayoutClosed(SettingLayout view);
        /**
         * Carries "type" = "value" and the changed key's string, built in valueControlChanged.
         */
        void settingLayoutChanged(SettingLayout view, HashMap<String, String> params);
        /**
         * Sent after the shop click has been logged; opening the shop is left to the receiver.
         */
        void settingLayoutShopOpened(SettingLayout view);
    }

    // Setting completion
    public static interface Completable {
        /**
         * presentSettingLayout calls this once right after the panel is created and once after the
         * present animation ends.
         */
        public void complete(SettingLayout view);
    }

    // Setting controls
    private SettingContentShopControl shopControl;
    /**
     * Only the controls for the current view type are created and the others stay null, so every
     * later use either checks for null or runs inside a try block.
     */
    private SettingContentValueControl valueControl;
    private SettingContentButtonControl buttonControl;
    private SettingContentInstagramControl instagramControl;
    private SettingContentBannerControl bannerControl;

    /**
     * Null when "type" names neither constant; initControls then adds no controls.
     */
    private ViewType viewType;

    /**
     * Black backdrop of the title bar. Its alpha follows the scroll offset, so list content
     * scrolled under the bar shows through.
     */
    private View titleBgView;

    /**
     * Holds a top spacer and the banner ad, and is attached to the list only when the banner
     * loads. All three ad fields stay null when ads are off.
     */
    private LinearLayout adBannerLayout;
    private JBCInAppAdBannerView adBannerView;

    private RelativeLayout titleLayout;
    private RelativeLayout brandLayout;
    private LinearLayout contentsLayout;
    /**
     * The scroll view fills the panel. contentsLayout is its only child and holds, in order, the
     * controls, the brand layout and any loaded ads.
     */
    private JBScrollView scrollView;
    private JBCInAppAdScrollView adScrollView;

    private ImageView brandImageView;

    // Size & Padding
    private JBSize<Integer> settingLayoutSize;
    /**
     * Computed once by initViewSize. That method runs before any other init method because each of
     * them reads these sizes.
     */
    private JBSize<Integer> titleLayoutSize;
    private JBSize<Integer> titleCancelSize;
    private JBSize<Integer> brandImageViewSize;
    private JBSize<Integer> brandImageLayoutSize;
    /**
     * Full menu margin. The constructor's spacing loop uses half of it, while the brand layout
     * uses the whole value as both its top margin and its extra height.
     */
    protected int menuLayoutMargin;

    private int brandSpacingTop;
    private int brandSpacingBottom;
    private float titleTextFontSize;

    private int adWidth;
    /**
     * Banner height in the unit JBResource.getPxInt converts. It comes from a string resource and
     * is 0 when that string does not parse as an integer.
     */
    private int adHeightDip;

    /**
     * Receives close, change and shop events. It is null until setCallback runs and again after
     * didDismiss, and every use checks for null.
     */
    private Callback callback;

    /**
     * Used for both the panel background and the scroll ad's background.
     */
    private final int SETTING_BACKGROUND_COLOR = Color.parseColor("#f2f2f2");

    private View.OnTouchListener brandTouchListener = new BrandTouchListener();

    /**
     * params must be non-null because "type" is read from it; a missing "type" gives HOME. The
     * init order is sizes, panel, ad views, title and scroll view, controls, brand layout. That
     * order makes the brand layout the last child of contentsLayout when the spacing loop below
     * runs.
     */
    public SettingLayout(Context context, HashMap<String, String> params) {
        super(context);

        // Get view type
        viewType = params.get("type") != null ? ViewType.fromString(params.get("type")) : ViewType.HOME;

        // Init view size
        initViewSize();

        // Init view
        initSettingLayout(context);
        initAdView(context);
        initTitleWithScrollView(context);
        initControls(context);
        initBrandLayout(context);

        // Example with a menu margin of 20, so margin is 10. In HOME the children are shop,
        // button, Instagram, banner and brand. Shop grows by 30 with 20 top and 10 bottom padding;
        // button and Instagram grow by 20 with 10 on each side; banner, second to last, grows by
        // 10 with top padding only; brand is left alone. Ads are added later on load and never
        // pass through this loop.
        int margin = SettingDefaults.getMenuLayoutMargin() / 2;
        for(int i = 0; i < contentsLayout.getChildCount(); i++) {
            View view = contentsLayout.getChildAt(i);

            // With an unknown view type the brand layout is the only child. Index 0 is tested
            // first, so it gets the first-child spacing instead of being skipped.
            if(i == 0) {
                view.getLayoutParams().height += margin*3;
                view.setPadding(0, margin*2, 0, margin);
            } else if(i == contentsLayout.getChildCount() - 2) {
                view.getLayoutParams().height += margin;
                view.setPadding(0, margin, 0, 0);
            } else if(i == contentsLayout.getChildCount() - 1) {
                // Pass
            } else {
                view.getLayoutParams().height += margin*2;
                view.setPadding(0, margin, 0, margin);
            }
        }

        // RelativeLayout draws later children on top, so adding the title after the scroll view
        // keeps the bar above the scrolling list.
        this.addView(scrollView);
        this.addView(titleLayout);
    }


    /*****************************************************
     *
     *
     * Dismiss
     *
     *
     *****************************************************/

    public static void dismissSettingLayout(View settingLayout, HashMap<String, String> params, final Runnable completion) {
        // settingLayout must be a SettingLayout, since both branches cast it. params may be null.
        // The "ignoreBackground" flag is read only on tablets, and parseBoolean treats a missing
        // entry as false, so the shared background fades out and is removed unless the caller asks
        // otherwise.
        if(JBDevice.getScreenType().isTablet()) {
            boolean _ignoreBackground = false;
            if(params != null) {
                _ignoreBackground = Boolean.parseBoolean(params.get("ignoreBackground"));
            }

            final SettingLayout setting = (SettingLayout) settingLayout;
            // Stops the controls' auto-scrolling before the exit animation starts.
            setting.willDismiss();

            final boolean ignoreBackground = _ignoreBackground;
            JBAnimator.animateViews(0.35f, new JBAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> animators, List<Animator> targetedAnimators) {
                    animators.add(JBAnimator.getVVH(settingLayout, JBAnimator.getAlphaHolder(0.0f)));

                    if(!ignoreBackground) {
                        animators.add(JBAnimator.getVVH(BackgroundView.sharedView, JBAnimator.getAlphaHolder(0.0f)));
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    settingLayout.setVisibility(INVISIBLE);

                    class TabletDismissCompletion implements Runnable {
                        @Override
                        public void run() {
                            if(completion != null) completion.run();
                        }
                    }
                    // On tablets, didDismiss runs right away while the caller's completion runs
                    // after a 0.05 delay. The completion therefore sees a panel that is already
                    // released and detached.
                    JBThread.runAsync(new TabletDismissCompletion(), 0.05f);

                    setting.didDismiss();

                    if(!ignoreBackground) {
                        // The background is removed only after the animation above has brought its
                        // alpha to 0.
                        BackgroundView.removeBackgroundView();
                    }
                }
            });

        } else {
            final SettingLayout setting = (SettingLayout) settingLayout;
            setting.willDismiss();

            JBAnimator.animateView(settingLayout, 0.4f, 0.05f, new JBAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> animators) {
                    // Moves the panel down by its own height, taking it fully off its shown
                    // position, over 0.4 after a 0.05 start delay.
                    animators.add(JBAnimator.getTranslationYHolder(0, setting.getHeight()));
                }
            }, new Runnable() {
                @Override
                public void run() {
                    settingLayout.setVisibility(INVISIBLE);

                    class PhoneDismissCompletion implements Runnable {
                        @Override
                        public void run() {
                            // On phones the order is reversed: the caller's completion runs first
                            // and didDismiss releases the panel afterwards, both inside the
                            // delayed runnable.
                            if(completion != null) completion.run();
                            setting.didDismiss();
                        }
                    }
                    JBThread.runAsync(new PhoneDismissCompletion(), 0.05f);
                }
            });
        }
    }


    /*****************************************************
     *
     *
     * UI Control > Init UI
     *
     *
     *****************************************************/

    private void initAdView(Context context) {
        // Returns before creating anything when ads are off, leaving all ad fields null; loadAd
        // and didDismiss test them for null.
        if(!JBCInAppAd.useAd()) return;

        adBannerLayout = new LinearLayout(context);
        adBannerLayout.setOrientation(LinearLayout.VERTICAL);

        // Top
        View topSpacingView = new View(context);
        topSpacingView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, JBResource.getPxInt(6.0f)));
        adBannerLayout.addView(topSpacingView);

        // The banner gets two ad ids from string resources and receives the same bounds twice:
        // adWidth by adHeightDip converted with getPxInt.
        adBannerView = new JBCInAppAdBannerView(context, JBCInAppAdBannerView.getAdmobFacebookIdTypes(
                JBResource.getString("advertise_setting_admob"),
                JBResource.getString("advertise_setting_facebook")),
                new Rect(0, 0, adWidth, JBResource.getPxInt(adHeightDip)),
                new Rect(0, 0, adWidth, JBResource.getPxInt(adHeightDip)));

        adBannerView.setLayoutParams(new RelativeLayout.LayoutParams(adWidth, JBResource.getPxInt(adHeightDip)));
        adBannerView.setOnAdListener(new JBCInAppAdView.OnAdListener() {
            @Override
            public void onAdError(Error error) {
            }

            @Override
            public void onAdLoaded() {
                // contentsLayout is null after didDismiss, so a load that arrives after the panel
                // has closed does nothing. The parent check keeps a repeated load from adding the
                // same layout twice. The banner is appended after the brand layout, so it ends up
                // last.
                if(contentsLayout != null) {
                    try {
                        if(adBannerLayout.getParent() == null) {
                            contentsLayout.addView(adBannerLayout);
                        }

                        adBannerView.setFocusable(false);
                        adBannerView.setFocusableInTouchMode(false);
                        adBannerLayout.setFocusable(false);
                        adBannerLayout.setFocusableInTouchMode(false);
                    } catch(Exception e) {

                    }
                }
            }
        });
        adBannerLayout.addView(adBannerView);

        // The scroll ad's height is the library default plus 32, used both in its constructor and,
        // through getPxInt, for its layout height. Its colors are the panel background and white.
        adScrollView = new JBCInAppAdScrollView(context, JBResource.getString("advertise_setting_scroll"),
                JBCInAppAdScrollView.DEFAULT_AD_HEIGHT, JBCInAppAdScrollView.DEFAULT_AD_HEIGHT + 32.0f, SETTING_BACKGROUND_COLOR, Color.WHITE,
                "ad_facebook_scroll_title", "ad_facebook_scroll_title");
        adScrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, JBResource.getPxInt(JBCInAppAdScrollView.DEFAULT_AD_HEIGHT + 32.0f)));

        adScrollView.setOnAdListener(new JBCInAppAdView.OnAdListener() {
            @Override
            public void onAdError(Error error) {
            }

            @Override
            public void onAdLoaded() {
                if(contentsLayout != null) {
                    try {
                        // If the banner has not loaded, the scroll ad is appended at the end. If
                        // it has, the scroll ad is inserted before the last child, which is the
                        // banner. A banner that loads later is appended after it, so the banner
                        // always stays below the scroll ad.
                        if(adScrollView.getParent() != contentsLayout) {
                            if(adBannerLayout.getParent() == null) {
                                contentsLayout.addView(adScrollView);
                            } else {
                                contentsLayout.addView(adScrollView, contentsLayout.getChildCount() - 1);
                            }
                        }

                        adScrollView.setFocusable(false);
                        adScrollView.setFocusableInTouchMode(false);
                    } catch(Exception e) {

                    }
                }
            }
        });
    }

    private void initBrandLayout(Context context) {
        // Example: with an image layout height of 100 and a menu margin of 20, the brand layout is
        // 120 tall and sits 20 below the previous child. Touches anywhere in this area, not only
        // on the image, go to the brand listener.
        RelativeLayout.LayoutParams brandLayoutParams = new RelativeLayout.LayoutParams(brandImageLayoutSize.width, brandImageLayoutSize.height + menuLayoutMargin);
        brandLayoutParams.setMargins(0, menuLayoutMargin, 0, 0);
        brandLayout = new RelativeLayout(context);
        brandLayout.setLayoutParams(brandLayoutParams);
        brandLayout.setOnTouchListener(brandTouchListener);

        // The image is centered horizontally and pushed down by brandSpacingTop.
        // brandSpacingBottom only takes effect through the layout height computed in initViewSize.
        RelativeLayout.LayoutParams brandLayoutLayoutParams = new RelativeLayout.LayoutParams(brandImageViewSize.width, brandImageViewSize.height);
        brandLayoutLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        brandLayoutLayoutParams.setMargins(0, brandSpacingTop, 0, 0);

        // Image
        {
            brandImageView = new ImageView(context);
            brandImageView.setImageDrawable(JBResource.getDrawable("setting_privodex"));
            brandImageView.setLayoutParams(brandLayoutLayoutParams);
            brandLayout.addView(brandImageView);
        }

        // Added last in the constructor's init order; the spacing loop relies on this to leave it
        // unpadded.
        contentsLayout.addView(brandLayout);
    }

    private void initControls(Context context) {
        // HOME builds shop, button, Instagram and banner controls; CAMERA builds value, shop and
        // Instagram. The add order is the display order and decides which child gets first and
        // second-to-last spacing.
        if(viewType == ViewType.HOME) {
            shopControl         = new SettingContentShopControl(context);
            buttonControl       = new SettingContentButtonControl(context);
            instagramControl    = new SettingContentInstagramControl(context);
            bannerControl       = new SettingContentBannerControl(context);

            shopControl.setListener(this);
            buttonControl.setListener(this);
            instagramControl.setListener(this);
            bannerControl.setListener(this);

            contentsLayout.addView(shopControl.contentLayout);
            contentsLayout.addView(buttonControl.contentLayout);
            contentsLayout.addView(instagramControl.instagramLayout);
            contentsLayout.addView(bannerControl.contentLayout);
        } else if(viewType == ViewType.CAMERA) {
            valueControl        = new SettingContentValueControl(context);
            shopControl         = new SettingContentShopControl(context);
            instagramControl    = new SettingContentInstagramControl(context);

            valueControl.setListener(this);
            shopControl.setListener(this);
            instagramControl.setListener(this);

            contentsLayout.addView(valueControl.contentLayout);
            contentsLayout.addView(shopControl.contentLayout);
            contentsLayout.addView(instagramControl.instagramLayout);
        }
    }

    private void initSettingLayout(Context context) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(settingLayoutSize.width, settingLayoutSize.height);
        params.addRule(CENTER_IN_PARENT);

        setLayoutParams(params);
        setBackgroundColor(SETTING_BACKGROUND_COLOR);
        // SettingTouchConsumer returns true for every event, so touches on empty panel areas are
        // consumed and never reach views behind the panel.
        setOnTouchListener(new SettingTouchConsumer());
    }

    // Title and scroll view
    private void initTitleWithScrollView(Context context) {

        // Size and Position of Layout
        int titleLayoutWidth = titleLayoutSize.width;
        int titleLayoutHeight = titleLayoutSize.height;
        // This one params object is used by both the title layout and its black backdrop, so both
        // take the full title size, aligned to the top.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(titleLayoutWidth, titleLayoutHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        { // Layout
            titleLayout = new RelativeLayout(context);
            titleLayout.setId(JBFeature.generateViewId());
            titleLayout.setLayoutParams(layoutParams);
            // Consumes touches on the bar so they do not fall through to the list scrolling
            // beneath it.
            titleLayout.setOnTouchListener(new TitleTouchConsumer());

            // Backview
            {
                titleBgView  = new View(context);
                titleBgView.setLayoutParams(layoutParams);
                titleBgView.setBackgroundColor(Color.BLACK);
                titleLayout.addView(titleBgView);
            }

            // Back button ( On Left )
            {
                RelativeLayout.LayoutParams leftLayoutParams = new RelativeLayout.LayoutParams(titleCancelSize.width, titleCancelSize.height);
                leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                leftLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

                ImageView backButtonImageView = new ImageView(context);
                backButtonImageView.setImageResource(JBResource.getId("drawable", "setting_back"));
                backButtonImageView.setLayoutParams(leftLayoutParams);
                titleLayout.addView(backButtonImageView);

                // The back image only calls backButton, which notifies the callback; the panel
                // does not close itself.
                backButtonImageView.setOnClickListener(new BackClickListener());
            }

            // Title ( On Center )
            {
                RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(titleLayoutWidth, titleLayoutHeight);
                labelLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                TextView titleTextView = new TextView(context);
                titleTextView.setIncludeFontPadding(false);
                titleTextView.setTextColor(Color.WHITE);
                // getNavigationFontSize already returns pixels, hence the PX unit.
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextFontSize);
                titleTextView.setLayoutParams(labelLayoutParams);
                titleTextView.setGravity(Gravity.CENTER);
                titleLayout.addView(titleTextView);
            }
        }

        // Scroll view
        {
            RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            scrollView = new JBScrollView(context);
            scrollView.setHorizontalFadingEdgeEnabled(false);
            scrollView.setVerticalFadingEdgeEnabled(false);
            scrollView.setLayoutParams(contentLayoutParams);
            scrollView.setClipToPadding(false);
            // The top padding equals the title height, so the first item starts below the bar.
            // With clipToPadding off, content scrolled upward still draws under the translucent
            // bar.
            scrollView.setPadding(0, titleLayoutHeight, 0, 0);
            // Scroll callbacks drive both the title alpha and the controls' auto-scrolling.
            scrollView.setOnScrollListener(this);

            contentsLayout = new LinearLayout(context);
            contentsLayout.setLayoutParams(contentLayoutParams);
            contentsLayout.setOrientation(LinearLayout.VERTICAL);
            contentsLayout.setGravity(Gravity.CENTER);

            // Blocks focus for every descendant, including ads added later.
            contentsLayout.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            scrollView.addView(contentsLayout);
        }
    }

    // Init view sizes
    private void initViewSize() {
        // The title bar spans the full panel width. The brand layout's height is the image height
        // plus top and bottom spacing, e.g. 60 + 20 + 20 = 100.
        int layoutWidth = SettingDefaults.getContentLayoutWidth();

        settingLayoutSize = SettingDefaults.getLayoutSize();

        // 네비게이션 바
        titleLayoutSize = new JBSize<>(settingLayoutSize.width, getNavigationBarHeight());
        int cancelSize = (int) SettingDefaults.getTitleCancelLength();
        titleCancelSize = new JBSize<>(cancelSize, cancelSize);
        titleTextFontSize = getNavigationFontSize();

        // 최하단 브랜드 이미지
        brandImageViewSize = new JBSize<>((int)SettingDefaults.getBrandViewWidth(), (int)SettingDefaults.getBrandViewHeight());
        brandSpacingTop = (int) SettingDefaults.getBrandViewSpacingTop();
        brandSpacingBottom = (int)SettingDefaults.getBrandViewSpacingBottom();
        brandImageLayoutSize = new JBSize<>(layoutWidth, brandImageViewSize.height + brandSpacingTop + brandSpacingBottom);

        // 마진들
        menuLayoutMargin = SettingDefaults.getMenuLayoutMargin();

        // 광고 뷰
        adWidth = settingLayoutSize.width;

        // If the resource is missing or does not parse, the banner height is 0.
        try {
            adHeightDip = Integer.parseInt(JBResource.getString("advertise_setting_height_dip"));
        } catch(Exception e) {
            adHeightDip = 0;
        }
    }

    public int getNavigationBarHeight() {
        // 42 on tablets and 37 on phones, converted with getPxInt. This height is also the scroll
        // range over which the title fades.
        return JBResource.getPxInt(JBDevice.getScreenType().isTablet() ? 42.0f : 37.0f);
    }

    public int getNavigationFontSize() {
        // 18 on tablets and 16 on phones, converted the same way and applied as pixels.
        return JBResource.getPxInt(JBDevice.getScreenType().isTablet() ? 18.0f : 16.0f);
    }

    // Present views
    public static SettingLayout presentSettingLayout(ViewGroup parentViewGroup, HashMap<String, String> params, Completable createCompletion, final Completable presentCompletion) {
        // Set params
        boolean _ignoreBackground = true;

        // params must be non-null because the constructor reads it. Phones always skip the shared
        // background; tablets add it unless "ignoreBackground" is "true". The panel is returned at
        // once, while it is still invisible and before any animation.
        if(JBDevice.getScreenType().isTablet()) {
            _ignoreBackground = Boolean.parseBoolean(params.get("ignoreBackground"));
        }

        if(!_ignoreBackground) {
            // The background is added before the panel, so it lies beneath the panel in the
            // parent.
            BackgroundView.addBackgroundView(parentViewGroup);
        }

        // Add setting layout
        final SettingLayout settingLayout = new SettingLayout(parentViewGroup.getContext(), params);
        // Stays invisible until the delayed runnable sets the animation's start state.
        settingLayout.setVisibility(INVISIBLE);
        parentViewGroup.addView(settingLayout);

        // Completion handle
        if(createCompletion != null) createCompletion.complete(settingLayout);

        final boolean ignoreBackground = _ignoreBackground;
        // The phone slide reads getMeasuredHeight, which is 0 until the view has been measured.
        // That is why the animation starts after this 0.05 delay and not immediately.
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                settingLayout.setVisibility(VISIBLE);

                JBAnimator.AnimatorsCallback animatorsCallback = new JBAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> animators, List<Animator> targetedAnimators) {
                        // Tablets fade the alpha to 1; phones slide from one panel height below
                        // the shown position up to 0.
                        if(JBDevice.getScreenType().isTablet()) {
                            animators.add(JBAnimator.getVVH(settingLayout, JBAnimator.getAlphaHolder(1.0f)));
                        } else {
                            animators.add(JBAnimator.getVVH(settingLayout, JBAnimator.getTranslationYHolder(settingLayout.getMeasuredHeight(), 0)));
                        }

                        if(!ignoreBackground) {
                            animators.add(JBAnimator.getVVH(BackgroundView.sharedView, JBAnimator.getAlphaHolder(1.0f)));
                        }
                    }
                };

                class PresentCompletion implements Runnable {
                    @Override
                    public void run() {
                        if(presentCompletion != null) {
                            presentCompletion.complete(settingLayout);
                        }

                        // After presentCompletion, a further 0.1 delay starts the controls'
                        // auto-scrolling through onScrollEnded and then requests both ads, so ads
                        // are requested only after the panel is shown.
                        class ScrollEndAdLoader implements Runnable {
                            @Override
                            public void run() {
                                settingLayout.onScrollEnded();
                                settingLayout.loadAd();
                            }
                        }
                        JBThread.runAsync(new ScrollEndAdLoader(), 0.1f);
                    }
                }

                JBAnimator.animateViews(0.4f, animatorsCallback, new PresentCompletion());
            }
        }, 0.05f);

        return settingLayout;
    }


    /*****************************************************
     *
     *
     * Release
     *
     *
     *****************************************************/

    public void didDismiss() {

        // Clear view
        titleLayout.removeAllViewsInLayout();
        // Empties and drops the layouts, releases each control that exists, clears the callback so
        // later events fall into the null checks, releases the ad views and detaches the panel. It
        // expects to run once, because the layout fields are null afterward.
        brandLayout.removeAllViewsInLayout();
        contentsLayout.removeAllViewsInLayout();
        scrollView.removeAllViewsInLayout();

        titleLayout = null;
        brandLayout = null;
        contentsLayout = null;
        scrollView = null;

        if(shopControl != null) shopControl.release();
        if(valueControl != null) valueControl.release();
        if(buttonControl != null) buttonControl.release();
        if(instagramControl != null) instagramControl.release();
        if(bannerControl != null) bannerControl.release();
        shopControl = null;
        valueControl = null;
        buttonControl = null;
        instagramControl = null;
        bannerControl = null;

        // Finishing
        callback = null;

        // Both ad views are released whether or not they were ever attached to the list.
        if(adScrollView != null) adScrollView.release();
        if(adBannerView != null) adBannerView.release();

        ViewGroup parent = ((ViewGroup)this.getParent());
        if(parent != null) parent.removeView(this);
        removeAllViewsInLayout();
    }



    /*****************************************************
     *
     *
     * Touch listener
     *
     *
     *****************************************************/

    class TitleTouchConsumer implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }

    class SettingTouchConsumer implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }

    class BackClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            backButton();
        }
    }



    /*****************************************************
     *
     *
     * Content ui events
     *
     *
     *****************************************************/

    class BrandTouchListener implements OnTouchListener {
        /**
         * ACTION_DOWN tints the image gray with SRC_IN, which replaces its colors while keeping
         * its alpha shape. ACTION_UP clears the tint and opens the brand link; ACTION_CANCEL only
         * clears the tint. Returning true on DOWN keeps the gesture's later events coming to this
         * listener.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    brandImageView.setPressed(true);
                    brandImageView.setColorFilter(Color.parseColor("#FF5A5A5A"), PorterDuff.Mode.SRC_IN);
                    break;
                case MotionEvent.ACTION_UP:
                    brandImageView.setPressed(false);
                    brandImageView.setColorFilter(null);
                    privodexButton();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    brandImageView.setPressed(false);
                    brandImageView.setColorFilter(null);
                    break;
            }

            return true;
        }
    }

    /*****************************************************
     *
     *
     * Email report
     *
     *
     *****************************************************/

    private String getEmailSubjectString() {
        // The subject is the report title string, a dash, then the app name with its version name
        // in parentheses after "Android".
        return JBResource.getString("settings_report_title") + " - " + JBFeature.getAppName() + " (Android " + JBFeature.getAppPackageVersionName() + ")";
    }

    // Get string for email body
    private String getEmailBodyString() {
        // The body lists app, market, locale, OS, model and screen details one per line, then a
        // separator and the localized report text.
        return
                "App : " + JBFeature.getAppName() + "\n" +
                        "App Version : " + JBFeature.getAppPackageVersionName() + "(" + JBFeature.getAppPackageVersionCode() + ")" + "\n" +
                        "App Market : " + JBFeature.getAppServiceMode().asServiceName() + "\n" +
                        "Locale : " + JBFeature.getAppLocaleName() + "\n" +
                        "\n" +
                        "Android Version : " + JBDevice.getSystemVersionName() + "(" + JBDevice.getSystemVersion() + ")" + "\n" +
                        "Model : " + JBDevice.getSystemModelName() + "(" + JBDevice.getSystemDeviceName() + "/" + JBDevice.getSystemProductName() + ")" + "\n" +
                        "Manufacture : " + JBDevice.getSystemManufactureName() + "\n" +
                        "\n" +
                        "Hardware : " + JBDevice.getSystemHardwareName() + "\n" +
                        "CPU : " + JBDevice.getSystemCPUName() + "\n" +
                        "GPU : " + JBDevice.getSystemGPUName() + "(" + JBDevice.getSystemGPUVersionName() + ")" + "\n" +
                        "Resolution : " + String.valueOf(JBDevice.getScreenSize().width) + "x" + String.valueOf(JBDevice.getScreenSize().height) + "\n" +
                        "Inch : " + JBDevice.getScreenInch() + "\n" +
                        "Density : " + JBDevice.getScreenDensity() + "\n" +
                        "Dpi : " + JBDevice.getScreenDensityDpi() + "\n" +
                        "\n" +
                        "---" + "\n" +
                        JBResource.getString("settings_report_body") + "\n\n";
    }

    private String getEmailAttachmentString() {
        // Minimum and maximum are both two fraction digits, so every value prints with exactly two
        // decimals; e.g. 512 prints as "512.00" in an English locale.
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setMinimumFractionDigits(2);

        // 메모리 공통 정보
        String attachment = "";
        attachment += "Memory Information" + "\n\n";
        attachment += "Name : " + JBDevice.getSystemMemoryName() + "\n";
        // Byte counts are turned into MB by dividing by 1048576.
        attachment += "Native Heap : " + decimalFormat.format((double) (Debug.getNativeHeapSize() / 1048576L)) + "MB" + "\n";
        attachment += "JVM Max : " + decimalFormat.format(new Double((double) (Runtime.getRuntime().maxMemory() / 1048576L))) + "MB" + "\n";

        attachment += "\n\nStorage Information" + "\n\n";

        // Index 0 reads the system root directory and index 1 external storage. The value written
        // is block size times block count; e.g. 4096 × 1,000,000 = 4,096,000,000 bytes divides to
        // 3906 and prints as "3,906.00MB" in an English locale.
        for (int i = 0; i < 2; i++) {
            String typeName = null;
            long size;

            StatFs stat;
            if (i == 0) {
                try {
                    stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
                    typeName = "Root Free";
                } catch (Exception e) {
                    stat = null;
                }
            } else {
                stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                typeName = "Extra Free";
            }

            // From API 18 the long getters are used. On older releases the int block size is cast
            // to long before multiplying, so the product cannot overflow an int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                size = stat.getBlockSizeLong() * stat.getBlockCountLong();
            } else {
                size = (long) stat.getBlockSize() * stat.getBlockCount();
            }

            attachment += typeName + " : " + decimalFormat.format(new Double(size / 1048576L)) + "MB" + "\n";
        }

        // 카메라 정보
        attachment += "\n\nCamera Information" + "\n\n";

        // Each camera line is written only when the camera device has a recent value; the
        // orientation line is also skipped when that value is empty.
        JBSize captureSize = JBGLCameraDevice.getRecentCaptureSize();
        if (captureSize != null) attachment += "Capture Size : " + captureSize.width + "x" + captureSize.height + "\n";

        JBSize previewSize = JBGLCameraDevice.getRecentPreviewSize();
        if (previewSize != null) attachment += "Preview Size : " + previewSize.width + "x" + previewSize.height + "\n";

        String orientationString = JBGLCameraDevice.getRecentOrientationString();
        if (orientationString != null && orientationString.equals("") == false)
            attachment += "Orientation : " + orientationString + "\n";

        String cameraParameterString = JBGLCameraDevice.getRecentParameterString();
        if (cameraParameterString != null) attachment += cameraParameterString + "\n";

        attachment += "\n\n";

        return attachment;
    }

    private void sendEmailWithAppInfo() {
        // If write permission is already granted, the report is sent at once. Otherwise a request
        // is cached with a callback and then performed, and the report is sent only when the
        // result grants that permission; a denial does nothing.
        if (JBFeature.isGrantedPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            sendReadPermissionPerform();
        } else {
            JBFeature.cacheRequestPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, new JBFeature.OnRequestPermissionResult() {
                @Override
                public void onRequestPermissionResult(String[] permissions, int[] grantResults) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (permissions[i].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                sendReadPermissionPerform();
                            }
                        }
                    }
                }
            });
            JBFeature.performRequestPermissions();
        }
    }

    private void sendReadPermissionPerform() {
        try {
            // FileWriter without append truncates the file, so each report rewrites it. The
            // finally block closes the writer even when the write fails.
            File file = new File(JBFeature.getStorePath(), "info_log.txt");
            FileWriter fileWriter = new FileWriter(file);
            try {
                fileWriter.write(getEmailAttachmentString());
                fileWriter.flush();
            } finally {
                fileWriter.close();
            }

            final Uri uri = Uri.parse("mailto:help@mail.example");
            // The mailto SENDTO intent is used only to find apps that handle mail. The intents
            // actually launched are ACTION_SEND, which can carry the attachment stream.
            final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(uri);

            final String emailTo = "help@mail.example";
            String emailSubject = getEmailSubjectString();
            String emailBody = getEmailBodyString();
            Uri attachmentUri = Uri.fromFile(file);

            final List<Intent> emailIntentList = new ArrayList<>();
            List<ResolveInfo> resInfo = getContext().getPackageManager().queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // One explicit SEND intent is built per mail app, each with recipient, subject, body
            // and file URI, so the chooser lists only those apps.
            for (ResolveInfo resolveInfo : resInfo) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
                intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                intent.putExtra(Intent.EXTRA_TEXT, emailBody);
                intent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
                intent.setPackage(resolveInfo.activityInfo.packageName);
                intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                emailIntentList.add(intent);
            }

            // The first intent becomes the chooser's main target and the rest go in as extra
            // initial intents. Any exception in the sequence ends it without a message.
            Intent chooser = Intent.createChooser(emailIntentList.remove(0), JBResource.getString("settings_report_a_problem"));
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, emailIntentList.toArray(new Parcelable[0]));
            JBFeature.startActivityExternal(chooser);
        } catch (Exception e) {

        }
    }



    /*****************************************************
     *
     *
     * Privodex button
     *
     *
     *****************************************************/

    private void privodexButton() {

        // Logs under the camera or home prefix, then opens the path JBFeature supplies in an
        // external viewer.
        String[] paramsString;
        if(viewType == ViewType.CAMERA) {
            paramsString = new String[]{"CameraSettings", "CreatedbyPrivoDex"};
        } else {
            paramsString = new String[]{"HomeSettings", "CreatedbyPrivoDex"};
        }
        JBCLog.logEvent("Settings", JBCLog.getParams(paramsString));

        Uri uri = Uri.parse(JBFeature.getCreatedByPrivoDexPath());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        JBFeature.startActivityExternal(intent);
    }


    /*****************************************************
     *
     *
     * Send Facebook
     *
     *
     *****************************************************/

    private void sendFacebook() {

        Intent intent;
        try {
            // getPackageInfo throws when the Facebook app is not installed, which sends control to
            // the web fallback. Installed versions at or above the version-code threshold open the
            // page through a web-modal deep link; older ones open it by page id.
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
            if (packageInfo.versionCode >= 3002850) {
                Uri uri = Uri.parse("fb://facewebmodal/f?href=https://touch.facebook.com/exampleapp");
                intent = new Intent(Intent.ACTION_VIEW, uri);
            } else {
                packageInfo = getContext().getPackageManager().getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
                Uri uri = Uri.parse("fb://page/" + "100000000000001");
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://touch.facebook.com/exampleapp"));
        }
        JBFeature.startActivityExternal(intent);
    }



    /*****************************************************
     *
     *
     * Open a market reivew URL.
     *
     *
     *****************************************************/

    private void openMarketReviewURL() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(JBFeature.getAppPath()));
        JBFeature.startActivityExternal(intent);
    }



    /*****************************************************
     *
     *
     * Send instagram a hash-tag and account information.
     *
     *
     *****************************************************/

    private void sendInstagram(Uri uri, Uri webUri) {
        // Both intents use ACTION_VIEW. Only the app intent is bound to a package, so the web
        // intent can open in any handler.
        Intent appIntent = new Intent(Intent.ACTION_VIEW, uri);
        Intent webIntent = new Intent(Intent.ACTION_VIEW, webUri);

        // 인스타그램 패키지로 설정
        appIntent.setPackage("com.instagram.android");

        // 인스타그램 패키지가 없을 경우에 동작하는 인텐트를 추가한다.
        JBFeature.startActivityCatchIntentExternal(appIntent, webIntent);
    }



    /*****************************************************
     *
     *
     * Open a tutorial video.
     *
     *
     *****************************************************/

    private void sendTutorialVideo() {

        // The app intent uses the vnd.youtube scheme and the web intent a short web link, both for
        // the same video id.
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:mopoC8z_bGI"));
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://youtu.be/mopoC8z_bGI"));

        // 외부 빌드 -> 앱으로 실행
        if(JBFeature.isAppExternalMode()) {
            JBFeature.startActivityCatchIntentExternal(appIntent, webIntent);
        }

        // 그 외 -> 브라우저로 실행
        else {
            JBFeature.startActivityExternal(webIntent);
        }
    }



    /*****************************************************
     *
     *
     * Setting content view events
     *
     *
     *****************************************************/

    public void backButton() {
        // Only notifies; with no callback set, pressing back does nothing.
        if (callback != null) {
            callback.settingLayoutClosed(this);
        }
    }

    /**
     * Only logs a notifications event; unlike a value change, this is not forwarded to the
     * callback.
     */
    @Override
    public void buttonControlChanged(SettingContentButtonControl control, JBGLCaptureStoreManager.Key key) {

        String[] paramsString;
        if(viewType == ViewType.CAMERA) {
            paramsString = new String[]{"CameraSettings", "Notifications"};
        } else {
            paramsString = new String[]{"HomeSettings", "Notifications"};
        }
        JBCLog.logEvent("Settings", JBCLog.getParams(paramsString));
    }

    @Override
    public void valueControlChanged(SettingContentValueControl control, JBGLCaptureStoreManager.Key key) {
        // Forwards the change with "type" = "value" and "userDefaultKey" = the key's string.
        // Without a callback the change is not reported.
        if(callback != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("type", "value");
            params.put("userDefaultKey", key.toString());
            callback.settingLayoutChanged(this, params);
        }
    }

    @Override
    public void tellFriendClicked(SettingContentButtonControl control, View view) {

        String[] paramsString;
        if(viewType == ViewType.CAMERA) {
            paramsString = new String[]{"CameraSettings", "TellFriend"};
        } else {
            paramsString = new String[]{"HomeSettings", "TellFriend"};
        }
        JBCLog.logEvent("Settings", JBCLog.getParams(paramsString));

        // Shares the localized invite message, a blank line and the invite path through
        // JBFeature's send-message intent.
        JBFeature.startActivityExternal(JBFeature.getSendMessageIntent(getContext(), JBResource.getString("tell_a_friend_message") +
                "\n\n" + MoldivInfo.getInvitePath()));
    }

    @Override
    public void supportFeedbackClicked(SettingContentButtonControl control, View view) {

        String[] paramsString;
        if(viewType == ViewType.CAMERA) {
            paramsString = new String[]{"CameraSettings", "SupportFeedback"};
        } else {
            paramsString = new String[]{"HomeSettings", "SupportFeedback"};
        }

        JBCLog.logEvent("Settings", JBCLog.getParams(paramsString));
        // Support feedback opens the Facebook page through sendFacebook.
        sendFacebook();
    }

    @Override
    public void reviewClicked(SettingContentButtonControl control, View view) {

        String[] paramsString;
        if(viewType == ViewType.CAMERA) {
            paramsString = new String[]{"CameraSettings", "RateReview"};
        } else {
            paramsString = new String[]{"HomeSettings", "RateReview"};
        }

        JBCLog.logEvent("Settings", JBCLog.getParams(paramsString));
        // Opens the app's store path from JBFeature.
        openMarketReviewURL();
    }

    @Override
    public void tutorialClicked(SettingContentButtonControl control, View view) {
        String[] paramsString;
        if(viewType == ViewType.CAMERA) {
            paramsString = new String[]{"CameraSettings", "Tutorial"};
        } else {
            paramsString = new String[]{"HomeSettings", "Tutorial"};
        }
        JBCLog.logEvent("Settings", JBCLog.getParams(paramsString));

        // The event is logged before the launch, so it is recorded even when no app handles the
        // intent.
        sendTutorialVideo();
    }

    @Override
    public void instagramUserClicked(SettingContentInstagramControl control) {
        String[] paramsString;
        if(viewType == ViewType.CAMERA) {
            paramsString = new String[]{"CameraSettings", "InstagramHome"};
        } else {
            paramsString = new String[]{"HomeSettings", "InstagramHome"};
        }
        JBCLog.logEvent("Settings", JBCLog.getParams(paramsString));

        // The app URI uses Instagram's "_u/" profile form and the web URI the plain profile path;
        // sendInstagram falls back to the web URI.
        Uri uri = Uri.parse("http://instagram.com/_u/" + "exampleapp");
        Uri webUri = Uri.parse("http://instagram.com/" + "exampleapp");
        sendInstagram(uri, webUri);
    }

    @Override
    public void instagramTagClicked(SettingContentInstagramControl control) {
        String[] paramsString;
        if(viewType == ViewType.CAMERA) {
            paramsString = new String[]{"CameraSettings", "InstagramHashtag"};
        } else {
            paramsString = new String[]{"HomeSettings", "InstagramHashtag"};
        }
        JBCLog.logEvent("Settings", JBCLog.getParams(paramsString));

        // Both URIs are the same tag page; they differ only in that the app intent is bound to the
        // Instagram package.
        Uri uri = Uri.parse("https://www.instagram.com/explore/tags/" + "MOLDIV");
        Uri webUri = Uri.parse("https://www.instagram.com/explore/tags/" + "MOLDIV");
        sendInstagram(uri, webUri);
    }

    @Override
    public void sendAppInfoClicked(SettingContentButtonControl control, View view) {
        String[] paramsString;
        if(viewType == ViewType.CAMERA) {
            paramsString = new String[]{"CameraSettings", "ReportProblem"};
        } else {
            paramsString = new String[]{"HomeSettings", "ReportProblem"};
        }

        JBCLog.logEvent("Settings", JBCLog.getParams(paramsString));
        // Logs first, then goes through the permission check before building the report mail.
        sendEmailWithAppInfo();
    }

    @Override
    public void shopControlClicked(SettingContentShopControl control) {
        String[] paramsString;
        if(viewType == ViewType.CAMERA) {
            paramsString = new String[]{"CameraSettings", "Shop"};
        } else {
            paramsString = new String[]{"HomeSettings", "Shop"};
        }
        JBCLog.logEvent("Settings", JBCLog.getParams(paramsString));

        // Opening the shop is left to the callback; without one, the click is only logged.
        if(callback != null) callback.settingLayoutShopOpened(this);
    }

    @Override
    public void bannerControlClicked(SettingContentBannerControl control) {

        String[] eventLogs;

        // The banner control is built only in HOME mode, so its events always use the home prefix.
        // The A/B event is written only when the control returns a layout log name for the
        // promoted app.
        if(control.appName == SettingContentBannerControl.BannerAppName.ROOKIE_CAM) {
            JBCLog.logEvent("Settings", JBCLog.getParams("HomeSettings", "RookieCam"));
            JBCLog.logEvent("PromotionPlatform", JBCLog.getParams("Route", "Settings", "Settings", "RookieCam"));
            if(control.getBannerRookieCamLayoutLogName() != null) {
                eventLogs = new String[]{"Settings_RookieCam", control.getBannerRookieCamLayoutLogName()};
                JBCLog.logEvent("PromotionBannerAB", JBCLog.getParams(eventLogs));
            }
        }
        else {
            JBCLog.logEvent("Settings", JBCLog.getParams("HomeSettings", "PicsPlay"));
            JBCLog.logEvent("PromotionPlatform", JBCLog.getParams("Route", "Settings", "Settings", "PicsPlay"));
            if(control.getBannerPicsPlayLayoutLogName() != null) {
                eventLogs = new String[]{"Settings_PicsPlay", control.getBannerPicsPlayLayoutLogName()};
                JBCLog.logEvent("PromotionBannerAB", JBCLog.getParams(eventLogs));
            }
        }

        // If the promoted app's package is installed, its launch intent is used; otherwise the
        // enum's URI is opened.
        Intent intent = JBFeature.getInstalledPackage(control.appName.asPackage()) ? getContext().getPackageManager().getLaunchIntentForPackage(control.appName.asPackage()) : new Intent(Intent.ACTION_VIEW, control.appName.asUri());
        JBFeature.startActivityExternal(intent);
    }



    /*****************************************************
     *
     *
     * Scroll listener
     *
     *
     *****************************************************/

    public void changeTitleBackgroundOpacityWithOffset(float offset) {
        // Alpha falls linearly from 1 as the list scrolls and is floored at 0.7. Example with a
        // title height of 111: offset 0 gives 1.0, offset 22 gives 89/111 ≈ 0.80, and offset 50
        // gives 0.55, raised to 0.7.
        float opacity = titleLayoutSize.height - offset;
        opacity = ((opacity / titleLayoutSize.height) < 0.7f) ? 0.7f : (opacity / titleLayoutSize.height);
        titleBgView.setAlpha(opacity);
    }

    // On scroll ended
    @Override
    public void onScrollEnded() {
        // Restarts auto-scrolling of the shop and Instagram controls once scrolling stops. The try
        // block covers the case where they are null, after didDismiss or with an unknown view
        // type.
        try {
            shopControl.startAutoScrolling();
            instagramControl.startAutoScrolling();
        } catch(Exception e) {

        }
    }

    // On scroll started
    @Override
    public void onScrollStarted() {
        // Pauses the same auto-scrolling while the user scrolls, with the same null handling.
        try {
            shopControl.stopAutoScrolling();
            instagramControl.stopAutoScrolling();
        } catch(Exception e) {

        }
    }

    @Override
    public void onScrollChanged(JBScrollView scrollView, int x, int y, int old_x, int old_y) {
        // Only the vertical offset is used, as the title fade offset.
        changeTitleBackgroundOpacityWithOffset(y);
    }

    /**
     * Called from presentSettingLayout after the present animation. The null checks cover ads
     * being off, and results arrive through the onAdLoaded listeners set in initAdView.
     */
    public void loadAd() {

        if(adScrollView != null) {
            adScrollView.loadAd(false);
        }

        if(adBannerView != null) {
            adBannerView.loadAd(false);
        }
    }

    /**
     * Set it after creation, e.g. in presentSettingLayout's createCompletion; didDismiss clears
     * it.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Called by dismissSettingLayout before the exit animation. The null checks let it work for
     * either view type.
     */
    public void willDismiss() {
        if(shopControl != null) {
            shopControl.stopAutoScrolling();
        }

        if(instagramControl != null) {
            instagramControl.stopAutoScrolling();
        }
    }
}
