/*
 * RelativeLayout counterpart of PopUpLinearLayout, with the same tablet-only stroke-and-mask
 * drawing, a thinner stroke and a second outline without an arrow. setClipPath and
 * setClipPathWithoutArrow replace the stored path without invalidating, so the new shape appears
 * on the next redraw, such as the one setDrawFlag triggers. drawFlag starts false, so nothing is
 * masked until setDrawFlag(true).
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
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBDevice;

import java.util.ArrayList;

public class PopUpRelativeLayout extends RelativeLayout {

	/**
	 * Arrow depth, and half-width of the arrow base, in pixels, used by setClipPath.
	 */
	private final int ARROW_SIZE = 8;
	private boolean drawFlag;
	private Path clipPath;
	private Paint normal_paint;
	private Paint xfer_paint;
	private Paint line_paint;
	
	public PopUpRelativeLayout(Context context, AttributeSet attrs) {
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
		xfer_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		line_paint.setAntiAlias(true);
		line_paint.setStyle(Paint.Style.STROKE);
		line_paint.setColor(Color.parseColor("#333333"));
		line_paint.setStrokeWidth(1.5f);
		
		// The software layer gives dispatchDraw an offscreen bitmap for the DST_IN mask to cut.
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, normal_paint);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
		if (!JBDevice.getScreenType().isTablet()) {
			return;
		}
		
		if (clipPath != null && drawFlag) {
			// The outline stroke is drawn first and is then trimmed by the mask along with the
			// children.
			canvas.drawPath(clipPath, line_paint);
			
			// The mask bitmap matches the canvas size, is rebuilt on each draw and is recycled
			// right after use.
			Bitmap alphaMask = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas tempCanvas = new Canvas(alphaMask);
			
			ShapeDrawable bg = new ShapeDrawable(new PathShape(clipPath, canvas.getWidth(), canvas.getHeight()));
			bg.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			bg.getPaint().set(normal_paint);
			// Filling the path into the bitmap makes pixels opaque exactly inside the outline,
			// which is all the DST_IN pass reads.
			bg.draw(tempCanvas);
			
			BitmapDrawable mask = new BitmapDrawable(getResources(), alphaMask);
			mask.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			mask.getPaint().set(xfer_paint);
			mask.draw(canvas);
			
			alphaMask.recycle();
		}
	}
	
	/**
	 * Builds the same rounded body and downward arrow as PopUpLinearLayout, with radius 15. A
	 * non-positive x centres the arrow: width 200 with x = 0 puts the tip at (100, height).
	 */
	public void setClipPath(float width, float height, float x) {
		float radius = 15.f;
		float arrow = ARROW_SIZE;
		clipPath = new Path();
		
		if (x <= 0) {
			x = width/2.f;
		}

		clipPath.moveTo(x, 0);
		clipPath.lineTo(width - radius, 0);
		ArrayList<PointF> positions = JBMath.makeCubicRoundPoints(new PointF(width - radius, 0), new PointF(width, radius));
		clipPath.cubicTo(positions.get(1).x, positions.get(1).y, positions.get(2).x, positions.get(2).y, positions.get(3).x, positions.get(3).y);
		positions.clear();
		// The right edge stops at height − radius − arrow so the corner curve ends on the body
		// bottom at height − arrow.
		clipPath.lineTo(width, height - radius - arrow);
		positions = JBMath.makeCubicRoundPoints(new PointF(width, height - radius - arrow), new PointF(width - radius, height - arrow));
		clipPath.cubicTo(positions.get(1).x, positions.get(1).y, positions.get(2).x, positions.get(2).y, positions.get(3).x, positions.get(3).y);
		positions.clear();
		// The arrow base runs from x + 8 to x − 8 along y = height − arrow, with the tip at (x,
		// height).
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
	}
	
	/**
	 * Builds a plain rounded rectangle over the full height with radius 15. It starts at the top
	 * middle and passes the bottom middle, both points on straight edges, so they add no visible
	 * corner.
	 */
	public void setClipPathWithoutArrow(float width, float height) {
		float radius = 15.f;
		clipPath = new Path();
		
		clipPath.moveTo(width/2.f, 0);
		clipPath.lineTo(width - radius, 0);
		ArrayList<PointF> positions = JBMath.makeCubicRoundPoints(new PointF(width - radius, 0), new PointF(width, radius));
		clipPath.cubicTo(positions.get(1).x, positions.get(1).y, positions.get(2).x, positions.get(2).y, positions.get(3).x, positions.get(3).y);
		positions.clear();
		clipPath.lineTo(width, height - radius);
		positions = JBMath.makeCubicRoundPoints(new PointF(width, height - radius), new PointF(width - radius, height));
		clipPath.cubicTo(positions.get(1).x, positions.get(1).y, positions.get(2).x, positions.get(2).y, positions.get(3).x, positions.get(3).y);
		positions.clear();
		clipPath.lineTo(width/2.f, height);
		clipPath.lineTo(radius, height);
		positions = JBMath.makeCubicRoundPoints(new PointF(radius, height), new PointF(0, height - radius));
		clipPath.cubicTo(positions.get(1).x, positions.get(1).y, positions.get(2).x, positions.get(2).y, positions.get(3).x, positions.get(3).y);
		positions.clear();
		clipPath.lineTo(0, radius);
		positions = JBMath.makeCubicRoundPoints(new PointF(0, radius), new PointF(radius, 0));
		clipPath.cubicTo(positions.get(1).x, positions.get(1).y, positions.get(2).x, positions.get(2).y, positions.get(3).x, positions.get(3).y);
		positions.clear();
		clipPath.close();
	}
	
	/**
	 * Stores the flag and invalidates, which is also what brings a newly set path on screen.
	 */
	public void setDrawFlag(boolean flag) {
		this.drawFlag = flag;
		invalidate();
	}
	
}
