/*
 * Maps each UI color role to a packed ARGB int. asColor walks an if-chain that compares the
 * constant with each role and returns the Color.argb value of the first match. Several roles share
 * one value: ACTION_BACKGROUND and COLLAGE_EDIT_BACKGROUND are both opaque 18,18,18, and
 * BAR_LINE_COLOR and COLLAGE_EDIT_BOTTOM_BACKGROUND are both opaque white.
 */
package com.privodex.Moldiv.main.util;

import android.graphics.Color;

public class UIColor {
    /**
     * The order of the constants means nothing to asColor, which tests identity and not ordinal,
     * so the groups exist only in the comments.
     */
    public enum UIPointColorType{

        TEXT_DEFAULT,			/// 글씨 하얀색
        TEXT_HIGHLIGHTED_DARK,	/// 글씨, 아이콘 회색

        ORANGE,
        SKY_BLUE,
		BANNER,

        /*
         *  배경 컬러
         */

        MAIN_BACKGROUND,		/// 메인 루트 배경색
        ACTION_BACKGROUND,
        OVERLAY,
        GLASS_OVERLAY,
        MAIN_SIDE_VIEW_BACKGROUND,
        BEAUTY_PINK,

        GLASS_ACTION,

        // collage
        COLLAGE_MAIN_BACKGROUND,
        COLLAGE_EDIT_BACKGROUND,
        COLLAGE_TOP_NOTICE_BACKGROUND,
        COLLAGE_EDIT_BOTTOM_BACKGROUND,
        COLLAGE_ACTION_OVERLAY_BACKGROUND,

        // bar
        BAR_LINE_COLOR,

        RED_BADGE
        ;

        /**
         * Color.argb packs alpha, red, green and blue into one byte each, with alpha highest.
         * ORANGE becomes 0xFFFF8823, since 136 is 0x88 and 35 is 0x23.
         */
        public final int asColor() {

            if (this ==ORANGE)
            {
                return Color.argb(255, 255, 136, 35);				// 오렌지 색상
            }
            else if (this == SKY_BLUE)
            {
                return Color.argb(255, 107, 214, 255);
            }
            else if (this == BEAUTY_PINK)
            {
                return Color.argb(255, 255, 109, 156);				// Pink
            }
            else if (this == BANNER)
            {
                return Color.argb(255, 64, 177, 221);				// 배너 블루 색상
            }
            else if (this == TEXT_DEFAULT)
            {
                return Color.WHITE;
            }
            else if(this == TEXT_HIGHLIGHTED_DARK)
            {
                return Color.argb(255, 153, 153, 153); 			//99
            }
            else if(this == MAIN_BACKGROUND)
            {
                return Color.argb(255, 28, 28, 28);
            }
            else if(this == ACTION_BACKGROUND)
            {
                return Color.argb(255, 18, 18, 18);
            }
            else if(this == OVERLAY)
            {
                return Color.argb(153, 0, 0, 0);					//0.6f
            }
            else if(this == GLASS_OVERLAY)
            {
                return Color.argb(229, 28, 28, 28);				// 0.9f
            }
            else if(this == GLASS_ACTION)
            {
                return Color.argb(216, 16, 17, 18);				// alpha 0.85f
            }
            else if(this == MAIN_SIDE_VIEW_BACKGROUND)
            {
                return Color.argb(255, 35, 35, 35);
            }
            else if (this == COLLAGE_MAIN_BACKGROUND)
            {
                return Color.argb(255, 36, 36, 36);				// 컬라주 메인 배경색
            }
            else if (this == COLLAGE_EDIT_BACKGROUND)
            {
                return Color.argb(255, 18, 18, 18);				// 컬라주 에디트 배경색
            }
            else if (this == COLLAGE_TOP_NOTICE_BACKGROUND)
            {
                // Alpha 127 of 255 is about half opacity over black.
                return Color.argb(127, 0, 0, 0);
            }
            else if (this == COLLAGE_EDIT_BOTTOM_BACKGROUND)
            {
                return Color.argb(255, 255, 255, 255);
            }
            else if(this == COLLAGE_ACTION_OVERLAY_BACKGROUND)
            {
                // Alpha 216 is about 0.85 opacity, the same as GLASS_ACTION, but over a lighter
                // gray.
                return Color.argb(216, 26, 26, 26);
            }
            else if (this == BAR_LINE_COLOR)
            {
                return Color.argb(255, 255, 255, 255);
            } else if (this == RED_BADGE) {
                return Color.argb(255, 255, 73, 73);
            }
            // Every constant currently has a branch. A constant added without one falls through to
            // 0, which is fully transparent black.
            return 0;
        }
    }
}
