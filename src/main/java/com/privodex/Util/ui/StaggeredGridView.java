/*
 * Places adapter items in columns and scrolls them by hand rather than through View scrolling.
 * scrollOffset holds how far the content has moved up, from 0 to the content height minus the
 * visible height. Every change of offset, whether from a drag, a fling stepped by computeScroll,
 * setChildrenWithOffset or a layout pass, goes through clampScroll and then layoutItems, which
 * rebuilds the children starting from position 0. Item heights are cached by position and are
 * valid only for measuredColumnWidth; a new column width or any adapter change empties the cache.
 * Views that leave the screen go to scrapViews and are offered back to the adapter as convert
 * views.
 */
package com.privodex.Util.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical grid of columns of equal width where items keep their own heights: each item goes
 * under the column that ends highest so far. It scrolls by drag and fling, reuses item views that
 * leave the screen and reports scrolling through an AbsListView.OnScrollListener (whose view
 * argument is null, this view being no AbsListView).
 */
public class StaggeredGridView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Any change or invalidation of the data drops the cached heights and asks for a new layout,
     * since a position may now hold an item of a different height.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetItems();
        }

        @Override
        public void onInvalidated() {
            resetItems();
        }
    };

    private int columnCount = 2;
    private int scrollOffset;

    // Item heights measured so far, by position.
    private final SparseIntArray itemHeights = new SparseIntArray();
    /**
     * The column width that the cached heights were measured at; -1 matches no width.
     */
    private int measuredColumnWidth = -1;

    private final List<View> scrapViews = new ArrayList<>();
    /**
     * The adapter position of each child, in child index order; performClickAt and reportScroll
     * read it by that index.
     */
    private final List<Integer> childPositions = new ArrayList<>();

    private AbsListView.OnScrollListener onScrollListener;
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minimumFlingVelocity;
    private final int maximumFlingVelocity;
    private float lastTouchY;
    private float downTouchY;
    /**
     * Becomes true once a touch has moved past touchSlop, or when the touch landed during a fling;
     * only then do moves scroll the content.
     */
    private boolean dragging;

    public StaggeredGridView(Context context) {
        this(context, null);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        scroller = new OverScroller(context);

        setWillNotDraw(false);
    }

    // ############################################################################################
    // Public
    // ############################################################################################

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter must stop notifying this view, or its changes would keep resetting the
        // grid.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }

        // Scrolls back to the top and drops the children and the scrap pile, because those views
        // came from the previous adapter and may not suit the new one as convert views.
        scrollOffset = 0;
        removeAllViewsInLayout();
        scrapViews.clear();
        resetItems();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    public void setColumnCount(int columnCount) {
        // Counts of zero or less are ignored because getColumnWidth divides by the count; setting
        // the current count again causes no reset.
        if (columnCount > 0 && columnCount != this.columnCount) {
            this.columnCount = columnCount;
            resetItems();
        }
    }

    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * Where the top of the content is against the top of the list: 0 at the top, -100 after
     * scrolling 100 px down.
     */
    public int getDistanceToTop() {
        // scrollOffset grows as the content moves up, so its negation is returned.
        return -scrollOffset;
    }

    /**
     * Scrolls so that the top of the content is at the given distance from the top of the list
     * (as getDistanceToTop gives it), within the content.
     */
    public void setChildrenWithOffset(int offset) {
        // A running fling would overwrite the offset on the next computeScroll, so it is stopped
        // first.
        scroller.forceFinished(true);
        // Example: an offset of -100 gives scrollOffset 100, reduced to the largest possible
        // scroll when the content is shorter than that.
        scrollOffset = clampScroll(-offset);
        layoutItems();
        invalidate();
        reportScroll();
    }

    // ############################################################################################
    // Layout
    // ############################################################################################

    private void resetItems() {
        itemHeights.clear();
        // With -1, the next onLayout takes the current column width as the width the heights
        // belong to.
        measuredColumnWidth = -1;
        requestLayout();
        invalidate();
    }

    private int getColumnWidth() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Integer division leaves any remainder unused at the right: 1001 px in 2 columns gives
        // two columns of 500. The max keeps the width at 0 when the padding is wider than the
        // view.
        return Math.max(0, width / columnCount);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Heights measured at another column width are wrong for this one, for example after the
        // view's width or padding changes.
        if (getColumnWidth() != measuredColumnWidth) {
            itemHeights.clear();
            measuredColumnWidth = getColumnWidth();
        }
        // The view size or the content may have changed since the last pass, so the old offset
        // could now lie past the end.
        scrollOffset = clampScroll(scrollOffset);
        layoutItems();
    }

    /**
     * Places the items from the first one, column by column, and keeps as children only those
     * that show between the top and bottom of the list.
     */
    private void layoutItems() {
        int columnWidth = getColumnWidth();
        // Scrolling calls this without going through onLayout, so the width check is repeated
        // here.
        if (columnWidth != measuredColumnWidth) {
            itemHeights.clear();
            measuredColumnWidth = columnWidth;
        }

        // Every child goes back to the scrap pile; the visible ones are taken again below.
        for (int i = 0; i < getChildCount(); i++) {
            scrapViews.add(getChildAt(i));
        }
        // The InLayout variants change the children without requesting another layout; this
        // matters because this method runs inside onLayout and during scrolling.
        removeAllViewsInLayout();
        childPositions.clear();

        // With no adapter or no room, the list stays empty; the former children are already in the
        // scrap pile.
        if (adapter == null || columnWidth == 0) {
            return;
        }

        int viewTop = 0;
        // The visible window in this view's coordinates; an item is kept if any part of it falls
        // inside.
        int viewBottom = getHeight();
        // Column bottoms in content coordinates, all starting at 0 above the first item.
        int[] columnBottoms = new int[columnCount];
        int count = adapter.getCount();

        for (int position = 0; position < count; position++) {
            int column = getShortestColumn(columnBottoms);
            // Converts a content position into view coordinates: with top padding 10, a column
            // bottom of 300 and scrollOffset 250, the item starts at 60.
            int itemTop = getPaddingTop() + columnBottoms[column] - scrollOffset;
            if (itemTop >= viewBottom) {
                // Every column has reached past the bottom of the list.
                break;
            }

            int itemHeight = itemHeights.get(position, -1);
            // An item whose height is known and which ends at or above the top of the list is not
            // obtained at all; its cached height only advances its column. Example: itemTop -400
            // with a cached height of 300 ends at -100, so the item is skipped.
            if (itemHeight < 0 || itemTop + itemHeight > viewTop) {
                View child = obtainView(position, columnWidth);
                itemHeight = child.getMeasuredHeight();
                itemHeights.put(position, itemHeight);

                if (itemTop + itemHeight > viewTop) {
                    int itemLeft = getPaddingLeft() + column * columnWidth;
                    // true keeps the add from requesting another layout while a layout pass is
                    // under way.
                    addViewInLayout(child, -1, child.getLayoutParams(), true);
                    child.layout(itemLeft, itemTop, itemLeft + columnWidth, itemTop + itemHeight);
                    childPositions.add(position);
                } else {
                    // The view was measured only to learn its height, so it goes back to the pool.
                    scrapViews.add(child);
                }
            }

            columnBottoms[column] += itemHeight;
        }
    }

    private View obtainView(int position, int columnWidth) {
        // Takes the most recently scrapped view, if any, for the adapter to reuse; if the adapter
        // returns a different view, the taken one does not come back to the pool.
        View convertView = scrapViews.isEmpty() ? null : scrapViews.remove(scrapViews.size() - 1);
        View child = adapter.getView(position, convertView, this);

        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            // Items without layout params get the full column width and their own height.
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            child.setLayoutParams(params);
        }

        // A fixed height from the params, such as 300, is measured exactly; otherwise the item
        // takes the height it asks for. The width is always exactly the column width.
        int heightSpec = params.height >= 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY), heightSpec);
        return child;
    }

    /**
     * Ties go to the lowest index, so equal columns fill from the left: bottoms {0, 0} give column
     * 0, then {300, 0} give column 1.
     */
    private static int getShortestColumn(int[] columnBottoms) {
        int shortest = 0;
        for (int column = 1; column < columnBottoms.length; column++) {
            if (columnBottoms[column] < columnBottoms[shortest]) {
                shortest = column;
            }
        }
        return shortest;
    }

    /**
     * The height of all items placed in columns (measuring the items not measured yet).
     */
    private int getContentHeight() {
        if (adapter == null || getColumnWidth() == 0) {
            return 0;
        }

        int columnWidth = getColumnWidth();
        int[] columnBottoms = new int[columnCount];
        // Uses the same shortest-column rule as layoutItems so the total matches the layout. Each
        // item not yet measured is obtained and measured once, cached, and returned to the scrap
        // pile, so the first call walks the whole adapter.
        for (int position = 0; position < adapter.getCount(); position++) {
            int itemHeight = itemHeights.get(position, -1);
            if (itemHeight < 0) {
                View child = obtainView(position, columnWidth);
                itemHeight = child.getMeasuredHeight();
                itemHeights.put(position, itemHeight);
                scrapViews.add(child);
            }
            columnBottoms[getShortestColumn(columnBottoms)] += itemHeight;
        }

        int highest = 0;
        for (int bottom : columnBottoms) {
            highest = Math.max(highest, bottom);
        }
        return highest;
    }

    private int clampScroll(int offset) {
        // Example: content 2000 px tall, padding 10 at the top and 10 at the bottom, and a view
        // 800 px tall give a largest offset of 1220. Content shorter than the view gives 0, so it
        // cannot scroll.
        int maxScroll = Math.max(0, getContentHeight() + getPaddingTop() + getPaddingBottom() - getHeight());
        return Math.max(0, Math.min(maxScroll, offset));
    }

    // ############################################################################################
    // Scrolling
    // ############################################################################################

    private void scrollContentBy(int dy) {
        // A positive dy moves the content up. When clamping leaves the offset unchanged, as at
        // either end, nothing is laid out or reported.
        int newOffset = clampScroll(scrollOffset + dy);
        if (newOffset != scrollOffset) {
            scrollOffset = newOffset;
            layoutItems();
            invalidate();
            reportScroll();
        }
    }

    private void reportScroll() {
        if (onScrollListener != null) {
            // Children are added in rising position order, so the first child holds the first
            // visible position; with no children, 0 is reported.
            int firstVisible = childPositions.isEmpty() ? 0 : childPositions.get(0);
            onScrollListener.onScroll(null, firstVisible, childPositions.size(), adapter == null ? 0 : adapter.getCount());
        }
    }

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            if (onScrollListener != null) {
                onScrollListener.onScrollStateChanged(null, state);
            }
        }
    }

    @Override
    public void computeScroll() {
        // computeScroll runs as frames are drawn. While the fling runs, the content moves by the
        // difference between the scroller's position and the current offset.
        if (scroller.computeScrollOffset()) {
            scrollContentBy(scroller.getCurrY() - scrollOffset);
            if (scroller.isFinished()) {
                setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            } else {
                // Asks for another frame so the fling keeps stepping.
                postInvalidateOnAnimation();
            }
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downTouchY = lastTouchY = event.getY();
                // A touch during a fling stops it and takes the gesture at once, so the children
                // under the finger do not receive it as a tap.
                dragging = !scroller.isFinished();
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Past the slop the gesture becomes a drag; lastTouchY restarts here so the first
                // scroll step does not jump by the slop distance.
                if (Math.abs(event.getY() - downTouchY) > touchSlop) {
                    dragging = true;
                    lastTouchY = event.getY();
                    setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downTouchY = lastTouchY = event.getY();
                scroller.forceFinished(true);
                dragging = false;
                break;

            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                if (!dragging && Math.abs(y - downTouchY) > touchSlop) {
                    dragging = true;
                    lastTouchY = y;
                    setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }
                if (dragging) {
                    // Moving the finger up scrolls the content up: lastTouchY 500 and y 480 give
                    // dy 20, so the offset grows by 20.
                    scrollContentBy((int) (lastTouchY - y));
                    lastTouchY = y;
                }
                break;
            }

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Computes the velocity in pixels per second, capped at the platform's largest
                    // fling speed.
                    velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                    // The velocity is negated because an upward swipe gives a negative Y velocity
                    // but must raise the offset.
                    int velocity = (int) -velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minimumFlingVelocity) {
                        // The fling runs from the current offset, bounded by 0 and the largest
                        // scroll, which clampScroll of a very large value returns; computeScroll
                        // then steps it frame by frame.
                        scroller.fling(0, scrollOffset, 0, velocity, 0, 0, 0, clampScroll(Integer.MAX_VALUE / 2));
                        setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_FLING);
                        postInvalidateOnAnimation();
                    } else {
                        setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                    }
                } else {
                    // A touch that never became a drag counts as a tap on the item under it.
                    performClickAt(event.getX(), event.getY());
                }
                endTouch();
                break;

            case MotionEvent.ACTION_CANCEL:
                setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                endTouch();
                break;
        }
        return true;
    }

    private void endTouch() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void performClickAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                // childPositions was filled together with the children, so the same index gives
                // the adapter position.
                int position = childPositions.get(i);
                performItemClick(child, position, adapter.getItemId(position));
                return;
            }
        }
    }
}
