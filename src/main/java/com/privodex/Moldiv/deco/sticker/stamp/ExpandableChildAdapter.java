/*
 * Grid adapter showing the stamp thumbnails of one group, chosen by group position from the
 * StampIndexList resource arrays, with decoding done off the UI thread. getView looks in the
 * shared MemCache under a key built from group position and item index; on a miss it starts a
 * ThumbnailTask that decodes the resource, caches it and sets it on the row only if the holder
 * still shows that position. The two selection methods map positions to arrays the same way, and
 * the non-drag constructor path skips selection for -1.
 */
package com.privodex.Moldiv.deco.sticker.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privodex.Moldiv.billing.StampIndexList;
import com.privodex.Moldiv.gallery.sub.MemCache;
import com.privodex.Moldiv.others.Util;
import velderex.photomixer.photoeditor.collagemaker.R;

public class ExpandableChildAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Height of the thumbnail image, read from the first inflated row's layout params; stays 0
	 * until getView inflates a row.
	 */
	public int childHeight = 0;
	public Integer[] group_item;

	private Context context; 
	private int groupPosition;
	
	/**
	 * Item count captured once in the constructor; unlike getCount, it does not follow later calls
	 * to the selection methods.
	 */
	public int childCount;
	
	public ExpandableChildAdapter(Context context, boolean dragAble, int groupPosition) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		if (dragAble) {
			setGroupPositionDetailPage(groupPosition);	
		} else {
			// A group position of -1 skips selection, leaving group_item null so the adapter
			// reports zero items.
			if (groupPosition != -1) {
				setGroupPosition(groupPosition);
			}
		}
		
		childCount = group_item != null ? group_item.length : 0;
	}

	@Override
	public int getCount() {
		return group_item != null ? group_item.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		StampGridViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.stamp_child_item, null);
			holder = new StampGridViewHolder();

			holder.image = (ImageView) convertView.findViewById(R.id.image);

			convertView.setTag(holder);

			if (childHeight == 0) {
				childHeight = holder.image.getLayoutParams().height;
			}
		} else {
			holder = (StampGridViewHolder) convertView.getTag();
		}
		// Recording the position on the holder lets a finished task see that the recycled row now
		// shows another item and drop its bitmap.
		holder.position = position;
		
		// Keys combine group and item, e.g. group 3 item 5 gives "ExpandableChildAdapter_3/5", so
		// the same index in different groups never shares a cached bitmap.
		if (MemCache.memCache.get("ExpandableChildAdapter_" + groupPosition + "/" + position) == null) {
			new ThumbnailTask(position, holder).execute();
		} else {
			holder.image.setImageBitmap(MemCache.memCache.get("ExpandableChildAdapter_" + groupPosition + "/" + position));
		}

		return convertView;
	}
	
	public void setGroupPosition(int groupPosition) {
		if (groupPosition == 1) {
			group_item = StampIndexList.basic_stamp_ThumbIds;
		} else if(groupPosition == 0){
			group_item = StampIndexList.bubble_stamp_ThumbIds;
		} else if(groupPosition == 6){
			group_item = StampIndexList.princess_stamp_ThumbIds;
		} else if(groupPosition == 7){
			group_item = StampIndexList.fashionista_stamp_ThumbIds;
		} else if(groupPosition == 3){
			group_item = StampIndexList.black_stamp_ThumbIds;
		} else if(groupPosition == 4){
			group_item = StampIndexList.white_stamp_ThumbIds;
		} else if(groupPosition == 8){
			group_item = StampIndexList.lovely_stamp_ThumbIds;
		} else if(groupPosition == 9){
			group_item = StampIndexList.english_stamp_ThumbIds;
		} else if(groupPosition == 10){
			group_item = StampIndexList.japan_stamp_ThumbIds;
		} else if(groupPosition == 11){
			group_item = StampIndexList.korea_stamp_ThumbIds;
		} else if(groupPosition == 2){
			group_item = StampIndexList.cotton_stamp_ThumbIds;
		} else if(groupPosition == 5){
			group_item = StampIndexList.masq_stamp_ThumbIds;
		} else {
			this.groupPosition = groupPosition;
			return;
		}
		
		this.groupPosition = groupPosition;
	}
	
	public void setGroupPositionDetailPage(int groupPosition) {
		if (groupPosition == 1) {
			group_item = StampIndexList.basic_stamp_ThumbIds;
		} else if(groupPosition == 0){
			group_item = StampIndexList.bubble_stamp_ThumbIds;
		} else if(groupPosition == 6){
			group_item = StampIndexList.princess_stamp_ThumbIds;
		} else if(groupPosition == 7){
			group_item = StampIndexList.fashionista_stamp_ThumbIds;
		} else if(groupPosition == 3){
			group_item = StampIndexList.black_stamp_ThumbIds;
		} else if(groupPosition == 4){
			group_item = StampIndexList.white_stamp_ThumbIds;
		} else if(groupPosition == 8){
			group_item = StampIndexList.lovely_stamp_ThumbIds;
		} else if(groupPosition == 9){
			group_item = StampIndexList.english_stamp_ThumbIds;
		} else if(groupPosition == 10){
			group_item = StampIndexList.japan_stamp_ThumbIds;
		} else if(groupPosition == 11){
			group_item = StampIndexList.korea_stamp_ThumbIds;
		} else if(groupPosition == 2){
			group_item = StampIndexList.cotton_stamp_ThumbIds;
		} else if(groupPosition == 5){
			group_item = StampIndexList.masq_stamp_ThumbIds;
		} else {
			this.groupPosition = groupPosition;
			return;
		}
		
		this.groupPosition = groupPosition;
	}
	
	class ThumbnailTask extends AsyncTask<Object, Integer, Bitmap> {
		private int position;
		private StampGridViewHolder holder;
		private BitmapFactory.Options options = new BitmapFactory.Options();

		public ThumbnailTask(int position, StampGridViewHolder holder) {
			this.position = position;
			this.holder = holder;
			// Devices flagged by Util.checkDeviceExceptionStampChild decode at ARGB_8888; others
			// use RGB_565, which takes two bytes per pixel instead of four but has no alpha.
			options.inPreferredConfig = Util.checkDeviceExceptionStampChild() ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
		}
		
		@Override
		protected void onPreExecute() {
			// Clears the old image at once so a recycled row does not show another item's
			// thumbnail while decoding runs.
			if (holder != null)
				holder.image.setImageBitmap(null);
			
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap bitmap; 
			
			try {
				// The cache is checked again because another task for the same key may have filled
				// it after getView looked.
				if (MemCache.memCache.get("ExpandableChildAdapter_" + groupPosition + "/" + position) != null) {
					return MemCache.memCache.get("ExpandableChildAdapter_" + groupPosition + "/" + position);
				}
				
				bitmap = BitmapFactory.decodeResource(context.getResources(), group_item[position], options);

				MemCache.memCache.put("ExpandableChildAdapter_" + groupPosition + "/" + position, bitmap);
			} catch(Exception e) {
				return null;
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(final Bitmap bitmap) {
			if (bitmap != null) {
				holder.image.post(new Runnable() {

					@Override
					public void run() {
						// Skips the bitmap if the holder was rebound to another position after the
						// task started.
						if (holder.position == position)
							holder.image.setImageBitmap(bitmap);
					}

				});
			}
		}

	}

	class StampGridViewHolder {
		ImageView image;
		int position;
	}

}
