/*
 * Draws a gray outline around the full measured area of a plain View. The stroke is twice the
 * sticker category border thickness dimension.
 */
package com.privodex.Moldiv.deco.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.privodex.lib.others.JBResource;

public class StickerBorderView extends View {
    private Paint borderPaint;
    private Rect viewRect;
    private int paintColor = 0xFFB2B2B2;


    private void init() {
        float strokeWidth = JBResource.getDimension("sticker_category_item_border_thickness");
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The thickness is truncated to an int before doubling: 1.5 becomes 1, giving a stroke of
        // 2.
        borderPaint.setStrokeWidth( 2 * (int) strokeWidth);
        borderPaint.setColor(paintColor);
    }

    public StickerBorderView(Context context) {
        super(context);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centered on the rect's edges, so half of its width falls outside the
        // view's bounds.
        canvas.drawRect(viewRect, borderPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewW = MeasureSpec.getSize(widthMeasureSpec);
        int viewH = MeasureSpec.getSize(heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Rebuilt on every measure pass. onDraw relies on measure having run first, which the
        // framework does before drawing.
        viewRect = new Rect(0, 0, viewW, viewH);
    }


}
