package com.privodex.Moldiv.edit.sub;

import android.view.View;

/**
 * Shows or hides the dimming view that covers the edit screen.
 */
public interface EmptyViewDelegate {

	public void setToggleEmptyView(boolean show, float alpha, View.OnTouchListener onTouchListener);
}
