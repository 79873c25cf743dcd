/*
 * Shows one native ad inside a fixed rectangle, working through an ordered list of network and id
 * pairs until one of them fills. loadAd clears any previous ad and requests from the current
 * entry. The success callbacks inflate a layout, bind the ad's assets, size the text to fit, add
 * the layout as a child, and notify the owner. Failure callbacks call reloadAd, which moves to the
 * next entry and stops once the list is used up. onMeasure and onLayout force each ad child into
 * adBounds. Activity lifecycle callbacks are registered on attach and removed on detach, and they
 * forward to pause, resume and destroy.
 */
package com.privodex.lib.control.inapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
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
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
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

public class JBCInAppAdMainView extends JBCInAppAdView {

    /**
     * Selects which network's loader loadAd builds for an entry.
     */
    public enum Type {
        Admob,
        Facebook,
    }

    /**
     * One fallback entry, which pairs a network with the id passed to that network's loader.
     * Entries are tried in list order.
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
     * Called after a loaded ad's layout has been added as a child and performAdLoaded has run. The
     * loaded handlers call it without a null check, so it must be set before any ad can arrive.
     */
    public interface OnMainAdCallback {
        void onMainAdLoaded();
    }

    private static final String TAG = JBCInAppAdMainView.class.getSimpleName();
    
    /**
     * These counts are passed as the count argument of setTextSizeFitTo through onAdmobAdView. The
     * body uses 90 for both Admob formats; the headline uses 25 for install ads and 30 for content
     * ads.
     */
    private static final int ADMOB_MIN_BODY_CHAR_COUNT = 90;
    private static final int ADMOB_MIN_TITLE_INSTALL_CHAR_COUNT = 25;
    private static final int ADMOB_MIN_TITLE_CONTENT_CHAR_COUNT = 30;

    private OnMainAdCallback onMainAdCallback;

    /**
     * The fallback list, read by index. It is never copied, so the caller's list is used as is.
     */
    private List<AdIdType> adIdTypes;
    /**
     * Starts at 0 and only ever increases, in reloadAd. Nothing sets it back to 0, so after a
     * fallback, later loadAd calls keep using the later entry.
     */
    private int currentAdIdTypeIndex;

    /**
     * Resolved in loadAd from the current id. The Admob name contains the placeholder "xmlType",
     * which the loaded handlers replace with "install" or "content" to pick the layout.
     */
    private String admobAdContentXmlName;
    private String facebookAdContentXmlName;

    /**
     * Created in init but registered only while the view is attached to a window.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Only its height is used: onMeasure forces this view's own height to it exactly.
     */
    private Rect viewBounds;
    /**
     * The size and position, in this view's coordinates, that every ad child is measured and laid
     * out to.
     */
    private Rect adBounds;

    /**
     * Non-null only between a successful Admob install load and the next resetAd or destroy. The
     * null checks in onMeasure and onLayout depend on that.
     */
    private NativeAppInstallAdView admobInstallAdView;
    private NativeContentAdView admobContentAdView;

    private NativeAd facebookNativeAd;
    private LinearLayout facebookAdMainLayout;

    /**
     * Each ad object is kept alongside its view so that resetAd and destroy can unhook video and
     * destroy it. These fields are not cleared afterwards; only the view fields are.
     */
    private NativeAppInstallAd admobInstallAd;
    private NativeContentAd admobContentAd;

    /**
     * Written by loadAdmobContentAdView or loadAdmobInstallAdView just before onAdmobAdView reads
     * them, so they always hold the values for the ad being bound.
     */
    private int adMobTitleViewWidth;
    private int adMobBodyViewWidth;

    /**
     * A one-way flag set by release. Once it is true, release does nothing more and the Facebook
     * callbacks are ignored.
     */
    private boolean release = false;

    // Init method
    public static List<AdIdType> getAdmobFacebookIdTypes(String admobId, String facebookId) {
        // Admob is tried first, with Facebook as the fallback.
        List<AdIdType> types = new LinkedList<>();
        types.add(new AdIdType(Type.Admob, admobId));
        types.add(new AdIdType(Type.Facebook, facebookId));
        return types;
    }

