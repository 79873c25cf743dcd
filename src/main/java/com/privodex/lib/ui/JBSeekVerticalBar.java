package com.privodex.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * JBSeekBar standing upright: the minimum is at the bottom, the maximum at the top. The bar is
 * drawn as the horizontal one turned 90 degrees counter-clockwise, and a touch's height along the
 * track sets the value, reported through the same tracking calls as the horizontal bar.
 */
public class JBSeekVerticalBar extends JBSeekBar {

    public JBSeekVerticalBar(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                onStartTrackingTouch(this);
                trackTouch(event);
                break;

            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;

            case MotionEvent.ACTION_UP:
                trackTouch(event);
                setPressed(false);
                onStopTrackingTouch(this);
                break;

            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                onStopTrackingTouch(this);
                break;
        }
        return true;
    }

    private void trackTouch(MotionEvent event) {
        int trackLength = getHeight() - getPaddingTop() - getPaddingBottom();
        if (trackLength <= 0) {
            return;
        }

        float fraction = (getHeight() - getPaddingBottom() - event.getY()) / trackLength;
        fraction = Math.max(0f, Math.min(1f, fraction));
        int progress = Math.round(fraction * getMax());

        // The listener hears the change before the stored value moves, as the platform bar
        // reports a user change.
        onProgressChanged(this, progress, true);
        setProgress(progress);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The platform places the thumb along the view's width; the drawing is turned, so the
        // thumb is placed again along the swapped size.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
