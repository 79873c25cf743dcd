/*
 * Lays out one item view per mask region inside the square frame, each region giving its cell's
 * bounds as fractions of the frame side. Measuring, layout, border updates and bitmap handling all
 * walk cells and cellViews by the same index, so both must keep the same length and order. Inner
 * cell edges get half the border width so that two neighbours together match the outer border.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CollageLayoutView extends BorderFrameView {

	private MaskRegion[] cells;
	private List<CollageItemView> cellViews;

	public CollageLayoutView(Context context, MaskRegion[] cellRegions) {
		super(context);
		cells = new MaskRegion[] { new MaskRegion(0, 0, 0.5f, 1, true), new MaskRegion(0.5f, 0, 1, 1, false) };
		this.cellViews = new ArrayList<CollageItemView>();
		cells = cellRegions;
		int cellCount = cells.length;
		for (int i = 0; i < cellCount; i++) {
			// Holds the index of the cell whose item view is being built, and each view is also
			// added to the shared CollageUtils.photoItems list.
			CollageUtils.currentIndex = i;
			CollageItemView cellView = new CollageItemView(getContext());
			cellViews.add(cellView);
			CollageUtils.photoItems.add(cellView);
			addView(cellView);
		}
		postInvalidate();
	}

	// inner edges share the border between two cells, so each gets half
	private int edgeBorder(float edge, int borderWidth) {
		// With a border of 30, an edge at 0 or 1 gets 30 and an inner edge at 0.5 gets 15, so the
		// two neighbours add up to 30.
		if (edge != 0 && edge != 1) {
			return borderWidth / 2;
		}
		return borderWidth;
	}

	@Override
	protected final void onSizeMeasured(int parentWidth) {
		for (int i = 0; i < cells.length; i++) {
			MaskRegion cell = cells[i];
			RectF bounds = cell.bounds;
			CollageItemView cellView = cellViews.get(i);
			// Both dimensions scale by parentWidth because the frame is square; bounds of 0 to 0.5
			// across and 0 to 1 down on a 1000 px side give 500 x 1000.
			int widthSpec = MeasureSpec.makeMeasureSpec((int)(bounds.right * parentWidth - bounds.left * parentWidth), MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec((int)(bounds.bottom * parentWidth - bounds.top * parentWidth), MeasureSpec.EXACTLY);
			cellView.measure(widthSpec, heightSpec);
		}
	}

	@Override
	public final boolean isAllVisible() {
		Iterator<CollageItemView> iterator = cellViews.iterator();
		while (true) {
			boolean hasNext = iterator.hasNext();
			if (hasNext == false)
				return true;
			CollageItemView cell = iterator.next();
			// Any visible select container gives false, and an empty list gives true.
			if (cell.selectContainer.getVisibility() == View.VISIBLE) {
				break;
			}

		}
		return false;
	}

	@Override
	protected final void updateChildren() {
		// cells is still null when the parent constructor's setBackgroundColor calls this, because
		// this constructor assigns it only afterwards.
		if (cells != null) {
			int borderWidth = getBorderWidth();
			for (int i = 0; i < cells.length; i++) {
				MaskRegion cell = cells[i];
				RectF bounds = cell.bounds;
				CollageItemView cellView = cellViews.get(i);
				int leftBorder = edgeBorder(bounds.left, borderWidth);
				int topBorder = edgeBorder(bounds.top, borderWidth);
				int rightBorder = edgeBorder(bounds.right, borderWidth);
				int bottomBorder = edgeBorder(bounds.bottom, borderWidth);
				cellView.setImagePadding(leftBorder, topBorder, rightBorder, bottomBorder);
				// The corner radius reaches width / 12 at the full setting, so 0.5 on a 1200 px
				// frame gives 50.
				cellView.setCorners(getCornersPercent() * getWidth() / 12);
				cellView.setColor(getColor());
			}
		}
	}

	@Override
	public final void invalidate() {
		// Null during the parent constructor's setBackgroundColor call, which runs before this
		// class assigns the list.
		if (cellViews != null) {
			Iterator<CollageItemView> iterator = cellViews.iterator();
			while (true) {
				boolean hasNext = iterator.hasNext();
				if (hasNext == false)
					break;
				View view = iterator.next();
				if (view != null) {
					view.invalidate();
				}
			}
		}
		super.invalidate();
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getWidth();
		float widthF = getWidth();
		int height = getHeight();
		float heightF = getHeight();
		// Refreshed here because border width and corner radius depend on getWidth, which has its
		// final value only at layout.
		updateChildren();
		for (int i = 0; i < cells.length; i++) {
			MaskRegion cell = cells[i];
			RectF bounds = cell.bounds;
			CollageItemView child = cellViews.get(i);
			child.layout((int)(bounds.left * widthF), (int)(bounds.top * heightF), (int)(bounds.right * widthF), (int)(bounds.bottom * heightF));
		}
	}

	@Override
	public final void setBitmap(Bitmap bitmap) {
		for (int i = 0; i < cells.length; i++) {
			CollageItemView cellView = cellViews.get(i);
			// Only cells marked inverted receive the bitmap, and the others are left unchanged.
			if (cells[i].inverted) {
				cellView.setBitmap(bitmap);
			}
		}
	}

}
