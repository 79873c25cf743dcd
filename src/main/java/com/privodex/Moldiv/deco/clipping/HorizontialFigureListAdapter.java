/*
 * Backs a horizontal list of twelve clipping icons, one square ImageView per resource id. The
 * selected position gets an amber background and the selected state. setSelectedItem stores the
 * position and rebinds the visible cells.
 */
package com.privodex.Moldiv.deco.clipping;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privodex.Moldiv.others.Util;

import velderex.photomixer.photoeditor.collagemaker.R;

/**
 * The clipping shape row of PhotoStampActivity: position 0 is the free-hand cut, positions 1 to
 * 11 the shapes of FigureSVGList. The selected shape is drawn on a highlighted background.
 */
public class HorizontialFigureListAdapter extends BaseAdapter {

    /**
     * Array order is position order; getItem returns the drawable resource id, not a view or
     * bitmap.
     */
    private static final int[] figure_icons = {
            R.drawable.user_stamp_pin,
            R.drawable.us_1, R.drawable.us_2, R.drawable.us_3, R.drawable.us_4,
            R.drawable.us_5, R.drawable.us_6, R.drawable.us_7, R.drawable.us_8,
            R.drawable.us_9, R.drawable.us_10, R.drawable.us_11};

    private Context context;
    /**
     * Starts at 0, so the first icon is highlighted until setSelectedItem is called.
     */
    private int selectedItem = 0;
    private int itemSize;

    public HorizontialFigureListAdapter(Context context) {
        this.context = context;
        // 56 dp in pixels; every cell is a square of this size.
        this.itemSize = (int) Util.changeDipToPixels(context, 56);
    }

    public void setSelectedItem(int position) {
        selectedItem = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return figure_icons.length;
    }

    @Override
    public Object getItem(int position) {
        return figure_icons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A recycled ImageView keeps the size, scale type and padding set when it was created, so
        // only image and selection are rebound below.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // One sixth of the side on each edge; at 168 px (56 dp at density 3) that is 28 px,
            // which leaves a 112 px square for the icon.
            int padding = itemSize / 6;
            imageView.setPadding(padding, padding, padding, padding);
        }

        imageView.setImageResource(figure_icons[position]);
        // Selection and background are set on every bind, because a recycled view still carries
        // the state of the position it showed before.
        imageView.setSelected(position == selectedItem);
        imageView.setBackgroundColor(position == selectedItem ? Color.rgb(255, 185, 0) : Color.TRANSPARENT);

        return imageView;
    }
}
