/*
 * Each factory builds a slide along Y, measured in multiples of the view's own height, where 1 is
 * one full height below the view's place and 0 is the place itself. It then picks an interpolator
 * and hands the result to prepare for its duration and listener. Showing animations decelerate
 * into place, and hiding ones accelerate away.
 */
package com.privodex.Util.animation;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * View animations of the edit screen's bottom menus. Menu areas slide in from / out to their own
 * height below; sub areas also fade while they slide.
 */
public class AnimationCreator {

    public static Animation createMenuAreaShowAnimation(long duration, Animation.AnimationListener listener) {
        // For a menu 200 px tall, Y starts 200 px below the menu's place and ends at 0; X does not
        // move.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setInterpolator(new DecelerateInterpolator());
        return prepare(animation, duration, listener);
    }

    public static Animation createMenuAreaHideAnimation(long duration, Animation.AnimationListener listener) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        animation.setInterpolator(new AccelerateInterpolator());
        return prepare(animation, duration, listener);
    }

    public static Animation createAppearFromBottomAnimation(long duration, Animation.AnimationListener listener) {
        // true makes both children use the set's interpolator, set below, so the slide and the
        // fade keep the same pace.
        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f));
        animation.addAnimation(new AlphaAnimation(0f, 1f));
        animation.setInterpolator(new DecelerateInterpolator());
        return prepare(animation, duration, listener);
    }

    public static Animation createDisappearToBottomAnimation(long duration, Animation.AnimationListener listener) {
        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f));
        animation.addAnimation(new AlphaAnimation(1f, 0f));
        animation.setInterpolator(new AccelerateInterpolator());
        return prepare(animation, duration, listener);
    }

    /**
     * On an AnimationSet, setDuration also applies the duration to each child, so the slide and
     * the fade end together. A null listener is simply not set, so the caller gets no callbacks.
     */
    private static Animation prepare(Animation animation, long duration, Animation.AnimationListener listener) {
        animation.setDuration(duration);
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        return animation;
    }
}
