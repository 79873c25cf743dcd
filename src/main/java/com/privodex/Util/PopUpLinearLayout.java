/*
 * LinearLayout that, on tablet screens, draws itself as a rounded popup with a downward arrow.
 * setClipPath builds the outline from a size and an arrow position. After the children are drawn,
 * dispatchDraw strokes that outline and then cuts away everything outside it with an alpha mask.
 * Nothing extra is drawn on non-tablets, before a path is set, or after setDrawFlag(false).
 */
package com.privodex.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.privodex.lib.others.JBDevice;

import java.util.ArrayList;

public class PopUpLinearLayout extends LinearLayout {
	
	private boolean drawFlag = true;
	private Path clipPath;
	private Paint normal_paint;
	private Paint xfer_paint;
	private Paint line_paint;
	
	public PopUpLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		line_paint = new Paint();	
		normal_paint = new Paint();
		xfer_paint = new Paint();
		
		normal_paint.setAntiAlias(true);
		normal_paint.setStyle(Paint.Style.FILL);
		normal_paint.setColor(Color.parseColor("#333333"));
		
		xfer_paint.setFilterBitmap(true);
		xfer_paint.setStyle(Paint.Style.FILL);
		xfer_paint.setColor(Color.argb(255, 0, 0, 0));
		// DST_IN keeps what is already drawn only where the mask has alpha, so pixels outside the
		// filled path become transparent.
		xfer_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		line_paint.setAntiAlias(true);
		line_paint.setStyle(Paint.Style.STROKE);
		line_paint.setColor(Color.parseColor("#333333"));
		line_paint.setStrokeWidth(2.f);
		
		// A software layer makes the view draw into its own bitmap, and the DST_IN mask in
		// dispatchDraw cuts that bitmap.
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, normal_paint);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
		if (!JBDevice.getScreenType().isTablet()) {
			return;
		}
		
		if (clipPath != null && drawFlag) {
			// The stroke is drawn before masking, so any part of it lying outside the filled shape
			// is removed along with the rest.
			canvas.drawPath(clipPath, line_paint);
			
			// A full-canvas ARGB bitmap is allocated on every draw and recycled once the mask has
			// been applied.
			Bitmap alphaMask = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas tempCanvas = new Canvas(alphaMask);
			
			ShapeDrawable bg = new ShapeDrawable(new PathShape(clipPath, canvas.getWidth(), canvas.getHeight()));
			bg.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			bg.getPaint().set(normal_paint);
			bg.draw(tempCanvas);
			
			BitmapDrawable mask = new BitmapDrawable(getResources(), alphaMask);
			mask.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			mask.getPaint().set(xfer_paint);
			mask.draw(canvas);
			
			alphaMask.recycle();
		}
	}
	
	/**
	 * Corner radius is 15 and arrow size is 8. The body ends at y = height − 8, and the arrow tip
	 * sits at (x, height) with its base spanning x ± 8. For example, 200×100 with x = 60 gives a
	 * body bottom at 92 and a base from 52 to 68; x is used as given.
	 */
	public void setClipPath(float width, float height, float x) {
		float radius = 15.f;
		float arrow = 8.f;
		clipPath = new Path();

		clipPath.moveTo(x, 0);
		clipPath.lineTo(width - radius, 0);
		ArrayList<PointF> positions = JBMath.makeCubicRoundPoints(new PointF(width - radius, 0), new PointF(width, radius));
		// Index 0 of the list is the current point, so only the two controls and the end go to
		// cubicTo.
		clipPath.cubicTo(positions.get(1).x, positions.get(1).y, positions.get(2).x, positions.get(2).y, positions.get(3).x, positions.get(3).y);
		positions.clear();
		
		// The side edge stops one radius above the body bottom (height − arrow), leaving room for
		// the corner curve.
		clipPath.lineTo(width, height - radius - arrow);
		positions = JBMath.makeCubicRoundPoints(new PointF(width, height - radius - arrow), new PointF(width - radius, height - arrow));
		clipPath.cubicTo(positions.get(1).x, positions.get(1).y, positions.get(2).x, positions.get(2).y, positions.get(3).x, positions.get(3).y);
		positions.clear();

		clipPath.lineTo(x + arrow, height - arrow);
		
		clipPath.lineTo(x, height);
		
		clipPath.lineTo(x - arrow, height - arrow);
		
		clipPath.lineTo(radius, height - arrow);
		positions = JBMath.makeCubicRoundPoints(new PointF(radius, height - arrow), new PointF(0, height - radius - arrow));
		clipPath.cubicTo(positions.get(1).x, positions.get(1).y, positions.get(2).x, positions.get(2).y, positions.get(3).x, positions.get(3).y);
		positions.clear();
		
		clipPath.lineTo(0, radius);
		positions = JBMath.makeCubicRoundPoints(new PointF(0, radius), new PointF(radius, 0));
		clipPath.cubicTo(positions.get(1).x, positions.get(1).y, positions.get(2).x, positions.get(2).y, positions.get(3).x, positions.get(3).y);
		positions.clear();
		
		clipPath.close();
		
		invalidate();
	}
	
	public void setDrawFlag(boolean flag) {
		this.drawFlag = flag;
		invalidate();
	}
	
}
