/*
 * Stand-in for the ad SDK (play-services-ads, not served): posts the "no fill" failure of a load
 * to the main thread, as the SDK reports load results there.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class AdFailure {
	private AdFailure() {
	}

	static void post(final AdListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
		});
	}
}
