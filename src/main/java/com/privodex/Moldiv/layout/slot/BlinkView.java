/*
 * Draws a black filled mask in the shape of a layout slot, inset 20 pixels on every side, as the
 * blink shown when a layout is chosen. After clean() drops the mask, onDraw paints nothing.
 */
package com.privodex.Moldiv.layout.slot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.View;

import com.larvalabs.svgandroid.SVGSmartPath;

/**
 * 레이아웃이 선택 될때의 깜빡임 액션 뷰
 */
public class BlinkView extends View {

    /**
     * Null after clean(), which onDraw checks before drawing.
     */
    private ShapeDrawable maskDrawable;

    public BlinkView(Context context, SVGSmartPath smartPath) {
        super(context);

        RectF bounds = smartPath.b();
        // PathShape scales the path from the standard size given here, taken from the smart path's
        // bounds, to the bounds the drawable gets in onDraw.
        this.maskDrawable = new ShapeDrawable(new PathShape(smartPath.e(), bounds.width(), bounds.height()));

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);

        this.maskDrawable.getPaint().set(paint);
    }

    public void clean() {
        this.maskDrawable = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (this.maskDrawable != null) {

            canvas.save();
            // Shifting by 20 and shrinking the bounds by 40 leaves a 20 px margin on each side. A
            // 200 x 100 view draws the shape from (20, 20) to (180, 80).
            canvas.translate(20.0f, 20.0f);
            this.maskDrawable.setBounds(0, 0, getWidth() - 40, getHeight() - 40);
            this.maskDrawable.draw(canvas);
            canvas.restore();
        }
    }
}
