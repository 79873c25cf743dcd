package com.privodex.Moldiv.edit;

import android.graphics.Rect;

/**
 * The screen area the layout view may use, for a given edit mode and bottom menu state.
 */
public interface EditArea {

	public Rect getArea(boolean includesTopBottomArea, EditActivity.EditMode mode, EditActivity.DetailEditMode detailMode, BottomMenuController.BottomMenuMode openMode);

	public Rect getArea(boolean flag, boolean topMargin, EditActivity.EditMode mode, EditActivity.DetailEditMode detailEditMode, BottomMenuController.BottomMenuMode bottomMenuMode);

	public Rect getBaseArea();

	public Rect getCurrentArea(boolean rotate);
}
