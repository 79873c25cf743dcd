/*
 * Lays out a two-column StaggeredGridView in a 200x100 box over an adapter of five items with
 * fixed heights, then checks that each item goes to the shorter column, that scrolling stops at
 * the end of the content, and that a tap after scrolling reaches the item under the finger.
 * frameOf looks children up by the position stored in their tag, since only items inside the view
 * have a child.
 */
package com.privodex.Util.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StaggeredGridViewTest {

    /**
     * Column totals work out to 100 + 80 = 180 on the left and 50 + 50 + 30 = 130 on the right.
     */
    private static final int[] HEIGHTS = {100, 50, 50, 80, 30};

    private static class HeightAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return HEIGHTS.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The tag is set on reused views too, so frameOf never sees a stale position.
            View view = convertView != null ? convertView : new View(parent.getContext());
            // Width is MATCH_PARENT; the test expects each item to take its column's full 100 px.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HEIGHTS[position]));
            view.setTag(position);
            return view;
        }
    }

    /**
     * Returns null when the item has no child view, that is when it is not laid out.
     */
    private static Rect frameOf(StaggeredGridView grid, int position) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (Integer.valueOf(position).equals(child.getTag())) {
                return new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            }
        }
        return null;
    }

    @Test
    public void itemsFillShortestColumnAndScrollWithinContent() {
        StaggeredGridView grid = new StaggeredGridView(RuntimeEnvironment.getApplication());
        grid.setColumnCount(2);
        grid.setAdapter(new HeightAdapter());
        // 200 px wide, so each of the two columns is 100 px.
        grid.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 200, 100);

        // 0 -> left, 1 and 2 -> right (shorter), 3 -> left (tie goes to the first column).
        assertEquals(new Rect(0, 0, 100, 100), frameOf(grid, 0));
        assertEquals(new Rect(100, 0, 200, 50), frameOf(grid, 1));
        assertEquals(new Rect(100, 50, 200, 100), frameOf(grid, 2));
        // Item 3 would start at y 100 on the left, just below the 100 px view, so it has no child
        // yet.
        assertEquals(null, frameOf(grid, 3));

        // Content is 180 high in a 100 high view: the scroll stops at 80.
        grid.setChildrenWithOffset(-500);
        assertEquals(-80, grid.getDistanceToTop());
        // Item 3 spans 100 to 180 in content, shifted up by 80 to 20..100. Item 4 went to the
        // right column, which was at 100 against 180, and spans 100..130, shown at 20..50.
        assertEquals(new Rect(0, 20, 100, 100), frameOf(grid, 3));
        assertEquals(new Rect(100, 20, 200, 50), frameOf(grid, 4));

        final int[] clicked = {-1};
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked[0] = position;
            }
        });
        long now = SystemClock.uptimeMillis();
        // (150, 30) lies inside item 4's frame of 100..200 by 20..50.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 30, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 150, 30, 0));
        // A DOWN and an UP 50 ms later at the same point count as a click on item 4.
        assertEquals(4, clicked[0]);
    }
}
