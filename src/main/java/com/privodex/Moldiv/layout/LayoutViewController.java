/*
 * Base controller that ties a Layout model to its on-screen BaseView and to the WrapView that
 * scales it inside the edit area. The change methods only write to the Layout; callers then use
 * the abstract refresh methods or refreshBackground to push the changes to the view. It also sizes
 * the view from the layout ratio, keeps the deco layer's clip in step with the view, and runs a
 * one-shot callback after a counted number of slot views finish layout.
 */
package com.privodex.Moldiv.layout;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.edit.BottomMenuController;
import com.privodex.Moldiv.edit.EditActivity;
import com.privodex.Moldiv.edit.EditArea;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Util.Executor;
import com.privodex.Util.OSVersionException;
import com.privodex.Util.Size;
import com.larvalabs.svgandroid.SVGSmartPath;

abstract public class LayoutViewController {

	public BaseView view = null;
	public WrapView wrapView = null;
	protected LayoutViewControllerDelegate delegate = null;
	protected EditArea editArea = null;
	public Layout layout = null;
	/**
	 * One-shot callback run after numberOfSlotsToCount slot views report layout; cleared once it
	 * runs.
	 */
	protected Executor executorForSlotRefreshFinish = null;
	protected boolean isPivotOn = false;

	/**
	 * Counts finished slot layouts; both counters go back to zero when the callback fires.
	 */
	protected int slotRefreshFinishObserverCounter = 0;
	protected int numberOfSlotsToCount = 0;

	
	public LayoutViewController(Context context, Layout layout) {
		this.layout = layout;
	}


	public void addNewSlotToView(int slotNumber, Executor completion) {

	}

	public void animateAppear(Executor completion) {
		
	}
	
	/**
	 * Updates the model only; call refreshBackground to show the change.
	 */
	public void changeLayoutBackground(Layout.LayoutBGType bgType, Object bitmapOrColorInt, int bgNumber, String detail) {
		layout.setBackgroundType(bgType);
		layout.setBackgroundInfo(bitmapOrColorInt);
		layout.setBackgroundNumber(bgNumber);
		layout.setBackgroundDetail(detail);

	}
	
	public void changeLayoutBorderMargin(float value) {

		
		layout.setBorderMargin(value);
	}
	
	public void changeLayoutBorderSpacing(float value) {
		layout.setBorderSpacing(value);
	}
	
	public void changeLayoutRatio(float value) {
		
		layout.setRatio(value);
	}
	
	public void changeLayoutRoundness(float value) {
		layout.setRoundness(value);
	}
	
	public void changeLayoutShadow(float value) {
		layout.setShadowStrength(value);
	}
	
	/**
	 * Needs editArea set. Places the view at rect and clips the deco layer to the same rect. It
	 * then scales wrapView uniformly by the smaller of the edit-area-to-rect width and height
	 * ratios, and shifts it so the two centers line up.
	 */
	protected void changeViewRect(Rect rect) {
		
		// view
		view.setLayoutParams(new RelativeLayout.LayoutParams(rect.width(), rect.height()));
		view.setX(rect.left);
		view.setY(rect.top);
		// deco item layout
		if (DecoLayout.deco_item_layout != null) {

			Path path = getDecoClipPath(rect);

			DecoLayout.deco_item_layout.setClipRect(rect);
			DecoLayout.deco_item_layout.setClipPath(path);
			DecoLayout.deco_item_layout.invalidate();
		}
		
		// wrapView
		Rect editAreaRect = editArea.getCurrentArea(true);
		float w = (float)editAreaRect.width() / (float)rect.width();
		float h = (float)editAreaRect.height() / (float)rect.height();
		float strokePos = (float)(editAreaRect.centerX() - rect.centerX());
		float strokeHeightPos = (float)(editAreaRect.centerY() - rect.centerY());
		
		// For a 1000x800 edit area and a 500x500 rect, w is 2 and h is 1.6, so the scale is 1.6
		// and the whole rect stays visible.
		float s = w < h ? w : h;
		wrapView.setScaleX(s);
		wrapView.setScaleY(s);
		wrapView.setTranslationX(strokePos);
		wrapView.setTranslationY(strokeHeightPos);
	}
	
	public void cleanUp() {
		
	}
	
	/**
	 * Returns null when the layout is not outside-clipped; otherwise the path is built against a
	 * rect at the origin sized like referenceRect, or like the view when referenceRect is null.
	 */
	public Path getDecoClipPath(Rect referenceRect) {
		
		if (!layout.isOutsideClipped()) {
			return null;
		}
		
		SVGSmartPath path = new SVGSmartPath(layout.getOutsideClippingPath());
		path.a(referenceRect != null ?
				new RectF(0, 0, referenceRect.width(), referenceRect.height()) :
				new RectF(0, 0, view.getWidth(), view.getHeight()));
		return path.e();
	}
	
