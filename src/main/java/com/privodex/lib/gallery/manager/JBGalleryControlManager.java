/*
 * Connects the gallery's buttons and its album and photo list callbacks to handler methods, and
 * runs the animated switch between album mode and photo mode. All views, the list mode and the
 * sort mode come from the JBGalleryViewManager singleton; this class only reads and changes them.
 * The constructor registers listeners on views that the view manager already holds, so newManger
 * must run after those views exist. Photo picks and cancel taps are passed on to listeners that
 * the host sets.
 */
package com.privodex.lib.gallery.manager;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.gallery.model.JBGalleryPictureInfo;
import com.privodex.lib.gallery.model.JBGalleryPictureInfoList;
import com.privodex.lib.gallery.ui.JBGalleryAlbumListView;
import com.privodex.lib.gallery.ui.JBGalleryPhotoListItemLayout;
import com.privodex.lib.gallery.ui.JBGalleryPhotoListView;

import java.io.File;

public class JBGalleryControlManager {

	private static final String TAG = "JBGalleryControlManager";
	
	// Singleton
	private static JBGalleryControlManager sharedInstance;
	
	/**
	 * Stays null until setPhotoPickUpListener is called; while it is null, photo taps are dropped
	 * without notice.
	 */
	private OnPhotoPickUpListener	photoPickUpListener;
	/**
	 * Stays null until setCancelClickListener is called; while it is null, cancel taps do nothing.
	 */
	private OnCancelClickListener	cancelClickListener;
	
	// Singleton method
	public static JBGalleryControlManager getManager() {
		// This getter does not create an instance, so it returns null until newManger has run.
		return sharedInstance;
	}
	
	/**
	 * Each call replaces the shared instance, and its constructor sets new click listeners on the
	 * same buttons, replacing the earlier ones.
	 */
	public static void newManger(Context context) {
		sharedInstance = new JBGalleryControlManager(context);
	}
	
	private JBGalleryControlManager(Context context) {
		// Every listener is wired here, so the album list and all four views must already exist in
		// the view manager, or these calls fail.
		JBGalleryViewManager.getManager().getAlbumListView().setOnAlbumListListener(new AlbumListListener());
		JBGalleryViewManager.getManager().getCancelButton().setOnClickListener(new CancelButtonClickListener());
		JBGalleryViewManager.getManager().getBackButton().setOnClickListener(new BackButtonClickListener());
		JBGalleryViewManager.getManager().getSortButton().setOnClickListener(new SortButtonClickListener());
		JBGalleryViewManager.getManager().getConditionBarPhotoTextView().setOnClickListener(new PhotoTextClickListener());
	}
	
	// MARK: - OnAlbumListListener Interface
	class AlbumListListener implements JBGalleryAlbumListView.OnAlbumListListener {
		
		@Override
		public void onItemClick(View view, int position) {
			onAlbumListItemClick(view, position);
		}
		
		@Override
		public void onAdClick() {
			onAlbumListAdClick();
		}
		
	};
	
	/**
	 * hideNonTouchView(false) here is paired with hideNonTouchView(true) in ShowPhotoViewEndTask,
	 * so the two calls bracket the whole transition from loading to the end of the animation.
	 */
	public void onAlbumListItemClick(View v, int position) {
		
		JBGalleryViewManager.getManager().hideNonTouchView(false);
		
		setPhotoListTextView(position);
		
		// The photo list is created on the first album tap and its listener is attached only then,
		// so later taps reuse the same list and listener.
		if (JBGalleryViewManager.getManager().getPhotoListView() == null) {
			JBGalleryViewManager.getManager().createPhotoListWithAnimate(JBGalleryViewManager.getManager().getRootLayout().getContext());
			JBGalleryViewManager.getManager().getPhotoListView().setOnPhotoListListener(new PhotoListListener());
		}
		
		if (JBGalleryViewManager.getManager().getFastScrollView() == null) {
			JBGalleryViewManager.getManager().createFastScrollView(JBGalleryViewManager.getManager().getRootLayout().getContext());
		}
		
		// When loading ends, the list calls onLoaded, which PhotoListListener routes to
		// onPhotoListLoaded to start the show animation.
		JBGalleryViewManager.getManager().getPhotoListView().loadPhotoList(position);
	}
	
	public void onAlbumListAdClick() {
		
	}
	
	// MARK: - AlbumList Util
	public void setPhotoListTextView(int position) {
		// The label uses the bucket key and image count at the tapped album row's position, so the
		// two lists must share the same order.
		JBGalleryPictureInfoList buckets = JBGalleryPictureInfoList.getInstance();
		String photoString = buckets.getBucketKey(position);
		String photoCount = buckets.getBucketImageSize(position);
		JBGalleryViewManager.getManager().getConditionBarPhotoTextView().setText(JBGalleryViewManager.getManager().getConditionBarPhotoString(photoString, photoCount));
	}
	
