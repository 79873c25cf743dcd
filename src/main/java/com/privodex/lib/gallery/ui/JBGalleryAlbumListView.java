/*
 * Shows every album held by the shared JBGalleryPictureInfoList singleton as a vertical scrolling
 * column of JBGalleryAlbumListItemLayout rows, and reports row taps with their position through
 * OnAlbumListListener. load() must run after the singleton has been filled: it builds one row per
 * bucket, draws the first ten covers at once on the calling thread and queues the rest for
 * LoadThread, which decodes them in the background and posts each bitmap to its ImageView. When
 * the ad adapter delivers an ad view, it is pinned to the bottom of this view if the rows leave
 * room, or appended after the last row otherwise.
 */
package com.privodex.lib.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privodex.lib.gallery.ad.JBGalleryAd;
import com.privodex.lib.gallery.model.JBGalleryPictureInfo;
import com.privodex.lib.gallery.model.JBGalleryPictureInfoList;
import com.privodex.lib.ui.JBScrollView;

import java.util.LinkedList;
import java.util.Queue;

public class JBGalleryAlbumListView extends ViewGroup {

	static private final String TAG = "AlbumListView";
	
	/**
	 * Implemented by the screen that hosts the list.
	 */
	public interface OnAlbumListListener {
		
		public void onItemClick(View v, int position);

		public void onAdClick();
		
	}
	
	private OnAlbumListListener onAlbumListListener;
	
	private LoadThread loadThread;
	
	/**
	 * Only read here, so its buckets must be added before load().
	 */
	private JBGalleryPictureInfoList pictureInfoList;
	
	private int albumListTitleImageSize;
	private int albumListTitleImageHorizontalMargin;
	private int albumListTitleImageVerticalMargin;
	
	/**
	 * Used as the scroll view's top padding; with clipToPadding off, rows scroll up under that
	 * space instead of being cut at it.
	 */
	private int albumListTitleImageConditionHeight;
	
	/**
	 * Null until the ad adapter's load callback runs; from then on it is moved between this view
	 * and scrollContentLayout by layoutAdScrollView.
	 */
	private View adScrollView;
	
	JBScrollView scrollView;
	LinearLayout scrollContentLayout;

	public JBGalleryAlbumListView(Context context, int albumListTitleImageSize, int albumListTitleImageHorizontalMargin, int albumListTitleImageVerticalMargin, int albumListTitleImageConditionHeight) {
		
		super(context);

		pictureInfoList = JBGalleryPictureInfoList.getInstance();
		
		scrollView = new JBScrollView(context);
		// 위쪽 padding 영역에도 내용이 그려지도록 만든다.
		scrollView.setClipToPadding(false);
		scrollView.setPadding(0, albumListTitleImageConditionHeight, 0, 0);
		
		scrollContentLayout = new LinearLayout(context);
		scrollContentLayout.setOrientation(LinearLayout.VERTICAL);
		scrollContentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// 사진 비동기 로딩 스레드를 초기화 한다.
        loadThread = new LoadThread();

		this.albumListTitleImageSize = albumListTitleImageSize;
		this.albumListTitleImageHorizontalMargin = albumListTitleImageHorizontalMargin;
		this.albumListTitleImageVerticalMargin = albumListTitleImageVerticalMargin;
		
		this.albumListTitleImageConditionHeight = albumListTitleImageConditionHeight;
		
		this.addView(scrollView);
		scrollView.addView(scrollContentLayout);
		
		setClipChildren(false);
		
	}
	
