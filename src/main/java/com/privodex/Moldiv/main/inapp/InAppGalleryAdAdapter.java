/*
 * Adapts the gallery's ad hooks to the in-app ad views: the album list gets a scrolling ad view
 * and the photo list gets a banner view. Each load, reset and release method casts its View
 * argument to the type that the matching get method builds. Passing the other list's view
 * therefore throws ClassCastException. Load results are forwarded to the caller's optional
 * Runnables through an OnAdListener.
 */
package com.privodex.Moldiv.main.inapp;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.privodex.lib.control.inapp.JBCInAppAd;
import com.privodex.lib.control.inapp.JBCInAppAdBannerView;
import com.privodex.lib.control.inapp.JBCInAppAdScrollView;
import com.privodex.lib.control.inapp.JBCInAppAdView;
import com.privodex.lib.gallery.ad.JBGalleryAd;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;

/**
 * Ad Adapter for InApp Module.
 */
public class InAppGalleryAdAdapter implements JBGalleryAd.Adapter {

    /**
     * Defers entirely to JBCInAppAd, so the gallery shows no ad slots whenever the in-app module
     * reports ads as off.
     */
    @Override
    public boolean useAd() {
        return JBCInAppAd.useAd();
    }

    /**
     * Scroll Ad UI
     * @param context Context
     * @return JBCInAppAdScrollView
     */
    @Override
    public View getAlbumListAdView(Context context) {
        // The view receives both the ad's own height and the taller slot height that includes the
        // blank strip from getAlbumListAdBlankHeight. Both empty-title arguments use the same
        // string key.
        return new JBCInAppAdScrollView(context,
                JBResource.getString("advertise_gallery_scroll"),
                getAlbumListAdHeight(),
                getAlbumListAdViewHeight(),
                0xffe4e4e4,
                0xffffffff,
                "ad_facebook_scroll_empty_title",
                "ad_facebook_scroll_empty_title");
    }

    /**
     * Fixed extra height appended below the album ad, in the same units as getAlbumListAdHeight.
     */
    public int getAlbumListAdBlankHeight() {
        return 27;
    }

    public int getAlbumListAdHeight() {
        // Phones get 300, every other screen type gets 410.
        if (JBDevice.getScreenType().isPhone()) {
            return 300;
        } else {
            return 410;
        }
    }

    @Override
    public int getAlbumListAdViewHeight() {
        // Worked example: on a phone this is 300 + 27 = 327; on other screens it is 410 + 27 =
        // 437.
        return getAlbumListAdHeight() + getAlbumListAdBlankHeight();
    }

    @Override
    public View getPhotoListAdView(Context context) {
        int x = (int) JBResource.getDimension("gallery_photo_ad_space_width_left");
        // The banner width is the screen's short side minus the left and right insets. For
        // example, a short side of 1080 with 30 px insets on each side gives width 1020, so the
        // inner Rect below spans x 30 to 1050.
        int width = (JBDevice.getDisplaySize().getShortLength() - x - (int) JBResource.getDimension("gallery_photo_ad_space_width_right"));

        // The outer Rect covers the full display width and the inner Rect is the inset ad area.
        // Both share the pixel height derived from the dip string resource.
        return new JBCInAppAdBannerView(context,
                JBCInAppAdBannerView.getFacebookAdmobIdTypes(
                        JBResource.getString("advertise_gallery_admob"),
                        JBResource.getString("advertise_gallery_facebook")
                ),
                new Rect(0, 0, JBDevice.getDisplaySize().width, JBResource.getPxInt(getPhotoListAdViewHeightDip())),
                new Rect(x, 0, width + x, JBResource.getPxInt(getPhotoListAdViewHeightDip())),
                JBResource.getColor("advertise_gallery"),
                JBResource.getDrawable("native_ad_gallery"));
    }

    @Override
    public int getPhotoListAdViewHeight() {
        // Converts the dip value to pixels on every call, so the result follows the current
        // display density.
        return JBResource.getPxInt(getPhotoListAdViewHeightDip());
    }

    public int getPhotoListAdViewHeightDip() {
        // The resource string must hold a plain integer, otherwise Integer.parseInt throws
        // NumberFormatException.
        return Integer.parseInt(JBResource.getString("advertise_gallery_height_dip"));
    }

    /**
     * Requires the view returned by getAlbumListAdView. Either Runnable may be null, in which case
     * that outcome is silently ignored.
     */
    @Override
    public void loadAlbumListAdView(View view, final Runnable loaded, final Runnable loadError, boolean forced) {
        ((JBCInAppAdScrollView) view).loadAd(forced);
        ((JBCInAppAdScrollView) view).setOnAdListener(new JBCInAppAdView.OnAdListener() {

            @Override
            public void onAdLoaded() {
                if (loaded != null) loaded.run();
            }

            @Override
            public void onAdError(Error error) {
                if (loadError != null) loadError.run();
            }

        });
    }

    /**
     * Same flow as loadAlbumListAdView, but the view must be the JBCInAppAdBannerView returned by
     * getPhotoListAdView.
     */
    @Override
    public void loadPhotoListAdView(View view, final Runnable loaded, final Runnable loadError, boolean forced) {
        ((JBCInAppAdBannerView) view).loadAd(forced);
        ((JBCInAppAdBannerView) view).setOnAdListener(new JBCInAppAdView.OnAdListener() {

            @Override
            public void onAdLoaded() {
                if (loaded != null) loaded.run();
            }

            @Override
            public void onAdError(Error error) {
                if (loadError != null) loadError.run();
            }

        });
    }

    /**
     * Only valid for the view from getAlbumListAdView, since it is cast to JBCInAppAdScrollView.
     */
    @Override
    public void resetAlbumListAdView(View view) {
        ((JBCInAppAdScrollView) view).resetAd();
    }

    @Override
    public void resetPhotoListAdView(View view) {
        ((JBCInAppAdBannerView) view).resetAd();
    }

    /**
     * After release the view should not be loaded again through this adapter.
     */
    @Override
    public void releaseAlbumListAdView(View view) {
        ((JBCInAppAdScrollView) view).release();
    }

    @Override
    public void releasePhotoListAdView(View view) {
        ((JBCInAppAdBannerView) view).release();
    }
}
