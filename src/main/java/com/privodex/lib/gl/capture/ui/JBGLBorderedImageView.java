package com.privodex.lib.gl.capture.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.privodex.lib.ui.JBStateImageView;

/**
 * State image view that outlines a rectangle (the border bounds, in view coordinates) while it is
 * selected. Used for the theme list's shuffle / reset buttons, layout thumbnails and collection
 * buttons.
 */
public class JBGLBorderedImageView extends JBStateImageView {

    private final Rect borderBounds = new Rect();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float borderSize;

    public JBGLBorderedImageView(Context context) {
        super(context);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    public void setBorderBounds(int left, int top, int right, int bottom) {
        borderBounds.set(left, top, right, bottom);
        invalidate();
    }

    /** Stroke width of the outline, in pixels. */
    public void setBorderSize(float borderSize) {
        this.borderSize = borderSize;
        borderPaint.setStrokeWidth(borderSize);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isSelected() && borderSize > 0 && !borderBounds.isEmpty()) {
            // The stroke is centred on the path, so it is inset by half its width to stay inside.
            float inset = borderSize / 2f;
            canvas.drawRect(borderBounds.left + inset, borderBounds.top + inset,
                    borderBounds.right - inset, borderBounds.bottom - inset, borderPaint);
        }
    }
}
