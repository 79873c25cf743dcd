/*
 * A translucent dark panel that hosts one smoothing seek-bar strip and relays the bar's events
 * outward. The constructor builds the strip and attaches an inner forwarder that passes each
 * seek-bar event on to the OnSmoothingViewListener, adding this view as the first argument. Static
 * and instance frame helpers compute where the strip sits relative to an option view. The shown
 * flag is kept separately from Android's own visibility.
 */
package com.privodex.lib.gl.capture.ui.smoothing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.privodex.lib.control.ui.JBCViewGroup;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.ui.JBSeekBar;

public class JBGLCaptureSmoothingView extends JBCViewGroup {
    private static String TAG = JBGLCaptureSmoothingView.class.getSimpleName();

    /**
     * Set only through setShown and reported by isShown.
     */
    private boolean shown;

    /**
     * Exact height used in onMeasure, taken from the same dimension resource as the strip's own
     * height.
     */
    private int layoutHeight;

    private OnSmoothingViewListener smoothingViewListener;

    private JBGLCaptureSmoothingSeekBarLayout seekBarLayout;

    private View.OnTouchListener noneListener = new NoOpTouchListener();

    /* ======================================================= */
    /* Constructor :: Begin */
    /* ======================================================= */

    public JBGLCaptureSmoothingView(Context context) {
        super(context);
        this.initViewSize();

        this.setClipChildren(true);

        // ARGB string whose leading byte is alpha, so the dark background is partly see-through.
        this.setBackgroundColor(Color.parseColor("#a60a0a0a"));

        this.seekBarLayout = new JBGLCaptureSmoothingSeekBarLayout(context);
        // getSeekBar is protected on the layout class and is reachable here because both classes
        // share a package.
        this.seekBarLayout.getSeekBar().setOnEventListener(new SeekBarEventForwarder());
        this.addView(this.seekBarLayout);

        JBResource.getDrawable("bar_on");
        JBResource.getDrawable("bar_off");
    }

    /* ======================================================= */
    /* Constructor :: End */
    /* ======================================================= */

    /* ======================================================= */
    /* Reloadable :: Begin */
    /* ======================================================= */

    private void initViewSize() {
        this.layoutHeight = (int) JBResource.getDimension("capture_filter_seekbar_height");
    }

    private Rect seekBarFrame() {
        // In a wider-than-tall view the strip runs across the full width at one bar height;
        // otherwise it stands as a column one bar height wide and full height. A 1080 by 120
        // measure gives Rect(0, 0, 1080, 120).
        if (this.getMeasuredHeight() < this.getMeasuredWidth()) {
            return new Rect(0, 0, this.getMeasuredWidth(), (int) JBGLCaptureSmoothingSeekBarLayout.viewHeight());
        } else {
            return new Rect(0, 0, (int) JBGLCaptureSmoothingSeekBarLayout.viewHeight(), this.getMeasuredHeight());
        }
    }

    public JBGLCaptureSmoothingSeekBarLayout getSeekBar() {
        return this.seekBarLayout;
    }

    public static Rect smoothingViewFrameWithOptionViewFrame(Rect optionViewFrame, boolean hasShortcut) {
        Rect smoothingViewFrame = new Rect(0, 0, 0, 0);

        float viewHeight = JBGLCaptureSmoothingSeekBarLayout.viewHeight();

        // With a shortcut row the frame drops one bar height below the top. The cast binds before
        // the multiply, so a height of 120.6 gives top 120 and bottom 240, keeping the frame
        // exactly one truncated bar tall.
        if (hasShortcut) {
            smoothingViewFrame.set(0, (int) viewHeight, optionViewFrame.width(), (int) viewHeight * 2);
        } else {
            smoothingViewFrame.set(0, 0, optionViewFrame.width(), (int) viewHeight);
        }

        return smoothingViewFrame;
    }

    /* ======================================================= */
    /* Reloadable :: End */
    /* ======================================================= */

    /* ============================================================= */
    /* Layout :: Begin */
    /* ============================================================= */

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Like the strip itself, this view ignores parent specs and takes the strip's exact
        // measured size.
        this.seekBarLayout.measure(
                View.MeasureSpec.makeMeasureSpec(JBDevice.getDisplaySize().getShortLength(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(layoutHeight, View.MeasureSpec.EXACTLY));

        this.setMeasuredDimension(this.seekBarLayout.getMeasuredWidth(), this.seekBarLayout.getMeasuredHeight());
    }

    @Override
    public void onLayout(boolean isChanged, int l, int t, int r, int b) {
        super.onLayout(isChanged, l, t, r, b);

        // The strip sits at the origin with no offset, since this view's size equals the strip's.
        this.seekBarLayout.layout(0, 0, this.seekBarLayout.getMeasuredWidth(), this.seekBarLayout.getMeasuredHeight());
    }

    /* ============================================================= */
    /* Layout :: End */
    /* ============================================================= */

    private class NoOpTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every touch event passed to this listener.
            return true;
        }

    }

    /**
     * Callbacks for seek-bar activity; each call receives the smoothing view that raised it along
     * with the underlying SeekBar.
     */
    public interface OnSmoothingViewListener {
        void onStartTrackingTouch(JBGLCaptureSmoothingView smoothingView, SeekBar seekBar);
        void onProgressChanged(JBGLCaptureSmoothingView smoothingView, SeekBar seekBar, float value, int percent, boolean touchEnded);
        void onStopTrackingTouch(JBGLCaptureSmoothingView smoothingView, SeekBar seekBar, boolean isTapped);
        void onSeekBarReset(JBGLCaptureSmoothingView smoothingView, SeekBar seekBar);
        void smoothingViewClosed(JBGLCaptureSmoothingView smoothingView);
    }

    public void setOnSmoothingViewListener(OnSmoothingViewListener smoothingViewListener) {
        this.smoothingViewListener = smoothingViewListener;
    }

    /**
     * Each forwarded call goes straight to smoothingViewListener, so a listener must be set
     * through setOnSmoothingViewListener before the seek bar reports any event.
     */
    private class SeekBarEventForwarder implements JBSeekBar.OnEventListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            smoothingViewListener.onStartTrackingTouch(JBGLCaptureSmoothingView.this, seekBar);
        }
        @Override
        public void onProgressChanged(SeekBar seekBar, float value, int percent, boolean touchEnded) {
            smoothingViewListener.onProgressChanged(JBGLCaptureSmoothingView.this, seekBar, value, percent, touchEnded);
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar, boolean isTapped) {
            smoothingViewListener.onStopTrackingTouch(JBGLCaptureSmoothingView.this, seekBar, isTapped);
        }
        @Override
        public void onSeekBarReset(SeekBar seekBar) {
            smoothingViewListener.onSeekBarReset(JBGLCaptureSmoothingView.this, seekBar);
        }
    }

    /* ======================================================= */
    /* Getter/Setter :: Begin */
    /* ======================================================= */

    @Override
    public boolean isShown() {
        // Overrides View.isShown to return only the flag from setShown, without looking at the
        // real visibility of this view or its ancestors.
        return this.shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    /* ======================================================= */
    /* Getter/Setter :: End */
    /* ======================================================= */

}
