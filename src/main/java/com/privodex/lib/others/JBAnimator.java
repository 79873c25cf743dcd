/*
 * Builds and starts property animations on Android views, all easing through one shared setting. A
 * callback fills the lists of value holders and extra animators. Each view's holders become one
 * ObjectAnimator, several are joined in an AnimatorSet, and completion listeners are attached.
 * Start is deferred by a post to the main looper, so the caller can still add listeners, start the
 * animator itself or place it in another set first. Helper methods build holders for common view
 * properties, for a rotation taking the short way round, and for moving a view's frame between
 * rects.
 */
package com.privodex.lib.others;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.privodex.lib.others.util.JBViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ObjectAnimator helper with one global easing. animateView / animateViews / animateViewsSequentially
 * build the animator from the holders that the callback fills, and start it on the main looper
 * unless the caller has started it (or a set holding it) by then. getObjectAnimator builds an
 * unstarted animator. Every animator built from holders takes the current interpolator.
 */
public class JBAnimator {

    /**
     * Read each time an interpolator is built, so changing either setting only affects animators
     * built afterwards; the default is quadratic ease in and out.
     */
    private static Interpolator.EaseType currentEaseType = Interpolator.EaseType.EaseInOut;
    private static Interpolator.CurveType currentCurveType = Interpolator.CurveType.Quad;

    // ############################################################################################
    // Types
    // ############################################################################################

    public enum Property {
        /**
         * These strings go to ObjectAnimator.ofFloat, which finds the matching setter (setAlpha,
         * setTranslationX, setTranslationY) by name.
         */
        ALPHA("alpha"),
        TRANSLATION_X("translationX"),
        TRANSLATION_Y("translationY");

        private final String name;

        Property(String name) {
            this.name = name;
        }

        public String asString() {
            return name;
        }
    }

    /**
     * How a view keeps its aspect ratio when it moves onto a target rect: FIT_ALL_SMALL stays
     * inside the rect, FIT_ALL_LARGE covers it.
     */
    public enum ScaleType {
        /**
         * getViewToRectFHolder uses the smaller of the two axis scales for FIT_ALL_SMALL and the
         * larger for FIT_ALL_LARGE.
         */
        FIT_ALL_SMALL,
        FIT_ALL_LARGE
    }

    public static class Interpolator {

        public enum EaseType {
            None,
            EaseIn,
            EaseOut,
            EaseInOut
        }

        public enum CurveType {
            Linear(1f),
            Quad(2f);

            /**
             * Exponent applied to the eased fraction: 1 is linear, 2 is quadratic.
             */
            private final float power;

            CurveType(float power) {
                this.power = power;
            }
        }

        /**
         * The ease and curve are captured when the interpolator is created; a null curve counts as
         * linear and a null ease returns t unchanged. EaseInOut mirrors the curve about the
         * midpoint, so with Quad t = 0.25 gives 0.5² / 2 = 0.125, t = 0.5 gives 0.5, and t = 0.75
         * gives 0.875. EaseOut with Quad at t = 0.5 gives 1 - 0.25 = 0.75.
         */
        public static android.view.animation.Interpolator get(final EaseType easeType, final CurveType curveType) {
            final float power = curveType == null ? 1f : curveType.power;

            return new android.view.animation.Interpolator() {
                @Override
                public float getInterpolation(float t) {
                    if (easeType == null || easeType == EaseType.None) {
                        return t;
                    } else if (easeType == EaseType.EaseIn) {
                        return curve(t, power);
                    } else if (easeType == EaseType.EaseOut) {
                        return 1f - curve(1f - t, power);
                    } else {
                        if (t < 0.5f) {
                            return curve(t * 2f, power) / 2f;
                        } else {
                            return 1f - curve((1f - t) * 2f, power) / 2f;
                        }
                    }
                }
            };
        }

        /**
         * For t in 0..1 and power at least 1, the result stays in 0..1, so every ease type maps 0
         * to 0 and 1 to 1.
         */
        private static float curve(float t, float power) {
            return (float) Math.pow(t, power);
        }
    }

    /**
     * Holders that animate one view together.
     */
    public static class ViewValuesHolder {
        private final View view;
        private final List<PropertyValuesHolder> holders;

        /**
         * Reached only through get, which copies the holders into a new list so later changes to
         * the caller's array or list do not reach this holder.
         */
        private ViewValuesHolder(View view, List<PropertyValuesHolder> holders) {
            this.view = view;
            this.holders = holders;
        }