	/**
	 * Fits the layout inside the Frame-mode edit area, with ratio as height over width, and
	 * centers it. With a 1000x1200 area and ratio 1.5, the height of 1500 is too tall, so the
	 * height becomes 1200, the width 800, and the left edge moves 100 in.
	 */
	public Rect getViewRect() {

		Rect parentArea = editArea.getArea(true, EditActivity.EditMode.Frame, EditActivity.DetailEditMode.None,
				BottomMenuController.BottomMenuMode.Main);
		float ratio = layout.getRatio();
		
		int newWidth = parentArea.width();
		int newHeight = (int)(newWidth * ratio);
		
		if (newHeight > parentArea.height()) {
			
			newHeight = parentArea.height();
			newWidth = (int)((float)newHeight / ratio);
		}

		int newX = parentArea.left + (int)(((float)parentArea.width() - (float)newWidth) / 2.0f);
		int newY = parentArea.top + (int)(((float)parentArea.height() - (float)newHeight) / 2.0f);
		
		return new Rect(newX, newY, newX + newWidth, newY + newHeight);
	}
	
	public Size<Integer> getViewSizeForSave() {
		return new Size<Integer>(view.getWidth(), view.getHeight());
	}
	
	public void onCollageDoubleTap(int index) {
		
	}
	
	public Point requestScrollBy(Point point) {
		return null;
	}
	
	public void refreshBackground() {
		
		view.setBGType(layout.getBackgroundType());
		view.setBGInfo(layout.getBackgroundInfo());
		view.refreshBackground();
	}
	
	public void refreshDecoLayoutClipArea() {
		
		// Uses the view's current position and size, so it gives a useful clip only after the view
		// has been laid out.
		int clipX = (int) view.getX();
		int clipY = (int) view.getY();
		int clipR = (int) (view.getX() + view.getWidth());
		int clipB = (int) (view.getY() + view.getHeight());

		Rect clipRect = new Rect(clipX, clipY, clipR, clipB);
		
		if (DecoLayout.deco_item_layout != null) {

			Path path = getDecoClipPath(null);
			
			DecoLayout.deco_item_layout.setClipRect(clipRect);
			DecoLayout.deco_item_layout.setClipPath(path);
			DecoLayout.deco_item_layout.invalidate();
		}		
	}
	
	abstract public void refreshView();
	
	abstract public void refreshView(Executor completion);
	
	abstract public void refreshViewSize();
	
	public void setDelegate(LayoutViewControllerDelegate delegate) {
		this.delegate = delegate;
	}
	
	public void setEditArea(EditArea editArea) {
		this.editArea = editArea;
	}
	
	public void setExecutorForSlotRefreshFinish(Executor executor) {
		this.executorForSlotRefreshFinish = executor;
	}
	
	public void setIsPivotOn(boolean isPivotOn) {
		
		this.isPivotOn = isPivotOn;
	}
	
	protected void setNumberOfSlotsToCount(int count) {
		this.numberOfSlotsToCount = count;
	}
	
	protected void setSlotRefreshFinishObserver(final SlotView slotView) {

		// The listener is attached only if a callback is set at this point; slots registered
		// earlier do not count toward a callback set later.
		if (executorForSlotRefreshFinish != null) {

			slotView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {

					// Removed on the first call, so each slot counts once.
					OSVersionException.removeOnGlobalLayoutListener(slotView, this);

					slotRefreshFinished(slotView);
				}
			});
		}
	}
	
	public void setSlotShadowVisible(boolean visible) {
		
		SlotManager.sharedInstance().setSlotShadowVisible(visible);
	}
	
	public void setViewInteractionEnabled(boolean enabled) {

	}
	
	protected void slotRefreshFinished(SlotView slotView) {

		slotRefreshFinishObserverCounter++;

		// When numberOfSlotsToCount is 0, the first finished slot already fires the callback.
		if (slotRefreshFinishObserverCounter >= numberOfSlotsToCount
				&& executorForSlotRefreshFinish != null) {

			slotRefreshFinishObserverCounter = 0;
			numberOfSlotsToCount = 0;

			executorForSlotRefreshFinish.execute();
			executorForSlotRefreshFinish = null;
		}
	}

	public void willAnimateAppear() {

	}
	
	// delegate
	public interface LayoutViewControllerDelegate {
		
		public void onLayoutBaseTouchDown();
		public void onLayoutBaseTouchUp();
		public void requestShowPopupMenuAt(Point location, int menuType);
	}	
}
