/*
 * A spinner progress bar that always measures as a square of about 6.5 millimetres.
 */
package com.privodex.Util.inspiration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.widget.ProgressBar;

@SuppressLint("ViewConstructor")
public class ProgressView extends ProgressBar {
	
	private int progressViewSize;
	
	public ProgressView(Context context) {
		super(context, null, android.R.attr.progressBarStyle);
		// applyDimension converts 1 mm to pixels from xdpi; at 320 dpi that is about 12.6, so the
		// size is 81 px.
		progressViewSize = (int)(6.5 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
		        1, context.getResources().getDisplayMetrics()));
	}

	@Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(progressViewSize, progressViewSize);
	}
}
