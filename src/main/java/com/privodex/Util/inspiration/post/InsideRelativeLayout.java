package com.privodex.Util.inspiration.post;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Full-width bar whose content goes into insideLayout, a column of the given width centred
 * horizontally, so it lines up with the post list.
 */
public class InsideRelativeLayout extends RelativeLayout {

	public RelativeLayout insideLayout;

	public InsideRelativeLayout(Context context, int insideWidth) {
		super(context);

		insideLayout = new RelativeLayout(context);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(insideWidth, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(CENTER_HORIZONTAL);
		insideLayout.setLayoutParams(layoutParams);
		addView(insideLayout);
	}
}
