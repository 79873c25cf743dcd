/*
 * Builds a plus-shaped outline by cutting the bounds into thirds on each axis. The inverse fill
 * set in MaskShape then paints the color around the plus. With bounds 0..90 the arms are 30 wide
 * and the middle square spans 30..60.
 */
package unnamed;

import android.graphics.Path;

// CrossMaskShape
public final class CrossMaskShape extends MaskShape {

	@Override
	protected final void buildPath(int left, int top, int right, int bottom, Path path) {
		// Integer division rounds down, so a width of 100 gives 33 and a middle arm spanning
		// 33..67, which is 34 wide.
		final int mod3_x = (right - left) / 3;
		final int mod3_y = (bottom - top) / 3;

		path.moveTo(left, top + mod3_y);
		path.lineTo(left + mod3_x, top + mod3_y);
		path.lineTo(left + mod3_x, top);
		path.lineTo(right - mod3_x, top);
		path.lineTo(right - mod3_x, top + mod3_y);
		path.lineTo(right, top + mod3_y);
		path.lineTo(right, bottom - mod3_y);
		path.lineTo(right - mod3_x, bottom - mod3_y);
		path.lineTo(right - mod3_x, bottom);
		path.lineTo(left + mod3_x, bottom);
		path.lineTo(left + mod3_x, bottom - mod3_y);
		path.lineTo(left, bottom - mod3_y);
		path.lineTo(left, top + mod3_y);
	}
}
