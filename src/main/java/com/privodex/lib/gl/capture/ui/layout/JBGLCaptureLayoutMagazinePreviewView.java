/*
 * Shows a square preview image of fixed size over a translucent background that fills the whole
 * view, and fades in or out on request. onMeasure sizes the background to the full view and the
 * image to the preview length; layout then centres the image horizontally. On phones the image is
 * also centred vertically in the space above the bottom margin; on other devices it sits above
 * that margin and a 34-unit controller band. showHideCount lets only the most recent show or hide
 * call finish its animation work.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

public class JBGLCaptureLayoutMagazinePreviewView extends ViewGroup {

    private final static String TAG = "MagazinePreviewView";

    private JBSize<Integer> imageSize;

    private ImageView imageView;

    private int imageViewMarginBottom = 0;
    private View backgroundView;

    /**
     * Each show or hide call increments this counter. Animation end callbacks compare it with the
     * value they captured, so a superseded animation neither runs its completion nor changes
     * visibility.
     */
    private int showHideCount = 0;
    private AnimatorSet animatorSet;

    public boolean shown = false;

    public JBGLCaptureLayoutMagazinePreviewView(Context context) {
        super(context);

        initViewSize();
        initPreviewView(context);
    }

    private void initViewSize() {
        imageSize = new JBSize<Integer>(((int) JBResource.getDimension("capture_layout_preview_length")),
                ((int) JBResource.getDimension("capture_layout_preview_length")));

    }

    private void initPreviewView(Context context) {

        // Background view.
        backgroundView = new View(context);
        // The background is drawn at 80% opacity, and only phones give it a colour.
        backgroundView.setAlpha(0.8f);
        if ( JBDevice.getScreenType().isPhone() ) {
            backgroundView.setBackgroundColor(JBResource.getColor("capture_collage_list_layout"));
        }

        imageView = new ImageView(context);

        addView(backgroundView);
        addView(imageView);
    }

    private void layoutImageView() {
        // For example, a width of 1080 with a 400 image gives left 340.
        int left    = (getMeasuredWidth() - imageSize.width) / 2;
        int top     = 0;

        if ( JBDevice.getScreenType().isPhone() ) {
            // For example, a height of 800 with a bottom margin of 100 and a 400 image gives top
            // (800 - 100 - 400) / 2 = 150.
            top     = (getMeasuredHeight() - imageViewMarginBottom - imageSize.height) / 2;
        } else {
            int controllerViewHeight    = JBResource.getPxInt(34);
            // Off phones, the image's bottom edge sits the bottom margin plus the controller
            // height above the view's bottom.
            top     = getMeasuredHeight() - imageViewMarginBottom - imageSize.height - controllerViewHeight;
        }

        // Uses the image's measured size, so before the first measure pass the image gets zero
        // size.
        imageView.layout(left, top, left + imageView.getMeasuredWidth(), top + imageView.getMeasuredHeight());
    }

    public void setImageMarginBottom(int marginBottom) {
        this.imageViewMarginBottom = marginBottom;

        // Positions the image at once instead of waiting for the next layout pass.
        layoutImageView();
    }

    public void setImageBitmap(Bitmap bitmap) {
        if ( imageView != null ) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public void showWithAnimated(boolean animated, final Runnable completion) {

        showHideCount++;

        if ( animated ) {

            final int nowShowHideCount = showHideCount;

            // Alpha set 1.0f.
            setVisibility(VISIBLE);
            Animator showAnimator = JBAnimator.getObjectAnimator(this, JBAnimator.Property.ALPHA, 1.0f);
            showAnimator.setDuration(200);
            showAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // The completion runs only if no later show or hide call has come in since
                    // this one started.
                    if ( nowShowHideCount == showHideCount ) {
                        if ( completion != null ) {
                            completion.run();
                        }
                    }
                }
            });

            // The set is kept so that a later show without animation can cancel it.
            animatorSet = new AnimatorSet();
            animatorSet.play(showAnimator);
            animatorSet.start();

        } else {

            // Alpha set 1.0f.
            if ( animatorSet != null ) {
                // Cancelling still fires the running animation's end callback, but the counter has
                // already moved on, so that callback does nothing.
                animatorSet.cancel();
            }
            setVisibility(VISIBLE);
            setAlpha(1.0f);

            if ( completion != null ) {
                completion.run();
            }
        }
    }

    public void hideWithAnimated(boolean animated, final Runnable completion) {

        showHideCount++;

        if ( animated ) {

            final int nowShowHideCount = showHideCount;

            // Alpha set 0.0f.
            Animator hideAnimator = JBAnimator.getObjectAnimator(this, JBAnimator.Property.ALPHA, 0.0f);
            hideAnimator.setDuration(200);
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    if ( nowShowHideCount == showHideCount ) {
                        // The view turns invisible only after the fade-out has finished.
                        setVisibility(INVISIBLE);

                        if ( completion != null ) {
                            completion.run();
                        }
                    }
                }
            });

            animatorSet = new AnimatorSet();
            animatorSet.play(hideAnimator);
            animatorSet.start();

        } else {

            // Alpha set 0.0f.
            setAlpha(0.0f);
            setVisibility(INVISIBLE);

            if ( completion != null ) {
                completion.run();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // The background covers the whole view, using its size in its own coordinates.
        backgroundView.layout(0, 0, r - l, b - t);

        layoutImageView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The base measure sets this view's own size from the specs, and the children are then
        // measured from that result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        backgroundView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));

        imageView.measure(MeasureSpec.makeMeasureSpec(imageSize.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(imageSize.height, MeasureSpec.EXACTLY));
    }
}
