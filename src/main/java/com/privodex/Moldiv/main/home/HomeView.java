/*
 * Builds and runs the app's home screen, a full-display white stage with a top area holding a
 * promotion banner (and, when ads are enabled, an ad view over it) and a menu view aligned to the
 * bottom. On a first-launch instance the stage is hidden behind a splash logo until the first
 * layout pass. A delayed launch animation then fades the splash out and starts the first-page menu
 * buttons in staggered groups. Menu clicks start other activities, present the setting layout or
 * the shop, or open external apps. Static counters are shared by every instance: the per-version
 * launch count from preferences and the number of home views created in this process. These
 * counters gate first-action logging and the delayed first ad load. Each transition brackets its
 * work with JBCInteraction begin/end ignoring calls that must stay paired.
 */
package com.privodex.Moldiv.main.home;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.function.beauty.capture.BeautyCaptureActivity;
import com.privodex.Moldiv.function.photo.capture.PhotoCaptureActivity;
import com.privodex.Moldiv.main.setting.SettingLayout;
import com.privodex.Moldiv.main.shop.ShopUpgradeControl;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.app.JBCMultiDexApplication;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.control.inapp.JBCInAppAd;
import com.privodex.lib.control.inapp.JBCInAppAdMainView;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.control.ui.JBCBaseLayout;
import com.privodex.lib.gl.capture.JBGLCaptureActivity;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Implements the three listener interfaces so the menu view, the shop views and the main ad view
 * it creates itself can call back into it.
 */
public class HomeView extends RelativeLayout implements HomeMenuView.OnMenuClickListener, ShopView.OnListener, JBCInAppAdMainView.OnMainAdCallback {

    final private static String TAG = "HomeView";

    /**
     * Account name placed in both profile URIs built for the INSTAGRAM menu item.
     */
    final private String INSTAGRAM_USER_NAME = "exampleapp";

    /**
     * Set while the shop is presented and cleared in the dismissal completion; onBackPressed
     * checks it and isShown to decide what Back closes.
     */
    private ShopView shopView;
    /**
     * Set while settings are presented and cleared only after its dismissal animation completes.
     */
    private SettingLayout settingLayout;

    /**
     * Full-display container that owns both topLayout and homeMenuView; added directly to this
     * view.
     */
    private RelativeLayout stageView;
    /**
     * Sized to getAdLayoutBounds and inserted at index 0 of the stage, so the menu view is drawn
     * above it; holds the promotion image underneath the ad view.
     */
    private RelativeLayout topLayout;
    private ImageView promotionImageView;

    private HomeMenuView homeMenuView;

    private JBCBaseLayout splashScreenView;

    private JBCInAppAdMainView adMainView;

    /**
     * Passed in by the creator; when true this instance reads and bumps the launch count,
     * initialises the in-app service and shows the splash.
     */
    private boolean firstInitialized = true;
    /**
     * Keeps the FirstAction event to at most one per instance.
     */
    private boolean firstActioned;

    /**
     * Becomes true on the first viewDidAppear and stays true, so later resumes never re-add the
     * splash or replay the launch animation.
     */
    private boolean viewDidAppeared;

    /**
     * Only written by refreshButtonsAnimated.
     */
    private boolean cameraButtonShown;

    /**
     * Attached to the splash so every touch on it is consumed and nothing beneath reacts while it
     * covers the screen.
     */
    private OnTouchListener noneListener = new NoneTouchListener();
    /**
     * Guards release so homeMenuView.release runs once even if release is called explicitly and
     * again from finalize.
     */
    private boolean release = false;

    /**
     * Delay handed to JBThread.runAsync before the launch animation starts and before events stop
     * being ignored.
     */
    private float splashAnimationDelay = 1;

    /**
     * Static so the next banner differs from the last one shown even across new HomeView
     * instances; -1 means none has been picked yet.
     */
    private static int bannerCacheIndex = -1;

    /**
     * Stays -1 until a first-initialized instance reads it; afterwards it holds how many times
     * this version name has launched, starting at 1.
     */
    private static int launchAppCount = -1;
    /**
     * Incremented once per constructed HomeView and never reset here, so it equals 1 only for the
     * first home view in the process.
     */
    private static int launchActivityCount;

    private String eventTitle;

    /**
     * Top area is 3/4 of the display width tall, unless the space left below would be under
     * getPxInt(280). In that case the top takes the leftover height instead. Example on 1080x1600
     * with getPxInt(280) at 840: height=810, leftover=790 < 840, so the top becomes 790 and the
     * menu gets 810.
     */
    public static Rect getAdLayoutBounds() {
        int height = Math.round(JBDevice.getDisplaySize().width*0.75f);

        int bottomHeight = JBDevice.getDisplaySize().height-height;
        if (bottomHeight < JBResource.getPxInt(280)) {
            height = bottomHeight;
        }

        return new Rect(0, 0, JBDevice.getDisplaySize().width, height);
    }

