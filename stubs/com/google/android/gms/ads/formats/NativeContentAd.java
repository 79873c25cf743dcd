/*
 * Stand-in for the ad SDK (play-services-ads, not served): content native ad. Never loaded
 * here; the members are the ones the app's views read.
 */
package com.google.android.gms.ads.formats;

import java.util.List;

import com.google.android.gms.ads.VideoController;

public abstract class NativeContentAd extends NativeAd {
	public abstract CharSequence getHeadline();

	public abstract CharSequence getBody();

	public abstract CharSequence getCallToAction();

	public abstract NativeAd.Image getLogo();

	public abstract List<NativeAd.Image> getImages();

	public abstract VideoController getVideoController();

	public abstract void destroy();

	public interface OnContentAdLoadedListener {
		void onContentAdLoaded(NativeContentAd ad);
	}
}
