/*
 * Stand-in for the Facebook Audience Network ad SDK: the served audience-network-sdk 5.1.0 does
 * not pass this JVM's bytecode verifier, and ad services get a plain stand-in here. A native ad that never loads: its texts are empty.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
	public NativeAd(Context context, String placementId) {
	}

	public String getAdCallToAction() {
		return "";
	}

	public String getAdBodyText() {
		return "";
	}

	public String getAdSocialContext() {
		return "";
	}

	public String getAdChoicesImageUrl() {
		return "";
	}

	public void registerViewForInteraction(View view, MediaView mediaView, List<View> clickableViews) {
	}

	public void unregisterView() {
	}

	@Override
	public void destroy() {
	}
}
