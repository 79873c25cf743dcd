/*
 * Shows one native ad inside a fixed rectangle, trying an ordered list of AdMob and Facebook
 * placement ids until one of them fills. loadAd clears any previous ad and requests one for the
 * entry at currentAdIdTypeIndex. A failure calls reloadAd, which moves to the next entry. A
 * success inflates a layout resource, binds the ad's title, body, icon and call-to-action into it,
 * sizes the text to the room left, adds it as a child and calls performAdLoaded. onMeasure and
 * onLayout size each present ad view to adBounds, and the optional background image to viewBounds.
 * The ad objects and inflated views are shared fields that resetAd, destroy and release tear down,
 * while lifecycle callbacks registered during attachment forward activity pause, resume and
 * destroy.
 */
package com.privodex.lib.control.inapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.TextViewCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.privodex.Util.OSVersionException;
import com.privodex.lib.control.app.JBCMultiDexApplication;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Subclasses can override the getAdView size and margin hooks and the protected loaded and error
 * handlers. Every placement and text-width calculation below reads those hooks, so one override
 * moves the ad and changes its text budget together.
 */
public class JBCInAppAdBannerView extends JBCInAppAdView {

    private static final String TAG = "JBCInAppAdBannerView";
    
    /**
     * Minimum character counts passed as minCharacterCount to the JBCInAppAd sizing helpers. AdMob
     * install titles, content titles and bodies of either format each have their own value.
     */
    private static final int ADMOB_MIN_TITLE_INSTALL_CHAR_COUNT = 25;
    private static final int ADMOB_MIN_TITLE_CONTENT_CHAR_COUNT = 30;
    private static final int ADMOB_MIN_BODY_CHAR_COUNT = 90;
    
    /**
     * The same role for Facebook title and body text in onFacebookAdLoaded.
     */
    private static final int FACEBOOK_MIN_TITLE_CHAR_COUNT = 20;
    private static final int FACEBOOK_MIN_BODY_CHAR_COUNT = 72;
    
    /**
     * Selects which network's SDK loadAd uses for an entry of the fallback list.
     */
    public enum Type {
        Admob,
        Facebook,
    }
    
    /**
     * One entry of the fallback list: a network plus the placement id handed to that network's
     * loader.
     */
    public static class AdIdType {
        
        public Type type;
        public String id;
        
        public AdIdType(Type type, String id) {
            
            this.type = type;
            this.id = id;
            
        }
        
    }
    
    /**
     * viewBounds sizes the background image and forces this view's height in onMeasure. adBounds
     * is the rectangle, in this view's coordinates, where the ad view is laid out, and its width
     * drives every text-width budget.
     */
    private Rect viewBounds;
    private Rect adBounds;
    
    /**
     * Ordered fallback list and the index of the entry being tried. The index only moves forward,
     * through reloadAd, and initWithBounds is the only place that sets it to zero.
     */
    private List<AdIdType> adIdTypes;
    private int currentAdIdTypeIndex;
    
    /**
     * Layout resource name from JBCInAppAd.getContentXmlName, still holding the "xmlType"
     * placeholder that the AdMob loaded callbacks replace once the served format is known.
     */
    private String admobAdContentXmlName;
    /**
     * Loaded AdMob ads and their inflated views. A non-null view is what onMeasure, onLayout,
     * resetAd and destroy test to know that format is on screen.
     */
    private NativeAppInstallAd admobInstallAd;
    private NativeAppInstallAdView admobInstallAdView;
    private NativeContentAd admobContentAd;
    private NativeContentAdView admobContentAdView;
    
    /**
     * Pixel budgets computed in the loadAdmob methods and read by onAdmobAdView. The title gets
     * one line; the body gets that width times the body view's max lines.
     */
    private int adMobBodyViewWidth;
    private int adMobTitleViewWidth;
    
    private String facebookAdContentXmlName;
    /**
     * facebookNativeAd exists from loadAd until it is reset or destroyed. facebookAdMainLayout is
     * non-null only after onFacebookAdLoaded has inflated and added it.
     */
    private NativeAd facebookNativeAd;
    private RelativeLayout facebookAdMainLayout;
    
    /**
     * Background image child, created only when a drawable or bitmap was supplied.
     */
    private ImageView imageView;
    private ViewGroup.LayoutParams layoutParams;
    /**
     * Read by loadAd when it builds the layout name, so setAdMenuType must be called before loadAd
     * to pick a different layout.
     */
    private JBCInAppAd.MenuType menuType = JBCInAppAd.MenuType.BANNER;
    
    /**
     * Built once in initWithBounds, so the same instance that is added on attach is the one
     * removed on detach.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Set once by release. Facebook callbacks that arrive afterwards are ignored.
     */
    private boolean release = false;
    
    /**
     * Transparent background and no image. The other constructors differ only in the background
     * color and drawable they pass on.
     */
    public JBCInAppAdBannerView(Context context, List<AdIdType> adIdTypes, Rect viewBounds, Rect adBounds) {
        super(context);

        initWithBounds(adIdTypes, viewBounds, adBounds, Color.TRANSPARENT, null, null);

    }

    public JBCInAppAdBannerView(Context context, List<AdIdType> adIdTypes, Rect viewBounds, Rect adBounds, int backgroundColor) {
        super(context);

        initWithBounds(adIdTypes, viewBounds, adBounds, backgroundColor, null, null);

    }

    public JBCInAppAdBannerView(Context context, List<AdIdType> adIdTypes, Rect viewBounds, Rect adBounds, int backgroundColor, Drawable backgroundDrawable) {
        super(context);

        initWithBounds(adIdTypes, viewBounds, adBounds, backgroundColor, null, backgroundDrawable);

    }