        public static ViewValuesHolder get(View view, PropertyValuesHolder... holders) {
            return new ViewValuesHolder(view, new ArrayList<PropertyValuesHolder>(Arrays.asList(holders)));
        }

        public static ViewValuesHolder get(View view, List<PropertyValuesHolder> holders) {
            return new ViewValuesHolder(view, new ArrayList<PropertyValuesHolder>(holders));
        }

        public View getView() {
            return view;
        }
    }

    /**
     * Receives an empty list to fill; every holder added ends up in the single animator that
     * animateView builds for the view.
     */
    public static abstract class AnimatorCallback {
        public abstract void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders);
    }

    /**
     * viewValuesHolders become one ObjectAnimator per entry, while animators are added to the set
     * unchanged; animatorsCompleted is called once the set ends, with whether it was canceled.
     */
    public static abstract class AnimatorsCallback {
        public abstract void animatorsAnimateView(List<ViewValuesHolder> viewValuesHolders, List<Animator> animators);

        public void animatorsCompleted(boolean canceled) {
        }
    }

    /**
     * Listener that reports the end of an animation (canceled or not) as onAnimationCompleted.
     */
    public static abstract class AnimationListener implements Animator.AnimatorListener {

        /**
         * Android calls onAnimationEnd after onAnimationCancel, so this also fires for a canceled
         * animation. onAnimationStart is left to concrete subclasses to implement.
         */
        public abstract void onAnimationCompleted(Animator animator);

        @Override
        public void onAnimationEnd(Animator animator) {
            onAnimationCompleted(animator);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    }

    // ############################################################################################
    // Easing
    // ############################################################################################

    public static void setCurrentEaseType(Interpolator.EaseType easeType) {
        currentEaseType = easeType;
    }

    public static void setCurrentCurveType(Interpolator.CurveType curveType) {
        currentCurveType = curveType;
    }

    public static TimeInterpolator getCurrentInterpolator() {
        // Returns a new interpolator on each call, holding the ease and curve current at that
        // moment.
        return Interpolator.get(currentEaseType, currentCurveType);
    }

    // ############################################################################################
    // Animate
    // ############################################################################################

    public static Animator animateView(View view, float seconds, AnimatorCallback callback) {
        return animateView(view, seconds, 0f, callback, null);
    }

    public static Animator animateView(View view, float seconds, AnimatorCallback callback, Runnable completion) {
        return animateView(view, seconds, 0f, callback, completion);
    }

    /**
     * The callback runs before the animator exists, so the holders it adds are the only values
     * animated; a null callback leaves an animator with no holders. The completion runs from
     * onAnimationEnd, which Android also calls after a cancel.
     */
    public static Animator animateView(View view, float seconds, float delaySeconds, AnimatorCallback callback, final Runnable completion) {
        List<PropertyValuesHolder> holders = new ArrayList<>();
        if (callback != null) {
            callback.animatorAnimateView(view, holders);
        }

        ObjectAnimator animator = getObjectAnimator(view, holders);
        animator.setDuration(toMillis(seconds));
        animator.setStartDelay(toMillis(delaySeconds));

        if (completion != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    completion.run();
                }
            });
        }

        // Returning before the start lets the caller start or embed the animator; startLater then
        // leaves it alone instead of starting it again.
        startLater(animator);
        return animator;
    }

    public static Animator animateViews(float seconds, AnimatorsCallback callback) {
        return animateViews(seconds, 0f, callback, null);
    }

    public static Animator animateViews(float seconds, AnimatorsCallback callback, Runnable completion) {
        return animateViews(seconds, 0f, callback, completion);
    }

    /**
     * The holders' animators take the given duration; animators that the callback adds keep their
     * own. All play together.
     */
    public static Animator animateViews(float seconds, float delaySeconds, AnimatorsCallback callback, Runnable completion) {
        // Only view holders get the duration given here; animators the callback adds keep whatever
        // duration they already have.
        List<ViewValuesHolder> viewValuesHolders = new ArrayList<>();
        List<Animator> animators = new ArrayList<>();
        callback.animatorsAnimateView(viewValuesHolders, animators);

        List<Animator> all = new ArrayList<>();
        for (ViewValuesHolder viewValuesHolder : viewValuesHolders) {
            ObjectAnimator animator = getObjectAnimator(viewValuesHolder.view, viewValuesHolder.holders);
            animator.setDuration(toMillis(seconds));
            all.add(animator);
        }
        all.addAll(animators);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(all);
        // The delay is set on the set as a whole, not on each child, so all children begin
        // together after it.
        animatorSet.setStartDelay(toMillis(delaySeconds));
        // The callback here must not be null, since it is called before this point and again from
        // the listener at the end.
        animatorSet.addListener(new CompletionListener(callback, completion));

        startLater(animatorSet);
        return animatorSet;
    }

    /**
     * The callback's animators play one after another with their own durations, followed by one
     * animator per view holder.
     */
    public static Animator animateViewsSequentially(AnimatorsCallback callback, Runnable completion) {
        // Holder animators get no setDuration call here, so they run for ValueAnimator's default
        // duration, and they play only after all of the callback's own animators.
        List<ViewValuesHolder> viewValuesHolders = new ArrayList<>();
        List<Animator> animators = new ArrayList<>();
        callback.animatorsAnimateView(viewValuesHolders, animators);

        List<Animator> all = new ArrayList<>(animators);
        for (ViewValuesHolder viewValuesHolder : viewValuesHolders) {
            all.add(getObjectAnimator(viewValuesHolder.view, viewValuesHolder.holders));
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(all);
        animatorSet.addListener(new CompletionListener(callback, completion));

        startLater(animatorSet);
        return animatorSet;
    }

    /**
     * Tracks whether the set was canceled, so that animatorsCompleted can report it when the end
     * arrives.
     */
    private static class CompletionListener extends AnimatorListenerAdapter {
        private final AnimatorsCallback callback;
        private final Runnable completion;
        private boolean canceled;

        CompletionListener(AnimatorsCallback callback, Runnable completion) {
            this.callback = callback;
            this.completion = completion;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // Reset on each start, so a set that is run again reports only the cancel state of its
            // latest run.
            canceled = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            canceled = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            callback.animatorsCompleted(canceled);
            if (completion != null) {
                completion.run();
            }
        }
    }

    /**
     * Starts the animator on the main looper's next turn, unless the caller started it (itself or
     * through a set) before that.
     */
    private static void startLater(final Animator animator) {
        // Posting to the main looper defers the check to a later turn, after the current call
        // chain has had its chance to start the animator.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // isStarted is already true during an animator's own start delay, and a child
                // waiting in a started set is caught by isInStartedSet. Either way the animator is
                // not started twice.
                if (!animator.isStarted() && !isInStartedSet(animator)) {
                    animator.start();
                }
            }
        });
    }

    /**
     * A started AnimatorSet hangs a listener of its own on each child, also on a child whose step
     * has not come yet (a later step of a sequence, or behind the set's start delay).
     */
    private static boolean isInStartedSet(Animator animator) {
        // getListeners returns null while no listener has been added, hence the check.
        if (animator.getListeners() != null) {
            for (Animator.AnimatorListener listener : animator.getListeners()) {
                // Only a listener class declared inside AnimatorSet matches; listeners from this
                // class or the caller have other enclosing classes and do not count.
                if (listener.getClass().getEnclosingClass() == AnimatorSet.class) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Truncates to whole milliseconds and clamps negatives to 0: 1.5 gives 1500 and -1 gives 0.
     */
    private static long toMillis(float seconds) {
        return Math.max(0L, (long) (seconds * 1000f));
    }

    // ############################################################################################
    // Object animators
    // ############################################################################################

    public static ObjectAnimator getObjectAnimator(View view, PropertyValuesHolder... holders) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, holders);
        // The interpolator is fixed here at build time, so a later setCurrentEaseType does not
        // change this animator.
        animator.setInterpolator(getCurrentInterpolator());
        return animator;
    }

    public static ObjectAnimator getObjectAnimator(View view, List<PropertyValuesHolder> holders) {
        // Converts the list to an array for the varargs overload, so list-built animators get the
        // same interpolator.
        return getObjectAnimator(view, holders.toArray(new PropertyValuesHolder[holders.size()]));
    }

    public static ObjectAnimator getObjectAnimator(View view, Property property, float... values) {
        // The property's string name selects the view setter that the animator calls on each
        // frame.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property.asString(), values);
        animator.setInterpolator(getCurrentInterpolator());
        return animator;
    }

    public static ViewValuesHolder getVVH(View view, PropertyValuesHolder... holders) {
        return ViewValuesHolder.get(view, holders);
    }

    public static ViewValuesHolder getVVH(View view, List<PropertyValuesHolder> holders) {
        return ViewValuesHolder.get(view, holders);
    }

    /**
     * Puts each animated view on a hardware layer while the animator runs, and gives back its
     * previous layer type at the end.
     */
    public static void addAnimatorLayerTypeListener(Animator animator) {
        // Recurses into nested sets so that every ObjectAnimator targeting a View gets the
        // listener; other animators are left untouched. It has to be called before the animator
        // starts, because the layer switch happens in onAnimationStart.
        if (animator instanceof AnimatorSet) {
            for (Animator child : ((AnimatorSet) animator).getChildAnimations()) {
                addAnimatorLayerTypeListener(child);
            }
        } else if (animator instanceof ObjectAnimator && ((ObjectAnimator) animator).getTarget() instanceof View) {
            final View view = (View) ((ObjectAnimator) animator).getTarget();
            animator.addListener(new AnimatorListenerAdapter() {
                // Holds the type read at start, so the view gets back its own earlier layer type
                // rather than always LAYER_TYPE_NONE.
                private int layerType = View.LAYER_TYPE_NONE;

                @Override
                public void onAnimationStart(Animator animation) {
                    layerType = view.getLayerType();
                    view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setLayerType(layerType, null);
                }
            });
        }
    }

    // ############################################################################################
    // Holders
    // ############################################################################################

    public static PropertyValuesHolder getAlphaHolder(float alpha) {
        // A holder with a single value makes ObjectAnimator read the current value from the view
        // as the start, so the property animates from wherever the view is now.
        return PropertyValuesHolder.ofFloat("alpha", alpha);
    }

    public static PropertyValuesHolder getScaleXHolder(float scaleX) {
        return PropertyValuesHolder.ofFloat("scaleX", scaleX);
    }

    public static PropertyValuesHolder getScaleYHolder(float scaleY) {
        return PropertyValuesHolder.ofFloat("scaleY", scaleY);
    }

    public static List<PropertyValuesHolder> getScaleXYHolder(float scaleX, float scaleY) {
        return new ArrayList<>(Arrays.asList(getScaleXHolder(scaleX), getScaleYHolder(scaleY)));
    }

    public static List<PropertyValuesHolder> getScaleXYHolder(float fromScaleX, float fromScaleY, float toScaleX, float toScaleY) {
        return new ArrayList<>(Arrays.asList(
                PropertyValuesHolder.ofFloat("scaleX", fromScaleX, toScaleX),
                PropertyValuesHolder.ofFloat("scaleY", fromScaleY, toScaleY)));
    }

    public static PropertyValuesHolder getTranslationYHolder(float translationY) {
        return PropertyValuesHolder.ofFloat("translationY", translationY);
    }

    public static PropertyValuesHolder getTranslationYHolder(float fromTranslationY, float toTranslationY) {
        return PropertyValuesHolder.ofFloat("translationY", fromTranslationY, toTranslationY);
    }

    public static List<PropertyValuesHolder> getTranslationXYHolder(float translationX, float translationY) {
        return new ArrayList<>(Arrays.asList(
                PropertyValuesHolder.ofFloat("translationX", translationX),
                PropertyValuesHolder.ofFloat("translationY", translationY)));
    }

    /**
     * Rotation from one angle to another, turning by at most 180 degrees: 350 -> 10 turns +20.
     */
    public static PropertyValuesHolder getRotationHolderShortWay(float fromDegree, float toDegree) {
        // Java's % keeps the sign of the dividend, so adding 360 and taking % again gives 0..360.
        // Example: 350 to 10 gives -340, then 20, so the view turns +20 to 370. 10 to 350 gives
        // 340, which is above 180, so it becomes -20. Exactly 180 stays +180.
        float delta = ((toDegree - fromDegree) % 360f + 360f) % 360f;
        if (delta > 180f) {
            delta -= 360f;
        }
        return PropertyValuesHolder.ofFloat("rotation", fromDegree, fromDegree + delta);
    }

    public static PropertyValuesHolder getScrollXHolder(int scrollX) {
        // An int holder, because ofInt drives the view's int setters setScrollX and setScrollY.
        return PropertyValuesHolder.ofInt("scrollX", scrollX);
    }

    public static PropertyValuesHolder getScrollYHolder(int scrollY) {
        return PropertyValuesHolder.ofInt("scrollY", scrollY);
    }

    public static PropertyValuesHolder getProgressHolder(int fromProgress, int toProgress) {
        // Needs a target with setProgress(int), since ObjectAnimator looks up the setter by the
        // name "progress".
        return PropertyValuesHolder.ofInt("progress", fromProgress, toProgress);
    }

    /**
     * Moves the view's frame (on its parent) from one rect to another.
     */
    public static PropertyValuesHolder getRectFToRectFHolder(RectF fromRectF, RectF toRectF) {
        // Both rects are copied, so the caller changing its RectF objects later does not move the
        // animation's ends.
        return PropertyValuesHolder.ofObject(FRAME, RECTF_EVALUATOR, new RectF(fromRectF), new RectF(toRectF));
    }

    /**
     * Moves the view's frame so that its center lands on the point (parent coordinates); the
     * size stays.
     */
    public static PropertyValuesHolder getViewToPointFOnParentHolder(View view, PointF center) {
        RectF from = JBViewUtil.getRectFOnParent(view);
        RectF to = new RectF(from);
        // Offsets by the gap between the two centres, so the width and height of the frame stay
        // the same.
        to.offset(center.x - from.centerX(), center.y - from.centerY());
        return getRectFToRectFHolder(from, to);
    }

    /**
     * Moves the view's frame onto the target view's place on screen.
     */
    public static PropertyValuesHolder getViewToViewHolder(View view, View targetView, boolean keepRatio, ScaleType scaleType) {
        return getViewToRectFHolder(view, JBViewUtil.getRectFOnScreen(targetView), keepRatio, scaleType);
    }

    /**
     * Moves the view's frame onto a rect given in screen coordinates. With keepRatio the frame
     * keeps the view's aspect ratio, centered on the rect, inside it (FIT_ALL_SMALL) or covering it
     * (FIT_ALL_LARGE).
     */
    public static PropertyValuesHolder getViewToRectFHolder(View view, RectF screenRectF, boolean keepRatio, ScaleType scaleType) {
        // from is taken in parent coordinates, while the target comes in screen coordinates.
        // Subtracting the parent's screen origin brings both into the same space; a parent that is
        // not a View leaves the origin at 0,0.
        RectF from = JBViewUtil.getRectFOnParent(view);

        RectF parentOnScreen = new RectF();
        if (view.getParent() instanceof View) {
            parentOnScreen = JBViewUtil.getRectFOnScreen((View) view.getParent());
        }
        RectF to = new RectF(screenRectF);
        to.offset(-parentOnScreen.left, -parentOnScreen.top);

        // Example: a 100x50 frame onto a 200x200 rect gives scales 2 and 4. FIT_ALL_SMALL picks 2
        // for a 200x100 frame, and FIT_ALL_LARGE picks 4 for 400x200, both centred on the rect. A
        // zero-size frame skips this and takes the rect as it is.
        if (keepRatio && from.width() > 0 && from.height() > 0) {
            float scaleX = to.width() / from.width();
            float scaleY = to.height() / from.height();
            float scale = scaleType == ScaleType.FIT_ALL_LARGE ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
            float width = from.width() * scale;
            float height = from.height() * scale;
            to = new RectF(to.centerX() - width / 2f, to.centerY() - height / 2f, to.centerX() + width / 2f, to.centerY() + height / 2f);
        }

        return getRectFToRectFHolder(from, to);
    }

    /**
     * A custom property that get and set the view's frame as a RectF relative to its parent.
     * Setting hands each interpolated rect to JBViewUtil.layoutValue.
     */
    private static final android.util.Property<View, RectF> FRAME = new android.util.Property<View, RectF>(RectF.class, "frame") {
        @Override
        public RectF get(View view) {
            return JBViewUtil.getRectFOnParent(view);
        }

        @Override
        public void set(View view, RectF value) {
            JBViewUtil.layoutValue(view, value);
        }
    };

    /**
     * Interpolates each edge linearly, with a new RectF each frame so no start or end value is
     * changed. The fraction arrives already eased: at 0.5, a left edge going from 0 to 100 lands
     * at 50.
     */
    private static final TypeEvaluator<RectF> RECTF_EVALUATOR = new TypeEvaluator<RectF>() {
        @Override
        public RectF evaluate(float fraction, RectF startValue, RectF endValue) {
            return new RectF(
                    startValue.left + (endValue.left - startValue.left) * fraction,
                    startValue.top + (endValue.top - startValue.top) * fraction,
                    startValue.right + (endValue.right - startValue.right) * fraction,
                    startValue.bottom + (endValue.bottom - startValue.bottom) * fraction);
        }
    };
}