    /**
     * The same two entries as above, in reverse order: Facebook first, then Admob.
     */
    public static List<AdIdType> getFacebookAdmobIdTypes(String admobId, String facebookId) {
        List<AdIdType> types = new LinkedList<>();
        types.add(new AdIdType(Type.Facebook, facebookId));
        types.add(new AdIdType(Type.Admob, admobId));
        return types;
    }

    public JBCInAppAdMainView(Context context, List<AdIdType> idTypes, Rect bounds, Rect adBounds) {
        super(context);
        init(idTypes, bounds, adBounds);
    }

    /**
     * Starts at the first entry. The lifecycle listener is only built here; onAttachedToWindow
     * registers it.
     */
    private void init(List<AdIdType> idTypes, Rect bounds, Rect adBounds) {
        adIdTypes = idTypes;
        viewBounds = bounds;
        this.adBounds = adBounds;
        currentAdIdTypeIndex = 0;
        lifecycleCallbacks = new ActivityLifecycleListener();
    }

    // Load method
    @Override
    public void loadAd(boolean retry) {

        // Reset previous ad
        resetAd();

        // Get current id type
        AdIdType type = getCurrentIdType();

        // resetAd has already removed and destroyed any earlier ad, so only the ad from this
        // request can be added. Only the branch for the current entry's network runs.
        if (type.type == Type.Admob) {

            // The layout name depends on the id, the MAIN menu type and the network, so different
            // ids can map to different layouts.
            admobAdContentXmlName = JBCInAppAd.getContentXmlName(type.id, JBCInAppAd.MenuType.MAIN, JBCInAppAd.Type.Admob);

            // In right-to-left layouts the AdChoices marker is placed in the mirror-image corner.
            int adChoicesPlacement = JBDevice.isRTL() ? NativeAdOptions.ADCHOICES_TOP_LEFT : NativeAdOptions.ADCHOICES_TOP_RIGHT;

            // One loader accepts both the install and the content format, and whichever format is
            // returned reaches its own listener. A load failure goes to AdmobAdListener, which
            // falls back through reloadAd.
            AdLoader adLoader = new AdLoader.Builder(getContext(), type.id)
                    .forAppInstallAd(new AdmobAppInstallAdLoadedListener())
                    .forContentAd(new AdmobContentAdLoadedListener())
                    .withAdListener(new AdmobAdListener())
                    .withNativeAdOptions(new NativeAdOptions.Builder().setAdChoicesPlacement(adChoicesPlacement).build())
                    .build();
            adLoader.loadAd(new AdRequest.Builder().build());

        } else if (type.type == Type.Facebook) {

            // A new NativeAd is created for each load, and its listener ignores results that
            // arrive after release.
            facebookAdContentXmlName = JBCInAppAd.getContentXmlName(type.id, JBCInAppAd.MenuType.MAIN, JBCInAppAd.Type.Facebook);

            facebookNativeAd = new NativeAd(getContext(), type.id);
            facebookNativeAd.setAdListener(new FacebookAdListener());
            facebookNativeAd.loadAd();

        }
    }

