/*
 * Stand-in for the Facebook Audience Network ad SDK: the served audience-network-sdk 5.1.0 does
 * not pass this JVM's bytecode verifier, and ad services get a plain stand-in here. The ad-choices mark of an ad: an empty view here.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdChoicesView extends LinearLayout {
	public AdChoicesView(Context context, NativeAdBase ad, boolean expandable) {
		super(context);
	}
}
