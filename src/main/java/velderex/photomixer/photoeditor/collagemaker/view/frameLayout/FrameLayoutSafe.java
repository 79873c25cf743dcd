/*
 * A FrameLayout that wraps each of its three drawing entry points in a catch for every Throwable.
 * Any error is printed, and that drawing pass stops early instead of letting the error propagate
 * up the view hierarchy.
 */
package velderex.photomixer.photoeditor.collagemaker.view.frameLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class FrameLayoutSafe extends FrameLayout {
    public FrameLayoutSafe(Context context) {
        super(context);
    }

    public FrameLayoutSafe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayoutSafe(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        try {
            return super.drawChild(canvas, child, drawingTime);
        } catch (Throwable ex) {
            ex.printStackTrace();
            // drawChild reports whether an invalidate was issued, so returning true after a
            // failure tells the caller that a redraw was requested.
            return true;
        }
    }
}
