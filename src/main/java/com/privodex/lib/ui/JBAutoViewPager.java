package com.privodex.lib.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * ViewPager that turns to the next page by itself: the first turn after the first-page duration,
 * then one turn per page duration (seconds). The adapter may repeat its pages many times over; the
 * callback gets page numbers within the real item count. A touch holds the auto turning until it
 * ends.
 */
public class JBAutoViewPager extends ViewPager {

    public interface Callback {
        void pageWillChange(int page);

        void pageWillAutoChange(int page);

        void pageChanged(int page);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Callback callback;
    private int adapterItemCount = 1;
    private float pageScrollingDuration = 3f;
    private float firstPageScrollingDuration = 3f;
    private boolean autoPageScrolling;

    private final Runnable autoPageScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!autoPageScrolling || getAdapter() == null) {
                return;
            }

            int nextItem = getCurrentItem() + 1;
            if (nextItem >= getAdapter().getCount()) {
                nextItem = 0;
            }

            if (callback != null) {
                callback.pageWillAutoChange(getPage(nextItem));
            }
            setCurrentItem(nextItem, true);

            scheduleNextPage(pageScrollingDuration);
        }
    };

    public JBAutoViewPager(Context context) {
        super(context);

        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_DRAGGING && callback != null) {
                    callback.pageWillChange(getPage(getCurrentItem()));
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (callback != null) {
                    callback.pageChanged(getPage(position));
                }
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The number of distinct pages (the adapter may report a multiple of it).
     */
    public void setAdapterItemCount(int adapterItemCount) {
        this.adapterItemCount = adapterItemCount;
    }

    public void setPageScrollingDuration(float seconds) {
        this.pageScrollingDuration = seconds;
    }

    public void setFirstPageScrollingDuration(float seconds) {
        this.firstPageScrollingDuration = seconds;
    }

    /**
     * Shows the given item first. This is not a page change: the callback is not told.
     */
    public void setStartPageIndex(int index) {
        Callback current = callback;
        callback = null;
        setCurrentItem(index, false);
        callback = current;
    }

    public void startAutoPageScroll() {
        autoPageScrolling = true;
        scheduleNextPage(firstPageScrollingDuration);
    }

    public void stopAutoPageScroll() {
        autoPageScrolling = false;
        handler.removeCallbacks(autoPageScrollRunnable);
    }

    private void scheduleNextPage(float seconds) {
        handler.removeCallbacks(autoPageScrollRunnable);
        handler.postDelayed(autoPageScrollRunnable, (long) (seconds * 1000));
    }

    private int getPage(int item) {
        return adapterItemCount > 0 ? item % adapterItemCount : item;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (autoPageScrolling) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                handler.removeCallbacks(autoPageScrollRunnable);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                scheduleNextPage(pageScrollingDuration);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoPageScrollRunnable);
        super.onDetachedFromWindow();
    }
}
