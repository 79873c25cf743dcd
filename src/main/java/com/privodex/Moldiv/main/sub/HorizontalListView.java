/*
 * Keeps one child view per adapter item, all created and placed in onLayout, and scrolls by moving
 * those children rather than scrolling the view. mNextX is the requested offset, changed by drags,
 * flings, scrollTo and move_position; each layout clamps it to 0..mMaxX, copies it into mCurrentX
 * and places the children from there. A fling runs in the Scroller and advances by posting a new
 * layout request after each pass until the Scroller finishes. The gesture detector sees every
 * touch after the children do, so scrolling and item taps work over clickable cells.
 */
package com.privodex.Moldiv.main.sub;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list that lays its adapter's views out in one row and scrolls sideways. Each cell is
 * single_size wide (the first child's measured width); mCurrentX is the current scroll offset. A
 * tap on a cell goes to the OnItemClickListener. When the cells do not fill the view, the row is
 * placed by the LIST_ALIGN setting.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /**
     * How a row narrower than the view is placed: LEFT at the left padding, CENTER_SELF centred in
     * this view, CENTER_PARENT centred in the parent.
     */
    public enum LIST_ALIGN {LEFT, CENTER_SELF, CENTER_PARENT}

    // Scroll to move_position (in cells) on the next layout.
    public boolean isMove = false;
    /**
     * Read once by the next onLayout: the offset becomes move_position × single_size, e.g. 3 × 80
     * = 240, then clamped to mMaxX; a negative position counts as 0.
     */
    public int move_position = 0;

    // Width of one cell in pixels.
    public int single_size = 0;

    // Current scroll offset in pixels.
    public int mCurrentX = 0;
    /**
     * Requested offset, applied and clamped on the next layout.
     */
    private int mNextX = 0;
    /**
     * Largest offset: total cell width minus the inner view width, never below 0.
     */
    private int mMaxX = 0;

    /**
     * First and last child index at least partly inside the padded area after the latest layout.
     */
    private int mLeftViewIndex = 0;
    private int mRightViewIndex = 0;

    private LIST_ALIGN align = LIST_ALIGN.LEFT;

    private ListAdapter mAdapter;
    /**
     * Set by the data observer so the next layout rebinds existing children as convert views.
     */
    private boolean mDataChanged = false;

    private Scroller mScroller;
    private GestureDetector mGesture;

    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Invalidation drops all children and the scroll position, not just a rebind.
            reset();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureListener());
        setClipChildren(true);
    }

    public void setAlign(LIST_ALIGN align) {
        this.align = align;
        requestLayout();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered so its changes no longer trigger layouts here.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        reset();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Selection is not supported: there is no selected view and this does nothing.
     */
    @Override
    public void setSelection(int position) {
    }

    /**
     * Drops every cell and the scroll position; the cells are made again on the next layout.
     */
    public synchronized void reset() {
        mCurrentX = 0;
        mNextX = 0;
        mMaxX = 0;
        mLeftViewIndex = 0;
        mRightViewIndex = 0;
        if (mScroller != null) {
            mScroller.forceFinished(true);
        }
        // Removes without its own layout request; the requestLayout below then rebuilds the cells
        // from the adapter.
        removeAllViewsInLayout();
        mDataChanged = false;
        requestLayout();
        invalidate();
    }

    /**
     * One-argument overload, separate from View.scrollTo(int, int): stops any fling and sets the
     * requested offset, which the next layout clamps.
     */
    public synchronized void scrollTo(int x) {
        mScroller.forceFinished(true);
        mNextX = x;
        requestLayout();
    }

    public int getLeftViewIndex() {
        return mLeftViewIndex;
    }

    public int getRightViewIndex() {
        return mRightViewIndex;
    }

    /**
     * Makes the view as wide as its cells (at most its parent's width).
     */
    public void resizeWidthWrapContent() {
        if (mAdapter == null || getLayoutParams() == null) {
            return;
        }
        int count = mAdapter.getCount();
        if (count == 0) {
            return;
        }
        // Before the first layout single_size is 0, so cell 0 is made and measured once to learn
        // its width; that view is not added.
        if (single_size == 0) {
            View child = mAdapter.getView(0, null, this);
            measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            single_size = child.getMeasuredWidth();
        }
        // e.g. 5 cells of 80 give 400, cut to 320 inside a 320-pixel parent; a parent not yet laid
        // out (width 0) leaves it uncapped.
        int width = single_size * count;
        if (getParent() instanceof View && ((View) getParent()).getWidth() > 0) {
            width = Math.min(width, ((View) getParent()).getWidth());
        }
        getLayoutParams().width = width;
        requestLayout();
    }

    private void measureChild(View child, int heightSpec) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // A positive layout width or height is used exactly; WRAP_CONTENT and MATCH_PARENT are
        // negative, so the width goes unbounded and the height keeps the given spec.
        int widthSpec = (params != null && params.width > 0)
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (params != null && params.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        }
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (mAdapter == null) {
            return;
        }

        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Cells may be at most the inner height; a negative height becomes 0.
        int heightSpec = MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.AT_MOST);

        if (mDataChanged) {
            mDataChanged = false;
            // Rebinds every cell, reusing the current views as convert views.
            int count = mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                // The child at the same index is the convert view; if the adapter returns a
                // different view it replaces the old one at that index, and children past the new
                // count are removed afterwards.
                View old = i < getChildCount() ? getChildAt(i) : null;
                View child = mAdapter.getView(i, old, this);
                if (child != old) {
                    if (old != null) {
                        removeViewInLayout(old);
                    }
                    addChild(child, i);
                }
            }
            while (getChildCount() > count) {
                removeViewInLayout(getChildAt(getChildCount() - 1));
            }
        } else if (getChildCount() != mAdapter.getCount()) {
            removeAllViewsInLayout();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                addChild(mAdapter.getView(i, null, this), i);
            }
        }

        int count = getChildCount();
        if (count == 0) {
            mMaxX = 0;
            return;
        }

        for (int i = 0; i < count; i++) {
            measureChild(getChildAt(i), heightSpec);
        }
        // Assumes every cell is as wide as the first.
        single_size = getChildAt(0).getMeasuredWidth();

        int contentWidth = 0;
        for (int i = 0; i < count; i++) {
            contentWidth += getChildAt(i).getMeasuredWidth();
        }
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // e.g. 5 cells of 80 in a 300-pixel inner width give mMaxX 100.
        mMaxX = Math.max(0, contentWidth - viewWidth);

        if (isMove) {
            isMove = false;
            mNextX = Math.max(0, move_position) * single_size;
        }

        // While a fling runs, computeScrollOffset advances it and its current position becomes the
        // requested offset.
        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }
        // Reaching either end stops the fling so it does not keep posting layouts.
        if (mNextX < 0) {
            mNextX = 0;
            mScroller.forceFinished(true);
        }
        if (mNextX > mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
        }
        mCurrentX = mNextX;

        // Children go left to right from the padding plus alignment offset, shifted left by the
        // scroll offset; each is centred vertically, or top-aligned when taller than the inner
        // height.
        int offset = getPaddingLeft() + getAlignOffset(contentWidth, viewWidth);
        int x = offset - mCurrentX;
        mLeftViewIndex = -1;
        mRightViewIndex = count - 1;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int y = getPaddingTop() + Math.max(0, (height - h) / 2);
            child.layout(x, y, x + w, y + h);
            // Left index: first child whose right edge passes the left padding; right index: last
            // child whose left edge is before the inner right edge.
            if (mLeftViewIndex == -1 && x + w > getPaddingLeft()) {
                mLeftViewIndex = i;
            }
            if (x < viewWidth + getPaddingLeft()) {
                mRightViewIndex = i;
            }
            x += w;
        }
        if (mLeftViewIndex == -1) {
            mLeftViewIndex = 0;
        }

        if (!mScroller.isFinished()) {
            // Posting defers the next layout request until this pass is done, so each frame
            // advances the fling once.
            post(new RequestLayoutRunnable());
        }
    }

    private int getAlignOffset(int contentWidth, int viewWidth) {
        if (contentWidth >= viewWidth) {
            return 0;
        }
        if (align == LIST_ALIGN.CENTER_SELF) {
            return (viewWidth - contentWidth) / 2;
        } else if (align == LIST_ALIGN.CENTER_PARENT && getParent() instanceof View) {
            int parentWidth = ((View) getParent()).getWidth();
            // e.g. parent 400, content 200, this view's left 20: offset 100 − 20 = 80; never
            // negative.
            return Math.max(0, (parentWidth - contentWidth) / 2 - getLeft());
        }
        return 0;
    }

    private void addChild(View child, int index) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Adding in layout with true avoids a new layout request during onLayout; cells without
        // params wrap their width and match the height.
        addViewInLayout(child, index, params, true);
    }

    class RequestLayoutRunnable implements Runnable {
        @Override
        public void run() {
            requestLayout();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first; the detector then sees every event whatever they return,
        // so drags start even on clickable cells.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= mGesture.onTouchEvent(ev);
        return handled;
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops a fling; returning true lets the detector go on to report scrolls,
            // flings and taps.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            synchronized (HorizontalListView.this) {
                // velocityX is negated because a leftward fling (negative velocity) should raise
                // the offset; the fling stays within 0..mMaxX.
                mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            synchronized (HorizontalListView.this) {
                // distanceX is positive when the finger moves left, so it raises the offset;
                // clamping happens on layout.
                mNextX += (int) distanceX;
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Rect viewRect = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                viewRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                // Child bounds and event coordinates are both in this view's space; the first cell
                // hit is clicked with its child index as adapter position, which holds because
                // children map one-to-one to items.
                if (viewRect.contains((int) e.getX(), (int) e.getY())) {
                    if (getOnItemClickListener() != null) {
                        performItemClick(child, i, mAdapter.getItemId(i));
                    }
                    break;
                }
            }
            return true;
        }
    }
}
