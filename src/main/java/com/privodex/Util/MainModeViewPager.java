/*
 * ViewPager whose swiping is off by default and is turned on for a single gesture. Touches are
 * ignored while isPagingEnable is false; once paging is enabled, that gesture's ACTION_UP switches
 * it off again, so togglePagingFlag(true) is needed before every swipe.
 */
package com.privodex.Util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MainModeViewPager extends ViewPager {

	private boolean isPagingEnable = false;

	public MainModeViewPager(Context context) {
		super(context);
	}

	public MainModeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public boolean isPagingEnable() {
		return isPagingEnable;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isPagingEnable)
			return super.onInterceptTouchEvent(ev);
		
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isPagingEnable)
			return false;
		
		if (ev.getAction() == MotionEvent.ACTION_UP)
			isPagingEnable = false;
		
		return super.onTouchEvent(ev);
	}

	public void togglePagingFlag(boolean flag) {
		isPagingEnable = flag;
	}
	
}
