package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Square frame whose background color, border proportion and corner percent reach the children
 * through updateChildren.
 */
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
		setBackgroundColor(0xFFFFFFFF);
	}

	private android.graphics.Bitmap getResultImage() {
		int mS = CollageUtils.screenWidth;
		int k = mS;
		Bitmap b = null;
		// after each out-of-memory failure retry with a smaller size
		for (int i = 2; i < 10; i++) {
			try {
				MeasureSpec.makeMeasureSpec(k, (MeasureSpec.EXACTLY));
				layout(0, 0, k, k);
				b = Bitmap.createBitmap(k, k, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(b);
				draw(c);
				return b;
			} catch (OutOfMemoryError e) {
				// Caches are emptied so the next, smaller attempt has more memory.
				BitmapPool.getInstance().clear();
				BitmapCache.getInstance().cache.clear();
				System.gc();
				if (b != null) {
					if (b.isRecycled() == false) {
						b.recycle();
					}
				}
				e.printStackTrace();
				// Each retry shrinks the side to screen width / i; for 1080 the sides tried are
				// 1080, 540, 360, down to 120.
				k = mS / i;
			}
		}
		if (b != null) {
			if (b.isRecycled() == false) {
				return b;
			}
		}
		throw new OutOfMemoryError("no mem for bitmap size " + k + "x" + k);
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
		// At proportion 1 the border is 30/450 of the width; width 900 at the default 0.5 gives 30
		// px.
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
		// Children are sized from the width alone because the frame is square.
		onSizeMeasured(parentWidth);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mS = MeasureSpec.getSize(heightMeasureSpec);
		int finalWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Both sides end up as the smaller of width and height, so 1080x1500 is measured as
		// 1080x1080.
		int mAd = (int)(mS * 1.0f + 0.5);
		boolean mAdEqOrLs = finalWidth > mAd;
		if (mAdEqOrLs == false) {
			mS = (int)(finalWidth / 1.0f + 0.5);
		} else {
			finalWidth = mAd;
		}
		super.onMeasure(MeasureSpec.makeMeasureSpec(finalWidth, (MeasureSpec.EXACTLY)), MeasureSpec.makeMeasureSpec(mS, (MeasureSpec.EXACTLY)));
	}

	@Override
	public void setBackgroundColor(int color) {
		this.color = color;
		super.setBackgroundColor(color);
		// Children take the new value before the relayout and redraw.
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
		this.dirty = dirty;
	}

}