    /**
     * Shared constructor body; it does not load anything, so callers must call loadAd. The list is
     * stored as given, so later changes the caller makes to it change the fallback order.
     */
    private void initWithBounds(List<AdIdType> adIdTypes, Rect viewBounds, Rect adBounds,
                                int backgroundColor, Bitmap backgroundImage,
                                Drawable backgroundDrawable) {

        this.adIdTypes = adIdTypes;
        this.viewBounds = viewBounds;
        this.adBounds =  adBounds;

        this.currentAdIdTypeIndex = 0;

        // A drawable wins over a bitmap when both are given. The constructors here always pass a
        // null bitmap.
        if (backgroundDrawable != null || backgroundImage != null) {

            imageView = new ImageView(getContext());

            if (backgroundDrawable != null) {

                imageView.setImageDrawable(backgroundDrawable);

            } else {

                imageView.setImageBitmap(backgroundImage);

            }

            // Added first, so an ad view added later draws on top of it.
            this.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        }

        // The color shows wherever neither the image nor the ad covers the view.
        this.setBackgroundColor(backgroundColor);

        lifecycleCallbacks = new ActivityLifecycleListener();

    }

    public static void downloadAndDisplayImage(String filepath, ImageView imageView) {
        
        if (filepath != null && imageView != null) {
            
            new StringBuilder().append(filepath);
    
        }
        
    }
    
    /**
     * Single-entry lists. With one entry reloadAd can never advance, so a failure ends loading.
     */
    public static List<AdIdType> getAdmobIdTypes(String admobId) {

        List<AdIdType> adIdTypes = new LinkedList<>();
        adIdTypes.add(new AdIdType(Type.Admob, admobId));
        return adIdTypes;

    }

    public static List<AdIdType> getFacebookIdTypes(String facebookId) {

        List<AdIdType> adIdTypes = new LinkedList<>();
        adIdTypes.add(new AdIdType(Type.Facebook, facebookId));
        return adIdTypes;

    }

    /**
     * Two-entry list with AdMob tried first and Facebook as the fallback. A null id drops that
     * entry, and with both ids null the list is empty.
     */
    public static List<AdIdType> getAdmobFacebookIdTypes(String admobId, String facebookId) {

        List<AdIdType> adIdTypes = new LinkedList<>();

        if (admobId != null) {
            adIdTypes.add(new AdIdType(Type.Admob, admobId));
        }

        if (facebookId != null) {
            adIdTypes.add(new AdIdType(Type.Facebook, facebookId));
        }

        return adIdTypes;

    }

    /**
     * Like getAdmobFacebookIdTypes, but Facebook is tried first. The parameter order stays
     * (admobId, facebookId).
     */
    public static List<AdIdType> getFacebookAdmobIdTypes(String admobId, String facebookId) {

        List<AdIdType> adIdTypes = new LinkedList<>();

        if (facebookId != null) {
            adIdTypes.add(new AdIdType(Type.Facebook, facebookId));
        }

        if (admobId != null) {
            adIdTypes.add(new AdIdType(Type.Admob, admobId));
        }

        return adIdTypes;

    }
    
    /**
     * Requires a non-empty list: on an empty list List.get throws IndexOutOfBoundsException, and
     * both loadAd and onMeasure call this.
     */
    public AdIdType getCurrentIdType() {

        return adIdTypes.get(currentAdIdTypeIndex);

    }

    public void setAdMenuType(JBCInAppAd.MenuType menuType) {
        this.menuType = menuType;
    }
    
    /**
     * By default the ad size is adBounds for either network. The type argument lets a subclass
     * size each network differently.
     */
    public int getAdViewHeight(Type type) {
        
        return adBounds.height();
        
    }
    
    public int getAdViewWidth(Type type) {

        return adBounds.width();
        
    }
    
    /**
     * Default horizontal insets are zero. onLayout and the text-width formulas subtract them, so a
     * subclass override both narrows the ad and shrinks its text budget.
     */
    public int getAdViewMarginLeft(Type type) {

        return 0;
        
    }
    
    public int getAdViewMarginRight(Type type) {

        return 0;
        
    }
    
    /**
     * Detaches and destroys whatever ad is showing so that loadAd can add a new one. Without this,
     * two ad views would coexist and onLayout would stack both on adBounds.
     */
    @Override
    public void resetAd() {
        
        // AdMob
        if(admobInstallAdView != null) {
            
            // The view leaves its parent before its ad is destroyed, so no destroyed ad stays on
            // screen.
            if(admobInstallAdView.getParent() != null) {
                
                if(admobInstallAdView.getParent() instanceof ViewGroup) {
                    
                    ViewGroup viewGroup = (ViewGroup) admobInstallAdView.getParent();
                    viewGroup.removeView(admobInstallAdView);
                    
                }
                
            }
            
            // For video ads the media view is cleared and the ad is set on the view again just
            // before the ad is destroyed.
            if (admobInstallAd.getVideoController().hasVideoContent()) {
                
                admobInstallAdView.setMediaView(null);
                admobInstallAdView.setNativeAd(admobInstallAd);
                
            }
            
            admobInstallAd.destroy();
            // The view reference is the marker the rest of the class tests. Clearing it stops
            // onMeasure and onLayout from touching the destroyed ad.
            admobInstallAdView = null;
            
        }
        
        if(admobContentAdView != null) {
            
            if(admobContentAdView.getParent() != null) {
                
                if(admobContentAdView.getParent() instanceof ViewGroup) {
                    
                    ViewGroup viewGroup = (ViewGroup) admobContentAdView.getParent();
                    viewGroup.removeView(admobContentAdView);
                    
                }
                
            }
    
            if (admobContentAd.getVideoController().hasVideoContent()) {
        
                admobContentAdView.setMediaView(null);
                admobContentAdView.setNativeAd(admobContentAd);
        
            }
            
            admobContentAd.destroy();
            admobContentAdView = null;
        }
        
        // Facebook
        if(facebookAdMainLayout != null) {
            
            if(facebookAdMainLayout.getParent() != null) {
                
                if(facebookAdMainLayout.getParent() instanceof ViewGroup) {
                    
                    ViewGroup viewGroup = (ViewGroup) facebookAdMainLayout.getParent();
                    viewGroup.removeView(facebookAdMainLayout);
                    
                }
                
            }
            
            if (facebookNativeAd != null) {
                
                facebookNativeAd.destroy();
                
            }
            
            facebookAdMainLayout = null;
            facebookNativeAd = null;

        }
        
    }
    
