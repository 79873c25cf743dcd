/*
 * Builds and runs the in-app shop screen. The screen is a scrolling column under an overlaid
 * navigation bar, holding an upgrade control, one item control per purchasable pack, a title
 * control, two app promotion banners, and ad views that are appended only once they report a load.
 * The static present methods create the view, and init sizes it, attaches it to the given parent
 * and fills it from the options map. On phones it then slides up and on tablets it fades in; after
 * that the upgrade video plays and the target item, or the upgrade control, bounces. Tapping an
 * unowned item starts a purchase through the in-app service, and on success the affected controls
 * animate into the purchased style and the OnListener is told. dismissInAppShopView runs the
 * entrance in reverse, then releases the video, ads and item controls and detaches the view.
 */
package com.privodex.Moldiv.main.shop;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.MoldivInfo;
import com.privodex.Moldiv.main.ui.BackgroundView;
import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.control.inapp.JBCInAppAd;
import com.privodex.lib.control.inapp.JBCInAppAdBannerView;
import com.privodex.lib.control.inapp.JBCInAppAdScrollView;
import com.privodex.lib.control.inapp.JBCInAppAdView;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.control.inapp.billing.JBCInAppBilling;
import com.privodex.lib.control.ui.JBCViewGroup;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.others.util.JBViewUtil;
import com.privodex.lib.ui.JBScrollView;
import com.privodex.lib.ui.text.JBTextLabel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also acts as the listener for the premium purchase view that upgradeViewClicked presents, so
 * that view's purchase and close events come back here.
 */
public class ShopView extends RelativeLayout implements JBCAbstractInAppView.OnInAppViewListener
{
    private static final String TAG = "ShopView";

    /**
     * The upgrade control is created in initScrollView but only added to the content column by
     * initOptions, so it must exist before setOptions runs.
     */
    private ShopUpgradeControl upgradeView;
    private ShopUpgradeControl control;
    private ShopAppBannersTitleControl appBannersTitleControl;
    private ShopAppBannerControl rookieCamAppBanner;
    private ShopAppBannerControl picsPlayAppBanner;
    /**
     * Holds every item control in on-screen order: all unowned packs first, then the owned ones.
     * getItemControl searches this list, and the purchase animations filter it.
     */
    private ArrayList<ShopItemControl> itemViews;
    /**
     * Fills the whole shop view. Its scroll offset drives the navigation bar background's alpha
     * and is the property the purchase animations tween.
     */
    private JBScrollView scrollView;

    private JBCInAppAdBannerView adBannerView;
    private JBCInAppAdScrollView adScrollView;
    /**
     * Read from a string resource and parsed as an integer in init. It is converted to pixels each
     * time an ad view is sized.
     */
    private int adHeightDip;

    /**
     * Becomes true in initOptions when the options map contains the adBannerIgnored key.
     * initOptions runs before initAdView, so setting it there stops any ad view from being
     * created.
     */
    private boolean adBannerIgnored = false;

    /**
     * Copied from the options map and used only for analytics routes. It stays null when the
     * presenter passed no accessPoint key.
     */
    private String accessPoint;

    public View viewController;

    /**
     * Holds the caller's map by reference, not a copy. release and setOptions call clear on it,
     * which also empties the presenter's own map.
     */
    private HashMap<String, String> options;

    private LinearLayout scrollViewContentLayout;
    private LinearLayout adBannerLayout;
    private RelativeLayout itemViewLayout;

    /**
     * The size every bounds getter derives from. On phones it is the parent's measured size, and
     * on tablets it is a fixed 450 by 720 dip panel converted to pixels.
     */
    private JBSize<Integer> shopViewSize;

    private int adWidth;

    /**
     * A black strip behind the navigation bar. Its alpha follows the scroll offset, falling from 1
     * toward a 0.7 floor.
     */
    private View navigationBarBackgroundView;
    private JBCViewGroup navigationBar;

    /**
     * Set by the presenter. release nulls it, so callbacks that arrive after release notify
     * nobody.
     */
    public OnListener onListener;

    /**
     * Callbacks to the presenter. Purchased carries the bought product keys, and closed fires from
     * the back button. The shop does not dismiss itself, so the presenter must call
     * dismissInAppShopView.
     */
    public interface OnListener {

        public abstract void onInAppShopViewPurchased(View view, String[] inAppKeys);
        public abstract void onInAppShopViewClosed(View view);

    }

    /**
     * Hook that receives the shop view. The present methods call one completion inside init, right
     * after the view is attached, and the other once the entrance animation ends.
     */
    public interface Completable {

        public abstract void complete(ShopView view);

    }

    /************************************************************
     * Construct / Initialize
     ************************************************************/

    public ShopView(Context context) {
        super(context);
    }

    /**
     * Builds and attaches the shop but leaves it at alpha 0, because init sets that alpha and
     * nothing here animates it. It stays invisible until animateInAppShopView runs.
     * presentCompletion is never called on this path.
     */
    public static ShopView presentInAppShopViewWithoutAnimation(ViewGroup transitionView, HashMap<String, String> options, Completable completion, Completable presentCompletion) {

        ShopView view;

        if (JBDevice.getScreenType().isPhone()) {

            view = new ShopView(transitionView.getContext());

        } else {

            // parseBoolean returns false for a missing key, so a tablet adds the shared dimming
            // background unless the options ask otherwise. options must be non-null, because this
            // line and init read it directly.
            boolean ignoreBackground = Boolean.parseBoolean(options.get("ignoreBackground"));
            if (!ignoreBackground) BackgroundView.addBackgroundView(transitionView);

            view = new ShopView(transitionView.getContext());
        }

        view.init(transitionView, options, completion);

        return view;
    }

    /**
     * Creates, attaches and animates the shop in one call. The entrance is posted with a delay of
     * 0.05 on the main thread, and the view is returned at once, before it becomes visible.
     */
    public static ShopView presentInAppShopView(final ViewGroup transitionView, final HashMap<String, String> options, Completable completion, final Completable presentCompletion) {

        if (JBDevice.getScreenType().isPhone()) {

            final ShopView shopView = new ShopView(transitionView.getContext());

            shopView.init(transitionView, options, completion);

            // Posting with a short delay lets the view, just added in init, get measured before
            // the animation reads heights from the parent.
            JBThread.runAsync(new Runnable() { @Override
            public final void run() {

                // animate
                shopView.setAlpha(1.0f);
                // Phone entrance: alpha is set to 1 just before, then the view slides from a
                // translationY equal to the parent's measured height up to 0 over a duration of
                // 0.4.
                JBAnimator.animateViews(0.4f, new JBAnimator.AnimatorsCallback() { @Override
                public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> vvhList, List<Animator> animatorList) {

                    // view
                    vvhList.add(JBAnimator.getVVH(shopView, JBAnimator.getTranslationYHolder(transitionView.getMeasuredHeight(), 0.0f)));

                }}, new Runnable() { @Override
                public void run() {

                    // Order on completion: the caller's hook runs first, then the upgrade video
                    // starts, then the target item bounces. A null targetInAppKey value makes
                    // animateItemView bounce the upgrade control instead.
                    if (presentCompletion != null) presentCompletion.complete(shopView);
                    shopView.didPresent();
                    shopView.animateItemView(options.get("targetInAppKey"));

                }});

            }}, JBThread.Type.MAIN, 0.05f);

            return shopView;
        }

        // Tablet path: the shared background is added before the view, so the background sits
        // below the shop panel in the parent. Both start hidden and fade to alpha 1 together.
        final boolean ignoreBackground = Boolean.parseBoolean(options.get("ignoreBackground"));
        if (!ignoreBackground) BackgroundView.addBackgroundView(transitionView);

        final ShopView shopView = new ShopView(transitionView.getContext());

        shopView.init(transitionView, options, completion);

