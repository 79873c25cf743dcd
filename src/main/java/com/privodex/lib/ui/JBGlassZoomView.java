/*
 * Shows the bitmap returned by JBBitmap.glassBitmap in a child ImageView that this ViewGroup
 * places over a target view or RectF, and animates that child either fading in and then resizing
 * (zoom in) or resizing and then fading out (zoom out). Each constructor stores one target and
 * calls init, which creates the child hidden at alpha 0. onLayout positions the child over the
 * target in this group's coordinates. The animate methods wait until the child has a nonzero size,
 * then hand a fade animator and a resize animator to JBAnimator.animateViewsSequentially with the
 * caller's completion Runnable. release recycles the bitmap at most once, and finalize calls it.
 */
package com.privodex.lib.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.lib.engine.JBBitmap;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.util.JBViewUtil;

import java.util.List;

public class JBGlassZoomView extends ViewGroup {

    static final private String TAG = "JBGlassZoomView";

    /**
     * Created in init and recycled by release; the child ImageView keeps showing it, so release
     * should only run once the view is no longer drawn.
     */
    private Bitmap glassBitmap;
    private ImageView glassBackgroundView;

    /**
     * Each constructor sets only one of these two; onLayout uses targetView when it is non-null
     * and falls back to targetRect otherwise.
     */
    private RectF targetRect;
    private View targetView;

    /**
     * Lets recycle run only once, even when release is called directly and again from finalize.
     */
    private boolean released;

    /**
     * Constructor
     * Available when the target view is View or Rect.
     *
     * @param context
     * @param bitmap
     * @param _rectF
     */
    public JBGlassZoomView(Context context, Bitmap bitmap, RectF _rectF) {
        super(context);

        // Stored as the caller's object, not copied, so changes the caller makes to it show up at
        // the next layout.
        targetRect = _rectF;

        init(context, bitmap);
    }

    /**
     * @param context
     * @param bitmap
     * @param _targetView
     */
    public JBGlassZoomView(Context context, Bitmap bitmap, View _targetView) {
        super(context);

        targetView = _targetView;

        init(context, bitmap);
    }

    /**
     * @param context
     */
    private void init(Context context, Bitmap bitmap) {
        glassBackgroundView = new ImageView(context);

        // Create glass bitmap.
        glassBitmap = JBBitmap.glassBitmap(bitmap);
        // Starts fully transparent so that the zoom-in fade from 0 to 1 is what first reveals the
        // glass image.
        glassBackgroundView.setAlpha(0.0f);
        glassBackgroundView.setImageBitmap(glassBitmap);

        addView(glassBackgroundView);
    }

    /**
     * Animate zoom view at inside rect values...
     *
     * @param _rectF
     * @param startAnimator  Animator of start.
     * @param completionBlock Runnable of animation completed.
     */
    public void animateZoomIn(RectF _rectF, final Animator startAnimator, final Animator endAnimator, final Runnable completionBlock) {
        // The null view sends the shared overload into its RectF branch.
        animateZoomIn(null, _rectF, startAnimator, endAnimator, completionBlock);
    }

    /**
     * Animate zoom view at inside other view...
     *
     * @param _targetView
     * @param startAnimator  Animator of start.
     * @param completionBlock Runnable of animation completed.
     */
    public void animateZoomIn(View _targetView, final Animator startAnimator, final Animator endAnimator, final Runnable completionBlock) {
        // The null RectF is ignored because the shared overload checks the view first.
        animateZoomIn(_targetView, null, startAnimator, endAnimator, completionBlock);
    }

    /**
     * Animate zoom view at inside rect values...
     *
     * @param _rectF
     * @param startAnimator  Animator of start.
     * @param completionBlock Runnable of animation completed.
     */
    public void animateZoomOut(RectF _rectF, final Animator startAnimator, final Animator endAnimator, final Runnable completionBlock) {
        animateZoomOut(null, _rectF, startAnimator, endAnimator, completionBlock);
    }

    /**
     * Animate zoom view at inside other view...
     *
     * @param _targetView
     * @param startAnimator  Animator of start.
     * @param completionBlock Runnable of animation completed.
     */
    public void animateZoomOut(View _targetView, final Animator startAnimator, final Animator endAnimator, final Runnable completionBlock) {
        animateZoomOut(_targetView, null, startAnimator, endAnimator, completionBlock);
    }

