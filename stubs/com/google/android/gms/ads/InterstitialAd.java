/*
 * Stand-in for the ad SDK (play-services-ads, not served): full-screen ad. It never loads:
 * loadAd reports onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main thread, isLoaded stays false
 * and show does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.adListener = listener;
	}

	public void loadAd(AdRequest request) {
		AdFailure.post(adListener);
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
