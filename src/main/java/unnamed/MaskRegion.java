/*
 * Holds a rectangle and an inverted flag, and the constructor replaces the default unit rectangle.
 */
package unnamed;

import android.graphics.RectF;

public final class MaskRegion {
	
	boolean inverted = false;
	
	RectF bounds = new RectF(0f, 0f, 1f, 1f);
	
	public MaskRegion(float left, float top, float right, float bottom, boolean _inverted) {
		bounds = new RectF(left, top, right, bottom);
		inverted = _inverted;
	}
}