    // 광고는 리소스 크기대로 넣음.. 여기서 쓰는 방식은 좌, 우 사선 짜르기로 쓴다.
    public static Rect getAdViewBounds() {

        Rect adLayoutBounds = getAdLayoutBounds();

        int height = adLayoutBounds.height();
        // Exact float comparison. It fails after the shrink branch above and also from rounding
        // alone, e.g. width 1081 gives height 811 and 811/1081 != 0.75. Either way the view is
        // rebuilt at 4:3 around the layout centre. Example 1080x790: width=round(790/0.75)=1053,
        // giving left 14, right 1066, top 0, bottom 790.
        if ((float)adLayoutBounds.height()/(float)adLayoutBounds.width() != 0.75f) {

            int width = Math.round(adLayoutBounds.height()/0.75f);
            return new Rect(adLayoutBounds.centerX()-width/2, adLayoutBounds.centerY()-height/2,
                    adLayoutBounds.centerX()+width/2, adLayoutBounds.centerY()+height/2);
        }

        // Only reached when the layout is exactly 4:3; stretches the bottom to getPxInt(250) while
        // keeping the width. The Rect is a fresh one from getAdLayoutBounds, so editing it here
        // changes nothing else.
        if (height < JBResource.getPxInt(250)) {
            height = JBResource.getPxInt(250);
            adLayoutBounds.top = 0;
            adLayoutBounds.bottom = height;
        }

        return new Rect(adLayoutBounds);
    }

    /**
     * init must run before initAdView, because setPromotionImage and the ad view are added into
     * topLayout, which init creates.
     */
    public HomeView(Context context, boolean firstInitialized) {
        super(context);

        // Get status
        this.firstInitialized = firstInitialized;
        // Read-and-increment of the stored count happens only on the first-initialized instance,
        // so launchAppCount keeps that value for later home views in the process.
        if (this.firstInitialized) {
            launchAppCount = getAppLaunchCount();
        }

        // INCREASE OPENING ACTIVITY COUNT
        launchActivityCount++;

        // INIT
        init();

        // Ad
        initAdView();

        // One-shot listener that triggers viewDidAppear on the first global layout after it is
        // registered.
        final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewDidAppearLayoutListener();

        // PREPARE IN-APP SERVICE
        if (this.firstInitialized) {
            // On first launch the listener is registered only after the in-app service's
            // completion runs. requestLayout then forces a new layout pass, so viewDidAppear still
            // fires even though the first layout may already be over.
            JBCInAppService.initService(JBCMultiDexApplication.getSharedApplication().getCurrentActivity(), new Runnable() {
                @Override
                public void run() {
                    getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
                    requestLayout();
                }
            }, null);
        }
        else {
            // Non-first instances skip service initialisation and wait for the next layout
            // directly.
            getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    /**
     * release is idempotent, so running it here after an explicit call is harmless.
     */
    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * Every block checks for null, so a repeated call keeps existing views. The menu's height is
     * display height minus the top area's height, and it is bottom-aligned, so the top area and
     * the menu exactly fill the stage.
     */
    private void init() {
        if (stageView == null) {

            // Layout params
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getStageViewSize().width, getStageViewSize().height);

            stageView = new RelativeLayout(getContext());
            stageView.setLayoutParams(layoutParams);
            stageView.setBackgroundColor(Color.WHITE);

            addView(stageView);
        }

        // TOP LAYOUT
        if (topLayout == null) {

            Rect adLayoutBounds = getAdLayoutBounds();

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(adLayoutBounds.width(), adLayoutBounds.height());

            topLayout = new RelativeLayout(getContext());
            stageView.addView(topLayout, 0, layoutParams);
        }

        // HOME LAYOUT
        if (homeMenuView == null) {

            Rect homeMenuViewBounds = getHomeMenuViewBounds(false);

            // Layout params
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(homeMenuViewBounds.width(), homeMenuViewBounds.height());
            layoutParams.addRule(ALIGN_PARENT_BOTTOM);

            homeMenuView = new HomeMenuView(getContext(), homeMenuViewBounds);
            homeMenuView.setLayoutParams(layoutParams);
            homeMenuView.setOnMenuClickListener(this);

            stageView.addView(homeMenuView);
        }
    }

    /**
     * The promotion image is added first so the ad view, added afterwards to the same topLayout,
     * is drawn over it. The ad view gets both the layout bounds and the possibly wider 4:3 view
     * bounds.
     */
    private void initAdView() {

        setPromotionImage();

        if (JBCInAppAd.useAd() && adMainView == null) {

            Rect adViewBounds = getAdViewBounds();
            Rect adLayoutBounds = getAdLayoutBounds();

            adMainView = new JBCInAppAdMainView(
                    getContext(),
                    JBCInAppAdMainView.getFacebookAdmobIdTypes(JBResource.getString("advertise_main_admob"), JBResource.getString("advertise_main_facebook")),
                    adLayoutBounds,
                    adViewBounds);
            adMainView.setOnMainAdCallback(this);
            topLayout.addView(adMainView);
        }
    }

    /**
     * The splash is added to this view after the stage, so it covers everything; only the width
     * and height of getSplashIconBounds are used, with centring left to the base layout's
     * alignment.
     */
    private void initSplashView() {
        if (splashScreenView == null) {

            splashScreenView = new JBCBaseLayout(getContext());
            splashScreenView.setBackgroundColor(Color.WHITE);
            splashScreenView.setViewAlignment(JBCBaseLayout.ViewAlignment.CENTER);
            splashScreenView.setOnTouchListener(noneListener);

            Rect iconViewBounds = getSplashIconBounds();

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iconViewBounds.width(), iconViewBounds.height());

            ImageView imageView = new ImageView(getContext());
            imageView.setImageDrawable(JBResource.getDrawable("cover"));
            imageView.setLayoutParams(layoutParams);

            splashScreenView.addView(imageView);

            addView(splashScreenView);
        }
    }

