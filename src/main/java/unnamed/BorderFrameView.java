/*
 * Hosts collage cells in a white, square frame and turns border, corner and color settings into
 * updates to the child views. onMeasure forces a square, measureChildWithMargins reports its side
 * through onSizeMeasured, and each setter stores its value, calls updateChildren, then requests
 * layout and a redraw. The constructor's setBackgroundColor call runs updateChildren and
 * invalidate before any subclass field is assigned, so subclass overrides must tolerate that.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

public class BorderFrameView extends FrameLayout {

	private double borderProportion = 0.5;
	private double cornersPercent;

	private int color;
	protected DisplayOptions options;
	private boolean dirty;

	public BorderFrameView(Context context) {
		super(context);
		DisplayOptions.DisplayOptionsBuilder builder = new DisplayOptions.DisplayOptionsBuilder();
		builder.cacheInMemory = true;
		builder.cacheOnDisk = true;
		builder.considerExifParams = true;
		this.options = builder.build();
		this.dirty = false;
		setBackgroundColor(Color.WHITE);
	}

	private android.graphics.Bitmap getResultImage() {
		int screenWidth = CollageUtils.screenWidth;
		int size = screenWidth;
		Bitmap bitmap = null;
		// after each out-of-memory failure retry with a smaller size
		for (int i = 2; i < 10; i++) {
			try {
				// Starts at the full screen width and shrinks to screenWidth / i after each
				// failure, so 1080 gives tries of 1080, 540, 360 and so on, eight tries at most.
				MeasureSpec.makeMeasureSpec(size, (MeasureSpec.EXACTLY));
				layout(0, 0, size, size);
				bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				draw(canvas);
				return bitmap;
			} catch (OutOfMemoryError e) {
				BitmapPool.getInstance().clear();
				BitmapCache.getInstance().cache.clear();
				System.gc();
				if (bitmap != null) {
					if (bitmap.isRecycled() == false) {
						bitmap.recycle();
					}
				}
				e.printStackTrace();
				size = screenWidth / i;
			}
		}
		if (bitmap != null) {
			if (bitmap.isRecycled() == false) {
				return bitmap;
			}
		}
		throw new OutOfMemoryError("no mem for bitmap size " + size + "x" + size);
	}

	protected void onSizeMeasured(int newSize) {
		// to be implemented in child
	}

	public boolean isAllVisible() {
		return false;
	}

	protected void updateChildren() {
		// to be implemented in child
	}

	public int getBorderWidth() {
		// Scales with the frame width, 30 px per 450 px at proportion 1, so proportion 0.5 on a
		// 900 px frame gives 0.5 * 900 * 30 / 450 = 30.
		return (int)(borderProportion * getWidth() * 30 / 450);
	}

	public int getColor() {
		return color;
	}

	public double getCornersPercent() {
		return cornersPercent;
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
		super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
		int parentWidth = MeasureSpec.getSize(parentWidthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(parentHeightMeasureSpec);
		// Passes the side from the exact square spec built in onMeasure, so the subclass can size
		// its cells from it each time the frame measures a child.
		onSizeMeasured(parentWidth);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int finalHeight = MeasureSpec.getSize(heightMeasureSpec);
		int finalWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Keeps the shorter side for both: 1080 wide by 1500 tall becomes 1080 x 1080, and 1200
		// wide by 800 tall becomes 800 x 800.
		int sideFromHeight = (int)(finalHeight * 1.0f + 0.5);
		boolean widerThanTall = finalWidth > sideFromHeight;
		if (widerThanTall == false) {
			finalHeight = (int)(finalWidth / 1.0f + 0.5);
		} else {
			finalWidth = sideFromHeight;
		}
		super.onMeasure(MeasureSpec.makeMeasureSpec(finalWidth, (MeasureSpec.EXACTLY)), MeasureSpec.makeMeasureSpec(finalHeight, (MeasureSpec.EXACTLY)));
	}

	@Override
	public void setBackgroundColor(int color) {
		// Stored so that subclasses can pass it to their cells in updateChildren.
		this.color = color;
		super.setBackgroundColor(color);
		updateChildren();
		requestLayout();
		invalidate();
	}

	public void setBitmap(Bitmap bitmap) {
		// To be done by child
	}

	public void setBorderProportion(double proportion) {
		this.borderProportion = proportion;
		updateChildren();
		requestLayout();
		invalidate();
	}

	public void setCorners(double cornersPercent) {
		this.cornersPercent = cornersPercent;
		updateChildren();
		requestLayout();
		invalidate();
	}

	public void setDirty(boolean dirty) {
		// Only records the flag, and unlike the other setters it triggers no update or redraw.
		this.dirty = dirty;
	}

}
