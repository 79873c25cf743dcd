/*
 * A list row container holding one child, sized to the width it is given, that lays the child
 * against its top edge or, for any other gravity value, its bottom edge; onMeasure fixes the row
 * height that onLayout then uses to place the child.
 */
package com.privodex.Moldiv.deco.sticker.drag;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class DragSortItemView extends ViewGroup {

	private int mGravity = Gravity.TOP;

	public DragSortItemView(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public int getGravity() {
		return mGravity;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		final View child = getChildAt(0);
		if (child == null) {
			return;
		}
		// Only an exact TOP value pins the child to the top; every other gravity aligns the
		// child's bottom with the row's measured bottom.
		if (mGravity == Gravity.TOP) {
			child.layout(0, 0, getMeasuredWidth(), child.getMeasuredHeight());
		} else {
			child.layout(0, getMeasuredHeight() - child.getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight());
		}
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		int childHeightSpec;
		final View child = getChildAt(0);
		if (child == null) {
			setMeasuredDimension(0, width);
			return;
		}
		if (child.isLayoutRequested()) {
			measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
		}
		// With an unspecified height mode the row takes the child's natural height, unless its own
		// layout params ask for a positive fixed height, e.g. params.height 120 gives 120 whatever
		// the child measures.
		if (mode == MeasureSpec.UNSPECIFIED) {
			childHeightSpec = child.getMeasuredHeight();
			ViewGroup.LayoutParams params = getLayoutParams();
			if (params.height > 0) {
				childHeightSpec = params.height;
			}
		} else {
			childHeightSpec = height;
		}
		setMeasuredDimension(width, childHeightSpec);
	}

	public void setGravity(int gravity) {
		mGravity = gravity;
	}

}