    /**
     * Redraws until the index differs from the previous one. From the initial -1 any first draw is
     * accepted; after index 1 only 0 or 2 can end the loop. nextInt(3) yields only 0, 1 or 2, each
     * mapped to one banner.
     */
    private Drawable getRandomPromotionDrawable() {

        int before = bannerCacheIndex;

        do {
            bannerCacheIndex = new Random().nextInt(3);
        }
        while (before == bannerCacheIndex);

        Drawable drawable;

        if (bannerCacheIndex == 0) {
            drawable = JBResource.getDrawableForTablet("home_banner_01");
        }
        else if (bannerCacheIndex == 1) {
            drawable = JBResource.getDrawableForTablet("home_banner_02");
        }
        else if (bannerCacheIndex == 2) {
            drawable = JBResource.getDrawableForTablet("home_banner_03");
        }
        else {
            return null;
        }

        return drawable;
    }

    /**
     * Only creates and sizes the image view to the top area; its drawable is set later by
     * refreshPromotionImageView, which onResume calls.
     */
    private void setPromotionImage() {
        if (promotionImageView == null) {

            Rect adLayoutBounds = getAdLayoutBounds();

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(adLayoutBounds.width(), adLayoutBounds.height());

            promotionImageView = new ImageView(getContext());
            promotionImageView.setLayoutParams(layoutParams);

            topLayout.addView(promotionImageView);
        }
    }

    //region Layout

    private Rect getButtonBounds() {
        // Bounds at the origin with the fixed button size.
        int width = getButtonSize().width,
                height = getButtonSize().height;
        return new Rect(0, 0, width, height);
    }

    /**
     * Square of getPxInt(55) on each side.
     */
    private JBSize<Integer> getButtonSize() {
        return new JBSize<>(JBResource.getPxInt(55), JBResource.getPxInt(55));
    }

    /**
     * With title false the menu starts right under the top area and ends at the stage bottom. With
     * title true only HomeMenuType.getHomeTitleHeight stays visible at the bottom. Example with
     * stage height 1600 and menu height 810: false gives y 790..1600, while true gives
     * y=1600-titleHeight.
     */
    private Rect getHomeMenuViewBounds(boolean title) {

        int y = getHomeMenuViewOriginY(title);

        return new Rect(0, y, getStageViewSize().width, y+getHomeMenuViewHeight());
    }

    private int getHomeMenuViewOriginY(boolean title) {

        JBSize<Integer> homeLayoutSize = getStageViewSize();
        int y;
        if (title) {
            y = homeLayoutSize.height-HomeMenuType.getHomeTitleHeight();
        }
        else {
            y = homeLayoutSize.height-getHomeMenuViewHeight();
        }

        return y;
    }

    /**
     * Static so other classes can size against it; always the display height left after the top
     * area.
     */
    public static int getHomeMenuViewHeight() {
        return JBDevice.getDisplaySize().height-getAdLayoutBounds().height();
    }

    /**
     * Title mode puts the centre half a button above y 0; otherwise the button sits inset by
     * getPxInt(5) from the top-left.
     */
    private Point getCameraButtonCenter(boolean title) {
        JBSize<Integer> buttonSize = getButtonSize();
        int margin = JBResource.getPxInt(5);
        if (title) {
            return new Point(margin+buttonSize.width/2, -buttonSize.height/2);
        }
        else {
            return new Point(margin+buttonSize.width/2, margin+buttonSize.height/2);
        }
    }

    /**
     * Title mode mirrors the camera button against the stage's right edge, again centred half a
     * button above y 0.
     */
    private Point getGalleryButtonCenter(boolean title) {
        JBSize<Integer> buttonSize = getButtonSize();
        JBSize<Integer> homeLayoutSize = getStageViewSize();
        int margin = JBResource.getPxInt(5);
        if (title) {
            return new Point(homeLayoutSize.width-margin-buttonSize.width/2, -buttonSize.height/2);
        }
        else {
            return new Point(homeLayoutSize.height-margin-buttonSize.width/2, margin+buttonSize.height/2);
        }
    }

    /**
     * Shared by the menu frame animation and the short delay after the last launch button
     * finishes.
     */
    private float getAnimationDuration() {
        return 0.3f;
    }

    /**
     * Stage always matches the full display size.
     */
    private JBSize<Integer> getStageViewSize() {
        return new JBSize<>(JBDevice.getDisplaySize().width, JBDevice.getDisplaySize().height);
    }

    /**
     * Tablets scale the logo to 32% of the display's shorter side; phones use a fixed
     * getPxInt(133). Both are centred on the display.
     */
    private Rect getSplashIconBounds() {

        if (JBDevice.getScreenType().isTablet()) {

            int size = (int)(0.32f*JBDevice.getDisplaySize().getShortLength());

            int x = (JBDevice.getDisplaySize().width-size)/2;
            int y = (JBDevice.getDisplaySize().height-size)/2;

            return new Rect(x, y, x+size, y+size);
        }
        else {

            int size = JBResource.getPxInt(133);

            int x = (JBDevice.getDisplaySize().width-size)/2;
            int y = (JBDevice.getDisplaySize().height-size)/2;

            return new Rect(x, y, x+size, y+size);
        }
    }

