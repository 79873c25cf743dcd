/*
 * Draws a sticker as a shadow drawable tinted black under a main drawable tinted by a colour, both
 * sized to the rect given at construction. Alpha values use the drawable 0–255 scale, and getAlpha
 * and setAlpha are overridden to use it. The cache methods record the main and shadow alpha,
 * capping the effective shadow alpha by the main alpha when set, and the setters then push the
 * values to the drawables and redraw.
 */
package com.privodex.lib.ui.transformView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.privodex.lib.control.ui.JBCView;

public class JBStickerItemView extends JBCView {

    static final String TAG = JBStickerItemView.class.getSimpleName();

    private Drawable resBlurDrawable, resDrawable;

    /**
     * Main alpha on the 0–255 scale, starting fully opaque; cacheAlpha mirrors it for
     * replaceCachedAlpha.
     */
    private float alpha = 255,
            cacheAlpha,
            cachedShadowAlpha = 0,
            cachedShadowWithAlpha;

    private int color = Color.WHITE;
    /**
     * shadowAlpha is the requested shadow value, and shadowWithAlpha is the effective value
     * actually applied to the blur drawable.
     */
    private float shadowAlpha = 0,
            shadowWithAlpha = 0;

    private Rect viewRect = new Rect();


    public JBStickerItemView(Context context, Rect rect) {
        super(context);

        viewRect.set(rect);
    }

    /**
     * Records alpha without touching the drawables. With cachedShadowAlpha 120, cacheAlpha(80)
     * lowers shadowWithAlpha to 80, while cacheAlpha(200) leaves it unchanged.
     */
    public void cacheAlpha(float alpha) {
        this.alpha = alpha;

        if (this.alpha < cachedShadowAlpha) {
            shadowWithAlpha = alpha;
        }

        cacheAlpha = alpha;
    }

    /**
     * Takes the smaller of the two values. With alpha 100, cacheShadowAlpha(150) gives
     * shadowWithAlpha and cachedShadowAlpha of 100.
     */
    public void cacheShadowAlpha(float shadowAlpha) {
        this.shadowAlpha = shadowAlpha;

        shadowWithAlpha = shadowAlpha;

        if (alpha < shadowAlpha) {
            shadowWithAlpha = alpha;
        }

        cachedShadowAlpha = shadowWithAlpha;
    }

    /**
     * Returns the 0–255 value, not the 0–1 range View normally uses.
     */
    @Override
    public float getAlpha() {
        return  alpha;
    }

    public int getColor() {
        return color;
    }

    public Drawable getResBlurDrawable() {
        return resBlurDrawable;
    }

    public Drawable getResDrawable() {
        return resDrawable;
    }

    public float getShadowAlpha() {
        return shadowWithAlpha;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The shadow is drawn first so the main drawable covers it.
        if (resBlurDrawable != null) {
            resBlurDrawable.draw(canvas);
        }

        if (resDrawable != null) {
            resDrawable.draw(canvas);
        }
    }

    /**
     * Throws if no main drawable has been set.
     */
    public void replaceCachedAlpha() {
        alpha = cacheAlpha;
        resDrawable.setAlpha((int) alpha);
    }

    public void replaceCachedShadowAlpha() {
        shadowWithAlpha = cachedShadowAlpha;
        resBlurDrawable.setAlpha((int) shadowWithAlpha);
    }

    @Override
    public void setAlpha(float alpha) {


        // Values are truncated to int for the drawables, so a 0–1 style value such as 0.5 becomes
        // fully transparent.
        setAlpha(alpha, false);
    }

    public void setAlpha(float alpha, boolean animated) {

        cacheAlpha(alpha);

        // Both drawables must be set before this call, because both are updated.
        resDrawable.setAlpha((int) this.alpha);
        resBlurDrawable.setAlpha((int) shadowWithAlpha);
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        // MULTIPLY with white leaves the image unchanged, while darker colours tint it.
        resDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        invalidate();
    }

    public void setResBlurDrawable(Drawable resBlurDrawable) {
        this.resBlurDrawable = resBlurDrawable;
        // Bounds start at the origin because drawing happens in this view's own coordinates.
        this.resBlurDrawable.setBounds(0, 0, viewRect.width(), viewRect.height());
        // Multiplying by black turns the blur image into a black shadow while keeping its alpha.
        resBlurDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
        // Applies any shadow alpha recorded before this drawable was set.
        resBlurDrawable.setAlpha((int) shadowWithAlpha);
    }

    public void setResDrawable(Drawable resDrawable) {
        this.resDrawable = resDrawable;
        this.resDrawable.setBounds(0, 0, viewRect.width(), viewRect.height());
    }

    public void setShadowAlpha(float shadowAlpha) {
        setShadowAlpha(shadowAlpha, false);
    }

    public void setShadowAlpha(float shadowAlpha, boolean animated) {

        cacheShadowAlpha(shadowAlpha);

        // Throws if no blur drawable has been set.
        resBlurDrawable.setAlpha((int) shadowWithAlpha);
        invalidate();
    }
}
