/*
 * Stand-in for the ad SDK (play-services-ads, not served): ad event callbacks. Only
 * onAdFailedToLoad is ever called, because ads never load here.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdOpened() {
	}

	public void onAdLoaded() {
	}

	public void onAdClicked() {
	}

	public void onAdImpression() {
	}
}
