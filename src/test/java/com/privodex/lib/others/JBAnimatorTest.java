/*
 * Drives the animator helpers under Robolectric's paused main looper. Each test builds value
 * holders through a callback, lets the looper run two seconds of clock so the animations finish,
 * then reads the view's final properties and counts start and end callbacks. The view and the end
 * counter are instance fields, and JUnit makes a fresh instance for each test, so counts never
 * carry over. The tests cover the completion form of animateView, a returned animator that the
 * caller starts, puts in a set or sequences, animateViews over two views, and the ease curves.
 */
package com.privodex.lib.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class JBAnimatorTest {

    private final View view = new View(RuntimeEnvironment.getApplication());
    /**
     * Counts onAnimationEnd calls on every animator that carries endCounter within one test.
     */
    private final int[] ends = new int[1];

    private void runAnimations() {
        // Advances the paused looper's clock by two seconds, well past the 500 ms first step used
        // below, so queued frames and end callbacks all run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private final AnimatorListenerAdapter endCounter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            ends[0]++;
        }
    };

    /** animateView starts by itself and reaches its end value; the completion runs once. */
    @Test
    public void animateViewStartsAndCompletes() {
        // Counts calls to the completion Runnable passed as the last argument.
        final int[] completions = new int[1];
        JBAnimator.animateView(view, 0.3f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View v, List<PropertyValuesHolder> holders) {
                // The callback fills the list it is given; the alpha holder and the two
                // translation holders then run together on the same view.
                holders.add(JBAnimator.getAlphaHolder(0.25f));
                holders.addAll(JBAnimator.getTranslationXYHolder(40f, 60f));
            }
        }, new Runnable() {
            @Override
            public void run() {
                completions[0]++;
            }
        });

        // Nothing here calls start, so the final values only appear if this form starts the
        // animation itself.
        runAnimations();

        assertEquals(0.25f, view.getAlpha(), 0.001f);
        assertEquals(40f, view.getTranslationX(), 0.001f);
        assertEquals(60f, view.getTranslationY(), 0.001f);
        // The completion must run exactly once, not again on a second end.
        assertEquals(1, completions[0]);
    }

    /** A caller that starts the returned animator itself, or plays it in its own set, runs it once. */
    @Test
    public void callerStartedAnimatorRunsOnce() {
        // This form takes no completion and returns the animator; the test starts it itself and
        // expects a single run.
        Animator animator = JBAnimator.animateView(view, 0.2f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View v, List<PropertyValuesHolder> holders) {
                holders.add(JBAnimator.getScaleXHolder(2f));
            }
        });
        animator.addListener(endCounter);
        animator.start();
        runAnimations();
        assertEquals(2f, view.getScaleX(), 0.001f);
        // One end means the animator ran only once, although both the helper and the caller could
        // have started it.
        assertEquals(1, ends[0]);

        Animator inSet = JBAnimator.animateView(view, 0.2f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View v, List<PropertyValuesHolder> holders) {
                holders.add(JBAnimator.getScaleYHolder(3f));
            }
        });
        inSet.addListener(endCounter);
        AnimatorSet set = new AnimatorSet();
        // Inside a set, the set does the starting; ends reaches 2 only if this animator ran
        // exactly once.
        set.playTogether(inSet);
        set.start();
        runAnimations();
        assertEquals(3f, view.getScaleY(), 0.001f);
        assertEquals(2, ends[0]);
    }

    /** A returned animator that the caller plays as a later step of its own sequence waits for its turn. */
    @Test
    public void callerSequencedAnimatorWaitsForItsStep() {
        Animator later = JBAnimator.animateView(view, 0.2f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View v, List<PropertyValuesHolder> holders) {
                holders.add(JBAnimator.getScaleXHolder(2f));
            }
        });
        // A 500 ms alpha step that must end before the later step may begin.
        Animator first = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.5f).setDuration(500);
        first.addListener(endCounter);
        // Each start of the later step notes how many times the first step has ended by then.
        final StringBuilder starts = new StringBuilder();
        later.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                starts.append(ends[0]);
            }
        });
        AnimatorSet set = new AnimatorSet();
        // The helper's animator is the second step, so the set should start it only after first
        // ends.
        set.playSequentially(first, later);
        set.start();

        // Runs a single queued main-thread task instead of idling the full two seconds, so the set
        // has begun but its first step cannot yet be over.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The later step must not have started on its own while the first is still playing.
        assertFalse(later.isStarted());

        runAnimations();
        // A single "1" means the later step started once, after the first step's single end; "0"
        // or "01" would show an early start.
        assertEquals("1", starts.toString());
        assertEquals(2f, view.getScaleX(), 0.001f);
    }

    /** animateViews plays every view holder; animatorsCompleted hears an uncanceled end. */
    @Test
    public void animateViewsCompletesAllHolders() {
        final View other = new View(RuntimeEnvironment.getApplication());
        other.setRotation(350f);
        // Starts true, so the assertion fails unless animatorsCompleted is called with false.
        final boolean[] canceled = {true};

        JBAnimator.animateViews(0.3f, new JBAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> holders, List<Animator> animators) {
                holders.add(JBAnimator.getVVH(view, JBAnimator.getScaleXYHolder(1.5f, 0.5f)));
                // getRotationHolderShortWay is given the current angle and the target; from 350
                // the short way to 10 goes up through 360.
                holders.add(JBAnimator.getVVH(other, JBAnimator.getRotationHolderShortWay(other.getRotation(), 10f)));
            }

            @Override
            public void animatorsCompleted(boolean wasCanceled) {
                canceled[0] = wasCanceled;
            }
        });

        runAnimations();

        assertEquals(1.5f, view.getScaleX(), 0.001f);
        assertEquals(0.5f, view.getScaleY(), 0.001f);
        // 350 -> 10 turns forward by 20 degrees, not back by 340.
        assertEquals(370f, other.getRotation(), 0.001f);
        // False means the set ended normally and was not cancelled.
        assertFalse(canceled[0]);
    }

    @Test
    public void easeTypesShapeTheCurve() {
        // Quad curves at t = 0.5: ease-in gives 0.5² = 0.25, and ease-out gives 1 − (1 − 0.5)² =
        // 0.75.
        assertEquals(0.25f, JBAnimator.Interpolator.get(JBAnimator.Interpolator.EaseType.EaseIn, JBAnimator.Interpolator.CurveType.Quad).getInterpolation(0.5f), 0.001f);
        assertEquals(0.75f, JBAnimator.Interpolator.get(JBAnimator.Interpolator.EaseType.EaseOut, JBAnimator.Interpolator.CurveType.Quad).getInterpolation(0.5f), 0.001f);
        // Ease-in-out takes the first half as a doubled-speed ease-in scaled by one half: at t =
        // 0.25 that is 0.5 × (2 × 0.25)² = 0.125.
        assertEquals(0.125f, JBAnimator.Interpolator.get(JBAnimator.Interpolator.EaseType.EaseInOut, JBAnimator.Interpolator.CurveType.Quad).getInterpolation(0.25f), 0.001f);
        // None is linear: the input comes back unchanged.
        assertEquals(0.3f, JBAnimator.Interpolator.get(JBAnimator.Interpolator.EaseType.None, JBAnimator.Interpolator.CurveType.Quad).getInterpolation(0.3f), 0.001f);
    }
}
