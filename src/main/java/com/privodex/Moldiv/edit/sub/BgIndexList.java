/*
 * Holds the drawable tables for free and premium backgrounds and derives page and item counts from
 * them. Free and premium each have a pattern list and an index list with the same entries in the
 * same order. The adapter draws from the index lists, page counts use the index lists, and total
 * counts use the pattern lists.
 */
package com.privodex.Moldiv.edit.sub;

import com.privodex.lib.others.JBDevice;

import velderex.photomixer.photoeditor.collagemaker.R;

public class BgIndexList {
	
	/**
	 * These are menu ids, and in both methods below any value other than FREE_BG falls to the
	 * premium tables.
	 */
	public static final int FREE_BG = 100;
	public static final int PREMIUM_BG = 200;
	
	public static final Integer basic_bg_pattern_list[] = {
		R.drawable.style_p_1,
		R.drawable.style_p_2,
		R.drawable.style_p_3,
		R.drawable.style_p_4,
		R.drawable.style_p_5,
		R.drawable.style_p_6,
		R.drawable.style_p_7,
		R.drawable.style_p_8,
		R.drawable.style_p_9,
		R.drawable.style_p_10,
	};
	public static final Integer basic_bg_index_list[] = {
		R.drawable.style_p_1,
		R.drawable.style_p_2,
		R.drawable.style_p_3,
		R.drawable.style_p_4,
		R.drawable.style_p_5,
		R.drawable.style_p_6,
		R.drawable.style_p_7,
		R.drawable.style_p_8,
		R.drawable.style_p_9,
		R.drawable.style_p_10,
	};
	public static final Integer premium_bg_pattern_list[] = {
		R.drawable.style_p_140,
		R.drawable.style_p_240,
		R.drawable.style_p_340,
		R.drawable.style_p_440,
		R.drawable.style_p_540,
		R.drawable.style_p_640,
		R.drawable.style_p_740,
		R.drawable.style_p_840,
		R.drawable.style_p_940,
		R.drawable.style_p_1040,
	};
	public static final Integer premium_bg_index_list[] = {
		R.drawable.style_p_140,
		R.drawable.style_p_240,
		R.drawable.style_p_340,
		R.drawable.style_p_440,
		R.drawable.style_p_540,
		R.drawable.style_p_640,
		R.drawable.style_p_740,
		R.drawable.style_p_840,
		R.drawable.style_p_940,
		R.drawable.style_p_1040,
	};
	
	/**
	 * Integer division drops a trailing partial page; on a phone the 10 free entries give 10/10 =
	 * 1 page.
	 */
	public static int getBGpageCount(int menu){
		int page_count = BackgroundListAdapter.SINGLE_PAGE_COUNT;
		if(JBDevice.getScreenType().isTablet()) 		page_count = BackgroundListAdapter.SINGLE_PAGE_COUNT_TABLET;
		
		if(menu==FREE_BG) return basic_bg_index_list.length/page_count;
		else 			  return premium_bg_index_list.length/page_count;
	}
	
	public static int getBgTotalCount(int menu){
		if(menu==FREE_BG) return basic_bg_pattern_list.length;
		else 			  return premium_bg_pattern_list.length;
	}
}
