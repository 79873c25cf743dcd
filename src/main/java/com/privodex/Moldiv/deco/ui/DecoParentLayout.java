/*
 * A container for decoration items that clips its children either to a rectangle or to a path
 * mask. It also keeps static geometry that the items read: clipRect, savedFrameRatio and a tablet
 * configuration ratio. setClipRect stores the new area, updates the per-orientation rects and
 * ratios, and, when isFrameRatioChange is set, tells every item in DecoLayout.deco_list to
 * reposition from the old rect to the new one. setClipPath renders the path into an offscreen mask
 * placed at clipRect's top-left, so clipRect should be set first. The view size from onSizeChanged
 * must also be known first. dispatchDraw applies either form of clipping when toggleClippingFlag
 * has turned it on.
 */
package com.privodex.Moldiv.deco.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.lib.others.JBDevice;

public class DecoParentLayout extends RelativeLayout {

	private Paint normal_paint, xfer_paint;

	public static Rect clipRect = new Rect();
	public static Path clipPath;
	private Bitmap maskBufferBitmap;
	private RectF maskPathRect;

	private boolean exceptionPreRectForStartStitchMode = true;

	private boolean isClipping;

	private static float changedFrameRatio = 1;
	public boolean isFrameRatioChange;

	private int viewW, viewH;

	public static float savedFrameRatio = 1;

	private static Rect basicSavedRect;
	private static int basicSavedOrientation;
	private static float currentConfigurationRatio = 1;
	public static Rect mainLandRect;
	public static Rect mainPortRect;
	private float ratio;
	private static float curClipRectHeight = 0;
	private static float preClipRectHeight = 0;
	public DecoParentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		maskPathRect = new RectF();
		normal_paint = new Paint();
		normal_paint.setAntiAlias(true);
		normal_paint.setStyle(Paint.Style.FILL);
		normal_paint.setColor(Color.BLACK);

