package com.privodex.Util.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Endless blink of a hint view: its alpha goes from a faint value to fully visible and back.
 * Each frame writes the View's alpha directly (the view may start at alpha 0), like the other
 * animations of this package.
 */
public class BlinkingAnimation extends Animation {

    private static final float MIN_ALPHA = 0.3f;
    private static final long BLINK_DURATION = 600;

    private View targetView;

    public BlinkingAnimation(View targetView) {
        this.targetView = targetView;

        setDuration(BLINK_DURATION);
        setRepeatMode(Animation.REVERSE);
        setRepeatCount(Animation.INFINITE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        targetView.setAlpha(MIN_ALPHA + (1f - MIN_ALPHA) * interpolatedTime);
    }
}
