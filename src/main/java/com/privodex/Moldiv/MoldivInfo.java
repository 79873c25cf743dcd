/*
 * Static configuration for the app: debug and logging flags, service mode, invite and promotion
 * links, reflective lookup of a billing implementation, and in-app product keys used by
 * MoldivApplication for pricing and purchase registration.
 */
package com.privodex.Moldiv;

import com.privodex.lib.control.inapp.billing.JBCInAppBilling;
import com.privodex.lib.others.JBFeature;

public class MoldivInfo {

    public static final boolean DEBUG
            = false;

    public static final String FLURRY_KEY
            = "YOUR_FLURRY_API_KEY";

    /**
     * Always returns GOOGLE; MoldivApplication passes it to JBFeature.register.
     */
    public static final JBFeature.ServiceMode getServiceMode() {

        return JBFeature.ServiceMode.GOOGLE;
    }

    /**
     * Store link appended to the invite message text in MoldivApplication's invite opener.
     */
    public static final String getInvitePath() {

        return "https://play.google.com/store/apps/details?id=com.privodex.Moldiv";
    }

    /**
     * Returns the JBFeature path for three package modes, each built for this app's service mode;
     * any other mode gives null, which callers must handle.
     */
    public static final String getPromotionBannerPath(JBFeature.PackageMode packageMode) {

        if (packageMode == JBFeature.PackageMode.ROOKIE_CAM) {
            return JBFeature.getRookieCamPath(getServiceMode());
        } else if (packageMode == JBFeature.PackageMode.MOLDIV) {
            return JBFeature.getMoldivPath(getServiceMode());
        } else if (packageMode == JBFeature.PackageMode.PICSPLAY) {
            return JBFeature.getPicsPlayPath(getServiceMode());
        } else {
            return null;
        }
    }

    /**
     * Looks up three billing classes by name, keeping null for any that is missing, and starts
     * from inAppGoogle. In GOOGLE mode, or in a mode whose own class is missing, the condition
     * below fails and inAppGoogle stays the target.
     */
    public static final JBCInAppBilling getInAppBilling() {

        Class inAppGoogle = null;
        try {
            inAppGoogle = Class.forName("com.privodex.lib.control.inapp.billing.JBCInAppBillingGoogle");
        } catch (Exception e) {
            inAppGoogle = null;
        }

        Class inAppAmazon = null;
        try {
            inAppAmazon = Class.forName("com.privodex.lib.control.inapp.billing.JBCInAppBillingAmazon");
        } catch (Exception e) {
            inAppAmazon = null;
        }

        Class inAppSamsung = null;
        try {
            inAppSamsung = Class.forName("com.privodex.lib.control.inapp.billing.JBCInAppBillingSamsung");
        } catch (Exception e) {
            inAppSamsung = null;
        }

        Class targetClass = inAppGoogle;

        // Outside Google mode the Amazon class is used unless the mode's own class is missing.
        if (JBFeature.getAppServiceMode() != JBFeature.ServiceMode.GOOGLE
                && (JBFeature.getAppServiceMode() != JBFeature.ServiceMode.AMAZON || inAppAmazon != null)
                && (JBFeature.getAppServiceMode() != JBFeature.ServiceMode.SAMSUNG || inAppSamsung != null)) {
            targetClass = inAppAmazon;
        }

        // Null when the chosen class was not found; a failure in the public no-arg constructor
        // also gives null.
        if (targetClass == null) {
            return null;
        } else {
            try {
                return (JBCInAppBilling) targetClass.getConstructor().newInstance();
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static final String IAB_PUBLIC_KEY
            = "YOUR_BASE64_PUBLIC_KEY";

    public static final String IAB_FILTER_KEY
            = "moldiv.iap002.effect";

    public static final String IAB_BACKGROUND_KEY
            = "moldiv.iap003.background";

    public static final String IAB_STICKER_KEY
            = "moldiv.iap006.sticker";
    public static final String IAB_LAYOUT_KEY
            = "moldiv.iap001.frame";
    public static final String IAB_UPGRADE_KEY
            = "moldiv.iap004.full";
    public static final String IAB_UPGRADE_2_KEY
            = "moldiv.iap005.full2";

    /**
     * The four category keys registered as premium pack keys; both upgrade keys are left out and
     * registered on their own.
     */
    public static final String[] IAB_ALL_KEYS
            = {
            MoldivInfo.IAB_FILTER_KEY,
            MoldivInfo.IAB_BACKGROUND_KEY,
            MoldivInfo.IAB_STICKER_KEY,
            MoldivInfo.IAB_LAYOUT_KEY
    };

    /**
     * Earlier sticker product keys, passed with IAB_STICKER_KEY to registerInAppKeyGroup in
     * MoldivApplication.
     */
    public static final String[] IAB_STICKER_OLD_KEYS
            = {
            "moldiv.stamp001.fashionista",
            "moldiv.stamp002.blackpencil",
            "moldiv.stamp003.whitepencil",
            "moldiv.stamp004.lovelygirl",
            "moldiv.stamp005.englishcollection",
            "moldiv.stamp006.japanesecollection",
            "moldiv.stamp007.koreancollection",
            "moldiv.stamp008.princessdiary",
            "moldiv.stamp009.cottoncandy",
            "moldiv.stamp010.masquerade"
    };

}
