/*
 * Lists the home menu entries, title items and content sources, and maps each one to a numeric id,
 * a fill color, a display string and a fixed English label. The nine menu entries run from EDIT to
 * SHOP and are followed by TOTAL_COUNT. Title items take ids from 100 and content sources take ids
 * from 200. Any constant without an explicit case gets a fallback value: -1, gray, an empty string
 * or null.
 */
package com.privodex.Moldiv.main.home;

import android.graphics.Color;

import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;

public enum HomeMenuType {
    EDIT,
    CLASSIC,
    MAGAZINE,
    CAMERA,
    BEAUTY,
    ROOKIE_CAM,
    INSTAGRAM,
    PICSPLAY,
    SHOP,

    TOTAL_COUNT,

    TITLE_SHOP,
    TITLE_MOLDIV,
    TITLE_SETTING,

    CONTENT_PHOTO,
    CONTENT_ALBUM,
    CONTENT_CAMERA;


    /**
     * EDIT has no case and falls through to -1, so ids 0–7 begin at CLASSIC; for example, CLASSIC
     * gives 0, SHOP gives 7 and TOTAL_COUNT gives 8.
     */
    public final int asInt() {
        switch (this) {
            case CLASSIC:
                return 0;
            case MAGAZINE:
                return 1;
            case CAMERA:
                return 2;
            case BEAUTY:
                return 3;
            case ROOKIE_CAM:
                return 4;
            case INSTAGRAM:
                return 5;
            case PICSPLAY:
                return 6;
            case SHOP:
                return 7;

            case TOTAL_COUNT:
                return 8;

            case TITLE_SHOP:
                return 100;
            case TITLE_MOLDIV:
                return 101;
            case TITLE_SETTING:
                return 102;

            case CONTENT_PHOTO:
                return 200;
            case CONTENT_ALBUM:
                return 201;
            case CONTENT_CAMERA:
                return 202;

            default:
                return -1;
        }
    }

    /**
     * alpha is truncated to an int and used as a 0–255 channel. EDIT and SHOP share the same RGB.
     * ROOKIE_CAM, PICSPLAY and all title and content entries fall back to medium gray.
     */
    public final int asColor(float alpha) {
        switch (this) {
            case EDIT:
                return Color.argb((int) alpha, 255, 185, 0);
            case CLASSIC:
                return Color.argb((int) alpha, 10, 165, 255);
            case MAGAZINE:
                return Color.argb((int) alpha, 108, 208, 0);
            case CAMERA:
                return Color.argb((int) alpha, 178, 119, 211);
            case BEAUTY:
                return Color.argb((int) alpha, 255, 84, 72);
            case INSTAGRAM:
                return Color.argb((int) alpha, 225, 134, 1);
            case SHOP:
                return Color.argb((int) alpha, 255, 185, 0);

            default:
                return Color.argb((int) alpha, 128, 128, 128);
        }
    }

    /**
     * Localized text is looked up in JBResource by key. ROOKIE_CAM, INSTAGRAM and PICSPLAY return
     * fixed literals, and title and content entries return an empty string.
     */
    public final String asString() {
        String text = "";

        switch (this) {
            case EDIT:
                text = JBResource.getString("home_edit");
                break;
            case CLASSIC:
                return JBResource.getString("home_collage");
            case MAGAZINE:
                return JBResource.getString("home_magazine");
            case CAMERA:
                return JBResource.getString("home_camera");
            case BEAUTY:
                return JBResource.getString("home_beauty");
            case ROOKIE_CAM:
                return "Rookie Cam";
            case INSTAGRAM:
                return "@MOLDIV";
            case PICSPLAY:
                return "PICSPLAY";
            case SHOP:
                return JBResource.getString("home_shop");
        }

        return text;
    }

    /**
     * Returns a fixed English label for each menu entry and for TITLE_SETTING and TITLE_SHOP;
     * every other constant returns null, so callers must handle null.
     */
    public final String asStringForFlurry() {

        switch (this) {
            case EDIT:
                return "Edit";
            case CLASSIC:
                return "Collage";
            case MAGAZINE:
                return "Magazine";
            case CAMERA:
                return "Camera";
            case BEAUTY:
                return "Beauty";
            case ROOKIE_CAM:
                return "RookieCam";
            case INSTAGRAM:
                return "Instagram";
            case PICSPLAY:
                return "PicsPlay";
            case SHOP:
                return "Shop";

            case TITLE_SETTING:
                return "Settings";
            case TITLE_SHOP:
                return "TitleShop";
        }

        return null;
    }

    /**
     * The home title height: 52 scaled px on tablets and 40 on other screens.
     */
    public static int getHomeTitleHeight() {
        return JBResource.getPxInt(JBDevice.getScreenType().isTablet() ? 52 : 40);
    }
}
