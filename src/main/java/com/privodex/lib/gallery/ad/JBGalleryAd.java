package com.privodex.lib.gallery.ad;

import android.content.Context;
import android.view.View;

/**
 * Ads shown in the gallery lists. Nothing is shown until an Adapter is set and that adapter says
 * ads are in use.
 */
public class JBGalleryAd {

	private static Adapter sharedAdapter;

	public static boolean useAd() {
		return sharedAdapter != null && sharedAdapter.useAd();
	}

	public static Adapter getAdapter() {
		return sharedAdapter;
	}

	public static void setAdapter(Adapter adapter) {
		sharedAdapter = adapter;
	}

	/**
	 * Supplies the album list ad (after the album rows) and the photo list ad (after the third row
	 * of photos). Heights are in pixels. The load callbacks may be null.
	 */
	public interface Adapter {

		boolean useAd();

		View getAlbumListAdView(Context context);

		int getAlbumListAdViewHeight();

		View getPhotoListAdView(Context context);

		int getPhotoListAdViewHeight();

		void loadAlbumListAdView(View view, Runnable loaded, Runnable loadError, boolean forced);

		void loadPhotoListAdView(View view, Runnable loaded, Runnable loadError, boolean forced);

		void resetAlbumListAdView(View view);

		void resetPhotoListAdView(View view);

		void releaseAlbumListAdView(View view);

		void releasePhotoListAdView(View view);
	}

}
