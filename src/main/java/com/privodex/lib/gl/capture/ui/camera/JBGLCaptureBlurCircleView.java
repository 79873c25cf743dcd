/*
 * Draws a thin white ring with a soft dark shadow around a point, and fades itself in and out
 * through its alpha. setCircleCenterInPixel stores the center and radius, adds the stroke and
 * shadow widths to get the drawn radius, and, only while useBlur is true, builds one radial
 * gradient per paint. onDraw fills two circles of the same radius, and the gradients' transparent
 * stops leave only the ring and its shadow visible. The view starts at alpha 0. Positioning it
 * with show set makes it fully opaque, and the hide methods cancel any earlier fade before
 * scheduling a new one.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBPoint;
import com.privodex.lib.others.geometry.JBSize;

public class JBGLCaptureBlurCircleView extends View {

    private static final String     TAG						        = "BlurCircleView";
    private JBSize<Integer> viewSize;

    // Animation
    private AnimatorSet             animatorSet;

    /**
     * Both line colors are white, so the ring fades from transparent to opaque white and back
     * without changing hue.
     */
    private int                     circleLineFromColor             = Color.argb(0, 255, 255, 255);
    private int                     circleLineToColor               = Color.argb(255, 255, 255, 255);
    private int                     circleLineTransparentColor      = 0;

    private int                     circleShadowFromColor           = Color.argb(0, 0, 0, 0);
    private int                     circleShadowToColor             = Color.argb(25, 0, 0, 0);

    private Paint                   circleShadowPaint;
    private Paint                   circleLinePaint;

    private JBPoint<Float>          circleCenterInPixel;
    private float                   circleRadiusInPixel;
    /**
     * Drawn radius: the circle radius plus half the stroke width plus the shadow width.
     */
    private float                   circleRadiusTotalInPixel;

    private float                   circleRadiusStrokeHalfLength;
    private float                   circleRadiusShadowLength;

    private boolean                 useBlur                         = false;

    public JBGLCaptureBlurCircleView(Context context, JBSize<Integer> size) {
        super(context);

        viewSize = new JBSize(size);

        initView();
    }

    private float getCircleLayerDefaultRadius() {
        return 100;
    }

    private void initView() {
        circleRadiusStrokeHalfLength = JBResource.getPx(0.8f) / 2;
        circleRadiusShadowLength = JBResource.getPx(2f);

        circleShadowPaint = new Paint();
        circleShadowPaint.setAntiAlias(true);
        circleShadowPaint.setDither(true);
        circleShadowPaint.setStyle(Paint.Style.FILL);

        // The line paint copies the shadow paint's antialias, dither and fill settings, so the two
        // stay configured the same.
        circleLinePaint = new Paint(circleShadowPaint);

        // The default circle sits at the middle of the given size, with a radius of 100 px.
        circleCenterInPixel = new JBPoint<Float>(viewSize.width / 2f, viewSize.height / 2f);
        circleRadiusInPixel = getCircleLayerDefaultRadius();

        setCircleCenterInPixel(circleCenterInPixel, circleRadiusInPixel);
        // The view starts fully transparent even though the initial positioning set alpha to 1.
        setAlpha(0f);
    }

    public void beginHideAnimation() {
        // Hides after a default delay of 900 ms.
        beginHideAnimationWithDelay(900f);
    }

    public void beginHideAnimationWithDelay(float delay) {
        // Cancelling the earlier set first keeps an older fade-out from firing its end listener
        // after this one is scheduled.
        stopAnimationTimer();
        hideAnimated(delay);
    }

    public void hideAnimated(float delay) {

        // Shows the view at full alpha right away; the fade to 0 over 300 ms begins only after the
        // delay passed to after().
        setAlpha(1f);

        animatorSet = new AnimatorSet();

        Animator animBlurFadeOut = JBAnimator.getObjectAnimator(this,
                JBAnimator.Property.ALPHA, 1f, 0f);
        animBlurFadeOut.setDuration(300);
        animBlurFadeOut.addListener(new BlurCircleAnimationEndListener());

        animatorSet.play(animBlurFadeOut).after((long) delay);
        animatorSet.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until blur is enabled.
        if (!useBlur) return;

        canvas.drawCircle(circleCenterInPixel.x, circleCenterInPixel.y,
                circleRadiusTotalInPixel, circleShadowPaint);

        canvas.drawCircle(circleCenterInPixel.x, circleCenterInPixel.y,
                circleRadiusTotalInPixel, circleLinePaint);
    }

    public void setCircleCenterInPixel(JBPoint<Float> centerPoint, float radius) {
        setCircleCenterInPixel(centerPoint, radius, true);
    }

    public void setCircleCenterInPixel(JBPoint<Float> centerPoint, float radius, boolean show) {

        circleCenterInPixel.set(centerPoint);
        circleRadiusInPixel = radius;
        // Example: radius 100, half stroke 1 and shadow 4 give a total of 105.
        circleRadiusTotalInPixel = circleRadiusInPixel + circleRadiusStrokeHalfLength
                + circleRadiusShadowLength;

        if (show) {
            setAlpha(1f);
        }

        // Shaders are rebuilt only here and only while useBlur is true, so setUseBlur(true) should
        // come before positioning for the gradients to match the current circle.
        if (useBlur) {
            float circleStrokeRatio = circleRadiusStrokeHalfLength / circleRadiusTotalInPixel;
            float circleShadowRatio = circleRadiusShadowLength / circleRadiusTotalInPixel;

            // With total 105, stroke ratio 1/105 and shadow ratio 4/105, the stops fall at about
            // 95, 100 and 105 px: the shadow darkens toward the ring radius and fades out on both
            // sides.
            Shader circleShadowShader = new RadialGradient(
                    circleCenterInPixel.x,
                    circleCenterInPixel.y,
                    circleRadiusTotalInPixel,
                    new int[] {circleShadowFromColor, circleShadowToColor, circleShadowFromColor},
                    new float[] {1 - (circleStrokeRatio * 2  + circleShadowRatio * 2),
                            1 - (circleStrokeRatio + circleShadowRatio),
                            1f},
                    Shader.TileMode.CLAMP);

            // Using the same numbers, the line is transparent out to about 98 px, reaches opaque
            // white at 99 px, stays white to 101 px and is transparent again by 102 px, forming a
            // ring about 4 px wide around radius 100.
            Shader circleLineShader = new RadialGradient(
                    circleCenterInPixel.x,
                    circleCenterInPixel.y,
                    circleRadiusTotalInPixel,
                    new int[] {circleLineTransparentColor,
                            circleLineFromColor,
                            circleLineToColor,
                            circleLineToColor,
                            circleLineFromColor,
                            circleLineTransparentColor },
                    new float[] {0f,
                            1 - (circleStrokeRatio * 2 + circleShadowRatio * 1.25f),
                            1 - (circleStrokeRatio * 2 + circleShadowRatio),
                            1 - circleShadowRatio,
                            1 - circleShadowRatio * 0.75f,
                            1f },
                    Shader.TileMode.CLAMP);

            circleShadowPaint.setShader(circleShadowShader);
            circleLinePaint.setShader(circleLineShader);
        }

        invalidate();
    }

    public void setUseBlur(boolean useTouchBlur) {
        // Only the flag changes and a redraw is requested; the gradients are left as they were.
        this.useBlur = useTouchBlur;

        invalidate();
    }

    public void stopAnimationTimer() {

        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet.removeAllListeners();
            // Clearing the field lets a later hideAnimated create a fresh set.
            animatorSet = null;
        }
    }

    class BlurCircleAnimationEndListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            // Leaves the view fully transparent once the fade finishes, matching its initial
            // hidden state.
            setAlpha(0f);
        }
    }
}
