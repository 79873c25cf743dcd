/*
 * Masks with an image: draw floods the whole canvas clip with the inherited color, then draws the
 * drawable stretched to the bounds with DST_OUT, so the color is erased wherever the image is
 * opaque and shows through partly where it is translucent.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;

/**
 * BitmapMaskShape
 */
public final class BitmapMaskShape extends MaskShape {
    private BitmapDrawable bitmapDrawable;

    public BitmapMaskShape(BitmapDrawable _bitmapDrawable) {
        bitmapDrawable = _bitmapDrawable;
    }

    /**
     * Left empty because draw paints straight from the drawable and never uses the base class
     * path.
     */
    @Override
    protected final void buildPath(int left, int top, int right, int bottom, Path path) {
    }

    @Override
    public final void draw(Canvas canvas) {
        canvas.drawColor(color);
        bitmapDrawable.setBounds(getBounds());
        // DST_OUT keeps the color scaled by one minus the image alpha, so an opaque pixel leaves a
        // fully cleared spot.
        bitmapDrawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        bitmapDrawable.draw(canvas);
        new StringBuilder().append(canvas.getHeight());
        new StringBuilder().append(canvas.getWidth());
    }
}
