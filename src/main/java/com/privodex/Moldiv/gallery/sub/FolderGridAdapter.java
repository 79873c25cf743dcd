/*
 * Backs a grid with one cell per media folder in GalleryUtils.bucket_list, after HIDDEN_COLUMN
 * empty spacer cells 50 dp high. refreshAdapterState runs from the constructor and again on later
 * calls: it sets the static column counts on tablets and derives the square thumbnail side from
 * the screen width. getView uses that side when it inflates folder cells. Each folder's name,
 * picture count and thumbnail come from GalleryUtils.picture_list, with the folder's first picture
 * giving the name and thumbnail. ThumbnailTask is a background loader backed by MemCache, and
 * getView does not start it.
 */
package com.privodex.Moldiv.gallery.sub;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;

import velderex.photomixer.photoeditor.collagemaker.R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.Moldiv.others.Util;
import com.privodex.lib.others.JBDevice;

import unnamed.ImageLoader;

public class FolderGridAdapter extends BaseAdapter {
    /**
     * Static, so it is shared across instances and with code that reads
     * FolderGridAdapter.COLUMN_COUNT; only tablets change it from 4.
     */
    public static int COLUMN_COUNT = 4;
    /**
     * The number of leading spacer positions, kept equal to COLUMN_COUNT so that the spacers fill
     * exactly the first row.
     */
    public static int HIDDEN_COLUMN = 4;
    public final int COLUMN_COUNT_LAND = 4;
    public final int COLUMN_COUNT_PORT = 3;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Side in pixels of a square folder thumbnail, set by refreshAdapterState.
     */
    private int size;

    public FolderGridAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        refreshAdapterState();
    }

    private void getOrientationColumnCount() {
        // Phones keep the static default of 4 for both fields.
        if (!JBDevice.getScreenType().isTablet()) return;

        Configuration config = context.getResources().getConfiguration();
        COLUMN_COUNT =
                HIDDEN_COLUMN =
                        (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                                ? COLUMN_COUNT_LAND
                                : COLUMN_COUNT_PORT;
    }

    @Override
    public int getCount() {
        // Spacers come first, so 6 folders with 4 spacers give a count of 10.
        return GalleryUtils.bucket_list.size() + HIDDEN_COLUMN;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderList_ViewHolder holder;
        // Spacer positions return a bare View with id -1 and no holder tag, so such a view is
        // never reused for a folder cell and a fresh layout is inflated instead.
        if (convertView == null || convertView.getId() == -1) {
            holder = new FolderList_ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.gallery_folder_item, parent, false);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.folder_name = (TextView) convertView.findViewById(R.id.folder_name);
            holder.folder_count = (TextView) convertView.findViewById(R.id.folder_count);
            holder.thumbnail.getLayoutParams().width = size;
            holder.thumbnail.getLayoutParams().height = size;
            // Caps the name at three quarters of the thumbnail width, for example 180 px for a 240
            // px thumbnail.
            holder.folder_name.setMaxWidth((int) (size * 0.75d));
            holder.thumbnail.setBackgroundColor(Color.parseColor("#EEEEEE"));
            convertView.setTag(holder);
        } else {
            holder = (FolderList_ViewHolder) convertView.getTag();
        }

        // Shifts the adapter position past the spacers: with 4 hidden columns, position 4 is
        // folder 0.
        final int item_position = position - HIDDEN_COLUMN;
        if (item_position < 0) {
            // These holder changes are thrown away, because the spacer returns a new bare View in
            // place of the inflated one.
            holder.folder_name.setText("");
            holder.folder_count.setText(""); // 数
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) Util.changeDipToPixels(context, 50));
            convertView = new View(context);
            convertView.setLayoutParams(params);
            convertView.setId(-1);
        } else {
            // picture_list is keyed by bucket name, and the folder's first picture supplies the
            // displayed name, so each folder's list must be non-empty.
            holder.folder_name.setText(GalleryUtils.picture_list.get(GalleryUtils.bucket_list.get(item_position)).get(0).bucket); // フォルダ名
            holder.folder_count.setText(" (" + GalleryUtils.picture_list.get(GalleryUtils.bucket_list.get(item_position)).size() + ")");
            // The thumbnail is fetched synchronously on the calling thread before the bitmap is
            // handed to ImageLoader.
            Bitmap folderThumb = GalleryUtils.getThumbFromPath(context, item_position);
            ImageLoader.with(context).load(folderThumb).into(holder.thumbnail);
        }

        return convertView;
    }

    /**
     * Returns the column count for the caller to apply to its grid. It must run again after
     * rotation, because both size and COLUMN_COUNT depend on orientation and screen width.
     */
    public int refreshAdapterState() {
        getOrientationColumnCount();

        // Reserves 5 dp per column for spacing. If 5 dp converts to 15 px on a 1080 px screen with
        // 4 columns, decoSize is 60 and size is (1080 - 60) / 4 = 255.
        int decoSize = (int) (Util.changeDipToPixels(context, 5) * COLUMN_COUNT);
        int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
        size = (displayWidth - decoSize) / COLUMN_COUNT;
        return COLUMN_COUNT;
    }

    class FolderList_ViewHolder {
        ImageView thumbnail;
        TextView folder_name;
        TextView folder_count;

        private FolderList_ViewHolder() {}
    }

    /**
     * Loads a folder thumbnail off the main thread and stores it in MemCache under
     * "FolderGridAdapter_" plus the folder position, so a later load of the same folder skips
     * MediaStore.
     */
    class ThumbnailTask extends AsyncTask<Object, Integer, Bitmap> {
        private int position;
        private FolderList_ViewHolder holder;

        public ThumbnailTask(int position, FolderList_ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            // Negative positions, which are spacers, yield no bitmap.
            if (position >= 0) {

                try {
                    if (MemCache.memCache.get("FolderGridAdapter_" + position) == null) {
                        Bitmap b = GalleryUtils.getThumbFromPath(context, position);
                        MemCache.memCache.put("FolderGridAdapter_" + position, b);
                    }
                    return MemCache.memCache.get("FolderGridAdapter_" + position);
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            // post queues the assignment on the view's message queue rather than setting the
            // bitmap immediately.
            if (bitmap != null)
                holder.thumbnail.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.thumbnail.setImageBitmap(bitmap);
                    }
                });
        }

        @Override
        protected void onPreExecute() {
            // Clears the previous image so that a reused holder does not show another folder's
            // thumbnail while this one loads.
            if (holder != null) {
                holder.thumbnail.setImageBitmap(null);
            }
            super.onPreExecute();
        }
    }

}