    /**
     * Requests an ad for the current entry after clearing the previous one. Results arrive later
     * through the listener classes below, which lead either to the loaded handlers or to reloadAd.
     */
    @Override
    public void loadAd(boolean reset) {
    
        resetAd();
        
        AdIdType currentIdType = getCurrentIdType();
        
        // Only the two Type values are handled. The branch taken decides which listener will later
        // report success or failure.
        if(currentIdType.type == Type.Admob) {
            
            // Only the AdMob branch sets this name, and it keeps its placeholder until the served
            // format is known.
            admobAdContentXmlName = JBCInAppAd.getContentXmlName(currentIdType.id, menuType, JBCInAppAd.Type.Admob);
    
            boolean isRTL = JBDevice.isRTL();
            // The AdChoices badge goes top-left for right-to-left locales and top-right otherwise.
            int adChoicesPlacement = isRTL ? NativeAdOptions.ADCHOICES_TOP_LEFT : NativeAdOptions.ADCHOICES_TOP_RIGHT;
    
            AdLoader.Builder builder = new AdLoader.Builder(getContext(), currentIdType.id);
            
            // One request accepts both native formats. Whichever format the network serves
            // triggers the matching loaded listener, and AdmobAdListener handles failure.
            builder.forAppInstallAd(new AdmobInstallAdLoadedListener())
                   .forContentAd(new AdmobContentAdLoadedListener())
                   .withAdListener(new AdmobAdListener())
                   .withNativeAdOptions(new NativeAdOptions.Builder().setAdChoicesPlacement(adChoicesPlacement).build());
            
            AdLoader adLoader = builder.build();
            adLoader.loadAd(new AdRequest.Builder().build());
            
        } else if(currentIdType.type == Type.Facebook) {
    
            facebookAdContentXmlName = JBCInAppAd.getContentXmlName(currentIdType.id, menuType, JBCInAppAd.Type.Facebook);
            // A new NativeAd is made for each load; resetAd has already destroyed the previous
            // one.
            facebookNativeAd = new NativeAd(getContext(), currentIdType.id);
            facebookNativeAd.setAdListener(new FacebookAdListener());
            facebookNativeAd.loadAd();
            
        }
        
    }
    
    /**
     * Lifecycle callbacks are registered only while the view is in a window, so activity events
     * reach it only while it is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        
        JBCMultiDexApplication.getSharedApplication().addActivityLifeCycleCallbacksCurrentActivity(lifecycleCallbacks);
        super.onAttachedToWindow();
    
    }
    
    /**
     * The callbacks are removed before the superclass detach runs.
     */
    @Override
    protected void onDetachedFromWindow() {
    
        JBCMultiDexApplication.getSharedApplication().removeActivityLifeCycleCallbacks(lifecycleCallbacks);
        super.onDetachedFromWindow();
    
    }
    
    /**
     * Empty hooks, invoked by the lifecycle listener and by release, which subclasses can
     * override.
     */
    @Override
    public void pause() {
    
    }
    
    @Override
    public void resume() {
    
    }
    
