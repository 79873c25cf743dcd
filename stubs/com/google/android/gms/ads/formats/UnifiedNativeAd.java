/*
 * Stand-in for the ad SDK (play-services-ads, not served): unified native ad. Never loaded
 * here; the members are the ones the app's views read.
 */
package com.google.android.gms.ads.formats;

import java.util.List;

import com.google.android.gms.ads.VideoController;

public abstract class UnifiedNativeAd {
	public abstract String getHeadline();

	public abstract String getBody();

	public abstract String getCallToAction();

	public abstract NativeAd.Image getIcon();

	public abstract List<NativeAd.Image> getImages();

	public abstract String getPrice();

	public abstract String getStore();

	public abstract VideoController getVideoController();

	public abstract void destroy();

	public interface OnUnifiedNativeAdLoadedListener {
		void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
	}
}