    /**
     * Animate zoom view.
     *
     * @param startAnimator  Animator of start.
     * @param completionBlock Runnable of animation completed.
     */
    private void animateZoomIn(final View targetView, final RectF targetRect, final Animator startAnimator, final Animator endAnimator, final Runnable completionBlock) {
        // A zero width or height means the child has not been laid out yet, and the size animators
        // need its real bounds to compute a scale.
        if (glassBackgroundView.getWidth() == 0 || glassBackgroundView.getHeight() == 0) {
            // Wait for the glass view to be laid out, then retry on the main thread.
            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    // Polls from a new thread until either dimension is nonzero; the retry below
                    // repeats the full check on the main thread and waits again if one side is
                    // still zero.
                    while (glassBackgroundView.getWidth() == 0 && glassBackgroundView.getHeight() == 0) {
                        JBThread.sleepCurrentThreadUnException(0.01f);
                    }

                    // Posts the retry to the main thread because Android views must be animated
                    // from the UI thread.
                    JBThread.runAsyncOnMain(new ZoomInRetryTask());
                }

                class ZoomInRetryTask implements Runnable {
                    @Override
                    public void run() {
                        animateZoomIn(targetView, targetRect, startAnimator, endAnimator, completionBlock);
                    }
                }
            }, JBThread.Type.NEW);

            return;
        }

        JBAnimator.animateViewsSequentially(new JBAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> animatorHolderList, List<Animator> animatorList) {

                // Animators go into animatorList in play order: the 100 ms fade-in first, then the
                // 450 ms resize, about 550 ms in all.
                Animator changeAlphaAnimator = JBAnimator.getObjectAnimator(glassBackgroundView,
                        JBAnimator.Property.ALPHA, 0.0f, 1.0f);

                Animator changeSizeAnimator = null;
                // When both are non-null the view wins over the RectF; zoom-in uses
                // ScaleType.FIT_ALL_LARGE.
                if (targetView != null) {
                    changeSizeAnimator = JBAnimator.getObjectAnimator(glassBackgroundView,
                            JBAnimator.getViewToViewHolder(glassBackgroundView, targetView, true, JBAnimator.ScaleType.FIT_ALL_LARGE));
                } else {
                    changeSizeAnimator = JBAnimator.getObjectAnimator(glassBackgroundView,
                            JBAnimator.getViewToRectFHolder(glassBackgroundView, targetRect, true, JBAnimator.ScaleType.FIT_ALL_LARGE));
                }

                changeAlphaAnimator.setDuration(100);
                changeSizeAnimator.setDuration(450);

                if (startAnimator != null) {
                    AnimatorSet animatorSet = new AnimatorSet();
                    // AnimatorSet.setDuration overrides its children, so the caller's
                    // startAnimator is forced to the fade's 100 ms whatever its own duration was.
                    animatorSet.setDuration(changeAlphaAnimator.getDuration());
                    animatorSet.playTogether(changeAlphaAnimator, startAnimator);
                    animatorList.add(animatorSet);
                } else {
                    animatorList.add(changeAlphaAnimator);
                }

                if (endAnimator != null) {
                    AnimatorSet animatorSet = new AnimatorSet();
                    // In the same way, endAnimator is forced to the resize's 450 ms.
                    animatorSet.setDuration(changeSizeAnimator.getDuration());
                    animatorSet.playTogether(changeSizeAnimator, endAnimator);
                    animatorList.add(animatorSet);
                } else {
                    animatorList.add(changeSizeAnimator);
                }
            }
        }, completionBlock);
    }

    /**
     * Animate zoom view.
     *
     * @param startAnimator  Animator of start.
     * @param completionBlock Runnable of animation completed.
     */
    public void animateZoomOut(final View targetView, final RectF targetRect, final Animator startAnimator, final Animator endAnimator, final Runnable completionBlock) {
        // Uses the same layout wait as zoom-in, but retries through animateZoomOut.
        if (glassBackgroundView.getWidth() == 0 || glassBackgroundView.getHeight() == 0) {
            // Wait for the glass view to be laid out, then retry on the main thread.
            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    while (glassBackgroundView.getWidth() == 0 && glassBackgroundView.getHeight() == 0) {
                        JBThread.sleepCurrentThreadUnException(0.01f);
                    }

                    JBThread.runAsyncOnMain(new ZoomOutRetryTask());
                }

                class ZoomOutRetryTask implements Runnable {
                    @Override
                    public void run() {
                        animateZoomOut(targetView, targetRect, startAnimator, endAnimator, completionBlock);
                    }
                }
            }, JBThread.Type.NEW);

            return;
        }

        JBAnimator.animateViewsSequentially(new JBAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> animatorHolderList, List<Animator> animatorList) {
                // The order is reversed from zoom-in: the resize with ScaleType.FIT_ALL_SMALL runs
                // first, then the fade from 1 to 0.
                Animator changeSizeAnimator = null;
                if (targetView != null) {
                    changeSizeAnimator = JBAnimator.getObjectAnimator(glassBackgroundView,
                            JBAnimator.getViewToViewHolder(glassBackgroundView, targetView, true, JBAnimator.ScaleType.FIT_ALL_SMALL));
                } else {
                    changeSizeAnimator = JBAnimator.getObjectAnimator(glassBackgroundView,
                            JBAnimator.getViewToRectFHolder(glassBackgroundView, targetRect, true, JBAnimator.ScaleType.FIT_ALL_SMALL));
                }

                Animator changeAlphaAnimator = JBAnimator.getObjectAnimator(glassBackgroundView,
                        JBAnimator.Property.ALPHA, 1.0f, 0.0f);

                changeSizeAnimator.setDuration(450);
                changeAlphaAnimator.setDuration(100);

                // Here startAnimator runs alongside the 450 ms resize and endAnimator alongside
                // the 100 ms fade, the reverse of zoom-in.
                if (startAnimator != null) {
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.setDuration(changeSizeAnimator.getDuration());
                    animatorSet.playTogether(changeSizeAnimator, startAnimator);
                    animatorList.add(animatorSet);
                } else {
                    animatorList.add(changeSizeAnimator);
                }

                if (endAnimator != null) {
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.setDuration(changeAlphaAnimator.getDuration());
                    animatorSet.playTogether(changeAlphaAnimator, endAnimator);
                    animatorList.add(animatorSet);
                } else {
                    animatorList.add(changeAlphaAnimator);
                }
            }
        }, completionBlock);
    }

    /**
     * Implementing resource clean-up when garbage collector functions.
     *
     * @throws Throwable
     */
    @Override
    protected void finalize() throws Throwable {
        // Recycles the bitmap even when release was never called explicitly; the released flag
        // stops a second recycle.
        release();
        super.finalize();
    }

    // ############################################################################################
    // Override methods
    // ############################################################################################

    /*
     * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The child is placed again only when this group's own bounds change; a target that moves
        // on its own is not followed.
        if (changed) {
            // Both rectangles are in screen coordinates, so their difference gives the child's
            // position inside this group.
            RectF myRect = JBViewUtil.getRectFOnScreen(this);

            RectF targetRect;
            if (targetView != null) {
                targetRect = JBViewUtil.getRectFOnScreen(targetView);

                if (targetView instanceof ImageView) {
                    ImageView imageView = (ImageView) targetView;
                    // For an ImageView target, the rect becomes JBViewUtil.getFitRect of the
                    // view's screen rect and its drawable's intrinsic width and height, so the
                    // glass follows the drawable's size rather than the whole view.
                    targetRect = JBViewUtil.getFitRect(targetRect, imageView.getDrawable().getIntrinsicWidth(), imageView.getDrawable().getIntrinsicHeight());
                }
            } else {
                // Works on a copy so that layout never changes the stored RectF.
                targetRect = new RectF(this.targetRect);
            }

            // Example: target at screen (300, 500) sized 200x100 and this group at (0, 100) give
            // L=300, T=400, R=500, B=500; the int casts drop any fractions.
            int L = (int) (targetRect.left - myRect.left);
            int T = (int) (targetRect.top - myRect.top);
            int R = (int) targetRect.width() + L;
            int B = (int) targetRect.height() + T;

            glassBackgroundView.layout(L, T, R, B);
        }
    }

    // ############################################################################################
    // Public methods
    // ############################################################################################

    public void release() {
        if (!released) {
            released = true;

            glassBitmap.recycle();
        }
    }
}
