/*
 * Supplies square banner cells that cycle through a list of asset image paths, loading each bitmap
 * on a new background thread through an LruCache and setting it on the main thread. getCount
 * reports more cells than there are paths, and getView maps each position to a path by modulo, so
 * the images repeat. clearCache recycles the cached bitmaps and nulls the cache and context;
 * background loads that start afterwards return early, and pending main-thread updates are
 * skipped.
 */
package com.privodex.Moldiv.main.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.others.util.JBAssetUtil;

import java.util.ArrayList;

public class SettingContentInstagramBannerAdapter extends BaseAdapter {

	@SuppressWarnings("unused")
	private final String TAG = "InstagramBanner";

	private Context context;
	
    /**
     * Size
     */
	private JBSize<Integer> layoutSize;
	private JBSize<Integer> resourceSize;

    /**
     * Child count
     */
	private int childCount;
	
    /**
     * Resource List
     */
	private ArrayList<String> resourceList = new ArrayList<String>();

    /**
     * Cache
     */
	private LruCache<String, Bitmap> lruCache;

	/**
	 * The list must be non-empty: with no paths, position % resourceList.size() in getView divides
	 * by zero.
	 */
	public SettingContentInstagramBannerAdapter(Context context, ArrayList<String> resourceList) {
		// Set context
		this.context = context;

		// Set resource list
		this.resourceList = resourceList;

		// Create cache
		lruCache = new LruCache<String, Bitmap>(20);

		// Init view size
		initViewSize();
	}

	private void initViewSize() {
		int layoutLength = (int) SettingDefaults.getInstagramBannerItemLayoutLength();
		int itemSize = (int) SettingDefaults.getInstagramBannerItemResourceLength();

		layoutSize = new JBSize<Integer>(layoutLength, layoutLength);
		resourceSize = new JBSize<Integer>(itemSize, itemSize);

		// Cells to fill the screen plus two rounds of the list: a 1080 display, 200 cells and 3
		// paths give 1080 / 200 + 3 × 2 = 5 + 6 = 11.
		childCount = (JBDevice.getDisplaySize().width / layoutSize.width) + resourceList.size() * 2;
    }

	/**
	 * Recycles each listed bitmap still cached, then evicts and nulls the cache so in-flight loads
	 * stop. Context is also nulled, so views created after this get a null context.
	 */
	public void clearCache() {
		this.context = null;
		
		for(int i=0; i<resourceList.size(); i++) {
			Bitmap cachedBitmap = lruCache.get(resourceList.get(i));
			
			if(cachedBitmap != null) {
				cachedBitmap.recycle();
			}
		}
			
		if(lruCache.putCount() > 0) {
			lruCache.evictAll();
		}
		lruCache = null;
	}
	
	@Override
	public int getCount() {
		return childCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns layoutSize, the outer cell size, not resourceSize.
	 */
	public JBSize<Integer> getResourceSize() {
	    return layoutSize;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		if (convertView == null) {
			// Create Layout
			holder = new ViewHolder(context);
			convertView = holder.layout;
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.borderImageView.setBackgroundResource(JBResource.getId("drawable", "setting_insta"));
		final ViewHolder finalHolder = holder;
		// Tagging with the position lets the main-thread step drop a result when a recycled view
		// has since been bound to another position.
		finalHolder.resourceImageView.setTag(Integer.valueOf(position));
		JBThread.runAsync(new Runnable() {

			@Override
			public void run() {
				// Wraps the position onto the list: position 7 with 3 paths uses index 1.
				int resourceIndex = position % resourceList.size();

				// Reads the field once, so a clearCache on another thread cannot null it between
				// the check and get or put.
				final LruCache<String, Bitmap> cache = lruCache;
				if(cache == null) {
					return;
				}
				Bitmap bitmap = cache.get(resourceList.get(resourceIndex));
				
				if(bitmap == null) {
					bitmap = JBAssetUtil.getBitmap(resourceList.get(resourceIndex));
					
					cache.put(resourceList.get(resourceIndex), bitmap);
				}
				final Bitmap finalBitmap = bitmap;
				JBThread.runAsyncOnMain(new Runnable() {

					@Override
					public void run() {
						// Sets the image only while the cache is alive, the bitmap has not been
						// recycled and the view still shows this position.
						if(lruCache != null && !finalBitmap.isRecycled() && Integer.valueOf(position).equals(finalHolder.resourceImageView.getTag())) {
							finalHolder.resourceImageView.setImageBitmap(finalBitmap);
						}
					}
					
				});
			}
			
		}, JBThread.Type.NEW);
		
		return convertView;
	}
	
	class ViewHolder {
		public RelativeLayout layout;
		public ImageView borderImageView;
		public ImageView resourceImageView;
		
		public ViewHolder(Context context) {
			// Set layout params
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutSize.width, layoutSize.height);

			// Create View
			layout = new RelativeLayout(context);
			layout.setLayoutParams(layoutParams);

			// Set layout params
			RelativeLayout.LayoutParams borderLayoutParams = new RelativeLayout.LayoutParams(layoutSize.width, layoutSize.height);
			
			borderLayoutParams.leftMargin = 0;
			borderLayoutParams.topMargin = 0;
			
			// Create View
			borderImageView = new ImageView(context);
			borderImageView.setLayoutParams(borderLayoutParams);
			
			// Set layout params
			RelativeLayout.LayoutParams resourceLayoutParams = new RelativeLayout.LayoutParams(resourceSize.width, resourceSize.height);
			
			// Centers the image inside the border: a 100 cell with an 80 image gives a 10 margin
			// on the left and top.
			resourceLayoutParams.leftMargin = (layoutSize.width - resourceSize.width) / 2;
			resourceLayoutParams.topMargin = (layoutSize.height - resourceSize.height) / 2;

			// Create View
			resourceImageView = new ImageView(context);
			resourceImageView.setLayoutParams(resourceLayoutParams);
			
			layout.addView(borderImageView);
			layout.addView(resourceImageView);
		}
		
	}
}
