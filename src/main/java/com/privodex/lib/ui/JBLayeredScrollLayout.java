/*
 * Stacks four full-size children in drawing order, a grid, a middle layer, a layer of section
 * headers and a top layer, and keeps the section headers floating over the grid. The grid's
 * adapter wraps a caller's ListAdapter and inserts one full row of blank placeholder cells before
 * each header's data row. The real header views come from a HeaderAdapter, live in headerLayout
 * and are moved with translationY. This lets them follow their placeholder row, stick to the top
 * while their section scrolls, and be pushed up by the end of their section. Grid scroll callbacks
 * drive this repositioning, and two flags tell onLayout which children to lay out again.
 */
package com.privodex.lib.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"ConstantConditions", "unused"})
public class JBLayeredScrollLayout extends ViewGroup
{
    private static final String TAG = "LayeredScrollLayout";

    // Supplies header views by header index; convertView is the view already stored for that
    // index, or null.
    public interface HeaderAdapter
    {
        public View getHeaderView(int position, View convertView, ViewGroup parent);
    }

    // Bottom child; its positions include placeholder rows, and getBasePosition converts them to
    // positions in the caller's adapter.
    private OffsetGridView gridView;
    private HeaderAdapter headerAdapter;
    private JBLayeredScrollAdapter scrollAdapter;

    // Maps header index to the view added to headerLayout. Entries are removed only when an
    // adapter is set, so every header shown since then keeps being repositioned.
    private Map<Integer, View> headerMaps = new HashMap<Integer, View>();

    private RelativeLayout topLayout;
    private RelativeLayout headerLayout;
    private RelativeLayout middleLayout;

    // Set when headerLayout needs another layout pass; onLayout clears it after laying
    // headerLayout out.
    private boolean headerLayoutChanged;
    // Set by the grid's layout-change listener and by clearAdapter; onLayout clears it after
    // laying the grid out.
    private boolean gridViewLayoutChanged;

    public JBLayeredScrollLayout(Context context)
    {
        super(context);

        this.gridView = new OffsetGridView(context);

        this.middleLayout = new RelativeLayout(context);
        this.headerLayout = new RelativeLayout(context);
        this.topLayout = new RelativeLayout(context);

        // The order of adding is the drawing order, so headers draw over the grid and middle
        // layer, and topLayout draws over everything.
        this.addView(this.gridView);
        this.addView(this.middleLayout);
        this.addView(this.headerLayout);
        this.addView(this.topLayout);

        this.gridView.setOnScrollListener(new GridScrollListener());
        this.gridView.addOnLayoutChangeListener(new GridLayoutChangeListener());
    }

    // Removes the grid's adapter and flags both the grid and the headers for layout; with
    // scrollAdapter null, layoutHeaderViews returns at once and getBasePosition returns 0.
    public void clearAdapter()
    {
        gridViewLayoutChanged = true;
        headerLayoutChanged = true;

        scrollAdapter = null;

        gridView.setAdapter(null);
    }

    // Converts a grid position to a position in the caller's adapter by subtracting the
    // placeholder cells before it.
    public int getBasePosition(int scrollPosition)
    {
        return (scrollAdapter != null) ? scrollAdapter.getBasePosition(scrollPosition) : 0;
    }

    public int getFirstVisibleBasePosition()
    {
        return this.getBasePosition(this.gridView.getFirstVisiblePosition());
    }

    public GridView getGridView()
    {
        return this.gridView;
    }

    // Computes a header's translationY from the visible position range. A section wholly above the
    // screen puts its header one header height above the top, and a section starting below the
    // screen puts it at the grid's bottom. A placeholder row visible below the first position puts
    // the header at that row's top. Every remaining case returns 0, pinning the header to the top,
    // including a placeholder row that is itself the first visible row.
    protected int getHeaderViewPositionY(int headerIndex)
    {
        int firstScrollPos = gridView.getFirstVisiblePosition();
        int lastScrollPos = gridView.getLastVisiblePosition();

        int headerFirstPos = scrollAdapter.getHeaderFirstPosition(headerIndex);
        int headerLastPos = scrollAdapter.getHeaderLastPosition(headerIndex);
        int headerHeight = scrollAdapter.getHeaderHeight();

        if (headerLastPos < firstScrollPos)
        {
            return -scrollAdapter.getHeaderHeight();
        }
        else if (headerFirstPos > lastScrollPos)
        {
            return gridView.getMeasuredHeight();
        }
        else
        {
            if (headerFirstPos > firstScrollPos && headerFirstPos <= lastScrollPos)
            {
                View itemView = gridView.getChildView(headerFirstPos);

                if (itemView != null)
                {
                    return itemView.getTop();
                }
            }
            else if (headerLastPos == firstScrollPos)
            {
                // The section's last row is the first visible one; once its bottom rises above
                // headerHeight, the header moves up with it, so a bottom of 40 with a header
                // height of 100 gives -60.
                View itemView = gridView.getChildView(headerLastPos);

                if (itemView != null && itemView.getBottom() < headerHeight)
                {
                    return itemView.getBottom() - headerHeight;
                }
            }
        }

        return 0;
    }