    //endregion

    //region Event

    public boolean onBackPressed() {

        // Checked in priority order: open settings first, then the shop, then any shared in-app
        // view left on screen. Returns true whenever one of them consumed Back.
        if (settingLayout != null && settingLayout.isShown()) {
            settingLayout.backButton();
            return true;
        }
        else if (shopView != null && shopView.isShown()) {

            // When a shared in-app view is open over the shop, closing goes through the shop;
            // otherwise the shop itself is closed through the normal close handler.
            if (JBCAbstractInAppView.getSharedInAppView() != null) {
                shopView.onInAppViewClosed(JBCAbstractInAppView.getSharedInAppView());
            } else {
                onInAppShopViewClosed(shopView);
            }

            return true;
        }
        else if (JBCAbstractInAppView.getSharedInAppView() != null) {
            shopView.onInAppViewClosed(JBCAbstractInAppView.getSharedInAppView());
            return true;
        }

        return false;
    }

    /**
     * viewWillAppear only acts before the first appearance of a first-initialized instance, while
     * the banner is re-randomised on every resume.
     */
    public void onResume() {

        if (adMainView != null) adMainView.resume();

        // VIEW WILL APPEAR
        viewWillAppear(true);

        // REFRESH PROMOTION IMAGE
        refreshPromotionImageView();
    }

    public void onPause() {

        if (adMainView != null) adMainView.pause();
    }

    /**
     * Destroys the ad view but does not null it or remove it from topLayout.
     */
    public void onDestroy() {

        if (adMainView != null) {
            adMainView.destroy();
        }
    }

    //endregion

    //region Home Menu View Listener

    public void onMenuClick(HomeMenuView homeMenuView, HomeMenuType type) {

        // LOGGING ACTION
        logActionEvent(type);

        // Logging above sees the original type; the content types are then remapped so they take
        // the EDIT and CAMERA paths. EDIT, and therefore CONTENT_ALBUM, does nothing here, and
        // neither does TITLE_MOLDIV.
        if (type == HomeMenuType.CONTENT_ALBUM) {

            type = HomeMenuType.EDIT;
        }
        else if (type == HomeMenuType.CONTENT_CAMERA) {

            type = HomeMenuType.CAMERA;
        }
        if (type == HomeMenuType.TITLE_MOLDIV || type == HomeMenuType.EDIT) {

        }
        else if (type == HomeMenuType.CLASSIC) {

            // The collage mode is set before the activity starts, and home finishes right after.
            // The BEAUTY and CAMERA branches below ignore events and wait on a new thread before
            // launching their activities.
            CollageActivity.changeCurrentMode(CollageActivity.FunctionMode.CLASSIC);

            JBFeature.startActivity(new Intent(getContext(), CollageActivity.class));
            JBFeature.finishActivity();
        }
        else if (type == HomeMenuType.MAGAZINE) {

            CollageActivity.changeCurrentMode(CollageActivity.FunctionMode.MAGAZINE);

            JBFeature.startActivity(new Intent(getContext(), CollageActivity.class));
            JBFeature.finishActivity();
        }
        else if (type == HomeMenuType.BEAUTY) {

            // BEGIN IGNORING EVENTS
            JBCInteraction.beginIgnoringAllEvents();

            // WAIT UNTILL PRE ACTIVITY DESTROYED
            JBThread.runAsync(new BeautyCaptureWaitRunnable(), JBThread.Type.NEW);
        }
        else if (type == HomeMenuType.CAMERA) {

            // BEGIN IGNORING EVENTS
            JBCInteraction.beginIgnoringAllEvents();

            // WAIT UNTILL PRE ACTIVITY DESTROYED
            JBThread.runAsync(new CameraCaptureWaitRunnable(), JBThread.Type.NEW);
        }
        else if (type == HomeMenuType.TITLE_SETTING) {

            // BEGIN IGNORING EVENTS
            JBCInteraction.beginIgnoringAllEvents();

            // Open Option
            HashMap<String, String> options = new HashMap<>();
            // Route and view type passed to the setting layout. Events stay ignored until the
            // second completion, the presentation end, runs; the first completion is a no-op.
            options.put("route", "Home");
            options.put("type", SettingLayout.ViewType.HOME.asString());

            // Presented into the parent view, not this one, and kept in the field so onBackPressed
            // and onSettingLayoutShopOpened can reach it.
            settingLayout = SettingLayout.presentSettingLayout((ViewGroup)getParent(), options, new SettingLayout.Completable() {
                @Override
                public void complete(SettingLayout settingLayout) {

                }
            }, new SettingLayout.Completable() {
                @Override
                public void complete(SettingLayout settingLayout_) {

                    // END IGNORING EVENTS
                    JBCInteraction.endIgnoringAllEvents();
                }
            });

            // LISTENER
            settingLayout.setCallback(new SettingLayout.Callback() {
                // Forwards each settings callback to the matching public method below.
                @Override
                public void settingLayoutChanged(SettingLayout settingLayout, HashMap options) {
                    HomeView.this.onSettingLayoutChanged(settingLayout, options);
                }

                @Override
                public void settingLayoutClosed(SettingLayout settingLayout) {
                    HomeView.this.onSettingLayoutClosed(settingLayout);
                }

                @Override
                public void settingLayoutShopOpened(SettingLayout settingLayout) {
                    HomeView.this.onSettingLayoutShopOpened(settingLayout);
                }
            });
        }
        else if ((type == HomeMenuType.SHOP || type == HomeMenuType.TITLE_SHOP)) {
            showInAppShopView();
        }
        else if (type == HomeMenuType.ROOKIE_CAM || type == HomeMenuType.PICSPLAY) {

            // 어플 패키지명 변수에 String 으로 set
            String packageName = "";
            // The same package name serves three purposes: the store path, the install check and
            // the launch intent. The promotion event is logged before the install check, so both
            // outcomes are counted.
            if (type == HomeMenuType.ROOKIE_CAM) {
                packageName = JBFeature.getRookieCamPackageName();
            }
            else {
                packageName = JBFeature.getPicsPlayPackageName();
            }

            // PARSE URI WITH APP PATH
            Uri uri = Uri.parse(JBFeature.getAppPath(packageName));

            // APP 별 샵 들어갔을때 로그찍기
            if (type == HomeMenuType.ROOKIE_CAM) {
                JBCLog.logEvent(
                        "PromotionPlatform",
                        JBCLog.getParams("Route", "Home", "Home", "RookieCam"));
            }
            else if (type == HomeMenuType.PICSPLAY) {
                JBCLog.logEvent(
                        "PromotionPlatform",
                        JBCLog.getParams("Route", "Home", "Home", "PicsPlay"));
            }

            // NULL CHECK
            if (uri == null) {
                // Leaves without launching anything if no URI could be parsed.
                return;
            }

            // IF INSTALLED
            if (JBFeature.getInstalledPackage(packageName)) {

                // LAUNCH APP, NOT PLAY STORE
                Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(packageName);
                // Installed apps open through their own launch intent; otherwise the parsed app
                // path is opened with ACTION_VIEW.
                JBFeature.startActivityExternal(intent);
            }
            // IF NOT INSTALLED
            else {

                // GOOGLE PLAY DIRECTLY
                JBFeature.startActivityExternal(new Intent(Intent.ACTION_VIEW, uri));
            }
        }
        else if (type == HomeMenuType.INSTAGRAM) {

            //Create the intent
            Uri uri = Uri.parse("http://instagram.com/_u/" + INSTAGRAM_USER_NAME);
            // Two intents: the _u profile URI bound to the Instagram app package, and the plain
            // profile URI with no package, passed second.
            Uri likeUri = Uri.parse("http://instagram.com/" + INSTAGRAM_USER_NAME);
            Intent likeAppIntent = new Intent(Intent.ACTION_VIEW, uri);
            Intent likeIntent = new Intent(Intent.ACTION_VIEW, likeUri);

            likeAppIntent.setPackage("com.instagram.android");
            JBFeature.startActivityCatchIntentExternal(likeAppIntent, likeIntent);
        }
    }

