/*
 * Two static view helpers: one reads a view's position in screen coordinates, and one moves a view
 * to a given child index within its current parent.
 */
package com.privodex.Util;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

//------------------------------------------------------------------------------
//- ViewAssist
//------------------------------------------------------------------------------
public class ViewAssist
{
	//------------------------------------------------------------------------------
	//- Static Functions
	//------------------------------------------------------------------------------
	
	//! 뷰의 글로벌 포지션을 구해서 Point로 반환한다.
	public final static Point getViewLocationOnScreen(View v)
	{
		// getLocationOnScreen fills the array with x, then y.
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		return new Point(location[0], location[1]);
	}
	
	//------------------------------------------------------------------------------
	//! 뷰계층에서 선언된 위치로 올려주는 기능을 수행한다.
	public final static void insertViewAt(View v, int position)
	{
		// Removing the view first is needed because addView throws for a child that still has a
		// parent. The position counts children after removal: with children A, B, C, D, moving A
		// to 2 gives B, C, A, D. A view with no parent is left as it is.
		ViewGroup vg = (ViewGroup)v.getParent();
		if (vg != null)
		{
			vg.removeView(v);
			vg.addView(v, position);
		}
	}
}