        JBThread.runAsync(new Runnable() { @Override
        public final void run() {

            // animate
            JBAnimator.animateViews(0.4f, new JBAnimator.AnimatorsCallback() { @Override
            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> vvhList, List<Animator> animatorList) {

                // view
                vvhList.add(JBAnimator.getVVH(shopView, JBAnimator.getAlphaHolder(1.0f)));

                // background
                if (!ignoreBackground && BackgroundView.sharedView != null) vvhList.add(JBAnimator.getVVH(BackgroundView.sharedView, JBAnimator.getAlphaHolder(1.0f)));

            }}, new Runnable() { @Override
            public void run() {

                if (presentCompletion != null) presentCompletion.complete(shopView);
                shopView.didPresent();
                shopView.animateItemView(options.get("targetInAppKey"));

            }});

        }}, JBThread.Type.MAIN, 0.05f);

        return shopView;
    }

    /**
     * Runs only the entrance animation for a shop that is already attached, such as one from
     * presentInAppShopViewWithoutAnimation. The phone, tablet and completion behaviour matches
     * presentInAppShopView.
     */
    public static void animateInAppShopView(final ShopView shopView, final HashMap<String, String> options, final Completable presentCompletion) {

        Runnable animation;

        if (JBDevice.getScreenType().isPhone()) {

            animation = new Runnable() { @Override
            public final void run() {

                // animate
                shopView.setAlpha(1.0f);
                // Unlike presentInAppShopView, the slide starts at the shop's own measured height,
                // not the parent's. On phones the two are equal, because init gives the shop the
                // parent's size.
                JBAnimator.animateViews(0.4f, new JBAnimator.AnimatorsCallback() { @Override
                public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> vvhList, List<Animator> animatorList) {

                    // view
                    vvhList.add(JBAnimator.getVVH(shopView, JBAnimator.getTranslationYHolder(shopView.getMeasuredHeight(), 0.0f)));

                }}, new Runnable() { @Override
                public void run() {

                    if (presentCompletion != null) presentCompletion.complete(shopView);
                    shopView.didPresent();
                    shopView.animateItemView(options.get("targetInAppKey"));

                }});

            }};

        } else {

            animation = new Runnable() { @Override
            public final void run() {

                // ignoreBackground is read when the animation runs, not when this method is
                // called. A change to the map in between is therefore seen, and a map cleared by
                // release reads as false.
                final boolean ignoreBackground = Boolean.parseBoolean(options.get("ignoreBackground"));

                // animate
                JBAnimator.animateViews(0.4f, new JBAnimator.AnimatorsCallback() { @Override
                public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> vvhList, List<Animator> animatorList) {

                    // view
                    vvhList.add(JBAnimator.getVVH(shopView, JBAnimator.getAlphaHolder(1.0f)));

                    // background
                    if (!ignoreBackground && BackgroundView.sharedView != null) vvhList.add(JBAnimator.getVVH(BackgroundView.sharedView, JBAnimator.getAlphaHolder(1.0f)));

                }}, new Runnable() { @Override
                public void run() {

                    if (presentCompletion != null) presentCompletion.complete(shopView);
                    shopView.didPresent();
                    shopView.animateItemView(options.get("targetInAppKey"));

                }});

            }};
        }

        // The delay of 0.05 is the same one the present methods use before starting the entrance.
        JBThread.runAsync(animation, JBThread.Type.MAIN, 0.05f);
    }

    /**
     * The order matters. shopViewSize must be set before initScrollView, because every bounds
     * getter reads it. initScrollView must create the scroll view, content column and upgrade
     * control before setOptions fills them. setOptions must run before initAdView so that the
     * adBannerIgnored key takes effect.
     */
    private void init(final ViewGroup transitionView, HashMap<String, String> options, Completable completion) {

        if (JBDevice.getScreenType().isPhone()) {

            // Phones use the parent's measured size. If the parent has not been measured yet, both
            // values are 0 and every derived bound collapses to zero.
            shopViewSize = new JBSize<Integer>(transitionView.getMeasuredWidth(), transitionView.getMeasuredHeight());

            initScrollView();

            // initialize options
            setOptions(options);

            // layout
            setAlpha(0.0f);
            transitionView.addView(this);

        } else {

            // Tablets get a fixed panel of 450 by 720 dip, converted to pixels, whatever the
            // parent's size.
            shopViewSize = new JBSize<Integer>(JBResource.getPxInt(450.0f), JBResource.getPxInt(720.0f));

            initScrollView();

            // initialize options
            setOptions(options);

            // layout
            setAlpha(0.0f);
            // Centres the panel by hand. For example, a 1536 by 2048 parent and a 900 by 1440
            // panel give x = 318 and y = 304.
            int x = (transitionView.getMeasuredWidth() - shopViewSize.width) / 2;
            int y = (transitionView.getMeasuredHeight() - shopViewSize.height) / 2;
            layout(x, y, (x + shopViewSize.width), (y + shopViewSize.height));
            transitionView.addView(this);

        }

        // The presenter's completion runs after the view is attached and filled but before the
        // video is prepared and the entry animations are primed.
        if (completion != null) completion.complete(this);
        willPresent();

        // Only primes the bounce when the key is present. animateItemView later runs with that
        // same value, or with null, which picks the upgrade control.
        if (options.containsKey("targetInAppKey")) prepareAnimateItemView(options.get("targetInAppKey"));

        // These RelativeLayout params centre the view in a RelativeLayout parent and replace the
        // manual layout call on the next layout pass.
        LayoutParams layoutParams = new LayoutParams(shopViewSize.width, shopViewSize.height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(layoutParams);

        // configure
        setBackgroundColor(Color.BLACK);

        // Ads span the full shop width. Their height comes from a dip value in resources,
        // converted to pixels when each ad view is sized.
        adWidth = shopViewSize.width;
        adHeightDip = Integer.parseInt(JBResource.getString("advertise_shop_height_dip"));
        initAdView(transitionView.getContext());
    }

    /**
     * Creates the banner and scroll ads but attaches neither. Each one inserts itself into the
     * content column from its onAdLoaded callback, so a failed load leaves no empty slot.
     */
    private void initAdView(Context context) {
        // Skipped entirely when ads are off or the options carried adBannerIgnored. adBannerView
        // and adScrollView then stay null, and the ad methods below check for that.
        if (JBCInAppAd.useAd() && !adBannerIgnored) {

            adBannerLayout = new LinearLayout(context);
            adBannerLayout.setOrientation(LinearLayout.VERTICAL);

            // A zero-height spacer placed first in the banner's vertical wrapper, ahead of the
            // banner itself.
            View topEmptyView = new View(context);
            topEmptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
            adBannerLayout.addView(topEmptyView);

            // The two rects are identical, each the full ad width by the ad height in pixels. The
            // ad unit ids come from a string resource.
            adBannerView = new JBCInAppAdBannerView(context, JBCInAppAdBannerView.getAdmobIdTypes(JBResource.getString("advertise_shop_admob")), new
                    Rect(0, 0, adWidth, JBResource.getPxInt(adHeightDip)), new Rect(0, 0, adWidth, JBResource.getPxInt(adHeightDip)));
            adBannerView.setAdMenuType(JBCInAppAd.MenuType.SHOP_BANNER);
            adBannerView.setLayoutParams(new RelativeLayout.LayoutParams(adWidth, JBResource.getPxInt(adHeightDip)));
            adBannerView.setOnAdListener(new JBCInAppAdView.OnAdListener() {
                @Override
                public void onAdError(Error error) {
                    new StringBuilder("SHOP BANNER AD ERROR : ").append(error.getMessage());
                }

                @Override
                public void onAdLoaded() {
                    // Does nothing if the content column does not exist yet. Otherwise it inserts
                    // the banner wrapper, and the try block absorbs failures such as a second load
                    // callback: the wrapper already has a parent, and ViewGroup.addView throws
                    // IllegalStateException for that.
                    if (scrollViewContentLayout != null) {
                        try {
                            // If the scroll ad is not attached yet, the banner goes to the end of
                            // the column. Otherwise it takes the scroll ad's index, which pushes
                            // the scroll ad down so the banner always sits above it.
                            if (adScrollView.getParent() == null) {
                                scrollViewContentLayout.addView(adBannerLayout);
                            } else {
                                scrollViewContentLayout.addView(adBannerLayout, scrollViewContentLayout.indexOfChild(adScrollView));
                            }
                            adBannerView.setFocusable(false);
                            adBannerView.setFocusableInTouchMode(false);
                            adBannerLayout.setFocusable(false);
                            adBannerLayout.setFocusableInTouchMode(false);
                        } catch (Exception e) {

                        }
                    }
                }
            });

            adBannerLayout.addView(adBannerView);

            // scroll ad
            adScrollView = new JBCInAppAdScrollView(context, JBResource.getString("advertise_shop_scroll"), JBCInAppAdScrollView.DEFAULT_AD_HEIGHT, JBCInAppAdScrollView.DEFAULT_AD_HEIGHT + 21f, getScrollViewBackgroundColor(), Color.WHITE, "ad_facebook_scroll_empty_title", "ad_facebook_scroll_empty_title");
            adScrollView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, JBResource.getPxInt(JBCInAppAdScrollView.DEFAULT_AD_HEIGHT + 21f)));
            adScrollView.setOnAdListener(new JBCInAppAdView.OnAdListener() {
                @Override
                public void onAdError(Error error) {
                    new StringBuilder("SHOP SCROLL AD ERROR : ").append(error.getMessage());
                }

                @Override
                public void onAdLoaded() {
                    if (scrollViewContentLayout != null) {
                        try {
                            // The parent check lets repeated load callbacks reuse the attached
                            // view instead of adding it twice.
                            if (adScrollView.getParent() != scrollViewContentLayout) {
                                scrollViewContentLayout.addView(adScrollView);
                            }
                            adScrollView.setFocusable(false);
                            adScrollView.setFocusableInTouchMode(false);
                        } catch (Exception e) {

                        }
                    }
                }
            });

        }
    }

    /**
     * Fills the content column from top to bottom: a spacer, the upgrade control, the pack items,
     * the title control, then the two promotion banners. y keeps the running top offset in pixels
     * and supplies the top of the bounds passed to the title and banner controls.
     */
    private void initOptions() {

        itemViews = new ArrayList<ShopItemControl>();

        // The column goes into the scroll view here, not in initScrollView, so it only becomes
        // scrollable once options exist.
        scrollView.addView(scrollViewContentLayout);

        // The black spacer is as tall as the navigation bar. It keeps the first real content from
        // starting underneath the bar, which is drawn on top of the scroll view.
        View emptyView = new View(getContext());
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getNavigationBarHeight()));
        emptyView.setBackgroundColor(Color.BLACK);
        scrollViewContentLayout.addView(emptyView);

        // layout
        int y = 0;
        y += getNavigationBarHeight();

        // upgrade
        Rect upgradeViewBounds = getUpgradeViewBounds();
        // The upgrade control's size comes from getUpgradeViewBounds. At this point the scroll
        // offset is 0, so that is the full control size.
        upgradeView.setLayoutParams(new LinearLayout.LayoutParams(upgradeViewBounds.width(), upgradeViewBounds.height()));
        scrollViewContentLayout.addView(upgradeView);
        y += upgradeView.getMeasuredHeight();

        // item views
        Rect scrollViewBounds = getScrollViewBounds();
        // Items are sized from the full scroll view bounds, rebased to origin 0,0.
        Rect itemViewBounds = new Rect(0, 0, scrollViewBounds.width(), scrollViewBounds.height());
        JBSize itemViewSize = ShopItemControl.itemControlSize(itemViewBounds);
        // Puts the target pack first if it is one of the known keys. Otherwise the default order
        // is kept.
        ArrayList<String> keys = getInAppKeys(options.get("targetInAppKey"));
        LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A RelativeLayout holds the items, so each item is chained below the one before by view
        // id, not by linear order.
        itemViewLayout = new RelativeLayout(getContext());
        itemViewLayout.setLayoutParams(itemLayoutParams);

        int height = 0;

        // unowned items first, then owned items
        for (int i = 0; i < 2; i++) {
            // Two passes over the same keys. Pass 0 builds controls only for unowned packs and
            // pass 1 only for owned ones, so each key gets one control and owned packs sink to the
            // bottom. With the target sticker key owned, the order is frame, effect, background,
            // then sticker.
            for (int kd = 0; kd < keys.size(); kd++) {

                String key = keys.get(kd);

                ShopItemControl itemView = null;

                // LayoutParams here resolves to RelativeLayout.LayoutParams, because the class
                // extends RelativeLayout. That is what allows the BELOW rule added below.
                LayoutParams layoutParams = new LayoutParams((Integer) itemViewSize.width, (Integer) itemViewSize.height);

                // Unowned packs get the normal options and view type. Owned packs in pass 1 are
                // built in the PURCHASED type, so they show the purchased state from the start.
                if (i == 0 && !JBCInAppService.getOwnedInApp(key)) {

                    itemView = new ShopItemControl(getContext(), new Rect(0, 0, (Integer) itemViewSize.width,
                            (Integer) itemViewSize.height), key);

                    itemView.setOptions(getOptionsForInAppKey(key));

                } else if (i == 1 && JBCInAppService.getOwnedInApp(key)) {

                    itemView = new ShopItemControl(getContext(), new Rect(0, 0, (Integer) itemViewSize.width,
                            (Integer) itemViewSize.height), key);

                    itemView.setOptions(getOptionsForInAppKey(key), ShopItemControl.ViewType.PURCHASED);

                }

                if (itemView != null) {

                    // A generated id is needed, because the next item's BELOW rule refers to this
                    // view by id.
                    itemView.setId(JBFeature.generateViewId());

                    // The first item has no rule and sits at the top. Each later item is placed
                    // below the last child added so far.
                    if (itemViewLayout.getChildCount() > 0) {

                        // place below the last added item
                        int toBottomId = itemViewLayout.getChildAt(itemViewLayout.getChildCount() - 1).getId();
                        layoutParams.addRule(RelativeLayout.BELOW, toBottomId);
                    }

                    // configure
                    itemView.setClipChildren(false);

                    itemView.setLayoutParams(layoutParams);
                    // Only unowned packs get the click listener, so owned items ignore taps. The
                    // listener checks ownership again at tap time.
                    if (!JBCInAppService.getOwnedInApp(itemView.inAppKey)) {
                        itemView.setOnClickListener(itemViewClickListener);
                    }

                    itemViewLayout.addView(itemView);
                    itemViews.add(itemView);

                    // The holder's height is the sum of the item heights. For example, four items
                    // of 200 px give 800 px.
                    height += (Integer) itemViewSize.height;
                }
            }
        }
        // The holder is WRAP_CONTENT when created, so the computed sum replaces that before it is
        // added to the column.
        itemViewLayout.getLayoutParams().height = height;
        scrollViewContentLayout.addView(itemViewLayout);
        y += height;

        // apps title
        y += getPrivoDexAppsMarginTop();

        JBSize appBannersTitleViewSize = ShopAppBannersTitleControl.appBannersTitleViewSize(itemViewBounds);
        // The same margin is added to y above and applied as a top margin here, so y stays in step
        // with where the title actually lands.
        LinearLayout.LayoutParams appsTitleBannerLayoutParams = new LinearLayout.LayoutParams((Integer) appBannersTitleViewSize.width, (Integer) appBannersTitleViewSize.height);

        // margin
        appsTitleBannerLayoutParams.setMargins(0, getPrivoDexAppsMarginTop(), 0, 0);

        // add title banner
        appBannersTitleControl = new ShopAppBannersTitleControl(getContext(), new Rect(0, y, (Integer) appBannersTitleViewSize.width,
                (Integer) appBannersTitleViewSize.height + y));

        // configure
        appBannersTitleControl.setLayoutParams(appsTitleBannerLayoutParams);
        // Tapping the title opens an external link built by JBFeature.
        appBannersTitleControl.setOnClickListener(appBannersTitleControlClickListener);

        // add view
        scrollViewContentLayout.addView(appBannersTitleControl);
        // y now points at the top of the first promotion banner.
        y += (Integer) appBannersTitleViewSize.height;

        // Both promotion banners share one size, derived from the item bounds. Each gets its own
        // LinearLayout params instance.
        JBSize appBannerSize = ShopAppBannerControl.appBannerControlSize(itemViewBounds);
        LinearLayout.LayoutParams rookieCamBannerLayoutParams = new LinearLayout.LayoutParams((Integer) appBannerSize.width, (Integer)
                appBannerSize.height);

        // rookie cam
        rookieCamAppBanner = new ShopAppBannerControl(getContext(), new Rect(0, y, (Integer) appBannerSize.width,
                (Integer) appBannerSize.height + y));

        // Keys the banner control reads for its display. The title is a fixed string, and the
        // subtitles and download count come from string resources.
        HashMap<String, String> rookieCamAppBannerOptions = new HashMap<String, String>();
        rookieCamAppBannerOptions.put("title", "ROOKIE CAM");
        rookieCamAppBannerOptions.put("subTitle", JBResource.getString("settings_rookie_cam"));
        rookieCamAppBannerOptions.put("shortSubTitle", JBResource.getString("settings_rookie_cam_short"));
        rookieCamAppBannerOptions.put("additionalTitle", JBResource.getString("rookie_cam_downloads"));
        rookieCamAppBannerOptions.put("iconImageName", "iap_rookiecam_i");
        // packageName decides what a tap does. appBannerControl opens a store page or launches the
        // installed app, and does nothing when this is null.
        rookieCamAppBannerOptions.put("packageName", JBFeature.getRookieCamPackageName());
        rookieCamAppBanner.setOptions(rookieCamAppBannerOptions);
        // name is only used as the promotion label in the click analytics event.
        rookieCamAppBanner.name = "RookieCam";
        rookieCamAppBanner.setOnClickListener(appBannerControlClickListener);

        // set params
        rookieCamAppBanner.setLayoutParams(rookieCamBannerLayoutParams);

        // add view
        scrollViewContentLayout.addView(rookieCamAppBanner);
        y += (Integer) appBannerSize.height;


        // picsplay
        LinearLayout.LayoutParams picsPlayBannerLayoutParams = new LinearLayout.LayoutParams((Integer) appBannerSize.width, (Integer)
                appBannerSize.height);

        picsPlayAppBanner = new ShopAppBannerControl(getContext(), new Rect(0, y, (Integer) appBannerSize.width,
                (Integer) appBannerSize.height + y));

        HashMap<String, String> picsPlayAppBannerOptions = new HashMap<String, String>();
        picsPlayAppBannerOptions.put("title", "PICSPLAY");
        picsPlayAppBannerOptions.put("subTitle", JBResource.getString("settings_picsplay"));
        picsPlayAppBannerOptions.put("shortSubTitle", JBResource.getString("settings_picsplay_short"));
        picsPlayAppBannerOptions.put("additionalTitle", JBResource.getString("picsplay_downloads"));
        picsPlayAppBannerOptions.put("iconImageName", "iap_picsplay_i");
        picsPlayAppBannerOptions.put("packageName", JBFeature.getPicsPlayPackageName());
        picsPlayAppBanner.setOptions(picsPlayAppBannerOptions);
        picsPlayAppBanner.name = "PicsPlay";
        picsPlayAppBanner.setOnClickListener(appBannerControlClickListener);

        // set params
        picsPlayAppBanner.setLayoutParams(picsPlayBannerLayoutParams);

        // add view
        scrollViewContentLayout.addView(picsPlayAppBanner);
        y += (Integer) appBannerSize.height;

        // handle access point
        if (options.containsKey("accessPoint")) {

            // Stored for the purchase analytics in itemViewClicked. The route event below is
            // logged once per shop build.
            accessPoint = options.get("accessPoint");

            JBCLog.logEvent("Shop", JBCLog.getParams("Route", getShopRoutePurchasePoint(accessPoint)));

        }

        // Only the key's presence is checked, so any value, even "false", suppresses the ads.
        if (options.containsKey("adBannerIgnored")) {
            adBannerIgnored = true;
        }
    }

    /**
     * Creates the fixed layers in z-order: the scroll view first, then the navigation background,
     * then the navigation bar. Later children draw on top, so the bar overlays the scrolling
     * content.
     */
    private void initScrollView() {

        Rect scrollViewBounds = getScrollViewBounds();
        LayoutParams scrollViewLayoutParams = new LayoutParams(scrollViewBounds.width(), scrollViewBounds.height());

        scrollView = new JBScrollView(getContext());
        scrollView.setLayoutParams(scrollViewLayoutParams);
        // Children are clipped to the scroll view's bounds, while clipToPadding false lets content
        // draw into any padding.
        scrollView.setClipChildren(true);
        scrollView.setClipToPadding(false);
        scrollView.setBackgroundColor(getScrollViewBackgroundColor());
        // Only scroll changes are used. They pass the new vertical offset straight to the title
        // opacity method.
        scrollView.setOnScrollListener(new JBScrollView.OnScrollListener() {
            @Override
            public void onScrollEnded() {

            }

            @Override
            public void onScrollChanged(JBScrollView view, int x, int y, int oldX, int oldY) {
                changeTitleBackgroundOpacityWithOffset(y);
            }

            @Override
            public void onScrollStarted() {

            }
        });

        addView(scrollView);

        LayoutParams scrollViewContentLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // A vertical column that fills the scroll view. initOptions and the ad callbacks add all
        // scrollable content to it.
        scrollViewContentLayout = new LinearLayout(getContext());
        scrollViewContentLayout.setLayoutParams(scrollViewContentLayoutParams);
        scrollViewContentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollViewContentLayout.setClipChildren(false);
        scrollViewContentLayout.setGravity(Gravity.CENTER);
        scrollViewContentLayout.setBackgroundColor(getScrollViewBackgroundColor());

        // title background view
        Rect navigationBounds = getNavigationBounds();
        LayoutParams navigationBarBackgroundViewLayoutParams = new LayoutParams(navigationBounds.width(), navigationBounds.height());

        // Starts fully opaque at alpha 1. changeTitleBackgroundOpacityWithOffset lowers it as the
        // user scrolls.
        navigationBarBackgroundView = new View(getContext());
        navigationBarBackgroundView.setLayoutParams(navigationBarBackgroundViewLayoutParams);
        navigationBarBackgroundView.setBackgroundColor(Color.BLACK);
        addView(navigationBarBackgroundView);

        // navigation bar
        navigationBar = getNavigationItem();
        // The bar reuses the background view's params object, so both share the same width, height
        // and top-left position.
        navigationBar.setLayoutParams(navigationBarBackgroundViewLayoutParams);
        addView(navigationBar);

        // upgrade
        upgradeView = new ShopUpgradeControl(getContext(), scrollViewBounds);
        // Taps on the upgrade control open the premium purchase view, unless the premium pack is
        // already owned.
        upgradeView.setOnClickListener(upgradeViewClickListener);
    }

    /************************************************************
     * Present / Dismiss
     ************************************************************/

    public static void dismissInAppShopView(final ShopView shopView, HashMap<String, String> options, final Runnable completion) {

        // Phone dismissal pauses the video first, then slides the shop down by its height. When
        // the animation ends it releases and detaches the view synchronously and posts the
        // caller's completion with a delay of 0.05, so the completion runs after removal.
        if (JBDevice.getScreenType().isPhone()) {

            // willRelease runs before the animation starts, so video playback stops while the view
            // is still on screen.
            shopView.willRelease();

            JBAnimator.animateViews(0.4f, new JBAnimator.AnimatorsCallback() { @Override
            public final void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> vvhList, List<Animator> animatorList) {

                // view
                vvhList.add(JBAnimator.getVVH(shopView, JBAnimator.getTranslationYHolder(shopView.getMeasuredHeight())));

            }}, new Runnable() { @Override
            public final void run() {

                JBThread.runAsync(new Runnable() { @Override
                public void run() {

                    if (completion != null) completion.run();

                }}, JBThread.Type.MAIN, 0.05f);

                // release clears the options and item controls first. didRelease then frees the ad
                // views, and only then is the view taken off its parent.
                shopView.release();
                shopView.didRelease();
                ((ViewGroup) shopView.getParent()).removeView(shopView);

            }});

        } else {


            final boolean ignoreBackground;
            // Unlike the present methods, a null options map is allowed here and counts as not
            // ignoring the background.
            if (options != null) ignoreBackground = Boolean.parseBoolean(options.get("ignoreBackground"));
            else ignoreBackground = false;

            shopView.willRelease();

            // Tablets fade the panel, and the shared background unless it is ignored, to alpha 0
            // over a duration of 0.35.
            JBAnimator.animateViews(0.35f, new JBAnimator.AnimatorsCallback() { @Override
            public final void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> vvhList, List<Animator> animatorList) {

                // view
                vvhList.add(JBAnimator.getVVH(shopView, JBAnimator.getAlphaHolder(0.0f)));

                // background
                if (!ignoreBackground && BackgroundView.sharedView != null) vvhList.add(JBAnimator.getVVH(BackgroundView.sharedView, JBAnimator.getAlphaHolder(0.0f)));

            }}, new Runnable() { @Override
            public final void run() {

                JBThread.runAsync(new Runnable() { @Override
                public void run() {

                    if (completion != null) completion.run();

                }}, JBThread.Type.MAIN, 0.05f);

                shopView.release();
                shopView.didRelease();
                ((ViewGroup) shopView.getParent()).removeView(shopView);
                // Removes the shared background only if this shop was told to use it, mirroring
                // the choice made when presenting.
                if (!ignoreBackground) BackgroundView.removeBackgroundView();

            }});

        }

    }

    /************************************************************
     * Present Customizing
     ************************************************************/

    public ArrayList<String> getInAppKeys() {

        // Default pack order for the item list. A new list is returned on each call, so callers
        // may change it.
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add("moldiv.iap001.frame");
        arrayList.add("moldiv.iap002.effect");
        arrayList.add("moldiv.iap006.sticker");
        arrayList.add("moldiv.iap003.background");

        return arrayList;
    }

    /**
     * Example: a target of moldiv.iap006.sticker gives sticker, frame, effect, background. A null
     * target, or one not in the list, gives the default order unchanged.
     */
    private ArrayList<String> getInAppKeys(String targetInAppKey) {

        if (targetInAppKey == null) return getInAppKeys();

        ArrayList<String> arrayList = new ArrayList<String>();
        ArrayList<String> inAppKeys = getInAppKeys();

        boolean found = false;
        for (String key : inAppKeys) {
            if (targetInAppKey.equals(key)) {
                found = true;
                break;
            }
        }

        // The first loop only checks membership. The target is moved to the front only when it is
        // a known key.
        if (!found) return inAppKeys;

        // target key first, then the rest in order
        arrayList.add(targetInAppKey);
        for (String key : inAppKeys) {
            if (!targetInAppKey.equals(key)) arrayList.add(key);
        }

        return arrayList;
    }

    /**
     * The three tablet and phone pixel sizes below follow the same pattern: a dip value chosen by
     * screen type, converted with getPxInt.
     */
    public int getPrivoDexAppsMarginTop() {
        return JBResource.getPxInt((JBDevice.getScreenType().isTablet()) ? 14.0f : 12.0f);
    }

    /**
     * The navigation bar height is used for the spacer, the bar bounds, the opacity ratio and the
     * scroll-into-view threshold during purchase animations.
     */
    public int getNavigationBarHeight() {
        return JBResource.getPxInt((JBDevice.getScreenType().isTablet()) ? 42.0f : 37.0f);
    }

    public int getNavigationButtonHeight() {
        return JBResource.getPxInt((JBDevice.getScreenType().isTablet()) ? 42.0f : 37.0f);
    }

    public int getNavigationFontSize() {
        return JBResource.getPxInt((JBDevice.getScreenType().isTablet()) ? 18.0f : 16.0f);
    }

    /**
     * The back button has a fixed width of 37 dip, and its height follows the navigation button
     * height.
     */
    public JBSize<Integer> getNavigationBackButtonSize() {
        return new JBSize<Integer>(JBResource.getPxInt(37.0f), getNavigationButtonHeight());
    }

    /**
     * Returns null here. Nothing in this class calls it.
     */
    public JBSize getNavigationRestoreButtonSize(String title) {
        // over ride it
        return null;
    }

    public String getNavigationCenterButtonTitle() {
        return JBResource.getString("iap_shop");
    }

    public String getNavigationRestoreButtonTitle() {
        return JBResource.getString("iap_restore");
    }

    /**
     * When the scroll offset is above 0 it returns the full control size at the origin. Otherwise
     * it shifts the top down by the offset and shrinks the height by the same amount, which at
     * offset 0 is also the full size.
     */
    public Rect getUpgradeViewBounds() {

        // size
        JBSize size = ShopUpgradeControl.upgradeControlSize(getScrollViewBounds());
        if (scrollView.getScrollY() > 0) return new Rect(0, 0, (Integer) size.width, (Integer) size.height);
        return new Rect(0, scrollView.getScrollY(), (Integer) size.width, (Integer) size.height - scrollView.getScrollY());
    }

    /**
     * Builds the display options for one pack: a thumbnail image name, a title and subtitle from
     * string resources, and the name of the accessory view type. The frame pack gets DISCOUNT, and
     * the other three known keys get NORMAL.
     */
    public HashMap getOptionsForInAppKey(String inAppKey) {

        HashMap<String, Object> options = new HashMap<String, Object>();

        ShopItemControl.ViewType viewType;

        if (inAppKey.equals("moldiv.iap002.effect")) {

            options.put("imageName", "iap_filter_thumb");
            options.put("title", JBResource.getString("iap_filters_pack"));
            options.put("subTitle", JBResource.getString("iap_filters_pack_description"));

            // view type
            viewType = ShopItemControl.ViewType.NORMAL;

        } else if (inAppKey.equals("moldiv.iap001.frame")){

            options.put("imageName", "iap_frame_thumb");
            options.put("title", JBResource.getString("iap_frames_pack"));
            options.put("subTitle", JBResource.getString("iap_frames_pack_description"));

            // view type
            viewType = ShopItemControl.ViewType.DISCOUNT;

        } else if (inAppKey.equals("moldiv.iap006.sticker")) {

            options.put("imageName", "iap_sticker_thumb");
            options.put("title", JBResource.getString("iap_stickers_pack"));
            options.put("subTitle", JBResource.getString("iap_stickers_pack_description"));

            // view type
            viewType = ShopItemControl.ViewType.NORMAL;

        } else if (inAppKey.equals("moldiv.iap003.background")) {

            options.put("imageName", "iap_pattern_thumb");
            options.put("title", JBResource.getString("iap_background_pack"));
            options.put("subTitle", JBResource.getString("iap_background_pack_description"));

            // view type
            viewType = ShopItemControl.ViewType.NORMAL;

        } else {

            // Any key outside the four known packs yields null instead of a map.
            return null;

        }

        // accessory view type
        options.put("accessoryViewType", viewType.name());

        return options;
    }

    public Rect getNavigationBounds() {

        // The bounds span the full shop width and the navigation bar's height, from the origin.
        return new Rect(0, 0, shopViewSize.width, getNavigationBarHeight());
    }

    public Rect getScrollViewBounds() {

        // Same size as the whole shop view, since the scroll view fills it.
        return new Rect(0, 0, shopViewSize.width, shopViewSize.height);
    }

    private int getScrollViewBackgroundColor() {
        return Color.parseColor("#f2f2f2");
    }

    /**
     * Groups access points into pack names, ignoring case. For example, "beautyfilters" gives
     * FiltersPack, "Square" gives PatternsPack, and an unlisted value such as "Settings" is
     * returned unchanged.
     */
    public String getShopRoutePurchasePoint(String accessPoint) {

        String route;

        if (accessPoint.equalsIgnoreCase("Filters") || accessPoint.equalsIgnoreCase("BeautyFilters") || accessPoint.equalsIgnoreCase("CollageFilters") || accessPoint.equalsIgnoreCase("Textures")) {
            route = "FiltersPack";
        }
        else if (accessPoint.equalsIgnoreCase("Stickers")) {
            route = "StickersPack";
        }
        else if (accessPoint.equalsIgnoreCase("FramesList") || accessPoint.equalsIgnoreCase("MagazinesList") || accessPoint.equalsIgnoreCase("FramesShuffle") || accessPoint.equalsIgnoreCase("MagazinesShuffle")) {
            route = "FramesPack";
        }
        else if (accessPoint.equalsIgnoreCase("TextLabels") || accessPoint.equalsIgnoreCase("Square") || accessPoint.equalsIgnoreCase("CollageBackgrounds")) {
            route = "PatternsPack";
        }
        else {
            route = accessPoint;
        }

        return route;
    }

    /************************************************************
     * Ads
     ************************************************************/

    public void loadAd() {
        // Requests a load on whichever ad views exist. Each one attaches itself from its
        // onAdLoaded callback.
        if (adScrollView != null) adScrollView.loadAd(false);
        if (adBannerView != null) adBannerView.loadAd(false);
    }

    /**
     * Detaches and drops each ad only if it is currently attached. An ad that never loaded keeps
     * its reference, so didRelease can still release it.
     */
    public void removeAd() {

        // The listener is cleared first, so a late load callback cannot re-add the layout that is
        // being removed.
        if (adBannerLayout != null && adBannerLayout.getParent() != null) {
            adBannerView.setOnAdListener(null);
            adBannerLayout.removeAllViewsInLayout();
            scrollViewContentLayout.removeView(adBannerLayout);
            adBannerLayout = null;
            adBannerView = null;
        }

        // Nulling adScrollView after removal also changes where a later banner load would insert,
        // since that path reads the scroll ad's parent.
        if (adScrollView != null && adScrollView.getParent() != null) {
            adScrollView.setOnAdListener(null);
            scrollViewContentLayout.removeView(adScrollView);
            adScrollView = null;
        }
    }

    /************************************************************
     * Action
     ************************************************************/

    private void appBannerControl(ShopAppBannerControl view) {

        // Logs a promotion event tagged with the banner's name before any navigation.
        JBCLog.logEvent("PromotionPlatform", JBCLog.getParams("Route", "Shop", "Shop", view.name));

        if (view.packageName != null) {
            Intent intent;
            // GET-type banners open a promotion URI for that package's mode. Other types launch
            // the installed app through its launch intent from the package manager.
            if (view.getType() == ShopAppBannerControl.Type.GET) {
                String promotionPath = MoldivInfo.getPromotionBannerPath(JBFeature.PackageMode.asMode(view.packageName));
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(promotionPath));
            } else {
                intent = getContext().getPackageManager().getLaunchIntentForPackage(view.packageName);
            }

            JBFeature.startActivityExternal(intent);
        }
    }

    private void appBannersTitleControl(ShopAppBannersTitleControl view) {

        // Opens an external link supplied by JBFeature.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(JBFeature.getCreatedByPrivoDexPath()));
        JBFeature.startActivityExternal(intent);
    }

    /**
     * Resets the upgrade control's countdown and only notifies the presenter. Removing the view is
     * left to dismissInAppShopView.
     */
    private void backButton(View view) {

        upgradeView.resetCountDownTimer();

        if (onListener != null) onListener.onInAppShopViewClosed(this);
    }

    /************************************************************
     * Animation
     ************************************************************/

    public void changeTitleBackgroundOpacityWithOffset(float offsetYPx) {

        // ratio = (barHeight - offset) / barHeight, floored at 0.7. With a 100 px bar, offset 0
        // gives alpha 1.0, offset 20 gives 0.8, and offset 50 gives 0.5, which is raised to 0.7. A
        // negative offset during overscroll gives a ratio above 1, which passes through.
        float controlRatio = (float) (getNavigationBarHeight() - offsetYPx) / (float) getNavigationBarHeight();

        float alphaRatio = 1.0f;
        if (controlRatio < 0.7f) alphaRatio = 0.7f;
        else alphaRatio = controlRatio;

        navigationBarBackgroundView.setAlpha(alphaRatio);
    }

    /**
     * Bounces the item control for the given key after a delay of 0.075. With a null key it plays
     * the upgrade control's first-show animation instead.
     */
    private void animateItemView(String itemId) {

        if (itemId != null) {

            final ShopItemControl itemControl = getItemControl(itemId);

            // Input is blocked for the whole animation, and only the animation's end callback
            // lifts the block again.
            JBCInteraction.beginIgnoringAllEvents();
            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    itemControl.animate(ShopItemControl.AnimationType.SMALL_BOUNCE, new Runnable() {
                        @Override
                        public void run() {
                            JBCInteraction.endIgnoringAllEvents();
                        }
                    });
                }
            }, JBThread.Type.MAIN, 0.075f);

        } else {

            JBCInteraction.beginIgnoringAllEvents();
            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    upgradeView.animate(ShopUpgradeControl.AnimationType.FIRST_SHOW, new Runnable() {
                        @Override
                        public void run() {
                            JBCInteraction.endIgnoringAllEvents();
                        }
                    });
                }
            }, JBThread.Type.MAIN, 0.075f);
        }

    }

    /**
     * Called from init, before the view is visible, with the same key animateItemView later
     * receives, so the start state is set before the first draw.
     */
    private void prepareAnimateItemView(String itemId) {

        if (itemId != null) {

            ShopItemControl itemControl = getItemControl(itemId);

            itemControl.prepareAnimate(ShopItemControl.AnimationType.SMALL_BOUNCE);

        } else {

            upgradeView.prepareAnimate(ShopUpgradeControl.AnimationType.FIRST_SHOW);
        }
    }

    /************************************************************
     * Override
     ************************************************************/

    @Override
    protected void finalize() throws Throwable {
        // release is guarded by its flag, so this does nothing if the view was already released
        // during dismissal.
        release();
        super.finalize();
    }

    /************************************************************
     * Events
     ************************************************************/

    private void willPresent() {

        // Called at the end of init, so the video is loading while the entrance animation runs.
        upgradeView.prepareVideo();

    }

    private void didPresent() {
        // Starts playback once the entrance animation has finished.
        upgradeView.playVideo();
    }

    private void willRelease() {

        // Called at the start of dismissal, before the exit animation.
        upgradeView.didEnterBackground();
    }

    private void didRelease() {

        // Frees whichever ad views still exist, whether or not they were ever attached.
        if (adScrollView != null) adScrollView.release();
        if (adBannerView != null) adBannerView.release();
    }

    /************************************************************
     * Getter / Setter
     ************************************************************/

    public void setVideoCallback(ShopUpgradeControl.VideoStateCallback callback) {

        // Passes the callback straight to the upgrade control, which must already exist, so this
        // is only valid after init.
        upgradeView.setVideoStateCallback(callback);
    }

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    /************************************************************
     * Subview acquirer
     ************************************************************/

    private ShopItemControl getItemControl(String packKey) {

        // Returns the first control whose key matches, or null when no control for that key was
        // built.
        for (ShopItemControl control: itemViews) {

            if (control.inAppKey.equals(packKey)) {

                return control;
            }
        }

        return null;
    }

    /**
     * Collects the controls not yet shown in the PURCHASED type, in list order.
     */
    private ArrayList<ShopItemControl> getUnknownedItemViews() {

        ArrayList<ShopItemControl> arrayList = new ArrayList<ShopItemControl>();

        for (ShopItemControl itemView: itemViews) {

            if (itemView.viewType != ShopItemControl.ViewType.PURCHASED) arrayList.add(itemView);
        }

        return arrayList;
    }

    /**
     * Finds the controls that still show the unpurchased style but whose pack the in-app service
     * now reports as owned, which are exactly the ones a purchase just changed.
     */
    private ArrayList<ShopItemControl> nowPurchasedControls() {

        ArrayList<ShopItemControl> arrayList = new ArrayList<ShopItemControl>();

        for (ShopItemControl itemView: itemViews) {

            if (itemView != null && itemView.viewType != ShopItemControl.ViewType.PURCHASED
                    && JBCInAppService.getOwnedInApp(itemView.inAppKey)) arrayList.add(itemView);
        }

        return arrayList;
    }

    /**
     * Builds the bar by hand: a back button at the left edge and a title label centred by its
     * measured text width. Both are placed with explicit layout calls, not layout rules.
     */
    private JBCViewGroup getNavigationItem() {

        Rect navigationBarBounds = getNavigationBounds();

        // button
        JBSize<Integer> navigationButtonSize = getNavigationBackButtonSize();
        LayoutParams backButtonLayoutParams = new LayoutParams(navigationButtonSize.width, navigationButtonSize.height);
        ImageButton leftButton = new ImageButton(getContext());
        leftButton.setLayoutParams(backButtonLayoutParams);
        leftButton.setImageDrawable(JBResource.getDrawable("iap_back"));
        leftButton.setBackgroundColor(Color.TRANSPARENT);
        leftButton.setOnClickListener(backButtonListener);
        // Pins the back button to the bar's top-left corner, at the full button size.
        leftButton.layout(0, 0, navigationButtonSize.width, navigationButtonSize.height);

        // label
        JBTextLabel centerLabel = new JBTextLabel(getContext());
        // The label is measured at exactly the bar's size before its text is set. The later call
        // to getTextMeasuredBounds supplies the width used for centring.
        centerLabel.measure(View.MeasureSpec.makeMeasureSpec(navigationBarBounds.width(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(navigationBarBounds.height(), View.MeasureSpec.EXACTLY));
        centerLabel.setText(getNavigationCenterButtonTitle());
        centerLabel.setTextSize(getNavigationFontSize());
        // setTextAlignment only exists from API 17, so older devices fall back to centre gravity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) centerLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        else centerLabel.setGravity(Gravity.CENTER);

        Rect textMeasuredBound = centerLabel.getTextMeasuredBounds();
        // Example: a 450 px bar and 120 px of text give centerX = 165, so the label spans 165 to
        // 285.
        int centerX = (navigationBarBounds.width() - textMeasuredBound.width()) / 2;
        centerLabel.layout(centerX, 0, centerX + textMeasuredBound.width(), navigationBarBounds.height());


        // item
        LayoutParams navigationLayoutParams = new LayoutParams(navigationBarBounds.width(), navigationBarBounds.height());
        JBCViewGroup navigationBar = new JBCViewGroup(getContext());
        navigationBar.setLayoutParams(navigationLayoutParams);
        // The label is added before the button, so the button draws over it where the two overlap.
        navigationBar.addView(centerLabel);
        navigationBar.addView(leftButton);

        return navigationBar;
    }

    /************************************************************
     * Action
     ************************************************************/

    private boolean release = false;

    /**
     * Runs once, guarded by the release flag. It empties the stored options map, releases the
     * upgrade control and every item control, empties itemViews and drops the listener.
     */
    public void release() {
        if (!release) {
            release = true;

            if (options != null) {
                options.clear();
                options = null;
            }
            if (upgradeView != null) {
                upgradeView.release();
            }

            for (ShopItemControl itemView : itemViews) {
                itemView.release();
            }
            itemViews.clear();

            onListener = null;

        }
    }

    private void showIndicator() {
    }

    private void itemViewClicked(final ShopItemControl itemView) {

        // The pack name is computed once and shared by the attempt log and, later, the completion
        // logs.
        final String flurryName = getFlurryPackName(itemView.inAppKey);

        JBCLog.logEvent("Shop", JBCLog.getParams("RoutePurchaseTry", getShopRoutePurchasePoint(accessPoint), "ItemPurchaseTry", flurryName));

        // Starts the purchase for this pack. Errors are ignored, so a failed or cancelled purchase
        // leaves the item as it was.
        JBCInAppService.purchase(itemView.inAppKey, new JBCInAppBilling.OnPurchaseListener() {
            @Override
            public void onPurchaseComplete(String productKey) {

                JBCLog.logEvent("Shop", JBCLog.getParams("RoutePurchaseDone", getShopRoutePurchasePoint(accessPoint), "ItemPurchaseDone", flurryName));

                JBCLog.logEvent("ShopPurchaseRoute", JBCLog.getParams(getFlurryShopPurchaseRoute(flurryName), accessPoint));

                // The purchase dialog runs first, and the visual update runs after it. If the
                // purchase leaves the premium pack owned, every newly owned item animates;
                // otherwise only this item does.
                JBCInAppService.showPurchaseDialog(new Runnable() {
                    @Override
                    public void run() {
                        if (JBCInAppService.getOwnedPremiumPack()) {

                            animatePurchasedPremiumPack();

                        } else {

                            animatePurchasedItemView(itemView.inAppKey);
                        }
                    }
                });

                // The presenter is told straight after the dialog is requested, without waiting
                // for the dialog to close.
                if (onListener != null) {
                    onListener.onInAppShopViewPurchased(ShopView.this, new String[]{itemView.inAppKey});
                }
            }

            @Override
            public void onPurchaseError(String productKey, int responseCode) {

            }
        });
    }

    /**
     * Maps a pack name to its route event name. Any other value returns null.
     */
    private String getFlurryShopPurchaseRoute(String packName) {

        String route = null;

        if (packName.equals("FiltersPack")) {
            route = "FiltersPackRoute";
        }
        else if (packName.equals("FramesPack")) {
            route = "FramesPackRoute";
        }
        else if (packName.equals("PatternsPack")) {
            route = "PatternsPackRoute";
        }
        else if (packName.equals("StickersPack")) {
            route = "StickersPackRoute";
        }

        return route;
    }

    /**
     * Maps each of the four known product keys to an analytics pack name. Unknown keys give null.
     */
    private String getFlurryPackName(String packKey) {

        String name = null;
        if (packKey.equals("moldiv.iap002.effect")) {
            // filter
            name = "FiltersPack";
        } else if (packKey.equals("moldiv.iap001.frame")) {
            // frame
            name = "FramesPack";
        } else if (packKey.equals("moldiv.iap003.background")) {
            // background
            name = "PatternsPack";
        } else if (packKey.equals("moldiv.iap006.sticker")) {
            // sticker
            name = "StickersPack";
        }
        return name;
    }

    /**
     * Pauses the upgrade video, then shows the premium purchase view over this shop's parent. Its
     * callbacks return to this class's OnInAppViewListener methods, which restart the video.
     */
    private void upgradeViewClicked(ShopUpgradeControl upgradeView) {

        if (upgradeView != null && upgradeView.videoPlayer != null) {
            upgradeView.videoPlayer.pause();
        }

        JBCAbstractInAppView view = JBCInAppService.getPremiumInAppView(getContext());
        // The tag is set to 1 and the access point to "Shop" so the premium view's own logic can
        // tell where it came from.
        view.setTag(1);
        view.setAccessPoint("Shop");

        view.setOnInAppViewListener(this);
        view.present((ViewGroup) getParent(), null, null);
    }

    /**
     * Replacing options clears the old map before storing the new one. A null map leaves options
     * null and skips initOptions entirely, so no items or banners are built.
     */
    private void setOptions(HashMap options) {

        // clear previous options
        if (this.options != null) {
            this.options.clear();
            this.options = null;
        }

        if (options != null) {

            this.options = options;

            // initOptions adds views to the existing content column, so calling this twice would
            // add a second copy of the content.
            initOptions();
        }
    }

    /**
     * Expects a key that has a built control.
     */
    private void setControlSelected(boolean selected, String packKey) {

        // selected
        ShopItemControl control = getItemControl(packKey);
        control.setSelected(selected);
    }

    /************************************************************
     * Animation
     ************************************************************/

    private void animatePurchasedPremiumPack() {

        // The newly owned items are picked and primed before the upgrade control starts its
        // purchased transition. The items then bounce in turn once that transition finishes.
        final ArrayList<ShopItemControl> nowPurchasedItemViews = nowPurchasedControls();
        prepareAnimatePurchasedControls(nowPurchasedItemViews);

        upgradeView.refreshSubviewsAnimated(ShopUpgradeControl.ViewType.PURCHASED, new Runnable() {
            @Override
            public void run() {
                animatePurchasedControls(nowPurchasedItemViews);
            }
        });
    }

    /**
     * The same staggered sequence as the premium path, without the upgrade control's transition.
     */
    private void animatePurchasedItemViews() {

        final ArrayList<ShopItemControl> nowPurchasedItemViews = nowPurchasedControls();
        prepareAnimatePurchasedControls(nowPurchasedItemViews);

        animatePurchasedControls(nowPurchasedItemViews);
    }

    /**
     * Blocks input when there is anything to animate. Each control is switched to the PURCHASED
     * view type and primed for both its bounce and its accessory animation.
     */
    private void prepareAnimatePurchasedControls(ArrayList<ShopItemControl> nowPurchasedItemViews) {

        if (!nowPurchasedItemViews.isEmpty()) {

            JBCInteraction.beginIgnoringAllEvents();

            for (ShopItemControl control: nowPurchasedItemViews) {

                control.refreshSubviews(ShopItemControl.ViewType.PURCHASED);
                control.prepareAnimate(ShopItemControl.AnimationType.NO_BACKGROUND_BOUNCE);
                control.prepareAnimate(ShopItemControl.AnimationType.ACCESSORY_VIEW);

            }
        }
    }

    /**
     * Schedules one step per control, each 0.25 later than the last and starting at 0.3. Every
     * step scrolls its control into view over a duration of 0.2 and then bounces it.
     */
    private void animatePurchasedControls(final ArrayList<ShopItemControl> nowPurchasedItemViews) {

        float delay = 0.3f;

        if (!nowPurchasedItemViews.isEmpty()) {

            for (final ShopItemControl control: nowPurchasedItemViews) {

                JBThread.runAsync(new Runnable() {
                    @Override
                    public void run() {

                        // scroll
                        JBAnimator.animateView(scrollView, 0.2f, new JBAnimator.AnimatorCallback() {
                            @Override
                            public void animatorAnimateView(View view, List<PropertyValuesHolder> pvhList) {

                                // controlsOriginY is the item holder's top within its parent.
                                // Adding it to the control's top or bottom and subtracting the
                                // scroll offset gives the control's position on screen.
                                int controlsOriginY = (int) JBViewUtil.getRectFOnParent(itemViewLayout).top;
                                int controlYOnShopView = control.getBottom() + controlsOriginY - scrollView.getScrollY();

                                // If the control's top is hidden under the navigation bar, the
                                // target scroll offset becomes the control's top plus the upgrade
                                // control's height.
                                if (control.getTop() + controlsOriginY - scrollView.getScrollY() < getNavigationBarHeight()) {

                                    pvhList.add(JBAnimator.getScrollYHolder(control.getTop() + upgradeView.getHeight()));

                                } else if  (controlYOnShopView > getMeasuredHeight()) {

                                    // If the bottom overflows, the target is the overflow itself.
                                    // For example, with the holder at 500, the control spanning
                                    // 200 to 400, scroll 0 and a 720 px view, the bottom is at
                                    // 900, so the target is 180.
                                    pvhList.add(JBAnimator.getScrollYHolder(controlYOnShopView - getMeasuredHeight()));
                                }
                            }
                        });

                        control.animate(ShopItemControl.AnimationType.NO_BACKGROUND_BOUNCE, null);
                    }
                }, JBThread.Type.MAIN, delay);


                // With three controls the steps start at 0.3, 0.55 and 0.8, and delay ends at
                // 1.05.
                delay += 0.25f;
            }
        }

        // Removes the last increment, then adds one bounce duration and 0.15. For three controls
        // that is 0.8 plus the bounce duration plus 0.15: the moment after the last bounce ends.
        double totalDelay = delay - 0.25f + ShopItemControl.animationDuration(ShopItemControl.AnimationType.NO_BACKGROUND_BOUNCE);

        float finalDelay = (float) (totalDelay + 0.15);

        for (Object purchasedControl: nowPurchasedItemViews) {

            this.control = (ShopUpgradeControl) purchasedControl;

            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {

                }
            }, JBThread.Type.MAIN, finalDelay);

        }
    }

    /**
     * The single-item version: switch the control to purchased, scroll it into view, bounce it,
     * play its accessory animation, and remove the ads.
     */
    private void animatePurchasedItemView(String itemId) {

        final ShopItemControl control = getItemControl(itemId);

        // Does nothing if the control is already purchased. This also prevents input from being
        // blocked a second time.
        if (control.viewType != ShopItemControl.ViewType.PURCHASED) {

            // purchased state
            control.refreshSubviews(ShopItemControl.ViewType.PURCHASED);

            control.prepareAnimate(ShopItemControl.AnimationType.NORMAL_BOUNCE);
            control.prepareAnimate(ShopItemControl.AnimationType.ACCESSORY_VIEW);

            // The block is lifted only at the end of the accessory animation, and that is also
            // where removeAd runs.
            JBCInteraction.beginIgnoringAllEvents();

            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {

                    // scroll
                    JBAnimator.animateView(scrollView, 0.2f, new JBAnimator.AnimatorCallback() {
                        @Override
                        public void animatorAnimateView(View view, List<PropertyValuesHolder> pvhList) {

                            int controlsOriginY = (int) JBViewUtil.getRectFOnParent(itemViewLayout).top;
                            int controlYOnShopView = control.getBottom() + controlsOriginY - scrollView.getScrollY();

                            if (control.getTop() + controlsOriginY - scrollView.getScrollY() < getNavigationBarHeight()) {

                                pvhList.add(JBAnimator.getScrollYHolder(control.getTop() + upgradeView.getHeight()));

                            } else if  (controlYOnShopView > getMeasuredHeight()) {

                                pvhList.add(JBAnimator.getScrollYHolder(controlYOnShopView - getMeasuredHeight()));
                            }
                        }
                    });

                    // The two animations are chained through completion runnables, so the
                    // accessory animation starts only after the bounce ends.
                    control.animate(ShopItemControl.AnimationType.NORMAL_BOUNCE, new Runnable() {
                        @Override
                        public void run() {

                            control.animate(ShopItemControl.AnimationType.ACCESSORY_VIEW, new Runnable() {
                                @Override
                                public void run() {

                                    JBCInteraction.endIgnoringAllEvents();

                                    // remove ad
                                    removeAd();
                                }
                            });
                        }
                    });
                }
            }, JBThread.Type.MAIN, 0.3f);

        }
    }

    /************************************************************
     * OnInAppViewListener
     ************************************************************/

    @Override
    public void onInAppViewPurchased(JBCAbstractInAppView inAppView, String productKey) {

        // Logged under a fixed upgrade pack name, whatever product key arrived.
        JBCLog.logEvent("Shop", JBCLog.getParams("ItemPurchaseDone", "UpgradePack"));

        if (onListener != null) {
            onListener.onInAppShopViewPurchased(ShopView.this, new String[]{productKey});
        }

        // The video paused by upgradeViewClicked resumes here. The premium view is then released,
        // and only after that do the dialog and the premium animation run.
        if (upgradeView != null && upgradeView.videoPlayer != null) {
            upgradeView.videoPlayer.start();
        }

        inAppView.release(new Runnable() {
            @Override
            public void run() {

                JBCInAppService.showPurchaseDialog(new Runnable() {
                    @Override
                    public void run() {

                        animatePurchasedPremiumPack();
                    }
                });
            }
        });
    }

    @Override
    public void onInAppViewClosed(final JBCAbstractInAppView inAppView) {

        // Releases the premium view, then restarts the video. If the view is still attached, it is
        // released again with no callback and removed from its parent.
        inAppView.release(new Runnable() {
            @Override
            public void run() {
                if (upgradeView != null && upgradeView.videoPlayer != null) {
                    upgradeView.videoPlayer.start();
                }

                // The instanceof check also covers a null parent, so a view that is already
                // detached is left alone.
                if (inAppView.getParent() != null && inAppView.getParent() instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) inAppView.getParent();

                    inAppView.release(null);
                    parent.removeView(inAppView);
                }
            }
        });
    }

    /************************************************************
     * Event listener
     ************************************************************/

    private View.OnClickListener appBannerControlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The listeners below only cast the clicked view and forward it to the matching
            // private action.
            appBannerControl((ShopAppBannerControl) view);
        }
    };

    private View.OnClickListener appBannersTitleControlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            appBannersTitleControl((ShopAppBannersTitleControl) view);
        }
    };

    private View.OnClickListener backButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            backButton(view);
        }
    };

    private View.OnClickListener itemViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            new StringBuilder("itemViewClickListener : ").append(((ShopItemControl) view).inAppKey);

            // Ownership is checked again at tap time, so an item bought elsewhere after the shop
            // was built does not start a second purchase.
            if (!JBCInAppService.getOwnedInApp(((ShopItemControl) view).inAppKey)) {
                itemViewClicked((ShopItemControl) view);
            }
        }
    };

    private View.OnClickListener  upgradeViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Once the premium pack is owned, taps on the upgrade control do nothing.
            if (!JBCInAppService.getOwnedPremiumPack()) {
                upgradeViewClicked(upgradeView);
            }
        }
    };

}