    //endregion

    //region Setting Layout Callback

    public void onSettingLayoutClosed(SettingLayout settingLayout) {

        // REFRESH AD
        refreshPromotionImageView();

        // BEGIN IGNORING EVENTS
        JBCInteraction.beginIgnoringAllEvents();

        // DISMISS
        SettingLayout.dismissSettingLayout(settingLayout, null, new Runnable() {
            // Events stay ignored from the start of dismissal until this completion runs, and only
            // then is the field cleared.
            @Override
            public void run() {

                // END IGNORING EVENTS
                JBCInteraction.endIgnoringAllEvents();

                // REMOVE
                HomeView.this.settingLayout = null;
            }
        });
    }

    /**
     * Intentionally empty; settings changes need no action on the home screen.
     */
    public void onSettingLayoutChanged(SettingLayout settingLayout, HashMap options) {

    }

    /**
     * The shop is added at once without animation behind a settings layout marked willDismiss.
     * Only when the shop reports its video is prepared does settings dismiss and the shop animate
     * in. Events stay ignored from here until that animation completes.
     */
    public void onSettingLayoutShopOpened(SettingLayout settingLayout) {

        // BEGIN IGNORING EVENTS
        JBCInteraction.beginIgnoringAllEvents();

        // Uses the field rather than the parameter; both refer to the layout presented in
        // onMenuClick.
        this.settingLayout.willDismiss();

        // Open Option
        HashMap<String, String> options = new HashMap<>();
        options.put("accessPoint", "HomeSettings");
        options.put("ignoreBackground", "true");

        // Presented into the parent, like settings; ignoreBackground is passed both here and for
        // the later animation.
        shopView = ShopView.presentInAppShopViewWithoutAnimation((ViewGroup)getParent(), options, null, null);
        shopView.setOnListener(this);
        shopView.setVideoCallback(new ShopUpgradeControl.VideoStateCallback() {
            @Override
            public void videoPrepared() {

                // ANIMATION ON MAIN THREAD
                // 셋팅 레이아웃 사라지게
                HashMap<String, String> hideOptions = new HashMap<>();
                hideOptions.put("ignoreBackground", "true");

                // Dismisses settings with ignoreBackground and clears the field once its dismissal
                // completes.
                SettingLayout.dismissSettingLayout(HomeView.this.settingLayout, hideOptions, new Runnable() {
                    @Override
                    public void run() {
                        HomeView.this.settingLayout = null;
                    }
                });

                // 업그레이드 화면 나오게
                HashMap<String, String> showOptions = new HashMap<>();
                showOptions.put("accessPoint", "HomeSettings");
                showOptions.put("ignoreBackground", "true");

                // The shop animation is posted to the main thread after a 0.15 delay, after the
                // settings dismissal has started.
                JBThread.runAsync(new Runnable() {
                    @Override
                    public void run() {

                        ShopView.animateInAppShopView(shopView, showOptions, new ShopView.Completable() {
                            @Override
                            public void complete(ShopView shopView) {

                                // Clearing the video callback after the animation keeps a later
                                // prepared video from repeating this sequence.
                                HomeView.this.shopView.setVideoCallback(null);

                                // ANIM. COMPLETION
                                JBCInteraction.endIgnoringAllEvents();
                            }
                        });

                    }
                }, JBThread.Type.MAIN, 0.15f);
            }
        });
    }

