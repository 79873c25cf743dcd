/*
 * Maps a filter category name and a position to a thumbnail color from fixed palettes. Names are
 * compared case-insensitively, two category names share one palette, and any other name falls back
 * to the basic palette.
 */
package com.privodex.lib.gl.capture.ui.theme;

import android.graphics.Color;

public class JBGLCaptureThemeThumbnailColor {
	
	private static final String TAG = "ThumbnailColor";
	
	private static final int[] BASIC_FILTER_COLORS = {
		Color.rgb(255,173, 10),
		Color.rgb(245,148, 19),
		Color.rgb(143,190, 29),
		Color.rgb(6,119,83),
		Color.rgb(38,181,173),
		Color.rgb(0,103,132),
		Color.rgb(228,97,56),
		Color.rgb(238,64,49),
		Color.rgb(109,159,243),
		Color.rgb(65,112,231),
		Color.rgb(70,56,45),
		Color.rgb(51,51,51)
	};
	
	private static final int[] BEAUTY_FILTER_COLORS = {
		Color.rgb(254,130,133),
		Color.rgb(253,99, 103),
		Color.rgb(254,114, 136),
		Color.rgb(245,63, 93),
		Color.rgb(227,132,217),
		Color.rgb(171,75,155),
		Color.rgb(195,89,136),
		Color.rgb(191,38,107),
		Color.rgb(182,61, 86),
		Color.rgb(131,31,52)
	};
	
	private static final int[] FINE_ART_FILTER_COLORS = {
		Color.rgb(68,59,50),
		Color.rgb(85,83,80),
		Color.rgb(64,60,57),
		Color.rgb(75,66,57),
		Color.rgb(59,51,44),
		Color.rgb(37,35,34),
		Color.rgb(71,71, 70),
		Color.rgb(52,52, 52),
		Color.rgb(42,42, 42),
		Color.rgb(43,37,34),
		Color.rgb(21,21,21),
		Color.rgb(13,13,13)
	};
	
	/**
	 * Holds 13 entries: one leading color followed by the same 12 colors as
	 * FINE_ART_FILTER_COLORS, so a given color sits one position later here than in that palette.
	 */
	private static final int[] ORDINARY_FILTER_COLORS = {
		Color.rgb(41,41,41),
		Color.rgb(68,59,50),
		Color.rgb(85,83,80),
		Color.rgb(64,60,57),
		Color.rgb(75,66,57),
		Color.rgb(59,51,44),
		Color.rgb(37,35,34),
		Color.rgb(71,71, 70),
		Color.rgb(52,52, 52),
		Color.rgb(42,42, 42),
		Color.rgb(43,37,34),
		Color.rgb(21,21,21),
		Color.rgb(13,13,13)
	};
	
	public static int getFilterColor(String categoryName, int position) {
		// Position -1 returns 0, which is Color.TRANSPARENT. Any other position must be within the
		// chosen palette's length (10 for beauty, 13 for ordinary, 12 otherwise) or the array
		// access throws. A null category name throws on the first comparison.
		if ( position == -1 ) return 0;

		int color = 0;
		
		if ( categoryName.equalsIgnoreCase("Natural Beauty") ) {
		
			 color = BEAUTY_FILTER_COLORS[position];
		 
		} else if ( categoryName.equalsIgnoreCase("Ordinary Moment") ) {
		
			color = ORDINARY_FILTER_COLORS[position];
		
		} else if ( categoryName.equalsIgnoreCase("Art Color") || categoryName.equalsIgnoreCase("Fine Monotone") ) {
		
			color = FINE_ART_FILTER_COLORS[position];
		
		} else {
		
			color = BASIC_FILTER_COLORS[position];
		}
		
		return color;
	}
}
