/*
 * Shrinks a TextView's font until its text fits the laid-out bounds. The screen-specific setters
 * call that fitter with different height caps once the view has a size. setTextViewScale first
 * sets the text size to 70% of the view height, then lowers a horizontal scale factor in 0.1 steps
 * on a copied Paint. It stops once the measured text fits 95% of the width and the size times the
 * factor fits within maxRatio of that height, then multiplies the real text size by the factor.
 */
package com.privodex.Util;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

public class SystemStringSize {

	/**
	 * 
	 * 입력된 View의 폰트 사이즈를 변경하여 주는 함수 
	 * 
	 */
	public static void setTextViewScale(final Context c, final TextView text, float maxRatio) {
		
		// The view must be laid out: a width of 0 or less returns before anything is changed.
		final int width = text.getWidth();
		final int height = (int) (text.getHeight()*0.7f);		
		
		if(width <= 0 || text == null) return;

		String string = "";
		float scaleRatio = text.getTextScaleX();
		boolean isCheck = true;
		
		
		float current_text_size = height;

		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, current_text_size);
		Paint paint = text.getPaint();
		string = text.getText().toString();

		while (isCheck) {
			// The paint's text size never changes inside the loop; only the scale factor drops,
			// and it shrinks both the measured width and the size test. For example, a height of
			// 100 gives a 70 px start; with maxRatio 0.8 the cap is 56, so the factor falls to
			// about 0.8 and the final size is about 56 px.
			current_text_size = paint.getTextSize();

			if (paint.measureText(string) <= width*0.95f
					&& current_text_size * scaleRatio <= height*maxRatio) {
					
			
				isCheck = false;
			}

			else {
				// Copying the paint keeps the view's own paint unchanged while measuring; only the
				// copy gets the narrower scale X.
				paint = new Paint(paint);
				scaleRatio -= 0.1f;
				paint.setTextScaleX(scaleRatio);
			}

		}

		// text_size과  syleRatio가 변경되었다면 text에 세팅한다.
		if(scaleRatio != text.getTextScaleX()) {
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * scaleRatio);			
		}

	}
	
	/**
	 * Fits the longer of the two texts (the second view wins a tie) and copies the resulting size
	 * to both views so they match.
	 */
	public static void setEditFrameSubMenuSize(TextView odFace, TextView coFace, Context context) {
		if (odFace != null && coFace != null) {
			int length1 = odFace.getText().toString().length();
			int length2 = coFace.getText().toString().length();
			
			TextView targetView = (length1 > length2)?odFace:coFace;
			
			if (targetView.getHeight() > 0) {
				setTextViewScale(context, targetView, 0.8f);
				
				float textSize = targetView.getTextSize();
				odFace.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				coFace.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
		}
	}
	
	public static void setGallerySelectedMsgSize(TextView view, Context context) {
		if (view != null && view.getHeight() > 0) {
			setTextViewScale(context, view, 0.4f);
		}
	}

	/**
	 * These orientation-gated setters do not check the view's height, so a view not yet laid out
	 * relies on the early width return in setTextViewScale.
	 */
	public static void setEditStampGroupPriceSize(TextView view, int orientation, Context context) {
		if (orientation > 0) {
			setTextViewScale(context, view, 0.6f);
		}
	}

	public static void setEditSaveMenuSize(TextView view, int orientation, Context context) {
		if (orientation > 0) {
			setTextViewScale(context, view, 0.4f);
		}
	}
	
	public static void setEditTapHereSize(TextView view, Context context) {
		if (view != null && view.getHeight() > 0) {
			setTextViewScale(context, view, 0.4f);
		}
	}
	
	public static void setEditStitchAddPhotoSize(TextView view, int orientation, Context context) {
		if (orientation > 0) {
			setTextViewScale(context, view, 0.6f);
		}
	}
	
	public static void setMainMagazineTitleSize(TextView view, Context context) {
		if (view != null && view.getHeight() > 0) {
			setTextViewScale(context, view, 0.6f);
		}
	}
	
	
}
