/*
 * Shows a camera focus and exposure indicator around a lockable child view and fades it through
 * timed stages. Showing it at a point places the child and makes everything opaque. A locked show
 * snaps the child to 1.5x scale; an unlocked one runs the child's transform and schedules a dim
 * after 3000 ms. The dim fades alpha from 0.7 to 0.4, and when it ends it schedules a 300 ms fade
 * to 0 after 1200 ms, unless the child is locked. Timer tasks post back to the UI thread, and the
 * two timer fields are the shared state that stages cancel before scheduling their own.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.geometry.JBPoint;

import java.util.Timer;
import java.util.TimerTask;

public class JBGLCaptureFocusExposureView extends RelativeLayout {

    /**
     * The child's locked flag decides whether the dim stage schedules a hide.
     */
    public JBGLCaptureLockableFocusView focusView;

    private PropertyValuesHolder[] transformHolders;
    private Timer opacityAnimationSchedulingTimer;
    private Timer hideAnimationSchedulingTimer;
    private Animator hideAnimator;
    /**
     * Set on detach when either timer was pending; attaching consumes it and restarts from the dim
     * stage with a fresh 3000 ms delay, even if only the hide was pending.
     */
    private boolean sequencePendingOnDetach = false;

    private JBPoint<Float> cacheInterestPoint;
    private AnimatorSet animatorSet;

    /**
     * Becomes true after an enabled show and false when the fade ends or the view is hidden
     * directly.
     */
    public boolean shown = false;

    /**
     * Constructor
     */

    public JBGLCaptureFocusExposureView(Context context) {
        super(context);

        // Initialize contents
        initContents(context);

    }

    /**
     * Initialize contents
     */

    private void initContents(Context context) {

        focusView = new JBGLCaptureLockableFocusView(context);
        addView(focusView);

        opacityAnimationSchedulingTimer = null;
        hideAnimationSchedulingTimer = null;
    }

    /**
     * A cancelled (unfinished) animation leaves the child's opacity animation stopped.
     */
    public void animationDidStop(boolean finished){

        if(finished){
            focusView.startOpacityAnimating();
        }
    }

    /**
     * Returns true unconditionally, so every scheduling guard that checks it passes.
     */
    public boolean availableAnimation(){
        return true;
    }

    /**
     * The delay is in milliseconds and is truncated to a long, so 3000.0f schedules after 3000 ms.
     */
    public void beginOpacityAnimationWithDelay(float delay){
        releaseAnimationSchedulingTimers();

        if(availableAnimation()){
            opacityAnimationSchedulingTimer = new Timer();
            opacityAnimationSchedulingTimer.schedule(new OpacityAnimationTimerTask(), (long) delay);
        }
    }

    class OpacityAnimationTimerTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the Timer's background thread, so the view work is posted to the
            // UI thread.
            post(new OpacityAnimationRunnable());
        }

        class OpacityAnimationRunnable implements Runnable {
            @Override
            public void run() {
                focusView.stopAnimating();
                opacityAnimating();
            }
        }
    }

    /**
     * Starts at 0.4, the value the dim stage ends on, so the fade continues without a jump; the
     * reference lets a new show cancel it before it hides the view.
     */
    public void hideAnimating(){
        releaseAnimationSchedulingTimers();

        Animator opacityAnimator = JBAnimator.getObjectAnimator(JBGLCaptureFocusExposureView.this, JBAnimator.Property.ALPHA, 0.4f, 0.0f);
        opacityAnimator.setDuration(300L);
        opacityAnimator.addListener(new HideAnimationListener());
        hideAnimator = opacityAnimator;
        opacityAnimator.start();
    }

    class HideAnimationListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            setVisibility(View.INVISIBLE);
            shown = false;
        }
    }

    /**
     * Hides at once with no fade and leaves any scheduled stage in place.
     */
    public void hideFocusExposureView(){
        setVisibility(View.INVISIBLE);
        shown = false;
    }

    public void opacityAnimating(){
        releaseAnimationSchedulingTimers();

        // When disabled, nothing dims, and no hide is scheduled either, since that only happens
        // when the dim ends.
        if(isEnabled()){
            setVisibility(View.VISIBLE);

            Animator opacityAnimator = JBAnimator.getObjectAnimator(JBGLCaptureFocusExposureView.this,
                    JBAnimator.Property.ALPHA, 0.7f, 0.4f);
            opacityAnimator.setDuration(300);
            opacityAnimator.addListener(new HideSchedulingListener());
            opacityAnimator.start();
        }
    }

    class HideSchedulingListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            // While locked, the indicator stays at 0.4 alpha with no hide scheduled.
            if(focusView.locked == false){
                releaseHideAnimationTimer();

                if(availableAnimation()){
                    hideAnimationSchedulingTimer = new Timer();
                    hideAnimationSchedulingTimer.schedule(new HideAnimationTimerTask(), 1200L);
                }
            }
        }

        class HideAnimationTimerTask extends TimerTask {
            @Override
            public void run() {
                post(new HideAnimationRunnable());
            }

            class HideAnimationRunnable implements Runnable {
                @Override
                public void run() {
                    hideAnimating();
                }
            }
        }
    }

    public void releaseAnimationSchedulingTimers(){
        releaseOpacityAnimationTimer();
        releaseHideAnimationTimer();
    }

    public void releaseHideAnimationTimer(){
        if(hideAnimationSchedulingTimer != null){
            hideAnimationSchedulingTimer.cancel();
            // cancel stops the timer thread and purge drops its cancelled tasks; nulling the field
            // lets detach tell whether anything is still pending.
            hideAnimationSchedulingTimer.purge();
            hideAnimationSchedulingTimer = null;
        }
    }

    public void releaseOpacityAnimationTimer(){
        if(opacityAnimationSchedulingTimer != null){
            opacityAnimationSchedulingTimer.cancel();
            opacityAnimationSchedulingTimer.purge();
            opacityAnimationSchedulingTimer = null;
        }
    }

    /**
     * Cancels the previous set and the child's animation, then scales the child from its current
     * scale back to 1.0, for example from 1.5x after a lock. With animated false the duration is
     * 0, so the jump happens on the next frame.
     */
    public void restoreFocusViewTransformAndShowExposureViewWithAnimated(boolean animated){

        stopAnimating();
        focusView.stopAnimating();

        transformHolders = new PropertyValuesHolder[]{
                PropertyValuesHolder.ofFloat("scaleX", focusView.getScaleX(), 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", focusView.getScaleY(), 1.0f)
        };
        Animator transformAnimator =
                JBAnimator.getObjectAnimator(focusView, transformHolders);
        transformAnimator.setDuration(animated ? 300 : 0);

        animatorSet = new AnimatorSet();
        animatorSet.play(transformAnimator);
        animatorSet.start();

    }

    public void setFocusExposureViewImagesWithLocked(boolean locked){
         focusView.setImageWithLocked(locked);
    }

    public void setFocusExposureViewLock(boolean lock){
        focusView.setLocked(lock);
    }

    public void showFocusExposureViewWithPoint(JBPoint<Float> point, boolean isLock){

        focusView.setViewPosition(point.x, point.y);
        // Both branches leave the child unlocked: true passes false, and false passes isLock,
        // which is false.
        if(isLock){
            focusView.setLocked(false);
        }else{
            focusView.setLocked(isLock);
        }

        cacheInterestPoint = point;

        if(isEnabled()){

            if(hideAnimator != null){
                // Listeners are removed before cancel because cancel also fires onAnimationEnd,
                // which would otherwise make the just-shown view invisible.
                hideAnimator.removeAllListeners();
                hideAnimator.cancel();
                hideAnimator = null;
            }

            // The dim and fade stages leave alpha at 0.4 or 0, so both views are reset to fully
            // opaque.
            focusView.setAlpha(1.0f);
            setAlpha(1.0f);

            focusView.setVisibility(View.VISIBLE);
            setVisibility(View.VISIBLE);

            // Cancelling the timers means no dim or hide follows a locked show.
            if(isLock){
                releaseAnimationSchedulingTimers();

                Animator transformAnimator =
                        JBAnimator.getObjectAnimator(focusView, new PropertyValuesHolder[]{
                                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.5f),
                                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.5f)
                                });
                transformAnimator.setDuration(10);
                transformAnimator.start();

            }else{
                focusView.startTransformAnimating();
                // Unlocked timeline: dim starts at 3000 ms, ends at 3300, the fade starts at 4500
                // and the view is invisible at about 4800 ms.
                beginOpacityAnimationWithDelay(3000.0f);
            }

            shown = true;
        }
    }

    /**
     * Only the set created by restoreFocusViewTransformAndShowExposureViewWithAnimated is tracked;
     * the locked show's scale animator is not.
     */
    public void stopAnimating(){
        if(animatorSet != null){
            animatorSet.cancel();
            animatorSet.removeAllListeners();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(sequencePendingOnDetach){
            sequencePendingOnDetach = false;
            beginOpacityAnimationWithDelay(3000.0f);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending state must be read before the release, which nulls both fields.
        sequencePendingOnDetach = opacityAnimationSchedulingTimer != null || hideAnimationSchedulingTimer != null;
        releaseAnimationSchedulingTimers();
        super.onDetachedFromWindow();
    }
}
