/*
 * Stand-in for the ad SDK (play-services-ads, not served): the view a native ad's video or main
 * image goes in. A plain FrameLayout, so ad layouts inflate.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
	public MediaView(Context context) {
		super(context);
	}

	public MediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
