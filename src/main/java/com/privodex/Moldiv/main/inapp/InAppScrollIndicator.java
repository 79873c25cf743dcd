/*
 * Draws one round page dot whose fill switches between two greys when setMarked is called.
 */
package com.privodex.Moldiv.main.inapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * One page dot of the premium upgrade pager: a filled circle, dark when marked (the page shown).
 */
public class InAppScrollIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean marked = false;

    public InAppScrollIndicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(255, 200, 200, 200));
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
        // Only the paint colour carries the state into drawing; invalidate makes the change show.
        paint.setColor(marked ? Color.argb(255, 60, 60, 60) : Color.argb(255, 200, 200, 200));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius fits the smaller side, so a 10×14 view draws a 5-pixel circle centred in it.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