    /**
     * Does the same AdMob teardown as resetAd. For Facebook, the layout is left in place and only
     * the ad object is destroyed and cleared. Any exception is printed and swallowed, so a failure
     * here does not reach the lifecycle callback or release that called it.
     */
    @Override
    public void destroy() {
        
        try {
            
            if(admobInstallAdView != null) {
    
                if(admobInstallAdView.getParent() != null) {
            
                    if(admobInstallAdView.getParent() instanceof ViewGroup) {
                
                        ViewGroup viewGroup = (ViewGroup) admobInstallAdView.getParent();
                        viewGroup.removeView(admobInstallAdView);
                
                    }
            
                }
        
                if (admobInstallAd.getVideoController().hasVideoContent()) {
    
                    admobInstallAdView.setMediaView(null);
                    admobInstallAdView.setNativeAd(admobInstallAd);
            
                }
        
                admobInstallAd.destroy();
                admobInstallAdView = null;
    
            }
    
            if(admobContentAdView != null) {
    
                if(admobContentAdView.getParent() != null) {
            
                    if(admobContentAdView.getParent() instanceof ViewGroup) {
                
                        ViewGroup viewGroup = (ViewGroup) admobContentAdView.getParent();
                        viewGroup.removeView(admobContentAdView);
                
                    }
            
                }
        
                if (admobContentAd.getVideoController().hasVideoContent()) {
    
                    admobContentAdView.setMediaView(null);
                    admobContentAdView.setNativeAd(admobContentAd);
            
                }
        
                admobContentAd.destroy();
                admobContentAdView = null;
            }
    
            if (facebookNativeAd != null) {
        
                facebookNativeAd.destroy();
        
            }
    
            facebookNativeAd = null;
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Fallback step: it moves to the next entry, loads it and returns true. At the last entry it
     * returns false and requests nothing. Example: with [Admob, Facebook], an AdMob failure at
     * index 0 moves to index 1 and loads Facebook. A Facebook failure there finds that 1 is not
     * below 1 and returns false.
     */
    public boolean reloadAd() {

        if (currentAdIdTypeIndex < (adIdTypes.size() - 1)) {

            currentAdIdTypeIndex++;
            loadAd(true);
            return true;

        }

        return false;
        
    }

    /**
     * Runs at most once because of the release flag. The flag is set before teardown, so Facebook
     * callbacks that arrive during or after it are dropped.
     */
    @Override
    public void release() {
        
        if (release == false) {
    
            release = true;
            
            try {
                
                // Removes the Facebook layout's children without requesting a new layout pass. The
                // layout itself stays attached.
                if(facebookAdMainLayout != null) {
                    
                    facebookAdMainLayout.removeAllViewsInLayout();
                    
                }
                pause();
                destroy();
    
            } catch (Exception e) {
                e.printStackTrace();
            }
    
        }
        
    }

    //==============================================================================================
    // Events
    //==============================================================================================

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // The l, t, r and b arguments are ignored; children are placed from the stored rectangles.
        // The background fills viewBounds from this view's origin.
        if(imageView != null) {

            imageView.layout(0, 0,
                    viewBounds.width(), viewBounds.height());

        }

        // Each present ad view is placed at adBounds, inset horizontally by its network's margin
        // hooks. With the default zero margins it fills adBounds exactly.
        if(admobInstallAdView != null) {

            admobInstallAdView.layout(adBounds.left + getAdViewMarginLeft(Type.Admob), adBounds.top,
                                      adBounds.right - getAdViewMarginRight(Type.Admob), adBounds.bottom);

        }

        if(admobContentAdView != null) {

            admobContentAdView.layout(adBounds.left + getAdViewMarginLeft(Type.Admob), adBounds.top,
                                      adBounds.right - getAdViewMarginRight(Type.Admob), adBounds.bottom);

        }

        if(facebookAdMainLayout != null) {

            facebookAdMainLayout.layout(adBounds.left + getAdViewMarginLeft(Type.Facebook), adBounds.top,
                                        adBounds.right - getAdViewMarginRight(Type.Facebook), adBounds.bottom);

        }

    }
    
    /**
     * Children are measured to exact sizes from the hooks for the current entry's network, not
     * from the incoming specs. getCurrentIdType makes this require a non-empty fallback list too.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    
        // This spec is built from viewBounds.height() and passed below as the height spec. The
        // view's height is therefore forced to the bounds height, while its width follows the
        // parent's spec.
        int boundsWidthMeasureSpec = MeasureSpec.makeMeasureSpec(viewBounds.height(), MeasureSpec.EXACTLY);
        
        int adViewWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getAdViewWidth(getCurrentIdType().type), MeasureSpec.EXACTLY);
        int adViewHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getAdViewHeight(getCurrentIdType().type), MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, boundsWidthMeasureSpec);
    
        if(admobInstallAdView != null) {
        
            admobInstallAdView.measure(adViewWidthMeasureSpec, adViewHeightMeasureSpec);
        
        }
    
        if(admobContentAdView != null) {
        
            admobContentAdView.measure(adViewWidthMeasureSpec, adViewHeightMeasureSpec);
        
        }
    
        if(facebookAdMainLayout != null) {
        
            facebookAdMainLayout.measure(adViewWidthMeasureSpec, adViewHeightMeasureSpec);
        
        }
    
    }
    
    //==============================================================================================
    // Listener
    //==============================================================================================
    
    class ActivityLifecycleListener  implements Application.ActivityLifecycleCallbacks {
        
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        
        }
        
        @Override
        public void onActivityStarted(Activity activity) {
        
        }
        
        /**
         * Forwards activity resume to resume(). Pause and destroy are forwarded below, and every
         * other event is ignored.
         */
        @Override
        public void onActivityResumed(Activity activity) {
        
            resume();
            
        }
        
        @Override
        public void onActivityPaused(Activity activity) {
        
            JBCInAppAdBannerView.this.pause();
            
        }
        
        @Override
        public void onActivityStopped(Activity activity) {
        
        }
        
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        
        }
        
