/*
 * Sets padding and scale on views from the screen size. On tablets, padding comes from the shorter
 * display side, and a cover view is scaled relative to a stage size. Each method acts on the view
 * immediately and keeps no state.
 */
package com.privodex.Util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import com.privodex.lib.others.JBDevice;

public class ScaleViewSizeForTablet {
	

	/**
	 * Only on tablets, pads all four sides by a fraction of the shorter display side: 10% in
	 * landscape, 20% otherwise. For example, a 1600 x 2560 portrait screen gives (int)(1600 * 0.2)
	 * = 320 px. Other devices are left unchanged.
	 */
	public static void resizeUpgradeView(final Context c, final View view) {
		//태블릿일때
		if(JBDevice.getScreenType().isTablet()) {
			
			Resources res = c.getResources();
			
			int widthPixels = res.getDisplayMetrics().widthPixels;
			int heightPixels = res.getDisplayMetrics().heightPixels;
			final int mode = c.getResources().getConfiguration().orientation;
			
			float ratio = 0.0f;
			
			
			//가로 모드일경우
			if (mode == Configuration.ORIENTATION_LANDSCAPE) {

				ratio = 0.1f;
				int padding = (int) (Math.min(widthPixels, heightPixels)*ratio);
				view.setPadding(padding, padding, padding, padding);
			} 

			//세로 모드일경우
			else {

				ratio = 0.2f;
				int padding = (int) (Math.min(widthPixels, heightPixels)*ratio);
				view.setPadding(padding, padding, padding, padding);
			} 
		}
	}
	

	/**
	 * Scales the view so its width becomes 40% of stageSize, e.g. stageSize 1000 and width 200
	 * give 2.0. A width of 0 before layout gives an infinite or NaN value, and a non-positive
	 * stageSize gives 0 or less; every such case falls back to 1.
	 */
	public static void setScaleMainCoverView(View view, int stageSize, boolean isFirstSize){
		if(view != null){
			float scale = (float)stageSize * 0.4f / (float)view.getWidth();
			if(scale <= 0 || Float.isInfinite(scale) || Float.isNaN(scale))
				scale = 1f;
			view.setScaleX(scale);
			view.setScaleY(scale);
		}
	}
	
	/**
	 * On tablets, clears the padding only of views that carry a tag.
	 */
	public static void resizeEventView(final Context c, final View view) {
		
		//태블릿일때
		if(JBDevice.getScreenType().isTablet() && view.getTag() != null) {
			
			Resources res = c.getResources();
			
			int widthPixels = res.getDisplayMetrics().widthPixels;
			int heightPixels = res.getDisplayMetrics().heightPixels;
			final int mode = c.getResources().getConfiguration().orientation;

			view.setPadding(0, 0, 0, 0);
		}
	}
}
