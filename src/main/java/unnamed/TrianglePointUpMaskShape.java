/*
 * Outlines a triangle with its base on the bottom edge and its apex at the top center. MaskShape's
 * inverse fill colors everything around it.
 */
package unnamed;

import android.graphics.Path;

// TrianglePointUpMaskShape
public final class TrianglePointUpMaskShape extends MaskShape {

	@Override
	protected final void buildPath(int left, int top, int right, int bottom, Path path) {
		path.moveTo((right - left) / 2 + left, top);
		path.lineTo(right, bottom);
		path.lineTo(left, bottom);
		path.lineTo((right - left) / 2 + left, top);
	}
}
