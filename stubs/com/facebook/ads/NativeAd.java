/*
 * Stand-in for the Facebook Audience Network ad SDK: the served audience-network-sdk 5.1.0 does
 * not pass this JVM's bytecode verifier, and ad services get a plain stand-in here. A native ad that never loads: loadAd reports onError(NO_FILL), and its texts and icon address are empty.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
	private AdListener listener;

	public NativeAd(Context context, String placementId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		final AdListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onError(NativeAd.this, AdError.NO_FILL);
			}
		});
	}

	public String getAdTitle() {
		return "";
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

	public Image getAdIcon() {
		return new Image();
	}

	public void registerViewForInteraction(View view, MediaView mediaView, List<View> clickableViews) {
	}

	public void unregisterView() {
	}

	@Override
	public void destroy() {
	}
}