    //endregion

    //region Shop View Listener

    public void onInAppShopViewPurchased(View view, String[] skus) {

    }

    /**
     * Picks a new banner, then drops the ad view if ads are no longer enabled. The shop field is
     * cleared and events resume only after dismissal finishes.
     */
    public void onInAppShopViewClosed(View view) {

        // REFRESH PROMOTION AD
        refreshPromotionImageView();

        // BEGIN IGNORING EVENTS
        JBCInteraction.beginIgnoringAllEvents();

        // IF NOT SHOW AD VIEW
        if (adMainView != null && !JBCInAppAd.useAd()) {

            topLayout.removeView(adMainView);
            adMainView = null;

            // Re-shows the banner, which onMainAdLoaded may have hidden, so the top area is not
            // left empty.
            promotionImageView.setVisibility(View.VISIBLE);
        }

        ShopView.dismissInAppShopView((ShopView) view, null, new Runnable() {
            @Override
            public void run() {

                // REMOVE SHOPE VIEW
                shopView = null;

                // END IGNORING EVENTS
                JBCInteraction.endIgnoringAllEvents();
            }
        });
    }

    //endregion

    //region Ad View Listener

    public void onMainAdLoaded() {

        // A loaded ad covers the top area, so the banner beneath is hidden and the ad gets a white
        // background.
        if (promotionImageView != null) {
            promotionImageView.setVisibility(INVISIBLE);
        }

        if (adMainView != null) {
            adMainView.setBackgroundColor(Color.WHITE);
        }
    }

    //endregion

    //region Layer

    public void release() {

        // Flag set before releasing, so any second call does nothing.
        if (!release) {

            release = true;
            homeMenuView.release();
        }
    }

    //endregion

    //region View Did Appear

    class ViewDidAppearLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Removes itself on the first callback so viewDidAppear runs once per registration; API 16
         * renamed the removal method, hence the version branch.
         */
        @Override
        public void onGlobalLayout() {

            if (Build.VERSION.SDK_INT >= 16) {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            else {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

            // VIEW DID APPEAR
            viewDidAppear(true);

            new StringBuilder("launchAppCount : ").append(launchAppCount);
            new StringBuilder("launchActivityCount : ").append(launchActivityCount);

            // IF LAUNCHING COUNT IS OVER 1
            if (launchAppCount > 1 || launchActivityCount > 1) {

                if (adMainView != null) {

                }
            }
        }
    }

    /**
     * Hides the stage content and adds the splash, only before the first appearance of a
     * first-initialized instance.
     */
    public void viewWillAppear(boolean animated) {

        if (!viewDidAppeared && firstInitialized) {

            viewWillAppearAnimation();

        }
    }

    /**
     * Shows the menu view. The launch animation is scheduled only for first-initialized instances.
     * The flag is set unconditionally, so repeated calls do nothing.
     */
    public void viewDidAppear(boolean animated) {

        if (!viewDidAppeared) {

            // SHOW HOME MENU VIEW
            homeMenuView.setVisibility(VISIBLE);

            if (firstInitialized) {

                // LAUNCHING ANIMATION
                JBThread.runAsync(new ViewDidAppearRunnable(), splashAnimationDelay);
            }
        }

        viewDidAppeared = true;
    }

    /**
     * Starts the launch animation with a no-op completion.
     */
    class ViewDidAppearRunnable implements Runnable {

        @Override
        public void run() {

            viewDidAppearAnimation(new EmptyRunnable());
        }

        class EmptyRunnable implements Runnable {

            @Override
            public void run() {
            }
        }
    }

    /**
     * Alpha 0 gives the splash fade in viewDidAppearAnimation a starting point of fully
     * transparent.
     */
    public void viewWillAppearAnimation() {

        // ALPHA VALUE
        topLayout.setAlpha(0f);
        homeMenuView.setAlpha(0f);

        initSplashView();
    }

    /**
     * The delayed block ends event ignoring and starts the button animations, while the 0.5 fade
     * below begins immediately and runs in parallel.
     */
    private void viewDidAppearAnimation(final Runnable completion) {

        // BEGIN IGNORING EVENTS
        JBCInteraction.beginIgnoringAllEvents();

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {

                // END IGNORING EVENTS
                JBCInteraction.endIgnoringAllEvents();

                // BUTTONS ANIMATION
                float delay = 0;
                // Only first-page buttons animate, each scheduled with its own delay.
                List<HomeMenuButton> firstPageButtons = homeMenuView.getFirstPageButtons();
                for (int i=0; i<firstPageButtons.size(); i++) {

                    final HomeMenuButton homeMenuButton = firstPageButtons.get(i);

                    JBThread.runAsync(new Runnable() {
                        @Override
                        public void run() {

                            homeMenuButton.animateRoundView(new LastButtonRunnable(), HomeMenuButton.AnimationType.START);
                        }

                        class LastButtonRunnable implements Runnable {
                            @Override
                            public void run() {

                                // IF LAST OBJECT
                                if (firstPageButtons.get(firstPageButtons.size()-1) == homeMenuButton) {

                                    // COMPLETION
                                    if (completion != null) {
                                        // The last button is found by reference, so completion
                                        // runs once, when the last list entry's animation reports
                                        // done.
                                        completion.run();
                                    }

                                    // 자연스러운 딜레이를 주기 위해
                                    JBThread.runAsync(new EmptyDelayRunnable(), getAnimationDuration());
                                }
                            }

                            class EmptyDelayRunnable implements Runnable {

                                @Override
                                public void run() {

                                }
                            }
                        }
                    }, delay);

                    // Delay rises by 0.2 after every third button: indices 0-2 start at 0, 3-5 at
                    // 0.2 and 6-8 at 0.4.
                    if (i%3 == 2) {
                        delay += 0.2f;
                    }
                }
            }
        }, splashAnimationDelay);

