/*
 * Stand-in for the list view of the drag-sort-listview library (asia.ivity.android:drag-sort-listview,
 * not served), which the legacy stamp shop (StampLayout) builds on. It holds the one member the
 * project uses: the DropListener callback that reports a row moved from one position to another.
 */
package com.privodex.Moldiv.deco.sticker.drag;

public class DragSortListView {

    /**
     * Called when a dragged row is dropped: it moved from position from to position to.
     */
    public interface DropListener {
        void drop(int from, int to);
    }
}
