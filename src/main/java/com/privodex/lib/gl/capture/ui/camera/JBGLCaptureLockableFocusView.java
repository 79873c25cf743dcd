/*
 * Draws the camera focus indicator and animates it, swapping between unlocked and locked image
 * pairs. setLocked and setImageWithLocked pick a boundary drawable and a cross drawable, each
 * sized to a focusLength square. startAnimating chooses the animation from the locked flag. The
 * unlocked path runs a single scale-down and then chains into an endless opacity pulse. The locked
 * path runs a repeated scale-down with no follow-up.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;

public class JBGLCaptureLockableFocusView extends JBGLCaptureAutoFocusView {
    public JBGLCaptureLockableFocusView(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        super.initView();
        focusDrawable = boundaryImageWithLocked(false);
        focusAreaDrawable = crossImageWithLocked(false);
    }

    /**
     * Returns a square of side focusLength at the view's current translated position, so it
     * ignores the view's measured size.
     */
    public RectF crossImageViewFrame() {
        return new RectF(getX(), getY(), getX()+ focusLength, getY() + focusLength);
    }

    /**
     * Only the origin of the frame is used; its width and height are ignored.
     */
    public void setFrame(RectF frame) {
        setX(frame.left);
        setY(frame.top);
    }

    /**
     * Both drawables are replaced together so the boundary and cross images always come from the
     * same locked or unlocked set; invalidate forces a redraw with the new pair.
     */
    public void setImageWithLocked(boolean locked) {
        focusDrawable = boundaryImageWithLocked(locked);
        focusAreaDrawable = crossImageWithLocked(locked);
        invalidate();
    }

    public Drawable boundaryImageWithLocked(boolean locked) {
        Drawable drawable = JBResource.getDrawable(locked ? "camera_focus_lock_1" : "camera_focus_1");
        drawable.setBounds(0, 0, focusLength, focusLength);
        return drawable;
    }

    public Drawable crossImageWithLocked(boolean locked) {
        Drawable drawable = JBResource.getDrawable(locked ? "camera_focus_lock" : "camera_focus");
        drawable.setBounds(0, 0, focusLength, focusLength);
        return drawable;
    }

    private PropertyValuesHolder[] propertyHolders;

    @Override
    public void startAnimating() {
        // This routing reads the current locked flag, so setLocked must be called before
        // startAnimating for the locked animation to play.
        if (locked) {
            startLockedTransformAnimating();
        } else {
            startTransformAnimating();
        }
    }

    @Override
    public void stopAnimating() {
        // Remove animations.
        removeAllAnimations();
    }

    public void startOpacityAnimating() {
        stopAnimating();

        ObjectAnimator animator = JBAnimator.getObjectAnimator(this, JBAnimator.Property.ALPHA, 1.0f, 0.7f);
        animator.setDuration(300);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.setRepeatCount(ObjectAnimator.INFINITE);

        animatorSet = new AnimatorSet();
        animatorSet.play(animator);
        animatorSet.start();
    }

    /**
     * Chains the unlocked transform into the infinite pulse: when the scale animation ends, the
     * alpha pulse between 1.0 and 0.7 starts and reverses every 300 ms until stopAnimating is
     * called.
     */
    class OpacityAnimationStarter extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            startOpacityAnimating();
        }
    }

    public void startLockedTransformAnimating() {
        stopAnimating();

        setVisibility(View.VISIBLE);

        propertyHolders = new PropertyValuesHolder[2];
        // The scale runs from 1.5 times the current scale back to the current scale. With scale
        // 1.0 it shrinks 1.5 to 1.0, and two repeats give three 300 ms runs, about 900 ms in all.
        propertyHolders[0] = PropertyValuesHolder.ofFloat("scaleX", getScaleX()*1.5f, getScaleX());
        propertyHolders[1] = PropertyValuesHolder.ofFloat("scaleY", getScaleY()*1.5f, getScaleY());

        ObjectAnimator animator = JBAnimator.getObjectAnimator(this, propertyHolders);
        animator.setDuration(300);
        animator.setRepeatCount(2);
        animator.setRepeatMode(ObjectAnimator.RESTART);

        animatorSet = new AnimatorSet();
        animatorSet.play(animator);
        animatorSet.start();
    }

    public void startTransformAnimating() {
        stopAnimating();

        setVisibility(View.VISIBLE);

        ObjectAnimator animator = JBAnimator.getObjectAnimator(this, new PropertyValuesHolder[]{
                PropertyValuesHolder.ofFloat("scaleX", 1.5f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.5f, 1.0f)});
        animator.setDuration(300);
        // The end listener only fires after every repeat has finished, so when locked the pulse
        // starts after three runs rather than one.
        animator.addListener(new OpacityAnimationStarter());

        if (locked) {
            animator.setRepeatCount(2);
            animator.setRepeatMode(ObjectAnimator.RESTART);
        }

        animatorSet = new AnimatorSet();
        animatorSet.play(animator);
        animatorSet.start();
    }

    public void setLocked(boolean locked) {
        // Images are only reloaded when the flag actually changes.
        if (this.locked != locked) {
            this.locked = locked;

            setImageWithLocked(locked);
        }
    }
}
