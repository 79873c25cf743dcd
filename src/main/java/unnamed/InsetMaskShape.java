/*
 * Masks a photo with an inset border instead of a shape. Each setBounds rebuilds insetPath from
 * the shrunken rectangle with an inverse fill, and draw paints insetColor through it. copy and
 * clone both go through duplicate.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;

/**
 * Paints insetColor outside a rectangle pulled in by 300 pixels on the right and bottom. The base
 * class path and color are never drawn.
 */
public final class InsetMaskShape extends MaskShape {
    private Paint insetPaint = new Paint();
    /**
     * Stays null until the first setBounds, and draw does nothing until then.
     */
    private Path insetPath = null;
    protected int insetColor;

    /**
     * Re-created by the no-argument constructor, with insetColor and bounds copied.
     */
    private InsetMaskShape duplicate() {
        InsetMaskShape insetMaskShape = null;
        try {
            // The class is final, so getClass() is always InsetMaskShape, and this returns early
            // unless the reflective call fails.
            insetMaskShape = getClass().newInstance();
            insetMaskShape.insetColor = this.insetColor;
            insetMaskShape.setBounds(getBounds());
            return insetMaskShape;
        } catch (InstantiationException e) {
            insetMaskShape = new InsetMaskShape();
        } catch (IllegalAccessException e) {
            insetMaskShape = new InsetMaskShape();
        }
        insetMaskShape.insetColor = this.insetColor;
        insetMaskShape.setBounds(getBounds());
        return insetMaskShape;
    }

    @Override
    protected final MaskShape copy() {
        return duplicate();
    }

    @Override
    public final void setColor(int color) {
        // Stores into insetColor, leaving the base color unused.
        this.insetColor = color;
    }

    @Override
    protected final void buildPath(int left, int top, int right, int bottom, Path path) {
        path.addRect(new RectF(left, top, right, bottom), Path.Direction.CCW);
    }

    @Override
    protected final Object clone() throws CloneNotSupportedException {
        return duplicate();
    }

    @Override
    public final void draw(Canvas canvas) {
        if (insetPath != null) {
            canvas.save();
            insetPaint.setColor(insetColor);
            insetPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            canvas.drawPath(insetPath, insetPaint);
            canvas.restore();
        }

    }

    @Override
    public final int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public final void setAlpha(int alpha) {
    }

    @Override
    public final void setBounds(int left, int top, int right, int bottom) {
        // The super call still records the bounds and rebuilds the base class path.
        super.setBounds(left, top, right, bottom);
        insetPath = new Path();
        // With bounds 0,0,1000,800 the kept rectangle is 0,0,700,500, so the color fills a
        // 300-wide strip on the right and a 300-tall strip along the bottom.
        buildPath(left, top, right - 300, bottom - 300, insetPath);
        insetPath.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
    }
}