    public int getLastVisibleBasePosition()
    {
        return this.getBasePosition(this.gridView.getLastVisiblePosition());
    }

    public RelativeLayout getMiddleLayout()
    {
        return this.middleLayout;
    }

    public RelativeLayout getTopLayout()
    {
        return this.topLayout;
    }

    // Makes sure headers exist for the sections at the first and last visible positions, then
    // repositions every stored header. Does nothing without a scroll adapter, and creates headers
    // only when a HeaderAdapter is set and the adapter has headers.
    protected void layoutHeaderViews()
    {
        if (this.scrollAdapter == null)
        {
            return;
        }

        int firstScrollPos = gridView.getFirstVisiblePosition();
        int lastScrollPos = gridView.getLastVisiblePosition();

        // Section indexes at both ends of the visible range; only these two sections get a header
        // fetched on this pass.
        int firstHeaderIdx = scrollAdapter.getRowIndex(firstScrollPos);
        int lastHeaderIdx = scrollAdapter.getRowIndex(lastScrollPos);

        if (headerAdapter != null && !scrollAdapter.rowIndexes.isEmpty())
        {
            View firstConvertView = headerMaps.get(firstHeaderIdx);
            View firstHeaderView = headerAdapter.getHeaderView(firstHeaderIdx, firstConvertView, headerLayout);

            // A view already stored is left in place; only a view not yet in the map is stored,
            // added to headerLayout and measured.
            if (!headerMaps.containsValue(firstHeaderView))
            {
                headerMaps.put(firstHeaderIdx, firstHeaderView);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scrollAdapter.getHeaderHeight());

                headerLayout.addView(firstHeaderView);
                firstHeaderView.setLayoutParams(params);

                // Measured at once, with headerLayout's current width as an upper bound and the
                // exact header height; headerLayoutChanged makes the next onLayout lay
                // headerLayout out again.
                firstHeaderView.measure(MeasureSpec.makeMeasureSpec(headerLayout.getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
                headerLayoutChanged = true;
            }

            if (firstHeaderIdx != lastHeaderIdx)
            {
                View lastConvertView = headerMaps.get(lastHeaderIdx);
                View lastHeaderView = headerAdapter.getHeaderView(lastHeaderIdx, lastConvertView, headerLayout);

                if (!headerMaps.containsValue(lastHeaderView))
                {
                    headerMaps.put(lastHeaderIdx, lastHeaderView);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scrollAdapter.getHeaderHeight());

                    headerLayout.addView(lastHeaderView);
                    lastHeaderView.setLayoutParams(params);

                    lastHeaderView.measure(MeasureSpec.makeMeasureSpec(headerLayout.getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
                    headerLayoutChanged = true;
                }
            }

            // Repositions every stored header, not only the two fetched above, so headers of
            // sections that have scrolled away are moved off screen.
            for (Integer headerIndex : headerMaps.keySet())
            {
                View headerView = headerMaps.get(headerIndex);
                headerView.setTranslationY(this.getHeaderViewPositionY(headerIndex));
            }
        }
    }

    // Only records the change; the grid is laid out again on the next onLayout.
    protected void onGridViewLayoutChange()
    {
        gridViewLayoutChanged = true;
    }

    // Each time the grid reports a scroll, the headers are repositioned so they follow its rows.
    protected void onGridViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        this.layoutHeaderViews();
    }

    protected void onGridViewScrollStateChanged(AbsListView view)
    {
        this.layoutHeaderViews();
    }

    // Lays out each child at the origin with its measured size. middleLayout and topLayout are
    // laid out again only when this view's bounds change, and the grid also when flagged. Laying
    // out the grid always flags the headers too, since header positions derive from grid rows.
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if (changed)
        {
            middleLayout.layout(0, 0, middleLayout.getMeasuredWidth(), middleLayout.getMeasuredHeight());
            // topLayout takes middleLayout's measured size; onMeasure gives both the same exact
            // specs, so the sizes match.
            topLayout.layout(0, 0, middleLayout.getMeasuredWidth(), middleLayout.getMeasuredHeight());
        }

        if (changed || gridViewLayoutChanged)
        {
            gridViewLayoutChanged = false;
            headerLayoutChanged = true;

            gridView.layout(0, 0, gridView.getMeasuredWidth(), gridView.getMeasuredHeight());
        }

        if (changed || headerLayoutChanged)
        {
            headerLayoutChanged = false;

            headerLayout.layout(0, 0, headerLayout.getMeasuredWidth(), headerLayout.getMeasuredHeight());
        }
    }

