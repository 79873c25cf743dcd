/*
 * Outlines a diamond through the midpoints of the four edges, and a filled path closes the open
 * contour.
 */
package unnamed;

import android.graphics.Path;

// Diamond
public final class DiamondMaskShape extends MaskShape {

	@Override
	protected final void buildPath(int left, int top, int right, int bottom, Path path) {
		final int centerX = (right - left) / 2 + left;
		final int centerY = (bottom - top) / 2 + top;
		path.moveTo(centerX, top);
		path.lineTo(right, centerY);
		path.lineTo(centerX, bottom);
		path.lineTo(left, centerY);
	}
}
