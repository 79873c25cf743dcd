package com.privodex.lib.layout;

/**
 * Settings the layout classes read: where their asset files lie and the most pixels a drawn
 * layout may have (the capture screen sets it from the camera's largest picture).
 */
public class JBLayoutSetting {

    public static int limitPixelsCount = 4000 * 3000;

    public static String elementAssetPath = "layout/element";
    public static String thumbnailAssetPath = "layout/thumbnail";
    public static String attachmentAssetPath = "layout/attachment";
}
