package com.privodex.Moldiv.layout;

import android.graphics.Point;

import com.privodex.Moldiv.layout.slot.SlotView;

/**
 * The scrolling stitch view, as seen by its slots.
 */
public interface StitchDelegate {

	public Point getStitchOffset();

	public void refreshStitchView();

	public Point requestScrollBy(Point offsetDistance);

	public void requestShowPopupMenuAt(SlotView slotView);
}
