/*
 * Stand-in for the ad SDK (play-services-ads, not served): native ad options (where the
 * AdChoices mark goes).
 */
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
	public static final int ADCHOICES_TOP_LEFT = 0;
	public static final int ADCHOICES_TOP_RIGHT = 1;

	private NativeAdOptions() {
	}

	public static final class Builder {
		public Builder setAdChoicesPlacement(int placement) {
			return this;
		}

		public NativeAdOptions build() {
			return new NativeAdOptions();
		}
	}
}