		xfer_paint = new Paint();
		xfer_paint.setFilterBitmap(true);
		xfer_paint.setStyle(Paint.Style.FILL);
		xfer_paint.setColor(Color.argb(255, 0, 0, 0));
		// DST_IN keeps the already drawn children only where the mask is opaque. The hardware
		// layer gives the view its own buffer, so the mask clears only this view's pixels.
		xfer_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		setLayerType(View.LAYER_TYPE_HARDWARE, null);

	}

	/**
	 * Resets the clip geometry and two ratios; savedFrameRatio and the saved basic rect keep their
	 * values.
	 */
	public static void cleanRatioValues() {

		clipRect = new Rect();
		clipPath = null;

		changedFrameRatio = 1;
		currentConfigurationRatio = 1;
	}

	/**
	 * Reports how far the stitch clip height shrank: 1200 before and 900 now gives 300. Growth is
	 * clamped to 0.
	 */
	public static float getChangedClipRectHeight() {
		float dif = preClipRectHeight - curClipRectHeight;
		if(dif < 0) dif = 0;
		return dif;
	}
	/**
	 * The configuration ratio applies only on tablets outside Stitch layouts; everywhere else it
	 * is 1.
	 */
	public static float getCurrentConfigurationRatio() {
		Layout.LayoutType layoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();
		if(JBDevice.getScreenType().isTablet() && layoutType != Layout.LayoutType.Stitch)
			return currentConfigurationRatio;
		else
			return 1;
	}

	/**
	 * Returns the stored rect for the orientation in which the basic rect was first captured.
	 */
	private static Rect getSavedBasicClipRect() {

		return basicSavedOrientation == Configuration.ORIENTATION_LANDSCAPE ? mainLandRect : mainPortRect;

	}

	/**
	 * The first call fixes basicSavedRect and its orientation; later calls only refresh the rect
	 * for the current orientation. The ratio compares the current rect's width if it is wider than
	 * tall, otherwise its height, against the same side of the basic rect. A basic rect of
	 * 1000x800 and a landscape rect of 1600x900 give 1.6.
	 */
	private void setDefaultItemScale() {

		Layout.LayoutType layoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();

		int selectedOrientation = getResources().getConfiguration().orientation;

		if(selectedOrientation == Configuration.ORIENTATION_LANDSCAPE) {

			mainLandRect = new Rect(clipRect);
			if(basicSavedRect == null) {
				basicSavedRect = new Rect(clipRect);
				basicSavedOrientation = Configuration.ORIENTATION_LANDSCAPE;
			}

		} else {

			mainPortRect = new Rect(clipRect);
			if(basicSavedRect == null) {
				basicSavedRect = new Rect(clipRect);
				basicSavedOrientation = Configuration.ORIENTATION_PORTRAIT;
			}

			mainPortRect = new Rect(clipRect);

		}

		float value;

		if(layoutType == Layout.LayoutType.Stitch) {
			value = 1;
		} else {

			float curV, basicV;

			if(selectedOrientation != Configuration.ORIENTATION_LANDSCAPE) {

				if (mainPortRect.width() > mainPortRect.height()) {
					curV = mainPortRect.width();
					basicV = basicSavedRect.width();
				} else {
					curV = mainPortRect.height();
					basicV = basicSavedRect.height();
				}

			} else {

				if(mainLandRect.width() > mainLandRect.height()) {
					curV = mainLandRect.width();
					basicV = basicSavedRect.width();
				} else {
					curV = mainLandRect.height();
					basicV = basicSavedRect.height();
				}

			}

			ratio = curV / basicV;
			value = ratio;

		}

		currentConfigurationRatio = value;

	}

	public static void setPrevClipRectHeight() {

		if(LayoutManager.sharedInstance().getCurrentLayout() != null && LayoutManager.sharedInstance().getCurrentLayout().getType() != null) {

			if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch) {
				preClipRectHeight = clipRect.height();
			}

		}

	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		if(isClipping && clipPath == null) {

			if(!DecoLayout.deco_list.isEmpty()) {

				removeBitmap();
				canvas.clipRect(clipRect);

			}
		}

		super.dispatchDraw(canvas);

		if(isClipping && clipPath != null) {

			if(!DecoLayout.deco_list.isEmpty()) {

				BitmapDrawable imgDrawable = new BitmapDrawable(getResources(), maskBufferBitmap);
				imgDrawable.setBounds(0, 0, viewW, viewH);

				imgDrawable.getPaint().set(xfer_paint);
				imgDrawable.draw(canvas);
			}
		}

	}

	/**
	 * Each orientation's rect is filled by setDefaultItemScale and stays null until that has run
	 * in that orientation.
	 */
	public Rect getSavedClipRect() {

		int selectedOrientation = getResources().getConfiguration().orientation;

		return selectedOrientation == Configuration.ORIENTATION_LANDSCAPE ? mainLandRect : mainPortRect;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewW = w;
		this.viewH = h;
	}

	public void removeBitmap() {

		if(maskBufferBitmap != null) {

			maskBufferBitmap.recycle();
			maskBufferBitmap = null;
		}
	}

	/**
	 * createBitmap rejects a zero size, so onSizeChanged must have run. The path is scaled to its
	 * own bounds and painted opaque black at clipRect's top-left.
	 */
	public void setClipPath(Path path) {

		if(path != null) {

			removeBitmap();

			maskBufferBitmap = Bitmap.createBitmap(viewW, viewH, Bitmap.Config.ARGB_8888);
			Canvas maskBufferCanvas = new Canvas(maskBufferBitmap);

			path.computeBounds(maskPathRect, true);
			ShapeDrawable sd = new ShapeDrawable(new PathShape(path, maskPathRect.width(), maskPathRect.height()));
			sd.setBounds(clipRect.left, clipRect.top, (int)(clipRect.left + maskPathRect.width()), (int)(clipRect.top + maskPathRect.height()));

			sd.getPaint().set(normal_paint);
			sd.draw(maskBufferCanvas);

		}

	}

	public void setClipRect(Rect rect) {

		Layout.LayoutType layoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();

		if(layoutType == Layout.LayoutType.Stitch) {
			if(rect.height() > 0) curClipRectHeight = rect.height();
		}

		Rect prevClipRect;

		// The first rect is compared with an empty one. Dividing by its zero width gives Infinity,
		// which is reset to 1 below. The flag is cleared only after a non-Stitch call, so Stitch
		// calls keep using an empty previous rect.
		if (exceptionPreRectForStartStitchMode) {
			prevClipRect = new Rect();

		} else {
			prevClipRect = new Rect(clipRect);
		}

		Rect changedClipRect = new Rect(rect);
		// The items are placed, clipped and saved against the shared clip rect.
		clipRect.set(rect);

		changedFrameRatio = Math.min((float) changedClipRect.width() / prevClipRect.width(), (float) changedClipRect.height() / prevClipRect.height());

		if(Float.isInfinite(changedFrameRatio)) changedFrameRatio = 1;

		// An empty new rect gives NaN (0/0) or 0, and then the orientation rects and configuration
		// ratio stay unchanged.
		if(!Float.isNaN(changedFrameRatio) && changedFrameRatio != 0.0f) {
			setDefaultItemScale();
		}

		if(isFrameRatioChange) {

			Rect basicClipRect = getSavedBasicClipRect();

			float defaultUnit, changedUnit;

			// Both values measure the same side, chosen by the saved rect's shape. A basic rect of
			// 1000x800 that is now 1200x900 gives savedFrameRatio 1.2.
			if(basicClipRect.width() > basicClipRect.height()) {
				defaultUnit = Math.max(basicSavedRect.width(), basicSavedRect.height());
				changedUnit = Math.max(basicClipRect.width(), basicClipRect.height());
			} else {
				defaultUnit = Math.min(basicSavedRect.width(), basicSavedRect.height());
				changedUnit = Math.min(basicClipRect.width(), basicClipRect.height());
			}

			savedFrameRatio = changedUnit/defaultUnit;

			for(int i = 0; i < DecoLayout.deco_list.size(); i++) {

				DecoLayout.deco_list.get(i).setNewStampPositionForRatio(prevClipRect, changedClipRect);
				DecoLayout.deco_list.get(i).invalidate();
			}
		}

		// Runs last, so the comparison above uses the empty rect on this call.
		if(exceptionPreRectForStartStitchMode && layoutType != Layout.LayoutType.Stitch) exceptionPreRectForStartStitchMode = false;

	}

	/**
	 * Redraws at once so the new clip mode takes effect.
	 */
	public void toggleClippingFlag(boolean isClipping) {
		this.isClipping = isClipping;
		invalidate();
	}
}
