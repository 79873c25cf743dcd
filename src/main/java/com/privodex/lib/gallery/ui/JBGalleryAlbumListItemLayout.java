/*
 * Builds one row of the album list in code: a square cover frame on the left, holding a background
 * shape image under a cropped cover thumbnail, then a vertical text column with the album name
 * above the picture count. The constructor runs three init steps that create the child views, then
 * attaches the images to the frame and the frame and column to the row, so the init calls must run
 * before those addView calls. The owner fills the public image and text fields after construction.
 * Touches tint the row gray while pressed and reset it to white on release or cancel.
 */
package com.privodex.lib.gallery.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.lib.others.JBResource;

public class JBGalleryAlbumListItemLayout extends LinearLayout {
	
	/**
	 * Square frame sized albumListTitleImageSize per side; children stack in add order.
	 */
	private FrameLayout coverLayout;
	
	/**
	 * Stretched over the whole cover frame and added first, so it lies beneath the cover
	 * thumbnail.
	 */
	public ImageView shapeImageView;
	/**
	 * Public so the list view can tag it with the album position and give it the loaded cover
	 * bitmap.
	 */
	public ImageView albumTitleImageView;
	
	/**
	 * Vertical column placed right of coverLayout, since this row keeps LinearLayout's default
	 * horizontal orientation.
	 */
	private LinearLayout subView;
	
	/**
	 * Single line, ellipsized at the end when the name is too long.
	 */
	public TextView albumName;
	public TextView albumCount;

	/**
	 * The sizes are pixel values; both margins apply on both sides of the cover, so a size of 100
	 * with a horizontal margin of 10 takes 120 px of row width before the text.
	 */
	public JBGalleryAlbumListItemLayout(Context context, int albumListTitleImageSize, int albumListTitleImageHorizontalMargin, int albumListTitleImageVerticalMargin) {
		
		super(context);
		
		// 커버레이아웃
		initCoverLayout(context, albumListTitleImageSize, albumListTitleImageHorizontalMargin, albumListTitleImageVerticalMargin);
		// 타이틀 이미지
		initAlbumImage(context, albumListTitleImageSize);
		// 앨범텍스트
		initAlbumText(context);
		
		// Shape first, so the thumbnail draws over it.
		coverLayout.addView(shapeImageView);
		coverLayout.addView(albumTitleImageView);
		
		this.addView(coverLayout);
		this.addView(subView);
		
	}
	
    private void initAlbumImage(Context context, int albumListTitleImageSize) {
		
		shapeImageView = new ImageView(context);
		shapeImageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	    
	    albumTitleImageView = new ImageView(context);
	    // Same square as the cover frame; with CENTER_CROP and a size of 100, a 400x200 bitmap
	    // scales to 200x100 and its middle 100x100 is shown.
	    albumTitleImageView.setLayoutParams(new FrameLayout.LayoutParams(albumListTitleImageSize, albumListTitleImageSize));
	    albumTitleImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
	}

	private void initAlbumText(Context context) {
    	
		// 텍스트 좌우 마진 설정
    	int albumTitleImageNameTextMargin = (int) JBResource.getDimension("gallery_album_title_image_name_text_margin");
    	
		subView = new LinearLayout(context);
		
		LinearLayout.LayoutParams subViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The same margin separates the text from the cover and from the row end.
		subViewLayoutParams.setMargins(albumTitleImageNameTextMargin, 0, albumTitleImageNameTextMargin, 0);
		// Centres the column vertically against the taller cover frame.
		subViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		subView.setLayoutParams(subViewLayoutParams);
		subView.setOrientation(LinearLayout.VERTICAL);
		
		// album name, count text 사이의 간격
		int tvSpace = (int) JBResource.getDimension("gallery_album_name_text_image_count_text_spacing");
		
		// Album name text
		albumName = new TextView(context);
		
        LinearLayout.LayoutParams albumNameLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Half the spacing goes below the name and half above the count; integer division drops an
        // odd pixel, so both 10 and 11 give 5 + 5.
        albumNameLayoutParams.setMargins(0, 0, 0, tvSpace / 2);
        albumNameLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        albumName.setLayoutParams(albumNameLayoutParams);
        
        albumName.setEllipsize(TextUtils.TruncateAt.END);
        albumName.setMaxLines(1);
        // 가변적 height를 static으로 변경
        albumName.setIncludeFontPadding(false);
        // The size is applied as raw pixels, so the value read from JBResource is used as px.
        albumName.setTextSize(TypedValue.COMPLEX_UNIT_PX, JBResource.getDimension("gallery_album_name_text_size"));
        albumName.setTextColor(JBResource.getColor("gallery_album_name_text"));
        
        // Album count text
        albumCount = new TextView(context);
        
        LinearLayout.LayoutParams albumCountLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        albumCountLayoutParams.setMargins(0, tvSpace / 2, 0, 0);
        albumCountLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        albumCount.setLayoutParams(albumCountLayoutParams);
        
        // 가변적 height를 static으로 변경
        albumCount.setIncludeFontPadding(false);
        albumCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, JBResource.getDimension("gallery_album_image_count_text_size"));
        albumCount.setTextColor(JBResource.getColor("gallery_album_image_count_text"));
        
        subView.addView(albumName);
        subView.addView(albumCount);
        
    }

	private void initCoverLayout(Context context, int albumListTitleImageSize, int albumListTitleImageHorizontalMargin, int albumListTitleImageVerticalMargin) {
		
		coverLayout = new FrameLayout(context);
	    
	    LinearLayout.LayoutParams coverLayoutParams = new LinearLayout.LayoutParams(albumListTitleImageSize, albumListTitleImageSize);
	    coverLayoutParams.setMargins(albumListTitleImageHorizontalMargin, albumListTitleImageVerticalMargin, albumListTitleImageHorizontalMargin, albumListTitleImageVerticalMargin);

	    coverLayout.setLayoutParams(coverLayoutParams);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// The masked action ignores pointer index bits; secondary-pointer events fall to default
		// and leave the colour as it is.
		switch (event.getActionMasked()) {
			
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			
			// Pressed highlight, set again on every move event.
			this.setBackgroundColor(Color.LTGRAY);
			
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			
		    // Replaces whatever background the row had before the touch.
		    this.setBackgroundColor(Color.WHITE);
		    
			break;
			
        default:

            break;
			
		}
		
		// Super still runs, so the click listener set by the list view fires on ACTION_UP.
		return super.onTouchEvent(event);
		
	}
	
}
