/*
 * Stand-in for the ad SDK (play-services-ads, not served): view of an app-install native ad.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {
	private View priceView;
	private View storeView;

	public NativeAppInstallAdView(Context context) {
		super(context);
	}

	public NativeAppInstallAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPriceView(View view) {
		priceView = view;
	}

	public View getPriceView() {
		return priceView;
	}

	public void setStoreView(View view) {
		storeView = view;
	}

	public View getStoreView() {
		return storeView;
	}

	public void setNativeAd(NativeAd ad) {
	}
}
