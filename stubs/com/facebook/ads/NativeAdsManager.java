/*
 * Stand-in for the Facebook Audience Network ad SDK: the served audience-network-sdk 5.1.0 does
 * not pass this JVM's bytecode verifier, and ad services get a plain stand-in here. Loads several native ads for a scroll view; never has any: loadAds reports onAdError(NO_FILL).
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {
	private Listener listener;

	public NativeAdsManager(Context context, String placementId, int count) {
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void disableAutoRefresh() {
	}

	public boolean isLoaded() {
		return false;
	}

	public void loadAds(NativeAdBase.MediaCacheFlag flag) {
		final Listener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onAdError(AdError.NO_FILL);
			}
		});
	}

	public interface Listener {
		void onAdsLoaded();

		void onAdError(AdError adError);
	}
}
