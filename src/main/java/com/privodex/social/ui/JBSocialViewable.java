/*
 * Defines what a share screen offers JBSocialViewManager: its view, save state and progress,
 * animated showing and hiding of its share panel, and an event listener. Event lists what the
 * screen can report, and it converts from button tag strings, to log labels and to the
 * JBSocialType to launch. The screen reports each Event with a parameter map through
 * OnEventListener.
 */
package com.privodex.social.ui;

import android.view.View;

import java.util.Map;

public interface JBSocialViewable {

    public View getView();

    public void setOnEventListener(OnEventListener listener);

    public void setSaveCompleted(boolean completed);

    public void setSaveProgress(float percent, boolean setNumber);

    public boolean getSaveCompleted();

    public void showShareViewAnimated(Runnable completion);

    public void hideShareViewAnimated(Runnable completion);

    enum Event {

        BACK,
        HOME,
        EDIT,
        EDIT_MORE_PIC,
        INSTAGRAM,
        FACEBOOK,
        TWITTER_WEIBO,
        TUMBLR,
        FLICKR,
        MORE,
        OPEN_IN,
        SAVED,
        PROMOTION,
        NONE;

        /**
         * An exact, case-sensitive match on the tags JBSocialShareView assigns, plus openin and
         * promo; any other string gives NONE, and a null value throws NullPointerException.
         */
        public static Event fromString(String value) {
            if (value.equals("edit")) {
                return EDIT;
            } else if (value.equals("instagram")) {
                return INSTAGRAM;
            } else if (value.equals("facebook")) {
                return FACEBOOK;
            } else if (value.equals("twitter")) {
                // The twitter tag maps to TWITTER_WEIBO, the single event for that button.
                return TWITTER_WEIBO;
            } else if (value.equals("tumblr")) {
                return TUMBLR;
            } else if (value.equals("flickr")) {
                return FLICKR;
            } else if (value.equals("more")) {
                return MORE;
            } else if (value.equals("openin")) {
                return OPEN_IN;
            } else if (value.equals("promo")) {
                return PROMOTION;
            } else {
                return NONE;
            }
        }

        /**
         * Gives each event its log label; NONE gives an empty string.
         */
        public final  String asLogName() {
            if (this == BACK) {
                return "Back";
            } else if (this == EDIT) {
                return "Edit";
            } else if (this == INSTAGRAM) {
                return "Instagram";
            } else if (this == FACEBOOK) {
                return "Facebook";
            } else if (this == TWITTER_WEIBO) {
                return "Twitter";
            } else if (this == TUMBLR) {
                return "Tumblr";
            } else if (this == FLICKR) {
                return "Flickr";
            } else if (this == MORE) {
                return "More";
            } else if (this == HOME) {
                return "Home";
            } else if (this == PROMOTION) {
                return "PromotionBanner";
            } else if(this == EDIT_MORE_PIC) {
                return "EditMorePic";
            } else if(this == OPEN_IN) {
                return "OpenIn";
            } else if(this == SAVED) {
                return "Saved";
            } else {
                return "";
            }
        }

        /**
         * Only the five network events have a social type, and TWITTER_WEIBO always yields
         * TWITTER, never WEIBO; every other event gives NONE.
         */
        public final JBSocialType asSocialType() {
            if (this == INSTAGRAM) {
                return JBSocialType.INSTAGRAM;

            } else if (this == FACEBOOK) {
                return JBSocialType.FACEBOOK;

            } else if (this == TWITTER_WEIBO) {
                return JBSocialType.TWITTER;

            } else if (this == TUMBLR) {
                return JBSocialType.TUMBLR;

            } else if (this == FLICKR) {
                return JBSocialType.FLICKR;

            } else {
                return JBSocialType.NONE;
            }
        }
    }

    // MARK: Interface
    interface OnEventListener {
        /**
         * JBSocialViewManager forwards params untouched to its own listener.
         */
        void onSocialViewEvented(JBSocialViewable socialViewable, JBSocialViewable.Event event, Map<String, Object> params);
    }

}
