/*
 * Backs a list of media folders in the same way as the grid adapter, but with one 50 dp empty
 * spacer row before the folders and no size computation, so the inflated layout keeps its own
 * dimensions. Each folder row shows the first picture's bucket name, the folder's picture count
 * and a MediaStore thumbnail taken from GalleryUtils.
 */
package com.privodex.Moldiv.gallery.sub;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;

import velderex.photomixer.photoeditor.collagemaker.R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.Moldiv.others.Util;

import unnamed.ImageLoader;

public class FolderListAdapter extends BaseAdapter {
    /**
     * A single spacer row at position 0, so position 1 is folder 0.
     */
    public static final int HIDDEN_COLUMN = 1;
    private Context context;
    private LayoutInflater mInflater;

    public FolderListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // For example, 5 folders give 6 rows.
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
        // The spacer view has id -1 and no tag, so it is never used as a source of a holder.
        if (convertView == null || convertView.getId() == -1) {
            holder = new FolderList_ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.gallery_folder_item, parent, false);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.folder_name = (TextView) convertView.findViewById(R.id.folder_name);
            holder.folder_count = (TextView) convertView.findViewById(R.id.folder_count);

            convertView.setTag(holder);
        } else {
            holder = (FolderList_ViewHolder) convertView.getTag();
        }

        final int item_position = position - HIDDEN_COLUMN;
        // The spacer replaces the inflated view with a bare View 50 dp high, so the holder changes
        // just above it are discarded.
        if (item_position < 0) {

            holder.folder_name.setText("");
            holder.folder_count.setText(""); // 数
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) Util.changeDipToPixels(context, 50));
            convertView = new View(context);
            convertView.setLayoutParams(params);
            convertView.setId(-1);
        } else {

            // Any exception, such as an empty folder list or a position past bucket_list, is
            // swallowed and leaves the row showing whatever text and image the reused view already
            // had.
            try {
                holder.folder_name.setText(GalleryUtils.picture_list.get(GalleryUtils.bucket_list.get(item_position)).get(0).bucket); // フォルダ名
                holder.folder_count.setText(" (" + GalleryUtils.picture_list.get(GalleryUtils.bucket_list.get(item_position)).size() + ")");

                Bitmap folderThumb = GalleryUtils.getThumbFromPath(context, item_position);
                ImageLoader.with(context).load(folderThumb).into(holder.thumbnail);
            } catch (Exception e) {
            }
        }
        return convertView;
    }

    class FolderList_ViewHolder {
        ImageView thumbnail;
        TextView folder_name;
        TextView folder_count;

        private FolderList_ViewHolder() {}
    }
}