	// MARK: - OnPhotoListListener Interface
	class PhotoListListener implements JBGalleryPhotoListView.OnPhotoListListener {
		
		@Override
		public void onLoaded() {
			onPhotoListLoaded();
		}
		
		@Override
		public void onItemClick(View view, int position) {
			onPhotoListItemClick(view, position);
		}
		
		@Override
		public void onAdClick() {
			onPhotoListAdClick();
		}
		
	};

	public void onPhotoListAdClick() {
		
	}
	
	/**
	 * The views are made visible before the animation starts so that they can be animated into
	 * view. All seven animators run together, with the boolean arguments the reverse of those in
	 * onBackButtonClick. ShowPhotoViewEndTask is handed to the photo-view animator to finish the
	 * change to photo mode.
	 */
	public void onPhotoListLoaded() {
		
		JBGalleryViewManager.getManager().getPhotoListView().setVisibility(View.VISIBLE);
		JBGalleryViewManager.getManager().getBackButton().setVisibility(View.VISIBLE);
		JBGalleryViewManager.getManager().getSortButton().setVisibility(View.VISIBLE);
		JBGalleryViewManager.getManager().getConditionBarPhotoTextView().setVisibility(View.VISIBLE);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(
				JBGalleryViewManager.getManager().showHidePhotoViewWithAnimate(false, new ShowPhotoViewEndTask()),
				JBGalleryViewManager.getManager().showHideButtonViewWithAnimate(JBGalleryViewManager.getManager().getCancelButton(), true),
				JBGalleryViewManager.getManager().showHideButtonViewWithAnimate(JBGalleryViewManager.getManager().getBackButton(), false),
				JBGalleryViewManager.getManager().showHideButtonViewWithAnimate(JBGalleryViewManager.getManager().getSortButton(), false),
				JBGalleryViewManager.getManager().showHideAlbumListTextViewWithAnimate(true),
				JBGalleryViewManager.getManager().showHideAlbumViewWithAnimate(true),
				JBGalleryViewManager.getManager().showHidePhotoListTextViewWithAnimate(false));
		animatorSet.start();
	}
	
	/**
	 * The position indexes the shared picture list, and the picture's path becomes a file Uri. The
	 * listener is called only when the tapped view is a photo item layout and a listener is set;
	 * it receives that item's ImageView, the Uri and the stored orientation.
	 */
	public void onPhotoListItemClick(View v, int position) {
		
		JBGalleryPictureInfo pictureInfo = JBGalleryPictureInfoList.getInstance().getPictureInfo(position);

		Uri uri = Uri.fromFile(new File(pictureInfo.getPath()));
		int orientation = pictureInfo.getOrientation();
			
		if (v instanceof JBGalleryPhotoListItemLayout) {
			ImageView imageView = ((JBGalleryPhotoListItemLayout)v).getPictureImageView();
			if (photoPickUpListener != null) {
				photoPickUpListener.onPhotoTouchEvent(imageView, uri, orientation);
			}
		}
	}

