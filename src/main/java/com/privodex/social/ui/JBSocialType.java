/*
 * Lists the social networks the share flow knows and gives each one a display name and the Android
 * package name of its app; NONE gives empty strings for both. JBSocialViewManager uses the package
 * names to open a network's app directly or to keep those apps out of the generic chooser. The
 * names label the share buttons and fill the not-installed message.
 */
package com.privodex.social.ui;

public enum JBSocialType {

    INSTAGRAM,
    FACEBOOK,
    TWITTER,
    WEIBO,
    TUMBLR,
    FLICKR,
    NONE;

    public final String getName() {
        if (this == INSTAGRAM) {
            return "Instagram";
        } else if (this == FACEBOOK) {
            return "Facebook";
        } else if (this == TWITTER) {
            return "Twitter";
        } else if (this == TUMBLR) {
            return "Tumblr";
        } else if (this == FLICKR) {
            return "Flickr";
        } else if (this == WEIBO) {
            return "Weibo";
        } else {
            return "";
        }
    }

    public final String getPackageName() {
        if (this == INSTAGRAM) {
            return "com.instagram.android";
        } else if (this == FACEBOOK) {
            return "com.facebook.katana";
        } else if (this == TWITTER) {
            return "com.twitter.android";
        } else if (this == TUMBLR) {
            return "com.tumblr";
        } else if (this == FLICKR) {
            return "com.yahoo.mobile.client.android.flickr";
        } else if (this == WEIBO) {
            return "com.sina.weibo";
        } else {
            return "";
        }
    }
}
