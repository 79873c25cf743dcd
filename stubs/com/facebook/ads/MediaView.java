/*
 * Stand-in for the Facebook Audience Network ad SDK: the served audience-network-sdk 5.1.0 does
 * not pass this JVM's bytecode verifier, and ad services get a plain stand-in here. The view type for an ad's video or main image, which the ad views look for: a plain FrameLayout.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
	public MediaView(Context context) {
		super(context);
	}
}
