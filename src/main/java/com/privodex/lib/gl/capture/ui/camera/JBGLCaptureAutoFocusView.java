/*
 * Shows an autofocus marker: a square view, centered in a RelativeLayout parent, draws its
 * drawables centered on itself and plays a focus animation over them. initViewSize must run before
 * initView, because initView sizes the layout params and the marker's bounds from those lengths.
 * startAnimating first resets everything through stopAnimating, then runs a scale-in together with
 * an alpha flicker, followed by a fade-out. When the fade-out ends, its listener clears
 * isAnimating and hides the view. isAnimating and passStopAnimatingTime are shared by the start,
 * stop and remove paths.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBPoint;

public class JBGLCaptureAutoFocusView extends View {

    private static final String    TAG                             = "AutoFocusView";

    // Time
    protected long                  passStopAnimatingTime;

    // Animation
    protected AnimatorSet           animatorSet;
    public boolean                  isAnimating                     = false;

    // State
    public boolean                  locked                          = false;

    // Size
    protected int                   autoFocusLength;
    protected int                   focusLength;


    // Drawable
    public Drawable                 focusDrawable;
    public Drawable                 focusAreaDrawable;


    // Initialize
    public JBGLCaptureAutoFocusView(Context context) {
        super(context);

        initViewSize();
        initView();
    }



    // Draw
    protected void drawFocusResource(Drawable focusDrawable, Canvas canvas) {
        if (focusDrawable == null || canvas == null) {
            return;
        }

        canvas.save();

        Rect drawRect = focusDrawable.getBounds();
        int transformX = getWidth() / 2 - drawRect.width() / 2;
        int transformY = getHeight() / 2 - drawRect.height() / 2;

        canvas.translate(transformX, transformY);
        focusDrawable.draw(canvas);

        canvas.restore();
    }

    public JBPoint<Float> getCenter() {
        // Returns the view's center in parent coordinates, combining its float position with
        // integer half sizes.
        return new JBPoint(getX() + getWidth() / 2, getY() + getHeight() / 2);
    }



    // View Initialize
    protected void initView() {
        // The view side is the larger of the two lengths, so a drawable of either size fits when
        // centered.
        int viewLength = Math.max(focusLength, autoFocusLength);
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(viewLength, viewLength);
        viewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        this.setLayoutParams(viewParams);

        focusDrawable = JBResource.getDrawable("camera_autofocus");
        // Only the autofocus drawable gets bounds here, at autoFocusLength on each side.
        focusDrawable.setBounds(0, 0, autoFocusLength, autoFocusLength);
    }

    protected void initViewSize() {
        autoFocusLength = JBResource.getPxInt(128);
        focusLength = JBResource.getPxInt(70);
    }


    // Animate
    public boolean isAnimation() {
        return this.isAnimating;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The autofocus marker is drawn first, so focusAreaDrawable, when set, appears on top of
        // it.
        if (focusDrawable != null) {
            drawFocusResource(focusDrawable, canvas);
        }
        if (focusAreaDrawable != null) {
            drawFocusResource(focusAreaDrawable, canvas);
        }
    }

    public void removeAllAnimations() {

        // The set is cancelled and its listeners removed, but the reference is kept.
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet.removeAllListeners();
        }
    }

    public boolean removeAnimating() {
        // Declines to stop while the current time is at or before passStopAnimatingTime;
        // stopAnimating sets it to 0, so after a stop this check always passes.
        if (System.currentTimeMillis() <= passStopAnimatingTime) {
            return false;
        }

        removeAllAnimations();

        this.isAnimating = false;

        return true;
    }

    public void setViewPosition(float x, float y) {
        // Centers the view on (x, y) using its current size; before layout the width and height
        // are 0, so (x, y) becomes the top-left corner.
        this.setX(x - this.getWidth() / 2);
        this.setY(y - this.getHeight() / 2);
    }

    public void setViewPosition(JBPoint<Float> point) {
        this.setX(point.x - this.getWidth() / 2);
        this.setY(point.y - this.getHeight() / 2);
    }

    public void startAnimating() {
        // Clearing any running animation first means repeated calls restart the sequence instead
        // of stacking animator sets.
        this.stopAnimating();

        // A disabled view ends up invisible with no animation, since stopAnimating has already
        // hidden it.
        if (!this.isEnabled()) return;

        // Scale Down Animation
        JBAnimator.setCurrentEaseType(JBAnimator.Interpolator.EaseType.EaseIn);
        Animator animScaleIn = JBAnimator.getObjectAnimator(this,
                PropertyValuesHolder.ofFloat("scaleX", 1.4f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1.4f, 1f));
        animScaleIn.setDuration(200);

        // Flicker Animation
        ObjectAnimator animFocusFlicker = JBAnimator.getObjectAnimator(this,
                JBAnimator.Property.ALPHA, 1.0f, 0.6f);

        // REVERSE with 3 repeats gives four 500 ms passes, alpha 1 to 0.6 and back twice, about
        // 2000 ms in all.
        animFocusFlicker.setRepeatMode(ObjectAnimator.REVERSE);
        animFocusFlicker.setRepeatCount(3);
        animFocusFlicker.setDuration(500);

        // Fade out Animation
        ObjectAnimator animFocusFadeOut = JBAnimator.getObjectAnimator(this,
                JBAnimator.Property.ALPHA, 0.6f, 0f);
        animFocusFadeOut.setDuration(300);
        animFocusFadeOut.addListener(new AutoFocusAnimationEndListener());

        // Play Animation
        this.setVisibility(VISIBLE);

        animatorSet = new AnimatorSet();
        // The 200 ms scale-in runs alongside the flicker; the 300 ms fade-out starts only after
        // the flicker ends, for roughly 2300 ms in total.
        animatorSet.play(animFocusFlicker).with(animScaleIn).before(animFocusFadeOut);

        animatorSet.start();
        isAnimating = true;

        passStopAnimatingTime = System.currentTimeMillis();
    }

    public void stopAnimating() {
        // Zero lets any later removeAnimating call go through.
        this.passStopAnimatingTime = 0;

        // Remove Animation
        removeAllAnimations();

        this.isAnimating = false;
        this.setVisibility(INVISIBLE);
    }

    /**
     * Runs when the fade-out finishes, so the view is hidden and reports not animating once the
     * whole sequence has played.
     */
    class AutoFocusAnimationEndListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            isAnimating = false;

            JBGLCaptureAutoFocusView.this.setVisibility(INVISIBLE);
        }
    }

}
