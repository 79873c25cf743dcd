/*
 * Stand-in for the Facebook Audience Network ad SDK: the served audience-network-sdk 5.1.0 does
 * not pass this JVM's bytecode verifier, and ad services get a plain stand-in here. A horizontal pager of native ads; stays empty, since ads never load.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class NativeAdScrollView extends LinearLayout {
	public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type) {
		super(context);
	}

	public NativeAdScrollView(Context context, NativeAdsManager manager, AdViewProvider provider) {
		super(context);
	}

	public interface AdViewProvider {
		View createView(NativeAd ad, int position);

		void destroyView(NativeAd ad, View view);
	}
}
