/*
 * Draws one white anti-aliased stroke, 1 dp wide with a soft half-black shadow, around the view's
 * whole bounds.
 */
package com.privodex.lib.ui.transformView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.privodex.lib.others.JBResource;

/**
 * The frame line drawn around a transformed item while its controls show.
 */
public class JBTransformBorderView extends View {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public JBTransformBorderView(Context context) {
        super(context);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(JBResource.getPx(1f));
        borderPaint.setShadowLayer(JBResource.getPx(1f), 0f, 0f, Color.argb(128, 0, 0, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A stroke is centred on its path, so insetting by half its width keeps it fully inside
        // the view; a 2 px stroke starts at 1 px.
        float inset = borderPaint.getStrokeWidth() / 2f;
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, borderPaint);
    }
}
