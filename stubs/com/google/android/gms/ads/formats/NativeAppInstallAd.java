/*
 * Stand-in for the ad SDK (play-services-ads, not served): app-install native ad. Never loaded
 * here; the members are the ones the app's views read.
 */
package com.google.android.gms.ads.formats;

import java.util.List;

import com.google.android.gms.ads.VideoController;

public abstract class NativeAppInstallAd extends NativeAd {
	public abstract CharSequence getHeadline();

	public abstract CharSequence getBody();

	public abstract CharSequence getCallToAction();

	public abstract NativeAd.Image getIcon();

	public abstract List<NativeAd.Image> getImages();

	public abstract CharSequence getPrice();

	public abstract CharSequence getStore();

	public abstract VideoController getVideoController();

	public abstract void destroy();

	public interface OnAppInstallAdLoadedListener {
		void onAppInstallAdLoaded(NativeAppInstallAd ad);
	}
}
