/*
 * Stand-in for the ad SDK (play-services-ads, not served): an ad request. Ads never load here;
 * see AdLoader and InterstitialAd.
 */
package com.google.android.gms.ads;

public final class AdRequest {
	/** Error code handed to AdListener.onAdFailedToLoad: the stand-in never has an ad to serve. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
