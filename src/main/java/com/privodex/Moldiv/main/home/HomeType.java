/*
 * Lists the home screen's entries (EDIT through SHOP), a TOTAL_COUNT marker, and the title and
 * content entries, and maps each one to a color, a fixed integer code, a display string and a
 * second label. The title bar height depends on whether the device is a phone.
 */
package com.privodex.Moldiv.main.home;

import android.graphics.Color;

import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;

public enum HomeType {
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

    // Title
    TITLE_SHOP,
    TITLE_MOLDIV,
    TITLE_SETTING,

    // Content
    CONTENT_PHOTO,
    CONTENT_ALBUM,
    CONTENT_CAMERA;

    /**
     * Uses 44 on phone screen types and 52 otherwise, converted to pixels by JBResource.getPxInt.
     */
    public static int getHomeTitleHeight() {
        return JBResource.getPxInt(JBDevice.getScreenType().isPhone() ? 44 : 52);
    }

    /**
     * The alpha value is cast to int and used as the alpha channel, so callers pass it on the
     * 0–255 scale, not 0–1. Any fraction is truncated, so 127.9 becomes 127. ROOKIE_CAM, PICSPLAY,
     * TOTAL_COUNT and all title and content entries fall through to gray.
     */
    public final int asColor(float alpha) {
        switch (this) {
            case EDIT: return Color.argb((int)(alpha), 255, 185, 255);
            case CLASSIC: return Color.argb((int)(alpha), 10, 165, 255);
            case MAGAZINE: return Color.argb((int)(alpha), 108, 208, 255);
            case CAMERA: return Color.argb((int)(alpha), 178, 119, 211);
            case BEAUTY: return Color.argb((int)(alpha), 255, 84, 72);
            case INSTAGRAM: return Color.argb((int)(alpha), 225, 134, 1);
            case SHOP: return Color.argb((int)(alpha), 255, 77, 93);
            default: return Color.argb((int)(alpha), 128, 128, 128);
        }
    }

    /**
     * The codes are written out explicitly instead of taken from ordinal(), so reordering the
     * constants does not change them. The main entries are 0–8, and TOTAL_COUNT is 9, which equals
     * the number of entries before it. Title codes start at 100 and content codes at 200.
     */
    public final int asInt() {
        switch (this) {
            case EDIT: return 0;
            case CLASSIC: return 1;
            case MAGAZINE: return 2;
            case CAMERA: return 3;
            case BEAUTY: return 4;
            case ROOKIE_CAM: return 5;
            case INSTAGRAM: return 6;
            case PICSPLAY: return 7;
            case SHOP: return 8;

            case TOTAL_COUNT: return 9;

            // Title
            case TITLE_SHOP: return 100;
            case TITLE_MOLDIV: return 101;
            case TITLE_SETTING: return 102;

            // Content
            case CONTENT_PHOTO: return 200;
            case CONTENT_ALBUM: return 201;
            case CONTENT_CAMERA: return 202;

            default: return -1;
        }
    }

    /**
     * EDIT through BEAUTY and SHOP are localized through JBResource string keys. The other three
     * main entries return fixed literals. Title, content and TOTAL_COUNT entries return an empty
     * string.
     */
    public final String asString() {
        switch (this) {
            case EDIT:       return JBResource.getString("home_edit");
            case CLASSIC:    return JBResource.getString("home_collage");
            case MAGAZINE:   return JBResource.getString("home_magazine");
            case CAMERA:     return JBResource.getString("home_camera");
            case BEAUTY:     return JBResource.getString("home_beauty");

            case ROOKIE_CAM: return "Rookie Cam";
            case INSTAGRAM:  return "MOLDIV";
            case PICSPLAY:   return "PICSPLAY";
            case SHOP:       return JBResource.getString("home_shop");

            default: return "";
        }
    }

    /**
     * Returns fixed, untranslated labels that also cover the title and content entries. Only
     * TOTAL_COUNT reaches the empty default.
     */
    public final String asStringForFlurry() {
        switch (this) {
            case EDIT: return "Edit";
            case CLASSIC: return "Collage";
            case MAGAZINE: return "Magazine";
            case CAMERA: return "Camera";
            case BEAUTY: return "Beauty";
            case ROOKIE_CAM: return "RookieCam";
            case INSTAGRAM: return "Instagram";
            case PICSPLAY: return "PICSPLAY2";
            case SHOP: return "Shop";

            case TITLE_SHOP: return "GalleryShop";
            case TITLE_MOLDIV: return "GalleryMoldiv";
            case TITLE_SETTING: return "GallerySettings";

            case CONTENT_PHOTO: return "GalleryPhoto";
            case CONTENT_ALBUM: return "GalleryAlbum";
            case CONTENT_CAMERA: return "GalleryCamera";

            default: return "";
        }
    }

}