    @SuppressWarnings("UnusedAssignment")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Takes the size that ViewGroup's default measuring gives this view, then measures every
        // child exactly at that size, so all layers cover the same area. Each stored header is
        // then measured at full width and its own layout height and laid out at the origin; its
        // vertical place comes only from translationY.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);

        gridView.measure(widthMeasureSpec, heightMeasureSpec);

        middleLayout.measure(widthMeasureSpec, heightMeasureSpec);
        headerLayout.measure(widthMeasureSpec, heightMeasureSpec);
        topLayout.measure(widthMeasureSpec, heightMeasureSpec);

        for (Integer headerIndex : headerMaps.keySet())
        {
            View headerView = headerMaps.get(headerIndex);

            h = headerView.getLayoutParams().height;

            headerView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
        }
    }

    // Sets an adapter without headers: header height 0 and an empty header list.
    public void setAdapter(ListAdapter listAdapter, HeaderAdapter headerAdapter, int numColumns)
    {
        this.setAdapter(listAdapter, headerAdapter, 0, new ArrayList<Integer>(), numColumns);
    }

    // Drops all previous header views before wrapping the adapter. headerIndexes lists, in
    // ascending order, the data row each header is placed before, and is stored without copying.
    // numColumns goes to both the grid and the wrapper, since the placeholder arithmetic takes one
    // placeholder row to be numColumns cells.
    public void setAdapter(ListAdapter listAdapter, HeaderAdapter headerAdapter, int headerHeight, List<Integer> headerIndexes, int numColumns)
    {
        this.headerAdapter = headerAdapter;

        headerMaps.clear();
        headerLayout.removeAllViews();

        this.scrollAdapter = new JBLayeredScrollAdapter(listAdapter, headerHeight, headerIndexes, numColumns);

        this.gridView.setNumColumns(numColumns);
        this.gridView.setAdapter(this.scrollAdapter);
    }

    // Wraps the caller's adapter and inserts numColumns placeholder cells for each header. Header
    // i sits at grid position (rowIndexes[i] + i) * numColumns, because the i earlier placeholder
    // rows shift it down. With 3 columns and rowIndexes [0, 2], placeholders fill positions 0 to 2
    // and 9 to 11, base items 0 to 5 take positions 3 to 8, and base item 6 starts at 12.
    class JBLayeredScrollAdapter implements ListAdapter
    {
        private int headerHeight;
        private int numColumns;

        private ListAdapter baseAdapter;

        private List<Integer> rowIndexes;

        public JBLayeredScrollAdapter(ListAdapter baseAdapter, int headerHeight, List<Integer> headerIndexes, int numColumns)
        {
            this.baseAdapter = baseAdapter;

            this.headerHeight = headerHeight;
            this.rowIndexes = headerIndexes;
            this.numColumns = numColumns;
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            return baseAdapter.areAllItemsEnabled();
        }

        /**
         * Counts the placeholder cells before a grid position. A header's cells count only once
         * the position is past that header's placeholder row, whose start shifts by the offset
         * already summed. Position 8 in the example gives 3, so base position 5; the loop relies
         * on rowIndexes being ascending.
         */
        public int getBaseOffset(int position)
        {
            int baseOffset = 0;

            for (Integer rowIndex : rowIndexes)
            {
                if (position >= rowIndex * numColumns + numColumns + baseOffset)
                {
                    baseOffset += numColumns;
                }
            }

            return baseOffset;
        }

        public int getBasePosition(int position)
        {
            return position - getBaseOffset(position);
        }

        @Override
        public int getCount()
        {
            // With 10 base items, two headers and 3 columns, this is 16.
            return baseAdapter.getCount() + (rowIndexes.size() * numColumns);
        }

        public int getHeaderFirstPosition(int headerIndex)
        {
            int headerIdx = headerIndex;
            int rowIdx = rowIndexes.get(headerIndex);

            return (rowIdx + headerIdx) * numColumns;
        }

        public int getHeaderHeight()
        {
            return headerHeight;
        }

        /**
         * For the last header this is the count minus one row. For any other header it is the
         * first position of the row just before the next header's placeholder row; header 0 in the
         * example gives (2 + 1 - 1) * 3 = 6.
         */
        public int getHeaderLastPosition(int headerIndex)
        {
            if (headerIndex >= rowIndexes.size() - 1)
            {
                return this.getCount() - numColumns;
            }
            else
            {
                // last position before the next header starts
                int nextHeaderIdx = headerIndex + 1;
                int nextRowIdx = rowIndexes.get(nextHeaderIdx);

                return (nextRowIdx + nextHeaderIdx - 1) * numColumns;
            }
        }

        @Override
        public Object getItem(int position)
        {
            if (isHeader(position))
            {
                return null;
            }

            return baseAdapter.getItem(this.getBasePosition(position));
        }

        @Override
        public long getItemId(int position)
        {
            return isHeader(position) ? 0 : baseAdapter.getItemId(this.getBasePosition(position));
        }

        @Override
        public int getItemViewType(int position)
        {
            // Placeholders get their own view type, numbered after the base adapter's types, so
            // GridView never recycles a base view into a placeholder or the reverse.
            return isHeader(position) ? getViewTypeCount() - 1 : baseAdapter.getItemViewType(this.getBasePosition(position));
        }

        /**
         * Counts the placeholder cells before a base position, the inverse of getBaseOffset. Base
         * item 6 in the example passes both headers and gets 6, so getPosition gives 12; base item
         * 5 gets 3 and lands at 8.
         */
        public int getOffset(int position)
        {
            int offset = 0;

            for (Integer rowIndex : rowIndexes)
            {
                if (position >= rowIndex * numColumns)
                {
                    offset += numColumns;
                }
            }

            return offset;
        }

        public int getPosition(int position)
        {
            return position + getOffset(position);
        }

        /**
         * Returns the index of the header whose section contains the grid position: the first i
         * whose next header starts after the position, or else the last header. Position 10 in the
         * example returns 1, and with no headers the result is 0.
         */
        public int getRowIndex(int position)
        {
            for (int i = 0; i < rowIndexes.size(); i++)
            {
                int nextIdx = i + 1;

                if (nextIdx == rowIndexes.size())
                {
                    return i;
                }

                int nextRowIdx = rowIndexes.get(nextIdx);
                int nextHeaderPosition = (nextRowIdx + nextIdx) * numColumns;

                if (position < nextHeaderPosition)
                {
                    return i;
                }
            }

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Placeholder cells are blank views of header height, which the real header in
            // headerLayout covers; a recycled placeholder is returned as it is.
            if (this.isHeader(position))
            {
                if (convertView == null)
                {
                    convertView = new View(parent.getContext());
                    convertView.setLayoutParams(new ViewGroup.LayoutParams(1, headerHeight));
                }

                return convertView;
            }

            return baseAdapter.getView(this.getBasePosition(position), convertView, parent);
        }

        @Override
        public int getViewTypeCount()
        {
            return baseAdapter.getViewTypeCount() + 1;
        }

        @Override
        public boolean hasStableIds()
        {
            return baseAdapter.hasStableIds();
        }

        @Override
        public boolean isEmpty()
        {
            return this.getCount() == 0;
        }

        @Override
        public boolean isEnabled(int position)
        {
            return baseAdapter.isEnabled(this.getBasePosition(position));
        }

        /**
         * Linear scan over the headers: a position is a header cell when it falls inside a
         * header's row of numColumns cells.
         */
        public boolean isHeader(int position)
        {
            for (int i = 0; i < rowIndexes.size(); i++)
            {
                int rowIdx = rowIndexes.get(i);
                int headerPosition = (rowIdx + i) * numColumns;

                if (position >= headerPosition && position < headerPosition + numColumns)
                {
                    return true;
                }
            }

            return false;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer)
        {
            // Observers go straight to the base adapter, so its change notifications reach the
            // grid.
            baseAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer)
        {
            baseAdapter.unregisterDataSetObserver(observer);
        }
    }

    class OffsetGridView extends GridView
    {
        private int horizontalScrollOffset;
        private int verticalScrollOffset;

        public OffsetGridView(Context context)
        {
            super(context);
        }

        /**
         * Converts an adapter position to a child index, since GridView numbers its children from
         * the first visible position; returns null for positions that are not on screen.
         */
        public View getChildView(int position)
        {
            int firstVisiblePos = this.getFirstVisiblePosition();
            int lastVisiblePos = this.getLastVisiblePosition();

            if (position >= firstVisiblePos && position <= lastVisiblePos)
            {
                return this.getChildAt(position - firstVisiblePos);
            }

            return null;
        }
    }

    class GridLayoutChangeListener implements OnLayoutChangeListener
    {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
        {
            // Fires whenever the grid's bounds change, including when onLayout itself lays the
            // grid out.
            JBLayeredScrollLayout.this.onGridViewLayoutChange();
        }
    }

    class GridScrollListener implements AbsListView.OnScrollListener
    {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            JBLayeredScrollLayout.this.onGridViewScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // A change of scroll state also repositions the headers.
            JBLayeredScrollLayout.this.onGridViewScrollStateChanged(view);
        }
    }
}