	// MARK: - CancelButtonClick
	class CancelButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			onCancelButtonClick();
		}
	}
	
	/**
	 * Taps are forwarded only; this class changes no view state on cancel.
	 */
	public void onCancelButtonClick() {
		if (cancelClickListener != null) {
			cancelClickListener.onCancelClickEvent();
		}
	}	
	
	// MARK: - BackButtonClick
	class BackButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			onBackButtonClick();
		}
	}

	/**
	 * This reverses onPhotoListLoaded. The fast scroll view is hidden before the animator set
	 * starts rather than as part of it, and the end work runs in HidePhotoViewEndTask.
	 */
	public void onBackButtonClick() {

		JBGalleryViewManager.getManager().hideNonTouchView(false);

		AnimatorSet animatorSet = new AnimatorSet();
		JBGalleryViewManager.getManager().hideFastScrollView(true);
		animatorSet.playTogether(
				JBGalleryViewManager.getManager().showHidePhotoViewWithAnimate(true, new HidePhotoViewEndTask()),
				JBGalleryViewManager.getManager().showHideButtonViewWithAnimate(JBGalleryViewManager.getManager().getCancelButton(), false),
				JBGalleryViewManager.getManager().showHideButtonViewWithAnimate(JBGalleryViewManager.getManager().getBackButton(), true),
				JBGalleryViewManager.getManager().showHideButtonViewWithAnimate(JBGalleryViewManager.getManager().getSortButton(), true),
				JBGalleryViewManager.getManager().showHideAlbumListTextViewWithAnimate(false),
				JBGalleryViewManager.getManager().showHidePhotoListTextViewWithAnimate(true),
				JBGalleryViewManager.getManager().showHideAlbumViewWithAnimate(false));
		animatorSet.start();
	}

	/**
	 * Runs when the hide animation ends. The mode is set to ALBUM, the photo-only views are made
	 * invisible, and touch blocking is lifted last, once the album view is ready.
	 */
	class HidePhotoViewEndTask implements Runnable {
		@Override
		public void run() {
			JBGalleryViewManager.getManager().getPhotoListView().performHideCompleted();

			JBGalleryViewManager.getManager().setListMode(JBGalleryViewManager.ListMode.ALBUM);
			JBGalleryViewManager.getManager().getPhotoListView().setVisibility(View.INVISIBLE);
			JBGalleryViewManager.getManager().getBackButton().setVisibility(View.INVISIBLE);
			JBGalleryViewManager.getManager().getSortButton().setVisibility(View.INVISIBLE);

			JBGalleryViewManager.getManager().hideNonTouchView(true);
		}
	}

	/**
	 * Finishes the show transition by setting the mode to PHOTO and then lifting the touch
	 * blocking that onAlbumListItemClick set.
	 */
	class ShowPhotoViewEndTask implements Runnable {
		@Override
		public void run() {
			JBGalleryViewManager.getManager().getPhotoListView().performShowCompleted();

			JBGalleryViewManager.getManager().setListMode(JBGalleryViewManager.ListMode.PHOTO);

			JBGalleryViewManager.getManager().hideNonTouchView(true);
		}
	}
	
	// MARK: - SortButton Click
	class SortButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			onSortButtonClick();
		}	
	}
	
	/**
	 * Toggles between BIG and SMALL. For example, from BIG it switches to SMALL and logs "4Line";
	 * from any other mode it switches to BIG and logs "3Line". The event is logged before the
	 * result is known, so an attempt is logged even if the refresh then fails.
	 */
	public void onSortButtonClick() {
		
		JBGalleryViewManager.SortMode beforeSortMode;
		JBGalleryViewManager.SortMode afterSortMode;
		String[] analyticsParam;

		beforeSortMode = JBGalleryViewManager.getManager().getSortMode();
		if (JBGalleryViewManager.getManager().getSortMode().equals(JBGalleryViewManager.SortMode.BIG)) {
			afterSortMode = JBGalleryViewManager.SortMode.SMALL;
			analyticsParam = new String[]{"ToggleTry", "4Line"};
		} else {
			afterSortMode = JBGalleryViewManager.SortMode.BIG;
			analyticsParam = new String[]{"ToggleTry", "3Line"};
		}
		
		JBCLog.logEvent("PhotoAlbum", JBCLog.getParams(analyticsParam));
		// The new mode is set before the list refreshes. If refreshPhotoSortMode returns false,
		// the old mode is put back and nothing is stored.
		JBGalleryViewManager.getManager().setSortMode(afterSortMode);
		
		if (JBGalleryViewManager.getManager().getPhotoListView().refreshPhotoSortMode()) {
			// On success the mode is saved as its int value under PreferenceKey, and commit writes
			// it at once.
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(JBGalleryViewManager.getManager().getRootLayout().getContext()).edit();
			editor.putInt(JBGalleryViewManager.getManager().PreferenceKey, JBGalleryViewManager.getManager().getSortMode().asInt());
			editor.commit();
		} else {
			JBGalleryViewManager.getManager().setSortMode(beforeSortMode);
		}
	}
	
	// MARK: - TextView의 onClick 핸들러
	class PhotoTextClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onPhotoTextClick();
		}
	}
	
	/**
	 * Tapping the photo count label scrolls the photo list back to its first item.
	 */
	public void onPhotoTextClick() {
		
		JBGalleryViewManager.getManager().getPhotoListView().smoothScrollToTop();
	}
	
	// MARK: - OnPhotoPickUpListener Interface
	public interface OnPhotoPickUpListener {
		/**
		 * Gets the tapped item's ImageView, a file Uri for the picture and its orientation value.
		 */
		public abstract void onPhotoTouchEvent(ImageView view, Uri uri, int orientation);
	}

	public void setPhotoPickUpListener(OnPhotoPickUpListener listener) {
		photoPickUpListener = listener;
	}
	
	// MARK: - OnCancelClickListener Interface
	public interface OnCancelClickListener {
		
		public abstract void onCancelClickEvent();
	
	}
	
	public void setCancelClickListener(OnCancelClickListener listener) {
		
		cancelClickListener = listener;
	}
	
}
