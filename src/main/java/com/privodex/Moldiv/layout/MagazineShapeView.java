/*
 * Paints a solid background color, either over the whole view or, when a path is set, only inside
 * that path. Path drawing goes through an offscreen bitmap, so the optional outline stroke, drawn
 * with CLEAR, can erase a 1dp band along the path edge before the result reaches the screen.
 */
package com.privodex.Moldiv.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import com.privodex.Moldiv.others.Util;

public class MagazineShapeView extends View {

	private Path path = null;
	
	private int bgColor = 0;
	
	private boolean onePXCorrection = false;
	
	private Paint fill_paint = null, stroke_paint = null;
	
	public MagazineShapeView(Context context) {
		super(context);
		
		fill_paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		fill_paint.setAntiAlias(true);
		fill_paint.setStyle(Paint.Style.FILL);
		
		stroke_paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		stroke_paint.setAntiAlias(true);
		stroke_paint.setStyle(Paint.Style.STROKE);
		// CLEAR erases pixels wherever the stroke touches in the offscreen bitmap.
		stroke_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		stroke_paint.setStrokeWidth(Util.changeDipToPixels(context, 1));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		if (path == null) {
			canvas.drawColor(bgColor);
			return;
		}
		
		// A new bitmap the size of the view is created on every draw.
		Bitmap shape_bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas shape_canvas = new Canvas(shape_bitmap);

		shape_canvas.drawPath(path, fill_paint);
		if (onePXCorrection) {
			shape_canvas.drawPath(path, stroke_paint);
		}
		
		canvas.drawBitmap(shape_bitmap, 0, 0, null);
	}
	
	public void setBGColor(int color) {
		bgColor = color;
		fill_paint.setColor(bgColor);
	}

	public void setPath(Path path) {
		this.path = path;
	}
	
	public void setUseOnePXCorrection(boolean enabled) {
		onePXCorrection = enabled;
	}
}
