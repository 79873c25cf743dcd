package com.privodex.lib.gallery.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Transparent view laid over the whole gallery. While it is visible it takes every touch, so
 * nothing can be tapped during the album/photo list animations.
 */
public class JBGalleryNonTouchView extends View {

	public JBGalleryNonTouchView(Context context) {
		super(context);

		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

}
