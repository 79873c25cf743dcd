/*
 * Small replacement for com.tbuonomo:dotsindicator's DotsIndicator. The served 4.2 takes an androidx
 * ViewPager and needs kotlin-stdlib, while CollageDataShowActivity hands it a support-library
 * ViewPager. Only the members the app calls: the XML constructor and setViewPager. It shows one dot
 * per page of the pager's adapter, the current page's dot larger and coloured, follows page changes
 * and adapter changes, and a tap on a dot moves the pager to that page.
 */
package com.tbuonomo.viewpagerdotsindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class DotsIndicator extends LinearLayout {
	private static final int DOT_COLOR = 0xff1e88e5;
	private static final int DOT_IDLE_COLOR = 0xffb0bec5;

	private ViewPager viewPager;

	private final DataSetObserver adapterObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			refreshDots();
		}
	};

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			selectDot(position);
		}
	};

	public DotsIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void setViewPager(ViewPager pager) {
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(pageListener);
			if (viewPager.getAdapter() != null) {
				viewPager.getAdapter().unregisterDataSetObserver(adapterObserver);
			}
		}
		viewPager = pager;
		pager.addOnPageChangeListener(pageListener);
		if (pager.getAdapter() != null) {
			pager.getAdapter().registerDataSetObserver(adapterObserver);
		}
		refreshDots();
	}

	private void refreshDots() {
		removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View dot = new View(getContext());
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			dot.setBackground(shape);
			final int page = i;
			dot.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(page, true);
				}
			});
			addView(dot);
		}
		selectDot(viewPager.getCurrentItem());
	}

	private void selectDot(int position) {
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < getChildCount(); i++) {
			View dot = getChildAt(i);
			boolean selected = i == position;
			int size = (int) ((selected ? 12 : 8) * density);
			LayoutParams params = new LayoutParams(size, size);
			params.gravity = Gravity.CENTER_VERTICAL;
			params.leftMargin = params.rightMargin = (int) (4 * density);
			dot.setLayoutParams(params);
			((GradientDrawable) dot.getBackground()).setColor(selected ? DOT_COLOR : DOT_IDLE_COLOR);
			dot.setSelected(selected);
		}
	}
}