        // Fades the splash out and the stage in over 0.5, then runs SplashDismissRunnable.
        JBAnimator.animateViews(0.5f,
            // ANIMATION
            new SplashFadeAnimatorsCallback(),

            // DISMISS RUNNABLE
            new SplashDismissRunnable()
        );
    }

    /**
     * Supplies the targets for one shared animation: top area and menu to alpha 1, splash to alpha
     * 0.
     */
    class SplashFadeAnimatorsCallback extends JBAnimator.AnimatorsCallback {

        @Override
        public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> vvhList, List<Animator> animatorList) {

            vvhList.add(JBAnimator.getVVH(topLayout, JBAnimator.getAlphaHolder(1f)));
            vvhList.add(JBAnimator.getVVH(homeMenuView, JBAnimator.getAlphaHolder(1f)));

            // SPLASH VIEW ANIMATION
            vvhList.add(JBAnimator.getVVH(splashScreenView, JBAnimator.getAlphaHolder(0f)));
        }
    }

    class SplashDismissRunnable implements Runnable {

        @Override
        public void run() {

            // Removes the splash only if still attached, then drops the reference so
            // initSplashView could build a new one.
            if (splashScreenView.getParent() != null) {
                removeView(splashScreenView);
            }
            splashScreenView = null;

            // AD IS CREATED
            if (launchAppCount == 1 && launchActivityCount == 1 && adMainView != null) {
                // Only the first home view on the first launch of this version loads the ad, 0.5
                // after the splash is gone; no other path here calls loadAd.
                JBThread.runAsync(new DelayedAdLoadRunnable(), 0.5f);
            }
        }

        class DelayedAdLoadRunnable implements Runnable {
            @Override
            public void run() {
                loadAd(false);
            }
        }
    }

    /**
     * Does nothing when ads are disabled; otherwise loads and makes the ad view's background
     * transparent until onMainAdLoaded turns it white.
     */
    private void loadAd(boolean disableCallback) {

        if (JBCInAppAd.useAd()) {

            if (adMainView != null) {
                adMainView.loadAd(disableCallback);
            }

            adMainView.setBackgroundColor(0);
        }
    }

    //endregion

    //region Listener
    class NoneTouchListener implements OnTouchListener {

        /**
         * Consumes every touch so it never reaches views below.
         */
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    }

    /**
     * Unlike the settings path, the shop is presented into this view. Events stay ignored until
     * presentation completes. The listener routes closing to onInAppShopViewClosed.
     */
    private void showInAppShopView() {

        JBCInteraction.beginIgnoringAllEvents();

        HashMap<String, String> options = new HashMap<>();
        options.put("accessPoint", "Home");

        shopView = ShopView.presentInAppShopView(this, options, null, new ShopView.Completable() {
            @Override
            public void complete(ShopView shopView) {

                JBCInteraction.endIgnoringAllEvents();
            }
        });

        shopView.setOnListener(this);
    }

    /**
     * Runs on a new thread started from onMenuClick. It polls every 0.1 until
     * JBGLCaptureActivity's init-check count drops to 0 (a count of 2 keeps it looping), then
     * returns to the main thread.
     */
    class CameraCaptureWaitRunnable implements Runnable {

        @Override
        public void run() {

            while (JBGLCaptureActivity.getInitializeCheckCount() > 0) {

                new StringBuilder("WAIT DESTROY CAMERA ACTIVITY : ").append(JBGLCaptureActivity.getInitializeCheckCount());
                JBThread.sleepCurrentThreadUnException(0.1f);
            }

            // The activity switch must happen on the main thread.
            JBThread.runAsyncOnMain(new PhotoCaptureLaunchRunnable());
        }

        class PhotoCaptureLaunchRunnable implements Runnable {

            @Override
            public void run() {

                // Starts the photo capture activity, finishes home, and ends the event ignoring
                // begun in onMenuClick.
                JBFeature.startActivity(new Intent(getContext(), PhotoCaptureActivity.class));
                JBFeature.finishActivity();

                // END IGNORING EVENTS
                JBCInteraction.endIgnoringAllEvents();
            }
        }
    }

    /**
     * Same wait-then-launch sequence as the camera path, but it starts the beauty capture
     * activity.
     */
    class BeautyCaptureWaitRunnable implements Runnable {

        @Override
        public void run() {

            while (JBGLCaptureActivity.getInitializeCheckCount() > 0) {

                new StringBuilder("WAIT DESTROY CAMERA ACTIVITY : ").append(JBGLCaptureActivity.getInitializeCheckCount());
                JBThread.sleepCurrentThreadUnException(0.1f);
            }

            JBThread.runAsyncOnMain(new BeautyCaptureLaunchRunnable());
        }

        class BeautyCaptureLaunchRunnable implements Runnable {

            @Override
            public void run() {

                // Starts the beauty capture activity, finishes home, and ends the event ignoring
                // begun in onMenuClick.
                JBFeature.startActivity(new Intent(getContext(), BeautyCaptureActivity.class));
                JBFeature.finishActivity();

                // END IGNORING EVENTS
                JBCInteraction.endIgnoringAllEvents();
            }
        }
    }
    //endregion

    //region Camera Button

    private void refreshButtonsAnimated(float coverViewY) {

        // show is true only when the value equals the title height exactly; the method only
        // updates the stored flag.
        final boolean show = coverViewY == HomeMenuType.getHomeTitleHeight();

        if (cameraButtonShown != show) {

            cameraButtonShown = show;
        }
    }

    //endregion

    //region Title Animation

    // HOME LAYOUT FRAME CHANGES
    private void refreshHomeMenuViewShown()  {

        // Target bounds come from the inverse of the menu's current shown state. Colours are
        // refreshed before animating when it is shown and after the animation otherwise. Events
        // are ignored for the whole animation.
        final Rect homeMenuViewBounds = getHomeMenuViewBounds(!homeMenuView.shown);

        // HIDE VIEWS COLOR FOR HOME LAYOUT BACKGROUND
        if (homeMenuView.shown) {
            homeMenuView.refreshViewsForColor(homeMenuViewBounds.centerY());
        }

        // BEGIN IGNORING EVENTS
        JBCInteraction.beginIgnoringAllEvents();

        JBAnimator.animateView(homeMenuView, getAnimationDuration(), new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> pVHList) {

                homeMenuView.setBounds(getHomeMenuViewBounds(false), false);
            }
        }, new Runnable() {
            @Override
            public void run() {

                if (!homeMenuView.shown) {
                    homeMenuView.refreshViewsForColor(homeMenuViewBounds.centerY());
                }

                // END IGNORING EVENTS
                JBCInteraction.endIgnoringAllEvents();
            }
        });

        // Passes the distance from the stage bottom to the target bounds' vertical centre.
        refreshButtonsAnimated(stageView.getHeight()-homeMenuViewBounds.centerY());
    }

    //endregion

    //region Data

    private void logActionEvent(HomeMenuType type) {

        // Types with no log string are not logged. FirstAction is recorded once, and only on a
        // first-initialized instance during this version's first launch. Title items never produce
        // a Home event.
        if (type.asStringForFlurry() != null) {

            eventTitle = type.asStringForFlurry();

            if (launchAppCount == 1 && firstInitialized && !firstActioned) {

                firstActioned = true;
                JBCLog.logEvent("FirstAction", JBCLog.getParams("FirstAction", eventTitle));
            }

            if (type != HomeMenuType.TITLE_SHOP && type != HomeMenuType.TITLE_SETTING && type != HomeMenuType.TITLE_MOLDIV) {
                JBCLog.logEvent("Home", JBCLog.getParams("MainMenu", eventTitle));
            }
        }
    }

    /**
     * Sets a newly chosen banner, always one different from the previous pick.
     */
    public void refreshPromotionImageView() {

        if (promotionImageView != null) {

            promotionImageView.setImageDrawable(getRandomPromotionDrawable());
        }
    }

    //endregion

    //region App Version

    private int getAppLaunchCount() {

        // Key is per version name and defaults to 1, so each new version starts counting again.
        // The stored value is always one ahead: the first launch reads 1 and writes 2.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        int launchCount = sharedPreferences.getInt("Version_" + JBFeature.getAppPackageVersionName(), 1);
        setAppLaunchCount(launchCount);

        return launchCount;
    }

    private void setAppLaunchCount(int launchCount) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // commit writes synchronously, so the increment is saved before the constructor continues.
        sharedPreferences.edit().putInt("Version_" + JBFeature.getAppPackageVersionName(), launchCount+1).commit();
    }

    //endregion
}
