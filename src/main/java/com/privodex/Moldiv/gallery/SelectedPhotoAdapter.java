/*
 * Backs a grid or list of square thumbnails, one per uri in the order given. Each cell is a
 * center-cropped ImageView of the size passed in. updateItems swaps in a new list and rebinds.
 */
package com.privodex.Moldiv.gallery;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos picked in GalleryActivity, one thumbnail per uri; updateItems replaces the list.
 */
public class SelectedPhotoAdapter extends BaseAdapter {

    private Context context;
    private List<Uri> items = new ArrayList<Uri>();
    private int itemSize;

    public SelectedPhotoAdapter(Context context, int itemSize) {
        this.context = context;
        this.itemSize = itemSize;
    }

    public void updateItems(List<Uri> uris) {
        // Copies the list, so later changes to the caller's list show only after another
        // updateItems.
        items = new ArrayList<Uri>(uris);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Size and scale type are set only when a view is created; a recycled ImageView keeps
        // them.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Loads the image from the uri on every bind, recycled views included.
        imageView.setImageURI(items.get(position));
        return imageView;
    }
}
