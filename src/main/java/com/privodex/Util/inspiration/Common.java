package com.privodex.Util.inspiration;

/**
 * Common.java
 *
 * Values shared by the inspiration screen. Manager fills them from the extras that start
 * InspirationActivity.
 */
public class Common {

	/**
	 * System property naming the host (and port) the feed is read from; without it the feed is
	 * read from instagram.com. Example: -Dinspiration.host=127.0.0.1:8080
	 */
	public static final String HOST_PROPERTY = "inspiration.host";

	public static boolean isTablet = false;

	public static String instagramUserName;
	public static String instagramTagName;
	public static String cacheFolderName;
	public static String inspirationTitle;

	public static String errorTitle;
	public static String errorMessage;
	public static String dialogOK;

	// Drawable resource ids.
	public static int topShadowDrawable;
	public static int bottomShadowDrawable;
	public static int closeArrowDrawable;

	public static String getFeedHost() {
		return System.getProperty(HOST_PROPERTY, "instagram.com");
	}
}
