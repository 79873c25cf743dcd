/*
 * Static lookup over the parsed sticker catalog. stickerCategoryList must be assigned before any
 * getter runs, and every position indexes it directly. It also supplies the cache size, the cache
 * key and the asset folder for a category position.
 */
package com.privodex.Moldiv.deco.sticker;

import com.privodex.Util.SVGUtil;
import com.privodex.lib.others.JBDevice;

import java.util.ArrayList;

public class StickerObject {

	// Tag.
	private static final String TAG = "StickerObject";

	// Sticker category list.
	public static ArrayList<StickerCategory> stickerCategoryList;

	/**
	 * Sticker Cache count
	 * @return
	 */
	public static int getCacheCount() {
		// Returns 9999 when the over-500 MB memory check passes, otherwise 50.
		if (useBigCache()) {
			return 9999;
		}

		return 50;
	}

	public static boolean useBigCache() {
		return JBDevice.isOverJVMMemorySizeMB(500);
	}

	/**
	 * For example, category 3 and item 12 give "Sticker-3-12".
	 */
	public static String getCacheKey(int category, int item) {
		StringBuilder sb = new StringBuilder();
		sb.append("Sticker");
		sb.append("-");
		sb.append(category);
		sb.append("-");
		sb.append(item);
		return sb.toString();
	}

	/**
	 * A position outside the list throws IndexOutOfBoundsException, and an unassigned list throws
	 * NullPointerException. The same holds for every getter below.
	 */
	public static StickerCategory getStickerCategory(int position){
		return stickerCategoryList.get(position);
	}
	
	public static String getStickerFlurry(int position){
		StickerCategory category = stickerCategoryList.get(position);

		return category.getFlurry();
	}

	public static boolean isPremiumSticker(int categoryPosition){
		StickerCategory category = stickerCategoryList.get(categoryPosition);

		return category.isPremium();
	}
	
	public static boolean isFreeSticker(int categoryPosition){
		StickerCategory category = stickerCategoryList.get(categoryPosition);

		return category.isFree();
	}
	
	public static String getStickerCategoryName(int position){
		StickerCategory category = stickerCategoryList.get(position);

		return category.getCategoryName();
	}
	
	public static String getStickerCategoryId(int position){
		StickerCategory category = stickerCategoryList.get(position);

		return category.getCategoryId();
	}
	
	public static String getStickerSmallIconName(int position){
		StickerCategory category = stickerCategoryList.get(position);

		return category.getSmallIconName();
	}
		
	public static String getStickerSmallIconNameHighlighted(int position){
		StickerCategory category = stickerCategoryList.get(position);

		return category.getSmallIconNameHighlighted();
	}
	
	/**
	 * May return null when the category has no items.
	 */
	public static StickerItem getStickerItem(int categoryPosition, int itemPosition){
		StickerCategory category = stickerCategoryList.get(categoryPosition);

		return category.getItemAt(itemPosition);
	}
	
	/**
	 * These item getters call a method on getItemAt's result, so an empty category throws
	 * NullPointerException here.
	 */
	public static String getStickerSourceFileName(int categoryPosition, int itemPosition){
		StickerCategory category = stickerCategoryList.get(categoryPosition);
		StickerItem item = category.getItemAt(itemPosition);

		return item.getSourceFileName();
	}	
	
	public static String getStickerThumbFileName(int categoryPosition, int itemPosition){
		StickerCategory category = stickerCategoryList.get(categoryPosition);
		StickerItem item = category.getItemAt(itemPosition);
		return item.getThumbFileName();
	}
	
	public static SVGUtil.JBDecoItemType getStickerItemType(int categoryPosition, int itemPosition){
		StickerCategory category = stickerCategoryList.get(categoryPosition);
		StickerItem item = category.getItemAt(itemPosition);
		return item.getItemType();
	}
	
	public static StickerItem.JBStickerArrangeType getStickerArrangeType(int categoryPosition, int itemPosition){
		StickerCategory category = stickerCategoryList.get(categoryPosition);
		StickerItem item = category.getItemAt(itemPosition);
		return item.getArrangeType();
	}
	
	public static float getStickerArrangeValue(int categoryPosition, int itemPosition){
		StickerCategory category = stickerCategoryList.get(categoryPosition);
		StickerItem item = category.getItemAt(itemPosition);
		return item.getArrangeValue();
	}	
	
	public static float getStickerScale(int categoryPosition, int itemPosition){
		StickerCategory category = stickerCategoryList.get(categoryPosition);
		StickerItem item = category.getItemAt(itemPosition);
		return item.getScale();
	}		

	// Asset folder of the sticker category at the given position.
	public static String getStickerCategoryFolder(int position) {

		StringBuilder sb = new StringBuilder();
		String path = "";

		sb.append("stickers/");
		
		if (position == 0) {
			path = "sticker_01_bubble/";
		}
		else if (position == 1) {
			path = "sticker_02_heart/";
		}
		else if (position == 2){
			path = "sticker_03_twinkle/";
		}
		else if (position == 3) {
			path = "sticker_04_love/";
		}
		else if (position == 4){
			path = "sticker_05_flower/";
		}
		else if (position == 5){
			path = "sticker_06_cotton/";
		}
		else if (position == 6){
			path = "sticker_07_pink/";
		}
		else if (position == 7){
			path = "sticker_08_daily/";
		}
		else if (position == 8){
			path = "sticker_09_girlish/";
		}
		else if (position == 9){
			path = "sticker_10_deco/";
		}
		else if (position == 10){
			path = "sticker_11_lovely/";
		}
		else if (position == 11){
			path = "sticker_12_black/";
		}
		else if (position == 12){
			path = "sticker_13_princess/";
		}
		else if (position == 13){
			path = "sticker_14_white/";
		}
		else if (position == 14){
			path = "sticker_15_floralborder/";
		}
		else if (position == 15){
			path = "sticker_16_lineborder/";
		}
		else if (position == 16){
			path = "sticker_17_decoline/";
		}
		else if (position == 17){
			path = "sticker_18_basiclabel/";
		}
		else if (position == 18){
			path = "sticker_19_premiumlabel/";
		}
		else if (position == 19){
			path = "sticker_20_shape/";
		}
		else if (position == 20){
			path = "sticker_21_fashion/";
		}
		else if (position == 21){
			path = "sticker_22_masq/";
		}
		else if (position == 22){
			path = "sticker_23_en/";
		}
		else if (position == 23){
			path = "sticker_24_ja/";
		}
		else if (position == 24){
			path = "sticker_25_ko1/";
		}

		sb.append(path);

		return sb.toString();
	}
}
