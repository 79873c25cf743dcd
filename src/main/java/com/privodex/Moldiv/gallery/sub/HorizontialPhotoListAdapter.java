/*
 * Shows each entry of GalleryUtils.cell_list as a grid cell with an image, a shadow overlay and a
 * delete icon. getCount and each bound bitmap read straight from that static list. A tap on a
 * cell's delete icon is passed by position to the listener registered through setDelegate. The
 * first positive image width seen while binding is kept as singleItemSize. memRemovePosition swaps
 * the shared MemCache entry for this adapter's position key to an empty reference.
 */
package com.privodex.Moldiv.gallery.sub;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import velderex.photomixer.photoeditor.collagemaker.R;

public class HorizontialPhotoListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private int singleItemSize = 0;
	/**
	 * Receives delete-icon taps; it is called without a null check, so setDelegate must run before
	 * a delete icon can be released.
	 */
	private DeleteIconListener delete_listener;

	public interface DeleteIconListener {
		public void setOnDeleteIconListener(int position);
	}

	public HorizontialPhotoListAdapter(Context c) {
		context = c;
		mInflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		// The adapter keeps no copy of the list, so a change to GalleryUtils.cell_list must be
		// followed by notifyDataSetChanged for the view to match.
		return GalleryUtils.cell_list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getSingleItemSize() {
		return singleItemSize;
	}

	public void setDelegate(DeleteIconListener deleteIconListener) {
		delete_listener = deleteIconListener;
	}

	@Override
	public View getView(final int item_position, View convertView, ViewGroup parent) {
		final Cell_ViewHolder holder;
		if (convertView == null) {
			holder = new Cell_ViewHolder();
			// Rows are inflated once and then reused; the holder stored in the tag spares the
			// findViewById lookups on later binds.
			convertView = LayoutInflater.from(context).inflate(R.layout.gallery_cell_item, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.shadow = (ImageView) convertView.findViewById(R.id.shadow);
			holder.delete = (ImageView) convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			holder = (Cell_ViewHolder) convertView.getTag();
		}

		// The argument is true for every cell except the one at GalleryUtils.selected_cell.
		Bitmap cell_bmp = GalleryUtils.cell_list.get(item_position).getCellBitmap(item_position != GalleryUtils.selected_cell);
		if (cell_bmp != null) {
			holder.image.setImageBitmap(cell_bmp);
		}

		// Both overlays are set invisible on every bind, recycled rows included.
		holder.delete.setVisibility(View.INVISIBLE);
		holder.shadow.setVisibility(View.INVISIBLE);

		// The width is recorded once. Layout widths of MATCH_PARENT (-1) or WRAP_CONTENT (-2) are
		// not positive and are skipped, so the value stays 0 until an image has an explicit pixel
		// width.
		if (singleItemSize == 0 && holder.image.getLayoutParams().width > 0)
			singleItemSize = holder.image.getLayoutParams().width;

		// A new listener is attached on each bind so that it captures this bind's item_position
		// rather than the row's earlier one.
		holder.delete.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Returning true on DOWN is what makes the view deliver the matching UP.
                        // The selected state gives the pressed look in between.
                        holder.delete.setSelected(true);
                        return true;
                    case MotionEvent.ACTION_UP:
                        holder.delete.setSelected(false);
                        delete_listener.setOnDeleteIconListener(item_position);
                        return true;
                    default: return false;
                }
            }
        });

		return convertView;
	}

	class Cell_ViewHolder {
		ImageView image;
		ImageView shadow;
		ImageView delete;

		private Cell_ViewHolder() {}
	}

	public void memRemovePosition(int position) {
		// The new reference holds no bitmap, so the next MemCache.get on this key finds nothing
		// and removes the entry.
		MemCache.memCache.put("HorizontialPhotoListAdapter_"+String.valueOf(position), null);
	}
}
