/*
 * Draws a vertical zoom slider over a rotated background strip, with a text label above it that
 * shows the current zoom factor to one decimal. Slider values from 0 to 1 map linearly onto the
 * camera's minimum to maximum zoom scale and go to the OnZoomListener. refreshViews does the
 * reverse, placing the slider from the camera's current scale. Touching the slider fades the
 * control in; releasing it calls onZoomUp and schedules a delayed fade-out. Every show or hide
 * call increments animationCount, and a delayed hide that finds the count changed does nothing, so
 * a newer touch cancels it.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.privodex.lib.control.ui.JBCBaseLayout;
import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.ui.JBSeekBar;
import com.privodex.lib.ui.JBSeekVerticalBar;
import com.privodex.lib.ui.text.JBTextLabel;

import java.util.ArrayList;
import java.util.List;

public class JBGLCaptureZoomView extends ViewGroup {

    private static final String TAG = "CaptureZoomView";

    /**
     * Last scale, set by refreshViews or computed from the slider; it is not read back from the
     * camera between those calls.
     */
    private float zoomScale;

    /**
     * These pixel sizes drive the children's layout params, onMeasure and onLayout, so changing
     * one shifts every place that sums them.
     */
    private int zoomPadding = JBResource.getPxInt(10f);
    private int zoomSeekBarLength = JBResource.getPxInt(180f);
    private int zoomSeekBarMarginLeft = JBResource.getPxInt(2f);
    private int zoomThumbLength = JBResource.getPxInt(18f);

    /* Zoom View */
    private int animationCount = 0;
    private JBTextLabel zoomTextLabel;
    private JBCBaseLayout zoomSeekLayout;
    private ImageView zoomSeekBackgroundView;
    private JBSeekVerticalBar zoomSeekBar;

    /* Camera */
    private OnZoomListener zoomListener;

    public JBGLCaptureZoomView(Context context) {
        super(context);

        zoomTextLabel = new JBTextLabel(context);
        zoomTextLabel.setTextSize(JBResource.getDimension("capture_label_filter_text_size"));
        zoomTextLabel.setShadowDp(1.5f, Color.BLACK);
        zoomTextLabel.setText("1.0");
        zoomTextLabel.setGravity(Gravity.CENTER);
        addView(zoomTextLabel);

        zoomSeekLayout = new JBCBaseLayout(context);
        zoomSeekLayout.setViewAlignment(JBCBaseLayout.ViewAlignment.CENTER);

        zoomSeekBackgroundView = new ImageView(context);
        zoomSeekBackgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        zoomSeekBackgroundView.setImageDrawable(JBResource.getDrawable("camera_zoom"));
        zoomSeekBackgroundView.setRotation(90);
        // The image is rotated 90 degrees, so width and height are given for the unrotated strip:
        // with lengths 180 and 18 the width is (int)(180 + 16.2) = 196 and the height is 18, shown
        // upright as a tall strip.
        zoomSeekBackgroundView.setLayoutParams(new ViewGroup.LayoutParams((int)(zoomSeekBarLength + (zoomThumbLength * 0.9f)), zoomThumbLength));

        zoomSeekBar = new JBSeekVerticalBar(context);
        zoomSeekBar.setOnEventListener(new ZoomSeekBarListener());
        zoomSeekBar.setThumb(JBResource.getDrawable("camera_zoom_but"));
        // With no progress drawable only the thumb is drawn, moving over the background image.
        zoomSeekBar.setProgressDrawable(null);
        // Padding of twice zoomPadding on every side keeps the thumb inside the bar, and the size
        // below adds four paddings to match the exact size onMeasure gives zoomSeekLayout.
        zoomSeekBar.setPadding(zoomPadding * 2, zoomPadding * 2, zoomPadding * 2, zoomPadding * 2);
        zoomSeekBar.setLayoutParams(new ViewGroup.LayoutParams(zoomThumbLength + zoomPadding * 4, zoomSeekBarLength + zoomPadding * 4));

        zoomSeekLayout.addView(zoomSeekBackgroundView);
        zoomSeekLayout.addView(zoomSeekBar);

        addView(zoomSeekLayout);

    }

    /*
                    888 .d888 d8b                   888    d8b
                    888d88P"  Y8P                   888    Y8P
                    88888                           888
        8888b.  88888888  888 88888b.d88b.  8888b. 888888 888  .d88b. 88888b.  .d8888b
           "88b 888  888  888 888 "888 "88b    "88b888    888 d88""88b888 "88bd88P"
       .d888888 888  888  888 888  888  888.d888888888    888 888  888888  88888888
       888  888 888  888  888 888  888  888888  888Y88b.  888 Y88..88P888  888Y88b.
       "Y888888 888  888  888 888  888  888"Y888888 "Y888 888  "Y88P" 888  888 "Y8888P

     */

    public ArrayList<JBAnimator.ViewValuesHolder> getOrientationViewValueHolder(JBOrientation toOrientation) {

        ArrayList<JBAnimator.ViewValuesHolder> holders = new ArrayList<JBAnimator.ViewValuesHolder>();

        // Only the label turns with the device orientation; the slider keeps its vertical
        // position. The holder rotates from the label's current rotation to the target angle.
        holders.add(JBAnimator.ViewValuesHolder.get(zoomTextLabel, JBAnimator.getRotationHolderShortWay(zoomTextLabel.getRotation(), toOrientation.asInt())));

        return holders;

    }

    /*
        888 .d888          888 .d8888b.
        888d88P"           888d88P  Y88b
        88888              888Y88b.
        888888 .d88b.  .d888888 "Y888b.    .d8888b  .d88b.  88888b.d88b.
        888888d88""88bd88" 888    "Y88b. d88P"    d88""88b888 "888 "88b
        888888888  888888  888      "888888      888  888888  888  888
        888888Y88..88PY88b 888Y88b  d88PY88b.    Y88..88P888  888  888
        888888 "Y88P"  "Y88888 "Y8888P"  "Y8888P "Y88P" 888  888  888

     */

    /* Hide */
    public void hide() {
        // Incrementing the counter makes any pending delayed hide give up. The whole view goes
        // fully transparent, while the slider alpha is left at the same 0.3 that hideAnimated
        // uses.
        animationCount++;
        setAlpha(0);
        zoomSeekLayout.setAlpha(0.3f);
        zoomTextLabel.setAlpha(0);
    }

    /* Hide Animated */
    public void hideAnimated(float delay) {
        animationCount++;

        // Snapshot of the counter; if show, hide or another hideAnimated runs before the delay
        // ends, the values differ and the fade is skipped.
        final int nowAnimationCount = animationCount;
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                if (nowAnimationCount == animationCount) {
                    // This 0.4 fade touches only the slider layout (down to 0.3) and the label
                    // (down to 0), not this view, so the slider stays faintly visible afterwards.
                    JBAnimator.animateViews(0.4f, new HideAnimatorsCallback());
                }
            }

            class HideAnimatorsCallback extends JBAnimator.AnimatorsCallback {

                @Override
                public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> holders, List<Animator> animators) {

                    holders.add(JBAnimator.ViewValuesHolder.get(zoomSeekLayout, JBAnimator.getAlphaHolder(0.3f)));
                    holders.add(JBAnimator.ViewValuesHolder.get(zoomTextLabel, JBAnimator.getAlphaHolder(0f)));
                }

            }
        }, delay);
    }

    /*
                888                          888
                888                          888
                888                          888
       .d8888b 88888b.  888d888 888  888     888     8888b.  888  888  .d88b.  888  888
       88K     888 "88b 888P"   888  888     888        "88b 888  888 d88""88b 888  888
       "Y8888b.888  888 888     888  888     888    .d888888 Y88  88P 888  888 888  888
            X88888  888 888     Y88b 888     888    888  888  Y8bd8P  Y88..88P Y88b 888
        88888P'888  888 888      "Y88888     888    "Y888888   Y88P    "Y88P"   "Y88888
                                    888                                             888
                               Y8b d88P                                        Y8b d88P
                                "Y88P"                                          "Y88P"
     */

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        /* Seek Layout */
        int seekLayoutLeft = (getMeasuredWidth() - (zoomThumbLength + zoomPadding * 2)) + zoomSeekBarMarginLeft - zoomPadding;
        // Centres the slider vertically. The left edge above is width - (18 + 20) + 2 - 10, i.e.
        // width - 46 with the sizes 18, 10 and 2.
        int seekLayoutTop = (getMeasuredHeight() - zoomSeekLayout.getMeasuredHeight()) / 2;
        zoomSeekLayout.layout(seekLayoutLeft, seekLayoutTop, seekLayoutLeft + zoomSeekLayout.getMeasuredWidth(), seekLayoutTop + zoomSeekLayout.getMeasuredHeight());

        /* Zoom Text Label */
        int zoomTextTop = seekLayoutTop - zoomTextLabel.getMeasuredHeight() + (zoomPadding * 3 / 2);
        // The label is 38 wide and the slider layout 58, so an offset of one padding centres it
        // horizontally. Its top sits a label height above the slider minus 15 (10 * 3 / 2), so it
        // overlaps the slider's top padding.
        int zoomTextLeft = seekLayoutLeft + zoomPadding;
        zoomTextLabel.layout(zoomTextLeft, zoomTextTop, zoomTextLeft + zoomTextLabel.getMeasuredWidth(), zoomTextTop + zoomTextLabel.getMeasuredHeight());

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass call sets this view's own size from the specs; the children then get
        // exact sizes that onLayout depends on.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        /* Text Label */
        zoomTextLabel.measure(
                MeasureSpec.makeMeasureSpec(zoomThumbLength + zoomPadding * 2, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(zoomThumbLength + zoomPadding * 2, MeasureSpec.EXACTLY));

        /* Seek Layout */
        zoomSeekLayout.measure(
                MeasureSpec.makeMeasureSpec(zoomThumbLength + zoomPadding * 4, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(zoomSeekBarLength + zoomPadding * 4, MeasureSpec.EXACTLY));

    }

    /*
       8888888b.           .d888                     888 d8b
       888   Y88b         d88P"                      888 Y8P
       888    888         888                        888
       888   d88P .d88b.  888888 888d888 .d88b.  .d88888 888 .d8888b  .d88b.  .d8888b
       8888888P" d8P  Y8b 888    888P"  d8P  Y8b d88" 888 888 88K     d8P  Y8b 88K
       888 T88b  88888888 888    888    88888888 888  888 888 "Y8888b.88888888 "Y8888b.
       888  T88b Y8b.     888    888    Y8b.     Y88b 888 888      X88Y8b.          X88
       888   T88b "Y8888  888    888     "Y8888   "Y88888 888  88888P' "Y8888   88888P'
     */

    public void refreshViews() {
        // Reverse of seekBarOnProgress: with min 1, max 4 and a current scale of 2.5, the slider
        // is set to (2.5 - 1) / 3 = 0.5 and the label reads "2.5".
        float minScale = JBGLCamera.getCamera().getMinimumZoomScale();
        float maxScale = JBGLCamera.getCamera().getMaximumZoomScale();

        zoomScale = JBGLCamera.getCamera().getZoomScale();
        zoomSeekBar.setValue((zoomScale - minScale) / (maxScale - minScale));
        zoomTextLabel.setText(String.format("%.1f", zoomScale));
    }

    /*
        8888888b.                                Y8b d88P                888    d8b
        888   Y88b                                "Y88P"                 888    Y8P
        888    888                                                       888
        888   d88P 888d888  .d88b.  .d88b.  888d888 .d88b.  .d8888b  .d88888888 888  .d88b.  .d8888b
        8888888P"  888P"   d88""88bd8P  Y8b 888P"  d8P  Y8b 88K      d88" 888   888 d88""88b88K
        888        888     888  888888888888 888    88888888 "Y8888b.888  888   888 888  888"Y8888b.
        888        888     Y88..88PY8b.     888    Y8b.          X88Y88b 888   888 Y88..88P     X88
        888        888      "Y88P"  "Y8888  888     "Y8888   88888P' "Y88888   888  "Y88P"  88888P'
     */

    public interface OnZoomListener {

        /**
         * Called on each slider move with the scale computed from the slider position.
         */
        public void onZoom(float zoomScale);

        /**
         * Called once when the finger leaves the slider, before the delayed fade-out is scheduled.
         */
        public void onZoomUp();

    }

    /**
     * Forwards seek bar events to the public methods below; reset events are ignored.
     */
    class ZoomSeekBarListener implements JBSeekBar.OnEventListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, float value, int progress, boolean touchEnded) {
            // The float value, not the integer progress, is what gets mapped to a zoom scale.
            seekBarOnProgress(value);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seekBarStartTrackingTouch();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar, boolean isTapped) {
            seekBarStopTrackingTouch();
        }

        @Override
        public void onSeekBarReset(SeekBar seekBar) {

        }

    }

    public void setOnZoomListener(OnZoomListener listener) {
        zoomListener = listener;
    }

    public void seekBarOnProgress(float value) {

        // Without a listener nothing changes: neither zoomScale nor the label follows the slider.
        if (zoomListener != null) {

            float minScale = JBGLCamera.getCamera().getMinimumZoomScale();
            float maxScale = JBGLCamera.getCamera().getMaximumZoomScale();

            // Linear mapping: with min 1, max 4 and value 0.5, the scale is 1 + 0.5 * 3 = 2.5.
            zoomScale = minScale + value * (maxScale - minScale);
            zoomListener.onZoom(zoomScale);
            zoomTextLabel.setText(String.format("%.1f", zoomScale));

        }

    }

    public void seekBarStartTrackingTouch() {
        // The increment inside showAnimated also cancels a delayed hide left over from the
        // previous release.
        showAnimated(null);
    }

    public void seekBarStopTrackingTouch() {

        if (zoomListener != null) {
            zoomListener.onZoomUp();
        }

        // Hide after a delay of 1; touching again before then cancels it through the counter.
        hideAnimated(1f);

    }

    /*
        .d8888b.
        d88P  Y88b
        Y88b.
         "Y888b.    .d88b.  d8b 888  888  .d88b.  888d888
            "Y88b. d88""88b Y8P 888  888 d8P  Y8b 888P"
              "888 888  888     888  888 88888888 888
        Y88b  d88P Y88..88P 888 Y88b 888 Y8b.     888
         "Y8888P"   "Y88P"  888  "Y88888  "Y8888  888

     */

    public void show() {
        // Jumps straight to fully visible and invalidates any pending delayed hide.
        animationCount++;
        setAlpha(1);
        zoomSeekLayout.setAlpha(1);
        zoomTextLabel.setAlpha(1);
    }

    public void showAnimated(final Runnable completion) {
        animationCount++;

        JBAnimator.animateViews(0.2f, new JBAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> holders, List<Animator> animators) {
                // Unlike hideAnimated, this also animates the view itself to 1, which undoes the
                // alpha of 0 set by hide().
                holders.add(JBAnimator.ViewValuesHolder.get(JBGLCaptureZoomView.this, JBAnimator.getAlphaHolder(1f)));
                holders.add(JBAnimator.ViewValuesHolder.get(zoomSeekLayout, JBAnimator.getAlphaHolder(1f)));
                holders.add(JBAnimator.ViewValuesHolder.get(zoomTextLabel, JBAnimator.getAlphaHolder(1f)));
            }

            @Override
            public void animatorsCompleted(boolean finished) {

                // The completion runs when the animators complete, whatever the finished flag
                // says.
                if (completion != null) {
                    completion.run();
                }

            }
        });
    }

}
