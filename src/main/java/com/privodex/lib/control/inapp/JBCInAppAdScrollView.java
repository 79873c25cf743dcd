/*
 * Shows Facebook native ads as a horizontally paged NativeAdScrollView in a strip at the bottom of
 * a fixed-height view, with an optional title layout above it. The constructor takes the shared
 * manager for the placement from JBCInAppAd and sets its listener. loadAd reuses ads that are
 * already loaded or requests new ones. The listener hands results to the main thread, where
 * onFacebookAdsLoaded builds the scroll view, notifies the base class, and posts
 * PaddingAttachRunnable to style the inner ViewPager and attach it. onMeasure and onLayout fix the
 * view at viewHeight and put the strip in its bottom adHeight pixels.
 */
package com.privodex.lib.control.inapp;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;

import java.util.ArrayList;
import java.util.List;

public class JBCInAppAdScrollView extends JBCInAppAdView {

    private final static String TAG = "JBCInAppAdScrollView";

    /**
     * Heights are in dp: 300 on phones and 410 otherwise; the constructor converts them to pixels.
     */
    public final static float DEFAULT_AD_HEIGHT = (JBDevice.getScreenType().isPhone() ? 300 : 410);
    public final static NativeAdView.Type DEFAULT_AD_TYPE = (JBDevice.getScreenType().isPhone() ? NativeAdView.Type.HEIGHT_300 : NativeAdView.Type.HEIGHT_400);

    private int viewHeight;
    private int adHeight;
    private NativeAdsManager adsManager;
    private String adContentXmlName;
    private NativeAdScrollView adScrollView;
    private RelativeLayout adScrollLayout = null;
    private View adTitleAccessoryView = null;

    public JBCInAppAdScrollView(Context context, String placementId) {
        // Ad height and view height are the same here, so the strip starts at the top and there is
        // no room left for a title.
        this(context, placementId, DEFAULT_AD_HEIGHT, DEFAULT_AD_HEIGHT, Color.WHITE, Color.WHITE, null, null);
    }

    public JBCInAppAdScrollView(Context context, String placementId, float adHeight, float viewHeight, int backgroundColor, int adLayoutColor) {
        this(context, placementId, adHeight, viewHeight, backgroundColor, adLayoutColor, null, null);
    }

