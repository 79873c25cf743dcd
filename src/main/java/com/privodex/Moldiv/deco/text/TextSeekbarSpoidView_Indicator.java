/*
 * Draws a color-preview marker: a rounded rectangle filled with the current color, with an
 * indicator bitmap drawn on top. The constructor decodes the bitmap and sizes the preview
 * rectangle from it. It also publishes that rectangle's width in the static INDICATOR_SIZE_W.
 * setCurrentColor changes the fill color, and removeAllBitmap drops the bitmap references and
 * stops drawing.
 */
package com.privodex.Moldiv.deco.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import velderex.photomixer.photoeditor.collagemaker.R;

public class TextSeekbarSpoidView_Indicator extends ImageView {

    private Bitmap indicator;
    private BitmapDrawable indicator_preview;
    private Paint mPaintTouch = new Paint();
    private RectF rect;
    private boolean isViewSet;

    /**
     * Static, so it holds the preview width of the most recently constructed indicator and is
     * shared by all instances.
     */
    public static int INDICATOR_SIZE_W;

    public TextSeekbarSpoidView_Indicator(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        mPaintTouch.setColor(Color.BLUE);
        mPaintTouch.setStrokeWidth(3);
        mPaintTouch.setStyle(Paint.Style.FILL);
        mPaintTouch.setAntiAlias(true);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores the indicator bitmap without an alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        indicator = BitmapFactory.decodeResource(getResources(), R.drawable.text_style_pop, options);
        indicator_preview = new BitmapDrawable(getResources(), indicator);
        // Bounds are the bitmap's own size, so it is drawn unscaled at the view's top-left.
        indicator_preview.setBounds(0, 0, indicator.getWidth(), indicator.getHeight());

        // 색상 미리보기
        rect = new RectF();
        // Insets 2 px on the left, top and right, and ends at 70% of the height. A 100x80 bitmap
        // gives (2, 2, 98, 56), so INDICATOR_SIZE_W is 96.
        rect.set(2, 2, indicator.getWidth() - 2, indicator.getHeight() * 0.7f);
        INDICATOR_SIZE_W = (int) rect.width();

        isViewSet = true;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isViewSet) {
            // The fill is drawn first, so the indicator bitmap is painted over it.
            canvas.drawRoundRect(rect, 5, 5, mPaintTouch);
            indicator_preview.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    /**
     * Only clears the references without recycling; isViewSet false keeps onDraw from touching the
     * nulled drawable.
     */
    public void removeAllBitmap() {
        if (indicator != null) {
            indicator = null;
        }

        if (indicator_preview != null) {
            indicator_preview = null;
        }

        isViewSet = false;
    }

    /**
     * Does not invalidate, so the new color appears on the next redraw the caller triggers.
     */
    public void setCurrentColor(int color){
        mPaintTouch.setColor(color);
    }
}