        /**
         * Destroying the activity tears the ads down through destroy(), not release(), so the
         * release flag stays false.
         */
        @Override
        public void onActivityDestroyed(Activity activity) {
        
            JBCInAppAdBannerView.this.destroy();
            
        }
        
    }
    
    /**
     * Failure of the AdMob request. Handling goes through JBThread.runAsyncOnMain, and any
     * exception from the fallback is printed instead of thrown.
     */
    class AdmobAdListener extends com.google.android.gms.ads.AdListener {
        
        @Override
        public void onAdFailedToLoad(int errorCode) {
    
            JBThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {
        
                    try {
        
                        onAdmobAdFailedToLoad(errorCode);
            
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                }
            });
            
        }
        
    }
    
    /**
     * Success for the install format. The ad is handed through JBThread.runAsyncOnMain to
     * onAdmobInstallAdLoaded, which inflates views and adds a child, and any exception is printed.
     */
    class AdmobInstallAdLoadedListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener {
    
        @Override
        public void onAppInstallAdLoaded(final NativeAppInstallAd appInstallAd) {
        
            JBThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {
                    
                    try {
    
                        onAdmobInstallAdLoaded(appInstallAd);
    
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                
                }
            });
            
        }
        
    }
    
    /**
     * Success for the content format, handled the same way through onAdmobContentAdLoaded.
     */
    class AdmobContentAdLoadedListener implements NativeContentAd.OnContentAdLoadedListener {
    
        @Override
        public void onContentAdLoaded(final NativeContentAd contentAd) {
    
            JBThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {
    
                    try {
    
                        onAdmobContentAdLoaded(contentAd);
    
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                }
            });
        
        }
        
    }
    
    /**
     * Facebook callbacks are handled directly, with no JBThread hop, and only while release is
     * still false. An ad that finishes after release is neither shown nor used to start the next
     * fallback.
     */
    class FacebookAdListener implements AdListener {
        
        @Override
        public void onError(Ad ad, final AdError adError) {
            
            new StringBuilder("onAdError error : ").append(adError.toString()).append(" release : ").append(release);
            
            if (release == false) {
        
                try {
            
                    onFacebookAdError(adError);
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
    
            }
            
        }
        
        @Override
        public void onAdLoaded(Ad ad) {
            
            new StringBuilder("onAdLoaded release : ").append(release);
            
            if (release == false) {
    
                try {
    
                    onFacebookAdLoaded();
    
                } catch (Exception e) {
                    e.printStackTrace();
                }
    
            }
            
        }
        
        /**
         * Click and impression events need no handling here.
         */
        @Override
        public void onAdClicked(Ad ad) {
            
        }
        
        @Override
        public void onLoggingImpression(Ad ad) {
        
        }
        
    }
    
    //==============================================================================================
    // Block
    //==============================================================================================
    
    // AdMob
    
    protected void onAdmobAdFailedToLoad(final int errorCode) {
        
        // Any AdMob error code moves on to the next fallback entry; the code itself is not
        // inspected.
        reloadAd();
        
    }
    
    /**
     * Stores the ad for later teardown and inflates the install layout. The name's "xmlType"
     * becomes "install", so a name such as ad_xmlType_banner becomes ad_install_banner. The ad is
     * then bound, added as a child and reported.
     */
    protected void onAdmobInstallAdLoaded(NativeAppInstallAd appInstallAd) {
        
        admobInstallAd = appInstallAd;
        
        // Inflate
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with a null root, so the layout's root parameters are not applied; onMeasure
        // supplies the size instead.
        admobInstallAdView = (NativeAppInstallAdView) inflater.inflate(JBResource.getId("layout", admobAdContentXmlName.replace("xmlType", "install")), null);
        
        // Load install ad view
        loadAdmobInstallAdView(appInstallAd, admobInstallAdView);
        
        this.addView(admobInstallAdView);
        
        // performAdLoaded runs after addView, so the ad is already a child when success is
        // reported.
        performAdLoaded();
        
    }
    
    protected void onAdmobContentAdLoaded(NativeContentAd contentAd) {
    
        admobContentAd = contentAd;
        
        // Inflate
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Same as the install path, but "xmlType" becomes "content".
        admobContentAdView = (NativeContentAdView) inflater.inflate(JBResource.getId("layout", admobAdContentXmlName.replace("xmlType", "content")), null);
        
        // Load content ad view
        loadAdmobContentAdView(contentAd, admobContentAdView);
    
        this.addView(admobContentAdView);
    
        performAdLoaded();
        
    }
    
    /**
     * Binds install-ad assets to views found by fixed id names. The icon, headline, body and
     * call-to-action are registered with the ad view. The optional sponsored text is looked up
     * only when its id exists among the resources.
     */
    private void loadAdmobInstallAdView(NativeAppInstallAd appInstallAd, NativeAppInstallAdView adView) {
        
        int iconViewLayoutId = JBResource.getId("id", "native_ad_icon");
        int titleViewLayoutId = JBResource.getId("id", "native_ad_title");
        int bodyViewLayoutId = JBResource.getId("id", "native_ad_body");
        int actionViewLayoutId = JBResource.getId("id", "native_ad_call_to_action");
        int sponsoredViewLayoutId = JBResource.getId("id", "native_ad_sponsored_text");
    
        adView.setIconView(adView.findViewById(iconViewLayoutId));
        adView.setHeadlineView(adView.findViewById(titleViewLayoutId));
        adView.setBodyView(adView.findViewById(bodyViewLayoutId));
        adView.setCallToActionView(adView.findViewById(actionViewLayoutId));
        
        ImageView iconView = (ImageView) adView.getIconView();
        iconView.setImageDrawable(appInstallAd.getIcon().getDrawable());
        
        TextView titleView = (TextView) adView.getHeadlineView();
        TextView bodyView = (TextView) adView.getBodyView();
        Button callToActionButton = (Button) adView.getCallToActionView();
        TextView sponsoredView = (sponsoredViewLayoutId != JBResource.UNKNOWN_ID) ? (TextView) adView.findViewById(sponsoredViewLayoutId) : null;
        
        // Only the first letter upper-cased
        String callToActionTextString = appInstallAd.getCallToAction().toString();
        // Example: "INSTALL NOW" becomes "Install now". The first character is upper-cased and the
        // rest lower-cased.
        String callToActionTempTextString = callToActionTextString.substring(0, 1).toUpperCase();
        callToActionTempTextString += callToActionTextString.substring(1, callToActionTextString.length()).toLowerCase();
        callToActionTextString = callToActionTempTextString;

        // The icon and button must sit in LinearLayout parents, because their params are cast to
        // LinearLayout.LayoutParams for the width budget.
        LinearLayout.LayoutParams iconViewLayoutParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
        LinearLayout.LayoutParams callToActionButtonLayoutParams = (LinearLayout.LayoutParams) callToActionButton.getLayoutParams();

        // (Sold component) = width + leftMargin + rightMargin + ...
        int marginLeft = getAdViewMarginLeft(Type.Admob);
        int marginRight = getAdViewMarginRight(Type.Admob);
        // The title width is what is left of the ad width after the icon and button with their
        // margins, the side insets and a 15-unit allowance from JBResource.getPxInt. Example:
        // width 720, icon 100+10+10, button 200+10+10, zero insets and an allowance of 45 px give
        // 720 − 120 − 220 − 45 = 335.
        adMobTitleViewWidth = adBounds.width()
                                - (iconViewLayoutParams.width + iconViewLayoutParams.leftMargin + iconViewLayoutParams.rightMargin)
                                - (callToActionButtonLayoutParams.width + callToActionButtonLayoutParams.leftMargin + callToActionButtonLayoutParams.rightMargin)
                                - marginLeft - marginRight - JBResource.getPxInt(15.0f);
        // The body budget is that line width times the body view's max lines, for example 335 × 2
        // = 670 for a two-line body.
        adMobBodyViewWidth = adMobTitleViewWidth * TextViewCompat.getMaxLines(bodyView);
        
        // title, body, callToAction
        onAdmobAdView(titleView, appInstallAd.getHeadline().toString(), ADMOB_MIN_TITLE_INSTALL_CHAR_COUNT,
                      bodyView, appInstallAd.getBody().toString(), ADMOB_MIN_BODY_CHAR_COUNT,
                      callToActionButton, callToActionTextString, sponsoredView);
        
        // Register
        adView.setNativeAd(appInstallAd);
        
    }
    
    /**
     * Content-ad version of the binding above. The icon slot is the ad view's image view, and the
     * call-to-action text is used as served, without the case change applied to install ads.
     */
    private void loadAdmobContentAdView(NativeContentAd contentAd, NativeContentAdView adView) {
        
        int iconViewLayoutId = JBResource.getId("id", "native_ad_icon");
        int titleViewLayoutId = JBResource.getId("id", "native_ad_title");
        int bodyViewLayoutId = JBResource.getId("id", "native_ad_body");
        int actionViewLayoutId = JBResource.getId("id", "native_ad_call_to_action");
        int sponsoredViewLayoutId = JBResource.getId("id", "native_ad_sponsored_text");
    
        adView.setImageView(adView.findViewById(iconViewLayoutId));
        adView.setHeadlineView(adView.findViewById(titleViewLayoutId));
        adView.setBodyView(adView.findViewById(bodyViewLayoutId));
        adView.setCallToActionView(adView.findViewById(actionViewLayoutId));
    
        com.google.android.gms.ads.formats.NativeAd.Image image = contentAd.getLogo();
        ImageView iconView = (ImageView) adView.getImageView();
    
        // The logo is used first. Without one, the first of the ad's images fills the slot; with
        // no images either, the slot keeps whatever the layout set.
        if(image == null) {
        
            // logo is null
            List<com.google.android.gms.ads.formats.NativeAd.Image> images = contentAd.getImages();
        
            if(images.size() > 0) {
        
                image = images.get(0);
                iconView.setImageDrawable(image.getDrawable());
        
            }
        
        } else {
    
            iconView.setImageDrawable(image.getDrawable());
    
        }
        
        TextView titleView = (TextView) adView.getHeadlineView();
        TextView bodyView = (TextView) adView.getBodyView();
        Button callToActionButton = (Button) adView.getCallToActionView();
        TextView sponsoredView = (sponsoredViewLayoutId != JBResource.UNKNOWN_ID) ? (TextView) adView.findViewById(sponsoredViewLayoutId) : null;

        LinearLayout.LayoutParams iconViewLayoutParams = (LinearLayout.LayoutParams) adView.getImageView().getLayoutParams();
        LinearLayout.LayoutParams callToActionButtonLayoutParams = (LinearLayout.LayoutParams) callToActionButton.getLayoutParams();
    
        // (Sold component) = width + leftMargin + rightMargin + ...
        int marginLeft = getAdViewMarginLeft(Type.Admob);
        int marginRight = getAdViewMarginRight(Type.Admob);
        adMobTitleViewWidth = adBounds.width()
                                - (iconViewLayoutParams.width + iconViewLayoutParams.leftMargin + iconViewLayoutParams.rightMargin)
                                - (callToActionButtonLayoutParams.width + callToActionButtonLayoutParams.leftMargin + callToActionButtonLayoutParams.rightMargin)
                                - marginLeft - marginRight - JBResource.getPxInt(15.0f);
        adMobBodyViewWidth = adMobTitleViewWidth * TextViewCompat.getMaxLines(bodyView);
        
        onAdmobAdView(titleView, contentAd.getHeadline().toString(), ADMOB_MIN_TITLE_CONTENT_CHAR_COUNT,
                      bodyView, contentAd.getBody().toString(), ADMOB_MIN_BODY_CHAR_COUNT,
                      callToActionButton, contentAd.getCallToAction().toString(), sponsoredView);
    
        adView.setNativeAd(contentAd);
        
    }
    
    /**
     * Fills the AdMob text views. Title and body are sized by setTextSizeFitTo against the budgets
     * stored in the fields, then the call-to-action is set. The title passes adMobTitleViewWidth
     * for both widths; the body breaks lines at the title width but fits against the wider
     * multi-line budget.
     */
    private void onAdmobAdView(TextView titleView, String title, int titleMinCharCount,
                               TextView bodyView, String body, int bodyMinCharCount,
                               Button callToActionButton, String callToAction,
                               TextView sponsoredView) {
        
        // titleView
        if (titleView != null) {
            setTextSizeFitTo(titleView, adMobTitleViewWidth, adMobTitleViewWidth, title, titleMinCharCount);
        }

        // bodyView
        if (bodyView != null) {
            setTextSizeFitTo(bodyView, adMobTitleViewWidth, adMobBodyViewWidth, body, bodyMinCharCount);
        }
        
        // callToActionButton - Request install ...
        if (callToActionButton != null) {
            
            Rect calltoactionTextStrRect = new Rect();
            // The room for text inside the button is its layout width minus its horizontal
            // padding, which relies on the layout giving the button a fixed pixel width.
            final int baseCallToActionButtonWidth = callToActionButton.getLayoutParams().width - callToActionButton.getPaddingLeft() - callToActionButton.getPaddingRight();
            
            // Check necessity of linebreak
            callToActionButton.getPaint().getTextBounds(callToAction, 0, callToAction.length(), calltoactionTextStrRect);
            // Example: a button width of 200 with padding of 16 on each side leaves 168. A
            // call-to-action measuring 190 px is replaced by the JBCInAppAd.getLineBreakString
            // version, and one measuring 120 px is set unchanged.
            if (calltoactionTextStrRect.width() > baseCallToActionButtonWidth) {
                
                // Set line-break string
                String breakedCallToActionText = JBCInAppAd.getLineBreakString(callToAction);
                callToActionButton.setText(breakedCallToActionText);
                
            } else {
                
                // Set org string
                callToActionButton.setText(callToAction);
                
            }
            
            // Display button
            callToActionButton.setVisibility(View.VISIBLE);

        }
        
        // RTL: align the sponsored text with the call-to-action button after layout
        if (sponsoredView != null && JBDevice.isRTL()) {
    
            ViewTreeObserver viewTreeObserver = sponsoredView.getViewTreeObserver();
            // Runs after the first global layout, when measured widths and the button's position
            // are known. The listener removes itself through OSVersionException first, so it runs
            // only once.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
    
                    OSVersionException.removeOnGlobalLayoutListener(sponsoredView, this);
    
                    Rect sponsoredViewTextRect = new Rect();
                    sponsoredView.getPaint().getTextBounds(sponsoredView.getText().toString(), 0, sponsoredView.getText().length(), sponsoredViewTextRect);
    
                    Rect callToActionButtonBoundsRect = new Rect();
                    callToActionButton.getGlobalVisibleRect(callToActionButtonBoundsRect);
    
                    // panding is the empty width around the text, and width keeps half of it. The
                    // text's end plus half the padding lines up with the button's right edge.
                    // Example: measured width 200 and text width 140 give panding 60 and width
                    // 170; a button right edge at 500 gives x = 330.
                    int panding = sponsoredView.getMeasuredWidth() - sponsoredViewTextRect.width();
                    int width = sponsoredView.getMeasuredWidth() - panding / 2;
                    int x = callToActionButtonBoundsRect.right - width;
    
                    sponsoredView.setX(x);
    
                }
            });
            
        }
        
    }
    
    // Facebook
    
    protected void onFacebookAdError(final AdError adError) {

        new StringBuilder("FACEBOOK AD : onFacebookAdError() = ").append(adError.getErrorMessage());
        // As with AdMob, any Facebook error moves on to the next fallback entry.
        reloadAd();

    }
    
    /**
     * Inflates facebookAdContentXmlName as a RelativeLayout and binds the icon, call-to-action,
     * AdChoices, title and body by id name, skipping any id missing from the resources. The bound
     * views are registered as clickable, then the layout is added and success is reported.
     */
    protected void onFacebookAdLoaded() {
        
        // Inflate
        LayoutInflater inflater = LayoutInflater.from(getContext());
        facebookAdMainLayout = (RelativeLayout) inflater.inflate(JBResource.getId("layout", facebookAdContentXmlName), null);
        
        // Set ad interface
        int iconLayoutId = JBResource.getId("id", "native_ad_icon");
        int titleLayoutId = JBResource.getId("id", "native_ad_title");
        int bodyLayoutId = JBResource.getId("id", "native_ad_body");
        int sponsordLayoutId = JBResource.getId("id", "native_ad_sponsored_text");
        int callToActionLayoutId = JBResource.getId("id", "native_ad_call_to_action");
        int adChoicesContainerLayoutId = JBResource.getId("id", "native_ad_choices_container");
    
        // Layout of Ad interface.
        LinearLayout.LayoutParams iconViewLayoutParams = null;
        // These stay null unless the icon and button are found. The width budget below reads their
        // fields, so the Facebook layout must contain both views with LinearLayout parents.
        LinearLayout.LayoutParams callToActionViewLayoutParams = null;
    
        View view = null;
    
        // Clickable view.
        List<View> clickableViews = new ArrayList<View>();
    
        // Get and set icon view.
        if(iconLayoutId != JBResource.UNKNOWN_ID) {
    
            view = facebookAdMainLayout.findViewById(iconLayoutId);
    
            if (view != null && view instanceof ImageView) {
        
                ImageView imageView = (ImageView) view;
        
                // Set frame
                iconViewLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        
                // Set image
                downloadAndDisplayImage(facebookNativeAd.getAdIcon().getUrl(), imageView);
        
                // Add clickable view
                clickableViews.add(imageView);
        
            } else {
        
                new ViewGroup.LayoutParams(0, 0);
        
            }
    
        }
    
        // Get sponsored view.
        if(sponsordLayoutId != JBResource.UNKNOWN_ID) {
    
            view = facebookAdMainLayout.findViewById(sponsordLayoutId);
    
        }
    
        // Get and set call-to-action view.
        if (callToActionLayoutId != JBResource.UNKNOWN_ID) {
    
            view = facebookAdMainLayout.findViewById(callToActionLayoutId);
    
            // The call-to-action uses the same fixed-width and line-break check as the AdMob
            // button in onAdmobAdView.
            if (view != null && view instanceof Button) {
        
                Button button = (Button) view;
        
                // Set action text
                String ctaText = facebookNativeAd.getAdCallToAction();
    
                Rect calltoactionTextStrRect = new Rect();
                final int baseCallToActionButtonWidth = view.getLayoutParams().width - view.getPaddingLeft() - view.getPaddingRight();
    
                // Check necessity of linebreak
                button.getPaint().getTextBounds(ctaText, 0, ctaText.length(), calltoactionTextStrRect);
                if (calltoactionTextStrRect.width() > baseCallToActionButtonWidth) {
            
                    // Set line-break string
                    String breakedCallToActionText = JBCInAppAd.getLineBreakString(ctaText);
                    button.setText(breakedCallToActionText);
            
                } else {
            
                    // Set org string
                    button.setText(ctaText);
            
                }
    
                // Display button
                button.setVisibility(View.VISIBLE);
    
                // Add clickable view
                clickableViews.add(button);
    
                // Set frame
                callToActionViewLayoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
    
            } else {
    
                layoutParams = new ViewGroup.LayoutParams(0, 0);
        
            }
    
        }
    
        // Get and set ad-choices view.
        if (adChoicesContainerLayoutId != JBResource.UNKNOWN_ID) {
    
            // An AdChoicesView is created for this ad and placed in the container the layout
            // provides. Without that container, no badge is added.
            view = facebookAdMainLayout.findViewById(adChoicesContainerLayoutId);
    
            if (view != null && view instanceof ViewGroup) {
    
                ViewGroup viewGroup = (ViewGroup) view;
        
                // Add ad-choice view
                AdChoicesView adChoicesView = new AdChoicesView(getContext(), facebookNativeAd, true);
                viewGroup.addView(adChoicesView);
        
            }
    
        }
    
        // (Sold component) = width + leftMargin + rightMargin + ...
        int baseWidth = adBounds.width()
                        - (iconViewLayoutParams.width + iconViewLayoutParams.leftMargin + iconViewLayoutParams.rightMargin)
                        - (callToActionViewLayoutParams.width + callToActionViewLayoutParams.leftMargin + callToActionViewLayoutParams.rightMargin)
                        - getAdViewMarginLeft(Type.Facebook) - getAdViewMarginRight(Type.Facebook);
        // Space reserved for the ellipsis
        int ellipsisWidth = JBResource.getPxInt(15.0f);
    
        // Adjust title text view (Restrict line count)
        if (titleLayoutId != JBResource.UNKNOWN_ID) {
    
            // Title and body share one budget: the ad width minus the icon and button with their
            // margins and the network's insets, less a 15-unit ellipsis allowance. Example: 720 −
            // 120 − 220 − 0 − 45 = 335 per line.
            view = facebookAdMainLayout.findViewById(titleLayoutId);

            if (view != null && view instanceof TextView) {
        
                TextView textView = (TextView) view;
                int textWidth = baseWidth - ellipsisWidth;
    
                // The title fits one line width, passed as both the break width and the size
                // budget.
                setTextSizeFitTo(textView, textWidth, textWidth, facebookNativeAd.getAdTitle(), FACEBOOK_MIN_TITLE_CHAR_COUNT);
    
                // Add clickable view
                clickableViews.add(textView);
                
            }
    
        }
    
        // Adjust body text view (Restrict line count)
        if (bodyLayoutId != JBResource.UNKNOWN_ID) {
        
            view = facebookAdMainLayout.findViewById(bodyLayoutId);
        
            if (view != null && view instanceof TextView) {
            
                TextView textView = (TextView) view;
                int textWidth = baseWidth - ellipsisWidth;
    
                // The body shows the ad's body text. Its budget is the line width
                // times the view's maxLines.
                setTextSizeFitTo(textView, textWidth, textWidth * TextViewCompat.getMaxLines(textView),
                                 facebookNativeAd.getAdBodyText(), FACEBOOK_MIN_BODY_CHAR_COUNT);
            
                // Add clickable view
                clickableViews.add(textView);

            }
        
        }
        
        // Add view
        this.addView(facebookAdMainLayout);
    
        // Only the views collected in clickableViews respond to taps for the ad; the AdChoices
        // view and the sponsored text are not added. Registration happens after addView, so the
        // layout is already in the hierarchy.
        facebookNativeAd.registerViewForInteraction(facebookAdMainLayout, null, clickableViews);
    
        performAdLoaded();
        
    }
    
    /**
     * Sets the text and a pixel font size, chosen by
     * JBCInAppAd.getMinCharacterCountStringFontSize, for baseWidth minus any reserved space. For
     * multi-line views the text is first broken at maxTextWidth and passed through
     * getMinCharacterCountString. If that gives more lines than maxLines, the width of the last
     * line comes off the budget. Example: maxLines 2, a break into 3 lines whose last measures 80
     * px and baseWidth 670 leave 590.
     */
    private void setTextSizeFitTo(TextView textView, int maxTextWidth, int baseWidth, String text, int minCharacterCount) {
        
        if (textView != null) {
    
            Paint textViewPaint = textView.getPaint();
    
            // Check necessity of resizing
            int additionalSpace = 0;
            // When maxLines is 1 or less, no overflow check runs and the whole baseWidth is used.
            int lineCount = TextViewCompat.getMaxLines(textView);
            
            if (lineCount > 1) {
                
                // Check line count
                String lineBreakStr = JBCInAppAd.getLineBreakString(text, maxTextWidth, textViewPaint);
                lineBreakStr = JBCInAppAd.getMinCharacterCountString(lineBreakStr, minCharacterCount);
                // Splitting on CRLF, CR or LF counts each line-break style as a single break.
                String[] strings = lineBreakStr.split("\r\n|\r|\n");
                
                // Has a necessity of resizing
                if (strings.length > lineCount) {
    
                    additionalSpace = (int) Math.ceil(textViewPaint.measureText(strings[strings.length - 1]));
        
                }
                
            }
    
            int baseTextWidth = baseWidth - additionalSpace;
            float textSize = JBCInAppAd.getMinCharacterCountStringFontSize(text, minCharacterCount, baseTextWidth, textViewPaint);
    
            // The computed size is applied in pixels, not in scaled units.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setText(text);
            textView.invalidate();
            
        }
        
    }
    
}
