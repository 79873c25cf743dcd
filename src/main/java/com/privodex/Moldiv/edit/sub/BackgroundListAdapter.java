/*
 * Supplies one page of background thumbnails: each row inflates a square item, takes a drawable
 * from the free or premium table in BgIndexList by page and row, and shows a selection mark when
 * the shared page and item fields in BottomMenuController match. The page size is 20 on tablets
 * and 10 otherwise, and that one size drives both the reported count and the table offset.
 */
package com.privodex.Moldiv.edit.sub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privodex.Moldiv.edit.BottomMenuController;
import com.privodex.lib.others.JBDevice;
import velderex.photomixer.photoeditor.collagemaker.R;

public class BackgroundListAdapter extends BaseAdapter {
	
	/**
	 * Public and read by BgIndexList when it splits the tables into pages.
	 */
	public static int SINGLE_PAGE_COUNT = 10;
	public static int SINGLE_PAGE_COUNT_TABLET = 20;
	private int menu = 0;
	private int page_position = 0;
	private float size;
	
	private LayoutInflater mInflater;
	
    /**
     * selected_menu is FREE_BG or PREMIUM_BG, item_position is the page index, and icon_size is
     * the pixel side given to both image views.
     */
    public BackgroundListAdapter(Context context, int selected_menu, int item_position, int icon_size) {
    	
    	menu  = selected_menu;
    	page_position = item_position;
    	size = icon_size;
		mInflater = LayoutInflater.from(context);
    }
    
    public int getCount() {
        if(JBDevice.getScreenType().isTablet()) return SINGLE_PAGE_COUNT_TABLET;
        else    return SINGLE_PAGE_COUNT;
    }

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	Background_ViewHolder holder = null;
    	int select_position;
    	if(JBDevice.getScreenType().isTablet()) select_position = SINGLE_PAGE_COUNT_TABLET; 
		else 	select_position = SINGLE_PAGE_COUNT;
    	// Turns page and row into a table index; for example, page 1, row 3 on a phone gives
    	// 1*10+3 = 13.
    	int position_in_arr = page_position*select_position + position;
    	
        // Sizes are set only when a view is first inflated, and recycled views keep them because
        // size is fixed for each adapter.
        if (convertView == null) {
        	holder = new Background_ViewHolder();
        	convertView = mInflater.inflate(R.layout.bg_list_item_edit, null);
        	holder.image = (ImageView)convertView.findViewById(R.id.image);
        	holder.select = (ImageView)convertView.findViewById(R.id.select);
        	holder.image.getLayoutParams().width = (int)size;
        	holder.image.getLayoutParams().height = (int)size; 
        	
        	holder.select.getLayoutParams().width = (int)size;
        	holder.select.getLayoutParams().height = (int)size; 
            
        	convertView.setTag(holder);
        } else {
        	holder = (Background_ViewHolder)convertView.getTag();
        }
        
        // On page 0 position_in_arr equals position, so both branches read the same entry.
        if(page_position==0){
        	if(menu==BgIndexList.FREE_BG) holder.image.setImageResource(BgIndexList.basic_bg_index_list[position]);
        	else holder.image.setImageResource(BgIndexList.premium_bg_index_list[position]);
        }else{
        	if(menu==BgIndexList.FREE_BG) holder.image.setImageResource(BgIndexList.basic_bg_index_list[position_in_arr]);
        	else holder.image.setImageResource(BgIndexList.premium_bg_index_list[position_in_arr]);
        }
        
        // The mark is hidden first because a recycled view may still show it from another row.
        holder.select.setVisibility(View.GONE);
        
        // 초기 Select position.
        if((menu == BgIndexList.FREE_BG && BottomMenuController.free_page_selected_position == page_position && BottomMenuController.free_item_position == position) 
        		|| (menu == BgIndexList.PREMIUM_BG && BottomMenuController.premium_page_selected_position == page_position && BottomMenuController.premium_item_position == position))
        	holder.select.setVisibility(View.VISIBLE);
        
        return convertView;
    }

    class Background_ViewHolder {
    	ImageView image;
        ImageView select;
    }
}
