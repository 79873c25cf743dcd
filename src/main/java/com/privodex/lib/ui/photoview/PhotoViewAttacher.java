/*
 * Drives an ImageView in MATRIX mode from three matrices: baseMatrix fits the drawable centred in
 * the view, suppMatrix holds the zoom on top of it, and drawMatrix is their product. applyMatrix
 * rebuilds drawMatrix and pushes it to the view after every change. Touches go to a
 * GestureDetector whose double taps are handed to DefaultOnDoubleTapListener, and a change of view
 * size rebuilds the fit. The zoom animations change only suppMatrix, so the fit and the zoom stay
 * apart.
 */
package com.privodex.lib.ui.photoview;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Zoom for an ImageView: the image first fits the view (scale 1); a double tap zooms to the
 * medium scale around the tap and the next one returns to the fitted state. Taps on the photo
 * are reported in 0..1 coordinates of the displayed image.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /**
     * Bounds that setScale clamps to; a scale of 1 means suppMatrix adds no zoom over the fit.
     */
    private static final float MINIMUM_SCALE = 1.0f;
    private static final float MEDIUM_SCALE = 1.75f;
    private static final float MAXIMUM_SCALE = 3.0f;
    /**
     * Milliseconds, used by both zoom animations.
     */
    private static final long ZOOM_DURATION = 200;

    /** Set by the double-tap listener while a double tap is being handled. */
    public boolean isDoubleTap = false;

    private final ImageView imageView;
    private final GestureDetector gestureDetector;

    /**
     * The fit of the drawable into the view, reset and rebuilt only by updateBaseMatrix.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch product reused by getDrawMatrix; each call overwrites it, so a caller must not hold
     * on to it.
     */
    private final Matrix drawMatrix = new Matrix();

    private OnPhotoTapListener onPhotoTapListener;
    private OnViewTapListener onViewTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;

        // setImageMatrix only affects drawing in MATRIX mode.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);

        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener());
        gestureDetector.setOnDoubleTapListener(new DefaultOnDoubleTapListener(this));

        // The view may not be laid out yet; with zero width the base stays identity until
        // onLayoutChange sees a new size.
        updateBaseMatrix();
    }

    public ImageView getImageView() {
        return imageView;
    }

    public OnPhotoTapListener getOnPhotoTapListener() {
        return onPhotoTapListener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener onPhotoTapListener) {
        this.onPhotoTapListener = onPhotoTapListener;
    }

    public OnViewTapListener getOnViewTapListener() {
        return onViewTapListener;
    }

    public void setOnViewTapListener(OnViewTapListener onViewTapListener) {
        this.onViewTapListener = onViewTapListener;
    }

    public float getMinimumScale() {
        return MINIMUM_SCALE;
    }

    public float getMediumScale() {
        return MEDIUM_SCALE;
    }

    public float getMaximumScale() {
        return MAXIMUM_SCALE;
    }

    /**
     * The zoom over the fitted image (1 when fitted).
     */
    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // The scale is the length of the first column (scaleX, skewY); an unrotated zoom of 1.75
        // gives sqrt(1.75² + 0²) = 1.75.
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    /**
     * Zooms to scale (kept between the minimum and maximum) keeping the point (view coordinates)
     * where it is.
     */
    public void setScale(float scale, final float focalX, final float focalY, boolean animate) {
        // For example, 5 becomes 3 and 0.5 becomes 1.
        final float targetScale = Math.max(MINIMUM_SCALE, Math.min(MAXIMUM_SCALE, scale));

        if (animate) {
            ValueAnimator animator = ValueAnimator.ofFloat(getScale(), targetScale);
            animator.setDuration(ZOOM_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // scaleTo scales by the ratio to the zoom of the moment, so the frames add up
                    // to the target rather than multiplying past it.
                    scaleTo((Float) animation.getAnimatedValue(), focalX, focalY);
                }
            });
            animator.start();
        } else {
            scaleTo(targetScale, focalX, focalY);
        }
    }

    /**
     * Zooms back to the fitted image, animated, and clears the double-tap mark.
     */
    public void returnDefaultStateWithAnimation() {
        // A copy, so each frame blends from the zoom at the start and not from values already
        // moved.
        final Matrix startMatrix = new Matrix(suppMatrix);
        final float[] start = new float[9];
        startMatrix.getValues(start);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ZOOM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                float[] values = new float[9];
                Matrix identity = new Matrix();
                identity.getValues(values);
                for (int i = 0; i < 9; i++) {
                    // Each of the nine entries moves in a straight line toward identity; at
                    // fraction 0.5 a scale of 1.75 becomes 1.375 and the translation halves.
                    values[i] = start[i] + (values[i] - start[i]) * fraction;
                }
                suppMatrix.setValues(values);
                applyMatrix();
            }
        });
        animator.start();

        // Cleared as soon as the animation starts, not when it ends.
        isDoubleTap = false;
    }

    /**
     * Where the image is drawn now, in view coordinates (null without an image).
     */
    public RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDrawMatrix().mapRect(rect);
        return rect;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Claiming ACTION_DOWN even when the detector does not use it keeps the rest of the
        // gesture coming here, which double-tap detection needs.
        return gestureDetector.onTouchEvent(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of size rebuilds the fit; a move at the same size keeps it.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            updateBaseMatrix();
        }
    }

    private void scaleTo(float scale, float focalX, float focalY) {
        // A relative factor: going from 1.75 to 1 posts a scale of 1/1.75 about the focal point.
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, focalX, focalY);
        applyMatrix();
    }

    private void updateBaseMatrix() {
        Drawable drawable = imageView.getDrawable();
        baseMatrix.reset();
        if (drawable != null && imageView.getWidth() > 0 && imageView.getHeight() > 0) {
            RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF target = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
            // CENTER keeps the aspect ratio; a 200x100 image in a 400x400 view scales by 2 and
            // shifts down 100.
            baseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        // The fit comes first and the zoom after it, so zoom focal points are in view coordinates.
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private void applyMatrix() {
        imageView.setImageMatrix(getDrawMatrix());
    }
}