    public JBCInAppAdScrollView(Context context, String placementId, float adHeight, float viewHeight, int backgroundColor, int adLayoutColor, String adTitleLayoutIdString, String adTitleAccessoryViewIdString) {
        super(context);

        this.viewHeight = JBResource.getPxInt(viewHeight);
        this.adHeight = JBResource.getPxInt(adHeight);

        this.adsManager = JBCInAppAd.getSharedFacebookNativeAdsManager(context, placementId);
        // The manager is shared per placement, so this replaces the listener of any earlier view
        // on the same placement; only the latest view receives load and error callbacks.
        this.adsManager.setListener(new AdsManagerListener());

        adScrollLayout = new RelativeLayout(getContext());
        // The strip is added before the title layout is inflated, so it is the first child.
        addView(adScrollLayout);

        // The title is inflated only when both resource names are given; if lookup or inflation
        // throws, the error is printed and the view carries on without a title.
        if (adTitleLayoutIdString != null && adTitleAccessoryViewIdString != null) {
            try {
                int adTitleLayoutId = JBResource.getId("layout", adTitleLayoutIdString);
                int adTitleAccessoryViewId = JBResource.getId("id", adTitleAccessoryViewIdString);

                // Passing this as the root attaches the inflated title layout to this view, so
                // findViewById can then reach the accessory view.
                inflate(getContext(), adTitleLayoutId, this);
                adTitleAccessoryView = findViewById(adTitleAccessoryViewId);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Uses the SCROLL and Facebook defaults, for example "ad_facebook_scroll_300dp" on a
        // phone; AdViewProviderImpl inflates this name for each ad page.
        this.adContentXmlName = JBCInAppAd.getContentXmlName(placementId);

        setBackgroundColor(backgroundColor);
        adScrollLayout.setBackgroundColor(adLayoutColor);
    }

    @Override
    public void loadAd(boolean forced) {
        // When another view on the same placement has already loaded the shared manager, the ads
        // are used at once without a new request.
        if (this.adsManager.isLoaded()) {
            onFacebookAdsLoaded();
        } else {
            this.adsManager.loadAds(NativeAdBase.MediaCacheFlag.ALL);
        }
    }

    protected void onFacebookAdError(AdError error) {
        performAdError(error.getErrorMessage());
    }

    protected void onFacebookAdsLoaded() {
        if (this.adContentXmlName == null) {
            // Each successful load builds a new scroll view; PaddingAttachRunnable later replaces
            // the earlier one in the strip.
            adScrollView = new NativeAdScrollView(getContext(), this.adsManager, DEFAULT_AD_TYPE);
        } else {
            adScrollView = new NativeAdScrollView(getContext(), this.adsManager, new AdViewProviderImpl());
        }

        performAdLoaded();

        // post queues the ViewPager styling and attachment on this view's message queue instead of
        // doing them inside the load callback.
        post(new PaddingAttachRunnable());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming height spec is ignored: the view is always exactly viewHeight tall and the
        // strip exactly adHeight, while the width passes through unchanged.
        int scrollPlacementHeightSpec = MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY);
        int scrollAdHeightSpec = MeasureSpec.makeMeasureSpec(adHeight, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, scrollPlacementHeightSpec);

        if (adScrollLayout != null) {
            adScrollLayout.measure(widthMeasureSpec, scrollAdHeightSpec);
        }

        if (adTitleAccessoryView != null) {
            // The accessory view is measured at the height in its layout params, so it needs a
            // fixed pixel height there.
            adTitleAccessoryView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(adTitleAccessoryView.getLayoutParams().height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Puts the strip at the bottom of the view. For example, with viewHeight 410 px and
        // adHeight 300 px, it spans y 110 to 410, and a 40 px accessory view sits from 70 to 110
        // directly above it.
        int scrollLayoutOffsetY = viewHeight - adHeight;
        // The size is read before calling layout so the code can tell whether this is the strip's
        // first pass with a real size.
        int scrollLayoutWidth = adScrollLayout.getWidth();
        int scrollLayoutHeight = adScrollLayout.getHeight();
        adScrollLayout.layout(0, scrollLayoutOffsetY, adScrollLayout.getMeasuredWidth(), scrollLayoutOffsetY + adScrollLayout.getMeasuredHeight());

        // Redraw when the layout had no size before this pass
        if (scrollLayoutWidth == 0 || scrollLayoutHeight == 0) {
            adScrollLayout.invalidate();
        }

        if (adTitleAccessoryView != null) {
            int adTitleLayoutOffsetY = scrollLayoutOffsetY - adTitleAccessoryView.getMeasuredHeight();
            adTitleAccessoryView.layout(0, adTitleLayoutOffsetY, adScrollLayout.getMeasuredWidth(), adTitleLayoutOffsetY + adTitleAccessoryView.getMeasuredHeight());
        }
    }

    @Override
    public void resetAd() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void release() {
        try {
            // Removes the scroll view from the strip without requesting a new layout pass, then
            // calls pause and destroy, which are empty in this class; any exception is printed
            // rather than thrown.
            this.adScrollLayout.removeAllViewsInLayout();

            pause();
            destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both callbacks run their handling through JBThread.runAsyncOnMain and catch and print any
     * exception, so an error in the UI code does not reach the ads SDK.
     */
    class AdsManagerListener implements NativeAdsManager.Listener {

        @Override
        public void onAdsLoaded() {
            JBThread.runAsyncOnMain(new AdsLoadedRunnable());
        }

        @Override
        public void onAdError(final AdError adError) {
            JBThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        onFacebookAdError(adError);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        class AdsLoadedRunnable implements Runnable {
            @Override
            public void run() {
                try {
                    onFacebookAdsLoaded();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class AdViewProviderImpl implements NativeAdScrollView.AdViewProvider {

        /**
         * Builds one page per ad from the layout named by adContentXmlName. Each view is looked up
         * by its resource name and skipped if the id resolves to UNKNOWN_ID or the view has the
         * wrong type, so a layout may leave any of them out. The icon, title, body, media and
         * call-to-action views become clickable, social context text is filled in, the sponsored
         * label gets a 60% opaque black background (alpha 153 of 255), and an AdChoicesView goes
         * into the choices container.
         */
        @Override
        public View createView(NativeAd ad, int position) {

            View adView = View.inflate(getContext(), JBResource.getId("layout", adContentXmlName), null);

            // Setting cta
            final int callToActionId = JBResource.getId("id", "native_ad_call_to_action");
            int sponsoredTextId = JBResource.getId("id", "native_ad_sponsored_text");

            // Create a list of clickable views
            int titleId = JBResource.getId("id", "native_ad_title");
            int socialContextId = JBResource.getId("id", "native_ad_social_context");
            int bodyId = JBResource.getId("id", "native_ad_body");
            int mediaId = JBResource.getId("id", "native_ad_media");
            int iconId = JBResource.getId("id", "native_ad_icon");
            int choicesId = JBResource.getId("id", "native_ad_choices_container");

            List<View> clickableViews = new ArrayList<View>();

            if (iconId != JBResource.UNKNOWN_ID) {
                View v = adView.findViewById(iconId);
                if (v != null && v instanceof ImageView) {
                    clickableViews.add((ImageView) v);
                }
            }
            if (titleId != JBResource.UNKNOWN_ID) {
                View v = adView.findViewById(titleId);
                if (v != null && v instanceof TextView) {
                    clickableViews.add((TextView) v);
                }
            }
            if (bodyId != JBResource.UNKNOWN_ID) {
                View v = adView.findViewById(bodyId);
                if (v != null && v instanceof TextView) {
                    clickableViews.add((TextView) v);
                }
            }
            if (mediaId != JBResource.UNKNOWN_ID) {
                View v = adView.findViewById(mediaId);
                if (v != null && v instanceof MediaView) {
                    clickableViews.add((MediaView) v);
                }
            }

            if (socialContextId != JBResource.UNKNOWN_ID) {
                View v = adView.findViewById(socialContextId);
                if (v != null && v instanceof TextView) {
                    ((TextView) v).setText(ad.getAdSocialContext());
                }
            }

            if (callToActionId != JBResource.UNKNOWN_ID) {
                View v = adView.findViewById(callToActionId);
                if (v != null && v instanceof Button) {
                    ((Button) v).setText(ad.getAdCallToAction());
                    ((Button) v).setVisibility(View.VISIBLE);
                    clickableViews.add((Button) v);


                }
            }

            if (sponsoredTextId != JBResource.UNKNOWN_ID) {
                View v = adView.findViewById(sponsoredTextId);
                if (v != null && v instanceof TextView) {
                    ((TextView) v).setBackgroundColor(Color.argb(153, 0, 0, 0));
                }
            }

            if (choicesId != JBResource.UNKNOWN_ID) {
                View v = adView.findViewById(choicesId);
                if (v != null && v instanceof ViewGroup) {
                    ((ViewGroup) v).addView(new AdChoicesView(getContext(), ad, true));
                }
            }

            // Register the collected views for interaction.
            ad.registerViewForInteraction(adView, adView.findViewById(mediaId) instanceof MediaView ? (MediaView) adView.findViewById(mediaId) : null, clickableViews);

            return adView;
        }

        @Override
        public void destroyView(NativeAd ad, View view) {
            // Detaches the ad from a page the scroll view discards, so interaction tracking does
            // not keep the old view.
            ad.unregisterView();
        }
    }

    class PaddingAttachRunnable implements Runnable {

        @Override
        public void run() {
            try {
                // Pixel values come from dp: 15 dp of left padding, 25 dp of right padding and a
                // 16 dp gap between pages.
                setNativeAdScrollViewViewPagerPadding(adScrollView, JBResource.getPxInt(15f), 0, JBResource.getPxInt(25f), 0);

                setNativeAdScrollViewViewPagerPageMargin(adScrollView, JBResource.getPxInt(16f));
                adScrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // A freshly built scroll view has no parent, so the strip is cleared of any scroll
                // view from an earlier load before the new one is added.
                if (adScrollView.getParent() == null) {
                    adScrollLayout.removeAllViews();
                    adScrollLayout.addView(adScrollView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches into the scroll view's direct children and pads each ViewPager found; if there is no
     * ViewPager child, nothing changes.
     */
    private static void setNativeAdScrollViewViewPagerPadding(NativeAdScrollView adScrollView, int left, int top, int right, int bottom) {
        // Apply padding to the inner ViewPager
        for (int i=0; i<adScrollView.getChildCount(); i++) {
            View scrollViewChild = adScrollView.getChildAt(i);
            if (scrollViewChild instanceof ViewPager) {
                ViewPager viewPager = (ViewPager) scrollViewChild;
                viewPager.setPadding(left, top, right, bottom);
            }
        }
    }

    private static void setNativeAdScrollViewViewPagerPageMargin(NativeAdScrollView adScrollView, int margin) {
        // Apply page margin to the inner ViewPager
        for (int i=0; i<adScrollView.getChildCount(); i++) {
            View scrollViewChild = adScrollView.getChildAt(i);
            if (scrollViewChild instanceof ViewPager) {
                ViewPager viewPager = (ViewPager) scrollViewChild;
                viewPager.setPageMargin(margin);
            }
        }
    }

}
