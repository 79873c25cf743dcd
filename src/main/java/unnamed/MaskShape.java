/*
 * Base Drawable for masks that paint color everywhere outside a shape. Subclasses supply the
 * outline by overriding buildPath. setBounds rebuilds the path with an inverse even-odd fill, and
 * draw fills it. Alpha and color filters are ignored, and color starts at 0 until setColor.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class MaskShape extends Drawable {

	/**
	 * Stays null until setBounds runs, so draw skips painting until bounds are set.
	 */
	private Path path = null;
	private Paint paint = new Paint();
	protected int color;

	/**
	 * create a copy of shape
	 */
	protected MaskShape copy() {
		MaskShape newMask = null;
		try {
			newMask = getClass().newInstance();
			newMask.color = color;
			newMask.setBounds(getBounds());

		} catch (final InstantiationException e) {
			newMask = new MaskShape();
			newMask.color = color;
			newMask.setBounds(getBounds());
		} catch (final IllegalAccessException e) {
			newMask = new MaskShape();
			newMask.color = color;
			newMask.setBounds(getBounds());
		}
		return newMask;
	}

	/**
	 * set color of mask
	 */
	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * build a path for shape
	 */
	protected void buildPath(int left, int top, int right, int bottom, Path path) {
		path.addRect(new RectF(left, top, right, bottom), Path.Direction.CCW);
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return copy();
	}

	@Override
	public void draw(Canvas canvas) {
		if (path != null) // if path is built
		{
			canvas.save();
			paint.setColor(color);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG); // antialias!!
			canvas.drawPath(path, paint);
			canvas.restore();
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		path = new Path();
		buildPath(left, top, right, bottom, path);
		// Inverse fill paints everything outside the outline. Even-odd also paints regions that
		// overlapping contours cover an even number of times.
		path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}
}
