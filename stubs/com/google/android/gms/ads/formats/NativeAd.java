/*
 * Stand-in for the ad SDK (play-services-ads, not served): base of the native ad formats. No
 * instance is ever made here, since ads never load.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
	public abstract static class Image {
		public abstract Drawable getDrawable();
	}
}
