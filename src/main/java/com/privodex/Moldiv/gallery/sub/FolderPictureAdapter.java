/*
 * Backs a grid of the pictures in the folder named by GalleryUtils.selected_folder, with each cell
 * a square ImageView whose side refreshAdapterState derives from screen width and column count.
 * getView loads each thumbnail synchronously through GalleryUtils.getThumbFromPath, which flags
 * pictures without a thumbnail as broken so later calls skip them. getView also records the last
 * nonzero position it drew in scroll_position. ThumbnailTask, which getView does not start, loads
 * only positions near that value and drops a result when its holder has moved to another position.
 */
package com.privodex.Moldiv.gallery.sub;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privodex.Moldiv.others.Util;
import com.privodex.lib.others.JBDevice;
import velderex.photomixer.photoeditor.collagemaker.R;

public class FolderPictureAdapter extends BaseAdapter {
    /**
     * Static and shared; it starts at 3 on phones, while tablets set it to 4 or 5 by orientation.
     */
    public static int COLUMN_COUNT = 3;
    public final int COLUMN_COUNT_LAND = 5;
    public final int COLUMN_COUNT_PORT = 4;
    private int scroll_position = 0;
    private Context context;
    private LayoutInflater mInflater;
    private int size;

    public FolderPictureAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(this.context);
        refreshAdapterState();
    }

    private void getOrientationColumnCount() {
        if (!JBDevice.getScreenType().isTablet()) return;

        Configuration config = context.getResources().getConfiguration();
        COLUMN_COUNT = (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                ? COLUMN_COUNT_LAND
                : COLUMN_COUNT_PORT;
    }

    @Override
    public int getCount() {
        int count = 0;
        // -1 means no folder has been chosen, which gives an empty grid.
        if (GalleryUtils.selected_folder == -1)
            count = 0;
        else
            count = GalleryUtils.picture_list.get(GalleryUtils.bucket_list.get(GalleryUtils.selected_folder)).size();
        return count;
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
        Gallery_ViewHolder holder;
        if (convertView == null || convertView.getId() == -1) {
            holder = new Gallery_ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.gallery_picture_item, parent, false);
            holder.image = convertView.findViewById(R.id.image);

            // On tablets the image keeps its aspect ratio; on phones it is cropped to fill the
            // square cell.
            if (JBDevice.getScreenType().isTablet())
                holder.image.setAdjustViewBounds(true);
            else holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            convertView.setTag(holder);
        } else {
            holder = (Gallery_ViewHolder) convertView.getTag();
        }
        // Applied on every call, so reused cells pick up a size changed by refreshAdapterState.
        holder.image.setLayoutParams(new AbsListView.LayoutParams(size, size));

        // Position 0 is skipped, so drawing the first cell does not reset the window that
        // ThumbnailTask uses.
        if (position != 0) {
            this.scroll_position = position;
        }

        // Lets an asynchronous load check that the holder still shows this position.
        holder.position = position;
        try {

            // A broken picture yields null, which clears the image.
            Bitmap bitmap = GalleryUtils.getThumbFromPath(context, position, false);
            holder.image.setImageBitmap(bitmap);
        } catch (Exception e) {
        }

        return convertView;
    }

    public int refreshAdapterState() {
        getOrientationColumnCount();

        int decoSize = (int) (Util.changeDipToPixels(context, 5) * COLUMN_COUNT);
        int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
        int displayHeight = context.getResources().getDisplayMetrics().heightPixels;

        // On phones the shorter side is used, so cells keep their portrait size in landscape. For
        // 1920x1080 the width becomes 1080; with 3 columns and 5 dp as 15 px, size is (1080 - 45)
        // / 3 = 345.
        if (!JBDevice.getScreenType().isTablet()) {
            displayWidth = Math.min(displayWidth, displayHeight);
        }
        size = (displayWidth - decoSize) / COLUMN_COUNT;
        return COLUMN_COUNT;
    }

    class Gallery_ViewHolder {
        ImageView image;
        int position;

        private Gallery_ViewHolder() {}
    }

    class ThumbnailTask extends AsyncTask<Object, Integer, Bitmap> {
        private int position;
        private Gallery_ViewHolder holder;

        public ThumbnailTask(int position, Gallery_ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            // Only positions strictly within 30 of the last drawn one are loaded: with
            // scroll_position 100, that is 71 through 129. Any other position returns null.
            if (position > (scroll_position - 30) && position < (scroll_position + 30)) {
                try {
                    if (MemCache.memCache.get("FolderPictureGridAdapter_" + position) == null) {
                        Bitmap b = GalleryUtils.getThumbFromPath(context, position, false);
                        MemCache.memCache.put("FolderPictureGridAdapter_" + position, b);
                    }
                    Bitmap bitmap = MemCache.memCache.get("FolderPictureGridAdapter_" + position);
                    // A missing thumbnail is shown as the broken-image drawable instead of being
                    // left blank.
                    if (bitmap == null) {
                        //壊れたファイル
                        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.broken_img);
                    }
                    return bitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            // 前回と同じ画像か画像位置が変わっていないか確認し、同じであれば表示（画像のバグ防止）
            if (holder != null && holder.position == position) {
                // The Handler is bound to the thread running onPostExecute, so the message sets
                // the bitmap on that thread after the current work finishes.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        holder.image.setImageBitmap(bitmap);
                    }
                };
                handler.sendEmptyMessage(0);
            }
        }

    }
}
