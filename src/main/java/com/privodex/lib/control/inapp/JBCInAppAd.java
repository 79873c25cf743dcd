/*
 * Static helpers shared by the ad views. They pick ad layout resource names by network, menu type
 * and phone or tablet screen, wrap and shrink text to fit, and style Facebook native ads by app
 * package. getSharedFacebookNativeAdsManager keeps one NativeAdsManager per placement id in a
 * static map, so every view asking for the same placement gets the same manager and the same
 * loaded ads. useAd decides whether ads show at all from JBCInAppService.
 */
package com.privodex.lib.control.inapp;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;

import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeAdsManager;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;

import java.util.HashMap;
import java.util.Map;

public class JBCInAppAd {

    /**
     * Keyed by placement id; entries are added and never removed, so a manager lives for the rest
     * of the process.
     */
    private static Map<String, NativeAdsManager> adsManagerMap = new HashMap<>();

    public static final boolean DEBUG = false;
    public static final boolean DEBUG_FACEBOOK = true;

    public enum Type {
        Admob,
        Facebook
    }

    public enum MenuType {
        MAIN,
        SCROLL,
        BANNER,
        SHOP_BANNER
    }

    public static void addTestSettings() {
    }

    /**
     * The shorter overloads default to MenuType.SCROLL and Type.Facebook, so JBCInAppAdScrollView
     * gets a Facebook scroll layout name.
     */
    public static String getContentXmlName(String serviceKey) {
        return getContentXmlName(serviceKey, MenuType.SCROLL);
    }

    public static String getContentXmlName(String serviceKey, MenuType menuType) {
        return getContentXmlName(serviceKey, menuType, Type.Facebook);
    }

    /**
     * Returns a layout resource name, with phones getting the 300dp variant and other screens the
     * 410dp one. For Admob, SCROLL and BANNER both fall to the banner names; for Facebook,
     * SHOP_BANNER falls to the scroll names.
     */
    public static String getContentXmlName(String service, MenuType menuType, Type type) {
        if (type == Type.Admob) {
            if (menuType == MenuType.MAIN) { // MAIN
                if (JBDevice.getScreenType().isPhone()) {
                    return "ad_admob_xmlType_main_300dp";
                } else {
                    return "ad_admob_xmlType_main_410dp";
                }
            } else if (menuType == MenuType.SHOP_BANNER) { // BANNER TYPE
                if (JBDevice.getScreenType().isPhone()) {
                    return "ad_admob_xmlType_shop_300dp";
                } else {
                    return "ad_admob_xmlType_shop_410dp";
                }
            } else { // BANNER TYPE
                if (JBDevice.getScreenType().isPhone()) {
                    return "ad_admob_xmlType_banner_300dp";
                } else {
                    return "ad_admob_xmlType_banner_410dp";
                }

            }
        } else {
            if (menuType == MenuType.MAIN) { // MAIN
                if (JBDevice.getScreenType().isPhone()) {
                    return "ad_facebook_main_300dp";
                } else {
                    return "ad_facebook_main_410dp";
                }
            } else if (menuType == MenuType.BANNER) { // BANNER TYPE
                if (JBDevice.getScreenType().isPhone()) {
                    return "ad_facebook_banner_300dp";
                } else {
                    return "ad_facebook_banner_410dp";
                }
            } else { // SCROLL TYPE
                if (JBDevice.getScreenType().isPhone()) {
                    return "ad_facebook_scroll_300dp";
                } else {
                    return "ad_facebook_scroll_410dp";
                }
            }
        }
    }

    /**
     * Splits text at spaces into two lines of about equal length by growing the shorter side one
     * word at a time. For example, with "a bb ccc dddd" the top starts as "a" and the bottom as
     * "dddd". Because "a" is shorter, the top becomes "a bb". The sides are then equal in length,
     * so the bottom becomes "ccc dddd", and the result is "a bb\nccc dddd". Text with no space is
     * returned unchanged.
     */
    public static String getLineBreakString(String originString) {

        String topString = "";
        String bottomString = "";

        String[] tempStrArray = originString.split(" ");

        if (tempStrArray.length <= 1) {
            return originString;
        }

        topString = tempStrArray[0];
        bottomString = tempStrArray[tempStrArray.length - 1];

        int topIndex = 1;
        int bottomIndex = tempStrArray.length - 2;

        // Runs length minus 2 times, so each middle word is taken exactly once, either from the
        // front by topIndex or from the back by bottomIndex.
        for (int i=0; i<tempStrArray.length - 2; i++) {
            if (topString.length() < bottomString.length()) {
                topString = topString + " " + tempStrArray[topIndex];
                topIndex++;
            } else {
                bottomString = tempStrArray[bottomIndex] + " " + bottomString;
                bottomIndex--;
            }
        }

        topString = topString + "\n" + bottomString;

        return topString;
    }

