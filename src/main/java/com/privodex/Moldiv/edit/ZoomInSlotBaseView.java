/*
 * A RelativeLayout that, before drawing its children, paints part of another BaseView's background
 * shifted by bgPosition, optionally masked to an SVG path shape. Masking draws the background and
 * the filled path into two full-size bitmaps, then combines them with DST_IN so only background
 * inside the path remains. The zoom-in values and originalPosition are only stored and returned
 * for callers; drawing never reads them.
 */
package com.privodex.Moldiv.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.layout.BaseView;
import com.larvalabs.svgandroid.SVGSmartPath;

public class ZoomInSlotBaseView extends RelativeLayout
{
	// background
	private BaseView bgView = null;
	/**
	 * Must be set whenever bgView is set, since drawing translates by it without a null check.
	 */
	private Point bgPosition = null;
	private PointF originalPosition = null;
	/**
	 * Cleared by makeBGTransparent, after which only the children are drawn.
	 */
	boolean shouldDrawBG = true;
	
	private SVGSmartPath clippingPath = null;
	/**
	 * Added to both the left and top of the mask, moving the path diagonally.
	 */
	private float clippingPathOffset = 0.0f;
	/**
	 * DST_IN keeps the destination only where this paint's source has alpha, scaled by that alpha.
	 */
	private Paint xfer_paint = new Paint();
	/**
	 * Fills the mask shape opaque; under DST_IN only its alpha matters, not its color.
	 */
	private Paint normal_paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	
	private float collageZoomInPrevDegree = 0.0f;
	private float collageZoomInPrevScale = 0.0f;
	private int collageZoomInPrevX = 0;
	private int collageZoomInPrevY = 0;
	
	public ZoomInSlotBaseView(Context context)
	{
		super(context);
		init(context);
	}
	
	public ZoomInSlotBaseView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	public ZoomInSlotBaseView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		normal_paint.setAntiAlias(true);
		normal_paint.setStyle(Paint.Style.FILL);
		normal_paint.setColor(Color.BLACK);

		xfer_paint.setFilterBitmap(true);
		xfer_paint.setStyle(Paint.Style.FILL);
		xfer_paint.setColor(Color.argb(255, 0, 0, 0));
		xfer_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		if (shouldDrawBG) {
			if (bgView == null) {
				// A transparent fill under the default mode leaves the canvas unchanged.
				Paint bgColorPaint = new Paint();
				bgColorPaint.setColor(Color.TRANSPARENT);
				bgColorPaint.setStyle(Paint.Style.FILL);
				bgColorPaint.setAntiAlias(true);
				canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), bgColorPaint);
				
			}
			else {
				if (this.clippingPath != null) {
					int width = canvas.getWidth();
					int height = canvas.getHeight();
					// Two full-canvas ARGB_8888 bitmaps are allocated on every draw in this
					// branch.
					Bitmap bgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					Canvas bgCanvas = new Canvas(bgBitmap);
					
					bgCanvas.save();
					// Shifts so the bgPosition point of the background lands at this view's
					// origin; with bgPosition (100, 50), the background's point (100, 50) draws at
					// (0, 0).
					bgCanvas.translate(-this.bgPosition.x, -this.bgPosition.y);
					if (Build.VERSION.SDK_INT >= 19) bgView.drawBackgroundForKitkat(bgCanvas);
					else bgView.drawBackground(bgCanvas);
					bgCanvas.restore();
					
					Path path = this.clippingPath.e();
					RectF bounds = this.clippingPath.b();
					Bitmap clipBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					Canvas clipCanvas = new Canvas(clipBitmap);
					// The shape's standard size equals the bounds set below, so the path draws
					// unscaled, only shifted.
					ShapeDrawable clipDrawable = new ShapeDrawable(new PathShape(path, bounds.width(), bounds.height()));
					// Uses the same shift as the background, plus the offset; with bgPosition
					// (100, 50) and offset 10, the mask starts at (-90, -40).
					int left = (int)(-this.bgPosition.x + this.clippingPathOffset);
					int top = (int)(-this.bgPosition.y + this.clippingPathOffset);
					clipDrawable.setBounds(left, top, (int)(left + bounds.width()), (int)(top + bounds.height()));
					clipDrawable.getPaint().set(normal_paint);
					clipDrawable.draw(clipCanvas);
					BitmapDrawable Xfermode_draw = new BitmapDrawable(getResources(), clipBitmap);
					Xfermode_draw.setBounds(0, 0, width, height);
					Xfermode_draw.getPaint().set(xfer_paint);
					// Draws the mask onto the background with DST_IN, keeping background pixels
					// only inside the path.
					Xfermode_draw.draw(bgCanvas);
					BitmapDrawable dstDrawable = new BitmapDrawable(getResources(), bgBitmap);
					dstDrawable.setBounds(0, 0, width, height);
					dstDrawable.draw(canvas);
					bgBitmap.recycle();
				}
				else {
					// Without a mask the background is drawn straight onto the canvas with the
					// same shift.
					if (Build.VERSION.SDK_INT >= 19) {
						canvas.save();
						canvas.translate(-this.bgPosition.x, -this.bgPosition.y);
						bgView.drawBackgroundForKitkat(canvas);
					}
					else {
						canvas.save();
						canvas.translate(-this.bgPosition.x, -this.bgPosition.y);
						bgView.drawBackground(canvas);
					}
					canvas.restore();
				}
			}
		}
		// Children always draw on top of the background.
		super.dispatchDraw(canvas);
	}
	
	public Point getBGPosition() {
		return this.bgPosition;
	}
	
	public BaseView getBGView() {
		return this.bgView;
	}
	
	public float getCollageZoomInPrevDegree()  {
		return this.collageZoomInPrevDegree;
	}
	
	public float getCollageZoomInPrevScale()  {
		return this.collageZoomInPrevScale;
	}
	
	public int getCollageZoomInPrevX()  {
		return this.collageZoomInPrevX;
	}
	
	public int getCollageZoomInPrevY()  {
		return this.collageZoomInPrevY;
	}
	
	public PointF getOriginalPosition() {
		return originalPosition;
	}
	
	public void makeBGTransparent() {
		this.shouldDrawBG = false;
		this.setBackgroundColor(Color.TRANSPARENT);
	}
	
	public void setBGPosition(Point bgPosition) {
		this.bgPosition = bgPosition;
	}
	
	public void setBGView(BaseView bgView) {
		this.bgView = bgView;
	}
	
	public void setClippingPath(SVGSmartPath path)
	{
		this.clippingPath = path;
	}
	
	public void setClippingPathOffset(float offset) {
		this.clippingPathOffset = offset;
	}
	
	/**
	 * Only stores the values; nothing in this view uses them.
	 */
	public void setCollageZoomInPrevStatus(int x, int y, float scale, float degree) {
		this.collageZoomInPrevX = x;
		this.collageZoomInPrevY = y;
		this.collageZoomInPrevScale = scale;
		this.collageZoomInPrevDegree = degree;
	}
	
	public void setOriginalPosition(PointF originalPosition) {
		this.originalPosition = originalPosition;
	}
}
