/*
 * Supplies page-indicator dots for the background list, one cell per page. The cell at
 * BottomMenuController.selectedBgPagePosition is drawn with bg_page_on and the rest with
 * bg_page_off. The count and the highlight both read that static position when asked, so the list
 * has to be refreshed after it changes.
 */
package com.privodex.Moldiv.edit.sub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privodex.Moldiv.edit.BottomMenuController;
import velderex.photomixer.photoeditor.collagemaker.R;

public class HorizontialIndicatorBgListAdapter extends BaseAdapter {

    class Cell_ViewHolder {
        ImageView image;

        private Cell_ViewHolder() {}
    }

    private LayoutInflater mInflater;

    public HorizontialIndicatorBgListAdapter(Context context, int count) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The count comes from BgIndexList for the currently selected position, so it can change
        // when the selection does.
        return BgIndexList.getBGpageCount(BottomMenuController.selectedBgPagePosition);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cell_ViewHolder holder;
        // Recycled views carry their holder in the tag, so only new cells are inflated and
        // searched.
        if (convertView == null) {
            holder = new Cell_ViewHolder();
            convertView = mInflater.inflate(R.layout.bg_indicator_item_edit, null);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (Cell_ViewHolder) convertView.getTag();
        }

        if( position == BottomMenuController.selectedBgPagePosition )
            holder.image.setImageResource(R.drawable.bg_page_on);
        else
            holder.image.setImageResource(R.drawable.bg_page_off);

        return convertView;
    }

}
