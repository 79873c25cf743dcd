/*
 * Outlines a triangle with its base on the top edge and its apex at the bottom center. MaskShape's
 * inverse fill colors everything around it.
 */
package unnamed;

import android.graphics.Path;

// TrianglePointDownMaskShape
public final class TrianglePointDownMaskShape extends MaskShape {

	@Override
	protected final void buildPath(int left, int top, int right, int bottom, Path path) {
		path.moveTo((right - left) / 2 + left, bottom);
		path.lineTo(right, top);
		path.lineTo(left, top);
		path.lineTo((right - left) / 2 + left, bottom);
	}
}
