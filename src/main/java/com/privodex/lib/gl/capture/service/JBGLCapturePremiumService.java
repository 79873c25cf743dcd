package com.privodex.lib.gl.capture.service;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.lib.gl.camera.JBGLCameraDefaults;
import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;

/**
 * In-app items of the capture screen: premium filters and layouts, the shop and the review
 * unlock. The base class has no shop and owns nothing, so premium items stay locked. The class
 * named by the camera defaults' "premiumServiceClass" (CapturePremiumService) connects the app's
 * shop and purchases.
 */
public class JBGLCapturePremiumService {

    private static JBGLCapturePremiumService sharedService;

    public enum InAppType {
        FILTER,
        LAYOUT,
        FULL,
        SETTING
    }

    /** What a review unlocks. */
    public enum FreeType {
        FILTER
    }

    public interface Callback {

        void premiumServiceShopWillAppear(JBGLCapturePremiumService service, View anchorView);

        void premiumServiceShopWillClose(JBGLCapturePremiumService service, View anchorView);

        void premiumServicePurchased(JBGLCapturePremiumService service, InAppType inAppType);

        void premiumServiceFreed(JBGLCapturePremiumService service, FreeType freeType);
    }

    public static JBGLCapturePremiumService getService() {
        return sharedService;
    }

    public static void newService() {
        sharedService = JBGLCaptureServices.newInstance(JBGLCameraDefaults.getString("premiumServiceClass"), JBGLCapturePremiumService.class);
    }

    public static void releaseService() {
        sharedService = null;
    }

    public void setServiceCallback(Callback callback) {
    }

    /**
     * True while a shop view is shown; the screen then closes it on back.
     */
    public boolean onBackPressed() {
        return getShopView() != null;
    }

    /**
     * Whether the filter may be used: premium filters need the filter item, review filters the
     * review unlock (or the item), others are free.
     */
    public boolean getOwnedFilter(JBGLCaptureFilter filter) {
        if (filter.premium) {
            return getOwnedInApp(InAppType.FILTER);
        } else if (filter.freeWithReview) {
            return getFreed(FreeType.FILTER) || getOwnedInApp(InAppType.FILTER);
        }
        return true;
    }

    public boolean getOwnedInApp(InAppType inAppType) {
        return false;
    }

    public boolean getFreed(FreeType freeType) {
        return false;
    }

    public void showFreeDialog(FreeType freeType, String inAppLink) {
    }

    public void performOwnedInApp(String[] keys) {
    }

    /** Banner advertising the in-app item over the filter or layout list. */
    public View getInAppBanner(Context context, InAppType inAppType) {
        return new View(context);
    }

    public int getInAppBannerHeight(InAppType inAppType) {
        return 0;
    }

    public void animateInAppBanner(View bannerView) {
    }

    public View getShopView() {
        return null;
    }

    /** No shop: only the completion runs. */
    public View presentShopView(ViewGroup viewController, InAppType inAppType, Runnable presentCompletion) {
        if (presentCompletion != null) {
            presentCompletion.run();
        }
        return null;
    }

    public View presentShopViewWithoutAnimation(ViewGroup viewController, InAppType inAppType, Runnable initCompletion, Runnable presentCompletion) {
        if (initCompletion != null) {
            initCompletion.run();
        }
        if (presentCompletion != null) {
            presentCompletion.run();
        }
        return null;
    }

    public void releaseShopView(View shopView, Runnable presentCompletion) {
        if (presentCompletion != null) {
            presentCompletion.run();
        }
    }

    public void releaseInAppView() {
    }
}
