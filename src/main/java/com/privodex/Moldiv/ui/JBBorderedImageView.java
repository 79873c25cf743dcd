/*
 * Draws the image as usual and then, when the border is enabled with a positive width, strokes a
 * rectangle in the border colour over the view's edge; each setter triggers a redraw so changes
 * show at once.
 */
package com.privodex.Moldiv.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * An image view that can draw a border of a given colour and width along its inner edge.
 */
public class JBBorderedImageView extends ImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth = 0;
    private boolean borderEnable = false;

    public JBBorderedImageView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLACK);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBorderEnable(boolean enable) {
        borderEnable = enable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Paint treats a stroke width of 0 as a one-pixel hairline, so the width check keeps a
        // zero width from drawing anything.
        if (borderEnable && borderWidth > 0) {
            // A stroke is centred on its path, so insetting by half the width keeps all of it
            // inside the view: width 4 on a 100 by 100 view strokes from 2 to 98, covering pixels
            // 0 to 100.
            float half = borderWidth / 2f;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
        }
    }
}
