/*
 * Turns a ScrollView's raw touch and scroll callbacks into start, change and end notifications for
 * one optional listener. A down or move event sets checkScrollTouched, and the first scroll change
 * seen while it is set reports a start and raises checkScrollStarted. On release or cancel, a
 * delayed checker reads the scroll offset every 67 ms and reports the end once two readings match,
 * so a fling that continues after release is waited out.
 */
package com.privodex.lib.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class JBScrollView extends ScrollView {

    private final String TAG = "JBScrollView";

    private boolean checkScrollStarted = false;
    /**
     * True from a down or move event until the next up or cancel. Scroll changes outside that
     * window, such as a fling, never raise checkScrollStarted.
     */
    private boolean checkScrollTouched = false;

    private int checkScrollY = 0;

    private OnScrollListener onScrollListener = null;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public JBScrollView(Context context) {
        super(context);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Process
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private void checkScrollTouchEnded() {
        // Stores the offset that ScrollEndChecker compares against after the delay. Each call
        // posts a new checker, so polling repeats until the offset stops changing.
        checkScrollY = JBScrollView.this.getScrollY();
        JBScrollView.this.postDelayed(new ScrollEndChecker(), 67);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Getter
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 스크롤이 진행 중인지 체크합니다.
     *
     * @return {@link boolean}
     */
    public boolean isScrolling() {
        return checkScrollStarted;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Event
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Start is reported only once per gesture. The flag stays up until ScrollEndChecker sees
        // the offset settle.
        if ( !checkScrollStarted && checkScrollTouched ) {
            if ( onScrollListener != null )
                onScrollListener.onScrollStarted();
            this.checkScrollStarted = true;
        }

        // Every change is forwarded, including changes from flings or programmatic scrolling,
        // whether or not a start was reported.
        if ( onScrollListener != null )
            onScrollListener.onScrollChanged( this, l, t, oldl, oldt );
    }

    @Override
    public boolean onTouchEvent( MotionEvent ev ) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                checkScrollTouched = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The end check is armed before the touch flag is cleared. It runs after every
                // release, even when nothing scrolled, so onScrollEnded can arrive without a
                // matching onScrollStarted.
                checkScrollTouchEnded();
                checkScrollTouched = false;
                break;
        }

        return super.onTouchEvent(ev);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Listener
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public interface  OnScrollListener {
        void onScrollStarted();
        void onScrollEnded();

        void onScrollChanged( JBScrollView scrollView, int l, int t, int oldl, int oldt );
    }

    public void setOnScrollListener( OnScrollListener listener ) {
        this.onScrollListener = listener;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Interface
    ///////////////////////////////////////////////////////////////////////////////////////////////

    class ScrollEndChecker implements Runnable {
        @Override
        public void run() {
            int newY = JBScrollView.this.getScrollY();
            // Example: the finger is released at y=400, and 67 ms later the fling has reached 520,
            // so 520 is stored and polled again. Once two readings both give 600, the end is
            // reported.
            if ( newY == checkScrollY ) {
                if ( checkScrollStarted )
                    checkScrollStarted = false;

                if ( onScrollListener != null )
                    onScrollListener.onScrollEnded();
            } else {
                // 스크롤 위치가 아직 변하고 있으면 다시 확인한다.

                checkScrollY = newY;
                checkScrollTouchEnded();
            }
        }
    }
}