    /**
     * Greedy word wrap by measured width: existing line breaks are removed first, then each word
     * joins the current line unless adding its measured width with a leading space would pass
     * width. For example, with width 100, where " w" measures 40 and "w" measures 35, three words
     * give "w w\nw", because 35 + 40 fits and 75 + 40 does not.
     */
    public static String getLineBreakString(String originString, float width, Paint paint) {

        String lineString = "";

        originString = originString.replace("\n", "");
        String[] tempStrArray = originString.split(" ");

        int textWidth = 0;

        for (int i=0; i<tempStrArray.length; i++) {

            if (textWidth + paint.measureText(" " + tempStrArray[i]) > width) {
                lineString += "\n" + tempStrArray[i];
                // The running width is truncated to int at each step, so a long line can run a few
                // pixels past width.
                textWidth = (int) paint.measureText(tempStrArray[i]);
            } else {
                if (lineString.equals("")) {
                    lineString = tempStrArray[i];
                    textWidth = (int) paint.measureText(tempStrArray[i]);
                } else {
                    lineString += " " + tempStrArray[i];
                    textWidth = (int) (textWidth + paint.measureText(" " + tempStrArray[i]));
                }
            }
        }

        return lineString;
    }

    /**
     * Returns the shortest prefix whose weighted length reaches charCount, counting OTHER_LETTER
     * characters such as CJK ideographs as 2 and every other character as 1. For example, "abcdef"
     * with charCount 3 gives "abc". If the count is never reached, the whole string comes back,
     * and a charCount of 0 gives "".
     */
    public static String getMinCharacterCountString(String string, int charCount) {

        String returnString = "";
        int countResult = 0;

        returnString = String.valueOf(string);

        for (int i=0; i<string.length(); i++) {

            if (countResult >= charCount) {
                returnString = string.substring(0, i);
                break;
            }

            if (Character.getType(string.charAt(i)) == Character.OTHER_LETTER) {
                countResult += 2;
            } else {
                countResult += 1;
            }

        }

        return returnString;
    }

    /**
     * Scales the paint's current text size down so the prefix from getMinCharacterCountString fits
     * minWidth, and leaves the paint unchanged. For example, size 20, bounds width 200 and
     * minWidth 150 give 20 * 150 / 200 = 15; if the text already fits, the original size is
     * returned.
     */
    public static float getMinCharacterCountStringFontSize(String originString, int minCharCount, int minWidth, Paint paint) {

        float originFontSize = paint.getTextSize();
        String string = getMinCharacterCountString(originString, minCharCount);

        Rect tempRect = new Rect();
        paint.getTextBounds(string, 0, string.length(), tempRect);

        if (minWidth < tempRect.width()) {
            return originFontSize * ((float) minWidth / (float) tempRect.width());
        } else {
            return originFontSize;
        }
    }

    /**
     * Styling depends on whether the app package name contains "rookie" or "moldiv"; any other
     * package returns default attributes with no button colors applied. Under "rookie", the given
     * placement id gets a resource background color and its own text colors.
     */
    public static NativeAdViewAttributes getFacebookAdViewAttributes(String placementId) {

        NativeAdViewAttributes nativeAdViewAttributes = new NativeAdViewAttributes();

        // Rookie
        if (JBFeature.getAppPackageName().toLowerCase().contains("rookie")) {
            if (placementId.equals("YOUR_FACEBOOK_PLACEMENT_ID")) {
                nativeAdViewAttributes.setBackgroundColor(JBResource.getColor("advertise_gallery"));
                nativeAdViewAttributes.setTitleTextColor(-1);
                nativeAdViewAttributes.setDescriptionTextColor(-5329234);
            } else {
                nativeAdViewAttributes.setTitleTextColor(-13683914);
                nativeAdViewAttributes.setDescriptionTextColor(-7960954);
            }

        } else if (JBFeature.getAppPackageName().toLowerCase().contains("moldiv")) { // Moldiv

            nativeAdViewAttributes.setTitleTextColor(-13683914);
            nativeAdViewAttributes.setDescriptionTextColor(-7960954);

        } else {
            return nativeAdViewAttributes;
        }

        // Button 공통 설정
        nativeAdViewAttributes.setButtonBorderColor(-10898980);
        nativeAdViewAttributes.setButtonColor(-10898980);
        nativeAdViewAttributes.setButtonTextColor(-1);

        return nativeAdViewAttributes;
    }

    /**
     * Creates a manager only on the first request for a placement, using the application context
     * and a request size of 5 ads, with video autoplay turned off globally and auto refresh turned
     * off. Later calls return the cached instance whatever context they pass.
     */
    public static NativeAdsManager getSharedFacebookNativeAdsManager(Context context, String placementId) {
        NativeAdsManager nativeAdsManager;
        if (isSharedFacebookNativeAdsManager(placementId)) {
            nativeAdsManager = adsManagerMap.get(placementId);
        } else {
            AdSettings.setVideoAutoplay(false);
            nativeAdsManager = new NativeAdsManager(context.getApplicationContext(), placementId, 5);
            nativeAdsManager.disableAutoRefresh();
            adsManagerMap.put(placementId, nativeAdsManager);
        }

        return nativeAdsManager;
    }

    public static boolean isSharedFacebookNativeAdsManager(String placementId) {
        return adsManagerMap.containsKey(placementId);
    }

    /**
     * Ads show only while JBCInAppService.getOwnedInAppAtLeast() returns false.
     */
    public static boolean useAd() {
        return !JBCInAppService.getOwnedInAppAtLeast();
    }
}
