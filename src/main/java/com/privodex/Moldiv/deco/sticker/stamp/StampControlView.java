/*
 * Shows one stamp as a DecoControlView, built either from a StampInfo's drawable or from a
 * drawable passed in. It hit-tests touches against the stamp's bounds and against a square scale
 * handle centered on the top-right corner.
 */
package com.privodex.Moldiv.deco.sticker.stamp;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.privodex.Moldiv.deco.ui.DecoControlView;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.lib.others.JBDevice;

public class StampControlView extends DecoControlView {

	/**
	 * A drawable resource id; when it is non-zero, getStampDrawable loads it instead of using
	 * stampInfo.
	 */
	public Integer 		stamp_index = 0;
    public boolean      isTempSelectedItem = false;
    public String       stamp_path = "";
	public StampInfo stampInfo;


	public StampControlView(Context context, int type, StampInfo stampInfo) {

		super(context, type, StampInfo.getStampDrawable(context, stampInfo));

		this.stampInfo = stampInfo;
	}

	public StampControlView(Context context, int type, StampInfo stampInfo, Drawable drawable) {

		super(context, type, drawable);

		this.stampInfo = stampInfo;
	}

	public StampControlView(Context context, int index) {
		super(context);
	}

	public StampControlView(Context context, int type, int w, int h, StampInfo stampInfo) {
		super(context, type, w, h, StampInfo.getStampDrawable(context, stampInfo));
		this.stampInfo = stampInfo;
	}

	public StampControlView(Context context, int type, int w, int h, StampInfo stampInfo, Drawable drawable) {
		super(context, type, w, h, drawable);
		this.stampInfo = stampInfo;
	}

	/**
	 * Resolves the drawable in order: resource id first, then the magazine attachment, then a
	 * bitmap decoded from stamp_path.
	 */
	public Drawable getStampDrawable()
	{
		if(stamp_index != 0)
		{
			return	context.getResources().getDrawable(stamp_index);
		}
		else {
			if(stampInfo.isMagazineItem()){
				return stampInfo.getMagazineAttachment().sourceImage(context);
			}
			else {
				return new BitmapDrawable(this.getResources(), stamp_path);
			}
		}
	}

	public StampInfo getStampInfo() {
		return stampInfo;
	}

	/**
	 * Clears the view flags and releases size_button, setting it to null so a second dispose skips
	 * it.
	 */
	@Override
	public void dispose() {
		
		isViewSet = false;
		drawFlag = false;
		
		if(size_button != null){
			size_button.recycle();
			size_button = null;
		}
	}

	@Override
	public TouchStatus checkTouch(float touchX, float touchY) {

		// Works on a copy, so the tablet scaling below leaves item_rect unchanged.
		RectF bounds = new RectF(item_rect);
		
		// On tablets the bounds are scaled about their center by the layout's configuration ratio
		// before hit-testing.
		if(JBDevice.getScreenType().isTablet()){
			
			Matrix matrix = new Matrix();
			float scale = DecoParentLayout.getCurrentConfigurationRatio();

			matrix.setScale(scale, scale, item_rect.centerX(), item_rect.centerY());
			matrix.mapRect(bounds);
		}
		
		// The tests below read mapped_point, which is filled from the touch position here.
		mappingPosition(touchX, touchY);

		float scale = getScale();

		// The handle is a square of side 2 × buttonW / scale centered on the bounds' top-right
		// corner; for example, buttonW 40 and scale 2 give a 40px square from right − 20 to right
		// + 20.
		int size_button_x = (int) (bounds.right - (buttonW / scale));
		int size_button_y = (int) (bounds.top - (buttonW / scale));
		int size_button_w = (int) ((buttonW * 2) / scale);
		int size_button_h = (int) ((buttonW * 2) / scale);

		Rect scale_rect = new Rect(size_button_x,size_button_y,size_button_x+size_button_w, size_button_y+size_button_h); // Find out the scale button position.
		
		// The handle is tested first, so a touch where the handle overlaps the stamp counts as
		// SCALE.
		if(scale_rect.contains((int) mapped_point.x, (int) mapped_point.y)) {

			return TouchStatus.SCALE;
		}else if(bounds.contains(mapped_point.x, mapped_point.y)){

			return TouchStatus.STAMP;

		}else {
			return TouchStatus.NONE;
		}
	}

}