	/**
	 * Runs on every layout pass and once the ad arrives. With a height of 1000 and an ad of 150,
	 * adTop is 850: rows totalling 700 px fit, so the ad becomes a direct child laid out at
	 * 850..1000; rows totalling 900 px do not, so the ad moves to the end of the scroll content.
	 * Nothing happens while either value is 0, such as before the rows are measured.
	 */
	public void layoutAdScrollView() {
		
		if (adScrollView != null) {

			adScrollView.measure(
					MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
			
			int contentHeight = scrollContentLayout.getMeasuredHeight();
            final int adTop = getMeasuredHeight() - adScrollView.getMeasuredHeight();
            
            if (contentHeight != 0 && adTop != 0) {
				if (contentHeight <= adTop) {
					
		            // A view can have only one parent, so it is detached from the old one before
		            // addView.
		            if (adScrollView.getParent() != this) {
		                if (adScrollView.getParent() != null && adScrollView.getParent() instanceof ViewGroup) {
		                    ((ViewGroup) adScrollView.getParent()).removeView(adScrollView);
		                }
		                this.addView(adScrollView);
		            }
		            
		            // onLayout only places scrollView, so the pinned ad is positioned by hand
		            // here.
		            adScrollView.layout(0, adTop, adScrollView.getMeasuredWidth(), adTop + adScrollView.getMeasuredHeight());
		            
				} else {
					// Inside the scroll content, the LinearLayout lays the ad out as a last row.
					if (adScrollView.getParent() != scrollContentLayout) {
						if (adScrollView.getParent() != null && adScrollView.getParent() instanceof ViewGroup) {
							((ViewGroup) adScrollView.getParent()).removeView(adScrollView);
		                }
		                scrollContentLayout.addView(adScrollView);
					}
				}
			}
		}

	}

    /**
     * Rows are built in bucket order, so row i, its tags and its cover all refer to bucket i.
     */
    public void load(Context context) {


		if (JBGalleryAd.useAd()) {
	       	final View adView = JBGalleryAd.getAdapter().getAlbumListAdView(context);
			// The ad is stored and placed only in this callback, so layout ignores it until then.
			JBGalleryAd.getAdapter().loadAlbumListAdView(adView, new Runnable() {

				@Override
				public void run() {
					adScrollView = adView;
					layoutAdScrollView();
		    	}
		    }, null, true);
		}

		// The count is set here, once the albums are known (the list is built before they are
		// read), so run() knows when to stop. With zero buckets the loop never runs.
		loadThread.setTotalBitmapCount(pictureInfoList.getBucketSize());

		// 등록된 앨범 수 만큼
		for (int i = 0; i < pictureInfoList.getBucketSize(); i++) {
		    JBGalleryAlbumListItemLayout itemView = new JBGalleryAlbumListItemLayout(context, albumListTitleImageSize, albumListTitleImageHorizontalMargin, albumListTitleImageVerticalMargin);
		    
			// The row tag carries the bucket position handed to onItemClick.
			itemView.setTag(i);
			
			itemView.albumName.setText(pictureInfoList.getBucketKey(i));
			itemView.albumCount.setText(pictureInfoList.getBucketImageSize(i));
			
			itemView.setOnClickListener(new AlbumItemClickListener());
			
			// LoadThread reads this tag to find the bucket's first picture.
			itemView.albumTitleImageView.setTag(i);

			scrollContentLayout.addView(itemView);

			// The first ten covers decode here on the caller's thread and count toward the total;
			// with 25 buckets, 10 load here and 15 go to the queue.
			if (i < 10) {
				loadThread.addLoadBitmapSync(itemView.albumTitleImageView);
			} else {
				loadThread.addLoadBitmap(itemView.albumTitleImageView);
			}
			
		}

		// run() keeps polling the queue until every bucket's cover has been counted. This includes
		// the covers loaded synchronously above.
		loadThread.start();
		
	}
	
	class AlbumItemClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			
			JBGalleryAlbumListView.this.onItemClick(v);
			
		}
		
	}
	
	protected void onItemClick(View v) {

		if (onAlbumListListener != null) {
			// The position comes from the row tag set in load().
			onAlbumListListener.onItemClick(v, (Integer) v.getTag());
		}
		
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		
		// The scroll view fills this view; a pinned ad is laid out over its bottom.
		scrollView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
		
		layoutAdScrollView();
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// View's default measure takes this view's size from the parent specs; the scroll view
		// then gets the same specs.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		scrollView.measure(widthMeasureSpec, heightMeasureSpec);
		
	}
	
	/**
	 * 앨범 항목의 클릭 이벤트를 받을 리스너를 설정한다.
	 * @param onAlbumListListener 클릭 이벤트를 받을 리스너
	 */
	public void setOnAlbumListListener(OnAlbumListListener onAlbumListListener) {
		this.onAlbumListListener = onAlbumListListener;
	}
	
	
	// 이미지를 미리 만들어서 순서대로 화면에 설정한다.
	class LoadThread extends Thread {
		
		// 사진이 총 몇장인지
		private int totalBitmapCount = 0;
		// 만들어진 사진이 몇장인지
		private int loadedBitmapCount = 0;
		
		// 사진을 설정할 ImageView를 담는 큐
		private Queue<ImageView> imageViewQueue = new LinkedList<ImageView>();
		
		/**
		 * Tries the MediaStore MINI_KIND thumbnail of the bucket's first picture, then the file
		 * itself at a quarter of each side; returns null if both fail. A non-zero orientation
		 * rotates around the centre, e.g. 90 turns a 400x300 bitmap into 300x400.
		 */
		private Bitmap getBitmap(ImageView imageView) {

			final BitmapFactory.Options thumOption = new BitmapFactory.Options();
			// inSampleSize 2 halves each side of the thumbnail.
			thumOption.inSampleSize = 2;

			// 원본 사진을 로딩할 때 사용
			final BitmapFactory.Options originalOption = new BitmapFactory.Options();
			originalOption.inSampleSize = 4;

			JBGalleryPictureInfo info = pictureInfoList.getAlbumPictureInfo((int)imageView.getTag());

			int rotation = info.getOrientation();
			
			Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContext().getContentResolver(),
					info.getId(),
					MediaStore.Images.Thumbnails.MINI_KIND,
					thumOption);

			if (bitmap == null) {

				bitmap = BitmapFactory.decodeFile(info.getPath(), originalOption);

				new StringBuilder()
				.append("bitmap == null : ")
				.append(info.getPath());

			}

			// A null result leaves the ImageView with no image.
			if (bitmap == null) return null;
			
			if (rotation != 0) {
				// rotation값이 0이 아니면 orientation이 다르기 때문에 적용을 시켜준다.
				Matrix mat = new Matrix();
				mat.setRotate(rotation, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
				// createBitmap may hand back the source itself, hence the identity check before
				// recycling.
				Bitmap bitmapTmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, false);
				if (bitmap != bitmapTmp) {
				    bitmap.recycle();
				    return bitmapTmp;
				} else {
					return bitmapTmp;
				}
				
			}
			
			return bitmap;
			
		}
		
		// 비동기 방식 (들어온 순서대로)
		public void addLoadBitmap(ImageView imageView) {
			imageViewQueue.add(imageView);
		}

		// 동기 방식 (들어오자마자)
		public void addLoadBitmapSync(ImageView imageView) {
			// Counted so that run() can finish once the queued covers are done.
			imageView.setImageBitmap(getBitmap(imageView));
			loadedBitmapCount++;
		}
		
		@Override
		public void run() {
			
			// Polls until every bucket is counted, sync and queued alike; with zero buckets it
			// exits at once.
			while (loadedBitmapCount != totalBitmapCount) {

				while (imageViewQueue.size() != 0) {
					
					// Decoding happens on this thread; only setImageBitmap is posted, because
					// views are touched on the UI thread.
					final ImageView imageView = imageViewQueue.poll();
					final Bitmap bitmap = getBitmap(imageView);
					
					imageView.post(new Runnable() {

						@Override
						public void run() {
							
							imageView.setImageBitmap(bitmap);
							
						}});
					
					// Counted once the bitmap is posted, not once it is drawn.
					loadedBitmapCount++;
					
				}

			}

		}
		
		/**
		 * load() sets this to the bucket count before start().
		 */
		public void setTotalBitmapCount(int totalBitmapCount) {
			this.totalBitmapCount = totalBitmapCount;
		}
		
	}
}