    // Override method
    @Override
    public void resetAd() {
        // Each block detaches the ad view from whatever parent holds it, then destroys the ad.
        // Clearing the view field is what makes the next call skip the block.
        if (admobInstallAdView != null) {
            if (admobInstallAdView.getParent() != null) {
                if (admobInstallAdView.getParent() instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) admobInstallAdView.getParent();
                    parent.removeView(admobInstallAdView);
                }
            }
            // For video ads, the MediaView is unhooked and the ad is bound again without it before
            // destroy. admobInstallAd is always set here, because the loaded handler assigns it
            // before creating the view.
            if (admobInstallAd.getVideoController().hasVideoContent()) {
                admobInstallAdView.setMediaView(null);
                admobInstallAdView.setNativeAd(admobInstallAd);
            }
            admobInstallAd.destroy();
            admobInstallAdView = null;
        }
        if (admobContentAdView != null) {
            if (admobContentAdView.getParent() != null) {
                if (admobContentAdView.getParent() instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) admobContentAdView.getParent();
                    parent.removeView(admobContentAdView);
                }
            }
            if (admobContentAd.getVideoController().hasVideoContent()) {
                admobContentAdView.setMediaView(null);
                admobContentAdView.setNativeAd(admobContentAd);
            }
            admobContentAd.destroy();
            admobContentAdView = null;
        }
        // The Facebook ad is only destroyed here once its layout exists, that is after
        // onFacebookAdLoaded has run.
        if (facebookAdMainLayout != null) {
            if (facebookAdMainLayout.getParent() != null) {
                if (facebookAdMainLayout.getParent() instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) facebookAdMainLayout.getParent();
                    parent.removeView(facebookAdMainLayout);
                }
            }
            // The Facebook ad is destroyed here before its reference is dropped.
            if (facebookNativeAd != null) facebookNativeAd.destroy();
            facebookAdMainLayout = null;
            facebookNativeAd = null;
        }
    }

    /**
     * Called from the lifecycle listener and from release. It currently does nothing.
     */
    @Override
    public void pause() {
        
    }

    /**
     * Called from the lifecycle listener when an activity resumes.
     */
    @Override
    public void resume() {
        
    }

    /**
     * Runs at most once. It empties the Facebook layout and then runs the same teardown as
     * destroy. Any exception is printed rather than thrown.
     */
    @Override
    public void release() {
        if (!release) {
            release = true;
            try {

                if (facebookAdMainLayout != null) {
                    facebookAdMainLayout.removeAllViewsInLayout();
                }
                
                pause();
                destroy();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The Admob teardown matches resetAd. The Facebook ad is destroyed whether or not its layout
     * was built, but the layout stays attached. Exceptions are printed so that lifecycle callers
     * are not interrupted.
     */
    @Override
    public void destroy() {
        try {

            if (admobInstallAdView != null) {
                if (admobInstallAdView.getParent() != null) {
                    if (admobInstallAdView.getParent() instanceof ViewGroup) {
                        ViewGroup parent = (ViewGroup) admobInstallAdView.getParent();
                        parent.removeView(admobInstallAdView);
                    }
                }
                if (admobInstallAd.getVideoController().hasVideoContent()) {
                    admobInstallAdView.setMediaView(null);
                    admobInstallAdView.setNativeAd(admobInstallAd);
                }
                admobInstallAd.destroy();
                admobInstallAdView = null;
            }
            if (admobContentAdView != null) {
                if (admobContentAdView.getParent() != null) {
                    if (admobContentAdView.getParent() instanceof ViewGroup) {
                        ViewGroup parent = (ViewGroup) admobContentAdView.getParent();
                        parent.removeView(admobContentAdView);
                    }
                }
                if (admobContentAd.getVideoController().hasVideoContent()) {
                    admobContentAdView.setMediaView(null);
                    admobContentAdView.setNativeAd(admobContentAd);
                }
                admobContentAd.destroy();
                admobContentAdView = null;
            }
            if (facebookNativeAd != null) facebookNativeAd.destroy();
            facebookNativeAd = null;
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * With two entries: a failure at index 0 moves to index 1, calls loadAd and returns true; a
     * failure at index 1 sees 1 >= 1 and returns false without loading. An empty list gives 0 >=
     * -1, which also returns false.
     */
    public boolean reloadAd() {
        if (currentAdIdTypeIndex >= adIdTypes.size() - 1) {
            return false;
        } else {
            currentAdIdTypeIndex++;
            loadAd(true);
        }

        return true;
    }

    /**
     * List.get throws IndexOutOfBoundsException when the list is empty or the index is out of
     * range.
     */
    public AdIdType getCurrentIdType() {
        return adIdTypes.get(currentAdIdTypeIndex);
    }

    public void setOnMainAdCallback(OnMainAdCallback onMainAdCallback) {
        this.onMainAdCallback = onMainAdCallback;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removal on detach pairs with registration on attach, so lifecycle events only reach this
        // view while it is in a window.
        JBCMultiDexApplication.getSharedApplication().removeActivityLifeCycleCallbacks(lifecycleCallbacks);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        JBCMultiDexApplication.getSharedApplication().addActivityLifeCycleCallbacksCurrentActivity(lifecycleCallbacks);
        super.onAttachedToWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed through unchanged and only the height is overridden. Children
        // are sized separately below.
        int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(viewBounds.height(), MeasureSpec.EXACTLY);
        int adWidthMeasureSpec = MeasureSpec.makeMeasureSpec(adBounds.width(), MeasureSpec.EXACTLY);
        int adHeightMeasureSpec = MeasureSpec.makeMeasureSpec(adBounds.height(), MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec2);

        // For example, adBounds of (0,0,320,250) gives every present ad child an exact 320×250
        // measurement, whatever this view's own size is.
        if (admobInstallAdView != null) admobInstallAdView.measure(adWidthMeasureSpec, adHeightMeasureSpec);
        if (admobContentAdView != null) admobContentAdView.measure(adWidthMeasureSpec, adHeightMeasureSpec);
        if (facebookAdMainLayout != null) facebookAdMainLayout.measure(adWidthMeasureSpec, adHeightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The l, t, r, b arguments are ignored. Only the three ad children are placed, each at
        // adBounds in this view's coordinates.
        if (admobInstallAdView != null) admobInstallAdView.layout(adBounds.left, adBounds.top, adBounds.right, adBounds.bottom);
        if (admobContentAdView != null) admobContentAdView.layout(adBounds.left, adBounds.top, adBounds.right, adBounds.bottom);
        if (facebookAdMainLayout != null) facebookAdMainLayout.layout(adBounds.left, adBounds.top, adBounds.right, adBounds.bottom);
    }

    // Admob method
    private void loadAdmobContentAdView(final NativeContentAd nativeContentAd, NativeContentAdView adView) {

        int iconId = JBResource.getId("id", "native_ad_icon");
        int headlineId = JBResource.getId("id", "native_ad_title");
        int bodyId = JBResource.getId("id", "native_ad_body");
        int imageId = JBResource.getId("id", "native_ad_install_image");
        int callToActionId = JBResource.getId("id", "native_ad_call_to_action");
        int sponsoredTextId = JBResource.getId("id", "native_ad_sponsored_text");

        // Registering the asset views with the ad view lets the SDK tie clicks and impressions to
        // them. The logo slot reuses the icon view id.
        adView.setLogoView(adView.findViewById(iconId));
        adView.setImageView(adView.findViewById(imageId));
        adView.setHeadlineView(adView.findViewById(headlineId));
        adView.setBodyView(adView.findViewById(bodyId));
        adView.setCallToActionView(adView.findViewById(callToActionId));

        TextView headlineView = (TextView) adView.getHeadlineView();
        TextView bodyView = (TextView) adView.getBodyView();
        Button actionButton = (Button) adView.getCallToActionView();
        nativeContentAd.getLogo();
        ImageView iconView = (ImageView) adView.getLogoView();

        // The logo is hidden, and the title's container takes over the icon's left margin, so the
        // title starts where the icon would have started.
        iconView.setVisibility(View.GONE);
        LinearLayout titleParent = ((LinearLayout) headlineView.getParent());
        LinearLayout.LayoutParams iconTitleParentParams = (LinearLayout.LayoutParams) titleParent.getLayoutParams();
        iconTitleParentParams.leftMargin = ((LinearLayout.LayoutParams) iconView.getLayoutParams()).leftMargin;

        ImageView imageView = (ImageView) adView.getImageView();
        List<com.google.android.gms.ads.formats.NativeAd.Image> nativeAdImages = nativeContentAd.getImages();
        // The image view is only filled when the ad carries at least one image; otherwise it keeps
        // whatever the layout gave it.
        if (nativeAdImages.size() > 0) {
            imageView.setImageDrawable(nativeAdImages.get(0).getDrawable());
        }
        
        TextView sponsoredTextView = null;
        // The sponsored label is optional; layouts without that id give a null view, and
        // onAdmobAdView skips it.
        if (sponsoredTextId != JBResource.UNKNOWN_ID) {
            sponsoredTextView = (TextView) adView.findViewById(sponsoredTextId);
        }

        LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) adView.getLogoView().getLayoutParams();
        LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) actionButton.getLayoutParams();

        // The title width is the ad width minus the icon and button footprints and a
        // JBResource.getPxInt(15) gap. For example, with a width of 320, an icon of 40+8+8 and a
        // button of 80+4+4, it is 320 − 56 − 88 − getPxInt(15).
        adMobTitleViewWidth = adBounds.width() -
                (iconParams.width + iconParams.leftMargin + iconParams.rightMargin) -
                (buttonParams.width + buttonParams.leftMargin + buttonParams.rightMargin) -
                JBResource.getPxInt(15);
        // The body's budget is the whole area over all its lines. For example, a title width of
        // 150 and maxLines of 3 give 450.
        adMobBodyViewWidth = adMobTitleViewWidth * TextViewCompat.getMaxLines(bodyView);

        onAdmobAdView(headlineView, nativeContentAd.getHeadline().toString(), ADMOB_MIN_TITLE_CONTENT_CHAR_COUNT,
                bodyView, nativeContentAd.getBody().toString(), ADMOB_MIN_BODY_CHAR_COUNT,
                actionButton, nativeContentAd.getCallToAction().toString(),
                sponsoredTextView);

        // The ad is bound last, after every asset view has been registered and filled.
        adView.setNativeAd(nativeContentAd);
    }

    private void loadAdmobInstallAdView(final NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {

        // The video callbacks are set before the views are chosen; the same controller decides
        // below between MediaView and ImageView.
        final VideoController videoController = nativeAppInstallAd.getVideoController();
        videoController.setVideoLifecycleCallbacks(new AdmobVideoLifecycleCallbacks());

        int iconId = JBResource.getId("id", "native_ad_icon");
        int headlineId = JBResource.getId("id", "native_ad_title");
        int bodyId = JBResource.getId("id", "native_ad_body");
        int mediaId = JBResource.getId("id", "native_ad_install_media");
        int imageId = JBResource.getId("id", "native_ad_install_image");
        int callToActionId = JBResource.getId("id", "native_ad_call_to_action");
        int sponsoredTextId = JBResource.getId("id", "native_ad_sponsored_text");

        adView.setIconView(adView.findViewById(iconId));
        adView.setHeadlineView(adView.findViewById(headlineId));
        adView.setBodyView(adView.findViewById(bodyId));
        adView.setCallToActionView(adView.findViewById(callToActionId));

        MediaView mediaView = (MediaView) adView.findViewById(mediaId);
        ImageView imageView = (ImageView) adView.findViewById(imageId);

        // Only one of media and image stays visible: video ads register the MediaView, and other
        // ads register the ImageView with the first image.
        if (videoController.hasVideoContent()) {
            adView.setMediaView(mediaView);
            imageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(imageView);
            mediaView.setVisibility(View.GONE);
            imageView.setImageDrawable(nativeAppInstallAd.getImages().get(0).getDrawable());
        }
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        TextView headlineView = (TextView) adView.getHeadlineView();
        TextView bodyView = (TextView) (adView.getBodyView());
        Button actionButton = (Button) adView.getCallToActionView();

        TextView sponsoredTextView = null;
        if (sponsoredTextId != JBResource.UNKNOWN_ID) {
            sponsoredTextView = (TextView) adView.findViewById(sponsoredTextId);
        }

        // Set ad title capitalize
        String actionTitle = nativeAppInstallAd.getCallToAction().toString();
        // Sentence case for the button label, so "INSTALL NOW" becomes "Install now".
        String firstLetter = actionTitle.substring(0, 1).toUpperCase();
        String others = actionTitle.substring(1, actionTitle.length()).toLowerCase();
        actionTitle = firstLetter + others;

        LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) adView.getIconView().getLayoutParams();
        LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) actionButton.getLayoutParams();

        // Same width rule as for content ads, except that the icon measured here stays visible.
        adMobTitleViewWidth = adBounds.width() -
                (iconParams.width + iconParams.leftMargin + iconParams.rightMargin) -
                (buttonParams.width + buttonParams.leftMargin + buttonParams.rightMargin) -
                JBResource.getPxInt(15);
        adMobBodyViewWidth = adMobTitleViewWidth * TextViewCompat.getMaxLines(bodyView);

        onAdmobAdView(headlineView, nativeAppInstallAd.getHeadline().toString(), ADMOB_MIN_TITLE_INSTALL_CHAR_COUNT,
                bodyView, nativeAppInstallAd.getBody().toString(), ADMOB_MIN_BODY_CHAR_COUNT,
                actionButton, actionTitle,
                sponsoredTextView);

        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * The headline is broken and fitted at the single title width. The body is broken at the title
     * width but fitted across adMobBodyViewWidth, which spreads the budget over all its lines.
     */
    private void onAdmobAdView(final TextView headlineView, String headlineString, int headlineMaxChars,
                               final TextView bodyView, String bodyString, int bodyMaxChars,
                               final Button actionButton, String actionButtonString,
                               final TextView sponsoredTextView) {

        if (headlineView != null) setTextSizeFitTo(headlineView, adMobTitleViewWidth, adMobTitleViewWidth, headlineString, headlineMaxChars);
        if (bodyView != null) setTextSizeFitTo(bodyView, adMobTitleViewWidth, adMobBodyViewWidth, bodyString, bodyMaxChars);
        
        if (actionButton != null) {
            Rect rect = new Rect();
            // The text bounds are compared with the layout width minus the horizontal padding. For
            // example, a width of 200 with 16+16 padding leaves 168, so a label measuring 190 gets
            // the line-broken string. This only means something when the layout width is a fixed
            // pixel value.
            int paddingHorizontal = actionButton.getPaddingLeft() + actionButton.getPaddingRight();
            int useWidth = actionButton.getLayoutParams().width - paddingHorizontal;
            actionButton.getPaint().getTextBounds(actionButtonString, 0, actionButtonString.length(), rect);
            if (rect.width() > useWidth) {
                actionButton.setText(JBCInAppAd.getLineBreakString(actionButtonString));
            } else {
                actionButton.setText(actionButtonString);
            }
            actionButton.setVisibility(View.VISIBLE);
        }
        
        if (sponsoredTextView != null) {
            // Only in right-to-left layouts does the sponsored label wrap its content and get
            // moved horizontally after the first layout pass.
            if (JBDevice.isRTL()) {
                sponsoredTextView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                ViewTreeObserver vto = sponsoredTextView.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the repositioning runs once per
                        // bind.
                        OSVersionException.removeOnGlobalLayoutListener(sponsoredTextView, this);

                        Rect stextRect = new Rect();
                        sponsoredTextView.getPaint().getTextBounds(
                                sponsoredTextView.getText().toString(),
                                0,
                                sponsoredTextView.getText().length(),
                                stextRect);
                        
                        Rect actionRect = new Rect();
                        actionButton.getGlobalVisibleRect(actionRect);
                        // The offset lines up the label's glyphs with the button's right edge. For
                        // example, a measured width of 100 and a text width of 60 give a slack of
                        // (100−60)/2=20, so left = right − 80 and the text ends at right.
                        int left = actionRect.right - (sponsoredTextView.getMeasuredWidth() - (sponsoredTextView.getMeasuredWidth() - stextRect.width()) / 2);
                        sponsoredTextView.setX(left);
                    }
                });
            }
        }
    }

    /**
     * For multi-line views the line breaking is simulated first. When the broken text needs more
     * lines than maxLines, the width of its last line is taken out of fitWidth. For example, with
     * maxLines 2, three lines and a last line of 40px, the size is computed for fitWidth − 40.
     * Single-line views use the full fitWidth.
     */
    private void setTextSizeFitTo(TextView view, int breakWidth, int fitWidth, String text, int count) {
        if (view != null) {
            float fontSize;
            int lastWidth = 0;
            Paint paint = view.getPaint();

            int maxLines = TextViewCompat.getMaxLines(view);
            if (maxLines > 1) {
                String textTemp = JBCInAppAd.getLineBreakString(text, breakWidth, paint);
                textTemp = JBCInAppAd.getMinCharacterCountString(textTemp, count);
                String[] splitedText = textTemp.split("\r\n|\r|\n");
                if (splitedText.length > maxLines) {
                    lastWidth = (int) Math.ceil(paint.measureText(splitedText[splitedText.length - 1]));
                }
            }
            fontSize = JBCInAppAd.getMinCharacterCountStringFontSize(text, count, fitWidth - lastWidth, paint);
            // The size is applied in pixels, matching the widths used to compute it. The original
            // text is set, not the broken version.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            view.setText(text);
            view.invalidate();
        }
    }

    /**
     * Only resumed, paused and destroyed are forwarded, to resume, pause and destroy; the other
     * events are ignored.
     */
    private class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        @Override
        public void onActivityStarted(Activity activity) {}
        @Override
        public void onActivityResumed(Activity activity) {
            resume();
        }
        @Override
        public void onActivityPaused(Activity activity) {
            pause();
        }
        @Override
        public void onActivityStopped(Activity activity) {}
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        @Override
        public void onActivityDestroyed(Activity activity) {
            destroy();
        }
    }

    // Ad listener
    private class AdmobAppInstallAdLoadedListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener {
        @Override
        public void onAppInstallAdLoaded(final NativeAppInstallAd nativeAppInstallAd) {
            // Binding runs through JBThread.runAsyncOnMain, and any exception is printed instead
            // of reaching the SDK callback.
            JBThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        onAdmobInstallAdLoaded(nativeAppInstallAd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private class AdmobContentAdLoadedListener implements NativeContentAd.OnContentAdLoadedListener {
        @Override
        public void onContentAdLoaded(final NativeContentAd nativeContentAd) {
            JBThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        onAdmobContentAdLoaded(nativeContentAd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private class AdmobAdListener extends com.google.android.gms.ads.AdListener {
        @Override
        public void onAdFailedToLoad(final int errorCode) {
            // Every Admob load failure leads to the fallback path; the error code is passed along.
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

    private class AdmobVideoLifecycleCallbacks extends VideoController.VideoLifecycleCallbacks {
        /**
         * Registered for install ads, but it adds nothing beyond the base behaviour.
         */
        @Override
        public void onVideoEnd() {
            super.onVideoEnd();
        }
    }

    private class FacebookAdListener implements AdListener {
        @Override
        public void onAdLoaded(Ad ad) {

            // Checking release here stops a response that arrives late from building views on a
            // released instance.
            if (!release) {
                try {
                    onFacebookAdLoaded();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {

            if (!release) {
                try {
                    onFacebookAdError(adError);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onAdClicked(Ad ad) {}
        @Override
        public void onLoggingImpression(Ad ad) {}
    }

    // Ad load results
    protected void onAdmobInstallAdLoaded(final NativeAppInstallAd nativeAppInstallAd) {
        // The ad is stored before its view exists, which is what lets resetAd and destroy
        // dereference it whenever the view field is set.
        admobInstallAd = nativeAppInstallAd;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // For example, a name of the form a_xmlType_b resolves to the layout a_install_b.
        // Inflating with a null root gives no parent layout params; onMeasure and onLayout size
        // the view instead.
        admobInstallAdView = (NativeAppInstallAdView) inflater.inflate(JBResource.getId("layout", admobAdContentXmlName.replace("xmlType", "install")), null);
        loadAdmobInstallAdView(nativeAppInstallAd, admobInstallAdView);
        addView(admobInstallAdView);
        // The base class is notified before the owner callback, in the same order in all three
        // loaded handlers.
        performAdLoaded();
        onMainAdCallback.onMainAdLoaded();   
    }

    protected void onAdmobContentAdLoaded(final NativeContentAd nativeContentAd) {
        // Same sequence as the install handler, but with the "content" layout variant and the
        // content field pair.
        admobContentAd = nativeContentAd;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        admobContentAdView = (NativeContentAdView) inflater.inflate(JBResource.getId("layout", admobAdContentXmlName.replace("xmlType", "content")), null);
        loadAdmobContentAdView(nativeContentAd, admobContentAdView);
        addView(admobContentAdView);
        performAdLoaded();
        onMainAdCallback.onMainAdLoaded();   
    }

    protected void onAdmobAdFailedToLoad(final int errorCode) {
        // The result is not used. Once the list is exhausted reloadAd returns false and no further
        // load happens.
        reloadAd();
    }

    protected void onFacebookAdLoaded() {
        // Layouts vary by id, so every asset below is optional: the id must resolve and the view
        // must have the expected type before it is used.
        facebookAdMainLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(JBResource.getId("layout", facebookAdContentXmlName), null);

        int iconId = JBResource.getId("id", "native_ad_icon");
        int headlineId = JBResource.getId("id", "native_ad_title");
        int bodyId = JBResource.getId("id", "native_ad_body");
        int mediaId = JBResource.getId("id", "native_ad_media");
        int sponsoredTextId = JBResource.getId("id", "native_ad_sponsored_text");
        int actionButtonId = JBResource.getId("id", "native_ad_call_to_action");
        int choicesContainerId = JBResource.getId("id", "native_ad_choices_container");

        List<View> clickableViews = new ArrayList<>();
        View view;

        // Icon, headline, body, media and button are added to the clickable list, but the
        // sponsored label is not.
        if (iconId != JBResource.UNKNOWN_ID) {
            view = facebookAdMainLayout.findViewById(iconId);
            if (view != null && view instanceof ImageView) {
                clickableViews.add((ImageView) view);
            }
        }
        if (headlineId != JBResource.UNKNOWN_ID) {
            view = facebookAdMainLayout.findViewById(headlineId);
            if (view != null && view instanceof TextView) {
                clickableViews.add((TextView) view);
            }
        }
        if (bodyId != JBResource.UNKNOWN_ID) {
            view = facebookAdMainLayout.findViewById(bodyId);
            if (view != null && view instanceof TextView) {
                clickableViews.add((TextView) view);
            }
        }
        if (mediaId != JBResource.UNKNOWN_ID) {
            view = facebookAdMainLayout.findViewById(mediaId);
            if (view != null && view instanceof com.facebook.ads.MediaView) {
                clickableViews.add((com.facebook.ads.MediaView) view);
            }
        }
        // The sponsored label gets a black background at alpha 153 of 255, about 60%.
        if (sponsoredTextId != JBResource.UNKNOWN_ID) {
            view = facebookAdMainLayout.findViewById(sponsoredTextId);
            if (view != null && view instanceof TextView) {
                ((TextView) view).setBackgroundColor(Color.argb(153, 0, 0, 0));
            }
        }
        if (actionButtonId != JBResource.UNKNOWN_ID) {
            view = facebookAdMainLayout.findViewById(actionButtonId);
            if (view != null && view instanceof Button) {
                Button actionButton = (Button) view;

                // Set content
                String actionString = facebookNativeAd.getAdCallToAction();

                // Set button to fit text
                Rect rect = new Rect();
                // Same fit rule as the Admob button: the label is line-broken when its text bounds
                // exceed the layout width minus padding.
                int paddingHorizontal = actionButton.getPaddingLeft() + actionButton.getPaddingRight();
                int useWidth = actionButton.getLayoutParams().width - paddingHorizontal;
                actionButton.getPaint().getTextBounds(actionString, 0, actionString.length(), rect);
                if (rect.width() > useWidth) {
                    actionButton.setText(JBCInAppAd.getLineBreakString(actionString));
                } else {
                    actionButton.setText(actionString);
                }
                actionButton.setVisibility(View.VISIBLE);
                clickableViews.add(actionButton);
            }
        }
        // The AdChoices view is added into the container only when the layout provides a ViewGroup
        // with that id.
        if (choicesContainerId != JBResource.UNKNOWN_ID) {
            view = facebookAdMainLayout.findViewById(choicesContainerId);
            if (view != null && view instanceof ViewGroup) {
                ((ViewGroup) view).addView(new AdChoicesView(getContext(), facebookNativeAd, true));
            }
        }
        
        // The layout is added before it is registered. A MediaView is passed only when the media
        // id resolves to one, and null otherwise.
        addView(facebookAdMainLayout);
        facebookNativeAd.registerViewForInteraction(facebookAdMainLayout, facebookAdMainLayout.findViewById(mediaId) instanceof com.facebook.ads.MediaView ? (com.facebook.ads.MediaView) facebookAdMainLayout.findViewById(mediaId) : null, clickableViews);
        performAdLoaded();
        onMainAdCallback.onMainAdLoaded();
    }

    protected void onFacebookAdError(AdError adError) {
        // A Facebook error falls back to the next entry in the same way as an Admob failure.
        reloadAd();
    }
}
