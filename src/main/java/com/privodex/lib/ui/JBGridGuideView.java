/*
 * Draws a guide grid over a transparent background: two thick white center lines and thinner white
 * lines at equal steps on each side of the center, with all sizes taken from this view's layout
 * params. The constructor copies the given rect and builds both paints through initWithRect.
 * release drops the paints and the rect.
 */
package com.privodex.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.privodex.lib.control.ui.JBCView;

public class JBGridGuideView extends JBCView {

    // Grid guide view
    //
    //
    final private static String TAG = "JBGridGuideView";

    // MARK: Property

    private Rect viewRect;
    /**
     * Center lines are 5 px wide at alpha 120, and grid lines are 2 px wide at alpha 60, on the
     * 0–255 scale.
     */
    private Paint centerLinePaint;
    private Paint gridLinePaint;
    /**
     * Used as scratch space by onDraw: first the base spacing, then the offset of the line being
     * drawn.
     */
    private float distance;
    private final float CENTER_LINE_WIDTH = 5.0f;
    private final float LINE_WIDTH = 2.0f;

    private final int STROKE_ALPHA_120 = 120;    // default 120
    private final int STROKE_ALPHA_60 = 60;        // default 60


    // ############################################################################################
    // Custom Constructor
    // ############################################################################################

    /**
     * Custom Constructor
     *
     * @param context
     * @param rect    : view rect
     */
    public JBGridGuideView(Context context, Rect rect) {
        super(context);

        // initWithRect also builds the paints, which onDraw needs before its first call.
        initWithRect(rect);
    }

    // ############################################################################################
    // Common
    // ############################################################################################

    /**
     * Implementing resource clean-up when garbage collector functions.
     *
     * @throws Throwable
     */
    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    // ############################################################################################
    // Initialize methods
    // ############################################################################################

    /**
     * initialize paint style.
     */
    public void initPaint() {
        // center line paint
        centerLinePaint = new Paint();
        centerLinePaint.setAntiAlias(true);
        centerLinePaint.setColor(Color.WHITE);
        centerLinePaint.setStyle(Paint.Style.STROKE);
        centerLinePaint.setStrokeWidth(CENTER_LINE_WIDTH);
        // Applied after setColor, because setColor(Color.WHITE) sets alpha to 255; swapping the
        // two lines would make the strokes opaque.
        centerLinePaint.setAlpha(STROKE_ALPHA_120);

        // grid guide line paint
        gridLinePaint = new Paint();
        gridLinePaint.setAntiAlias(true);
        gridLinePaint.setColor(Color.WHITE);
        gridLinePaint.setStyle(Paint.Style.STROKE);
        gridLinePaint.setStrokeWidth(LINE_WIDTH);
        gridLinePaint.setAlpha(STROKE_ALPHA_60);
    }

    /**
     * initialize view with rect.
     *
     * @param rect : view rect
     */
    public void initWithRect(Rect rect) {
        // set guide view rect
        viewRect = new Rect(rect);

        // initialize paint object
        initPaint();

        // set transparent background color
        setBackgroundColor(Color.TRANSPARENT);
    }

    // ############################################################################################
    // @Override
    // ############################################################################################

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Uses the layout params rather than the measured size, so these must be explicit pixel
        // values; MATCH_PARENT (-1) gives min(-1, h)/8 = -0.125, which truncates to 0, and only
        // the center lines are drawn.
        float viewWidth = getLayoutParams().width;
        float viewHeight = getLayoutParams().height;

        float viewCenterX = viewWidth / 2;
        float viewCenterY = viewHeight / 2;

        // draw grid guide line
        canvas.drawLine(viewCenterX, 0, viewCenterX, viewHeight, centerLinePaint);
        canvas.drawLine(0, viewCenterY, viewWidth, viewCenterY, centerLinePaint);

        // grid spacing is truncated to whole pixels
        distance = (float) (int) (Math.min(viewWidth, viewHeight) / 8.f);
        // Stops views smaller than 8 px on a side from dividing by a zero spacing below.
        if (distance <= 0) {
            return;
        }

        float cntX = viewWidth / distance;
        float cntY = viewHeight / distance;

        // Continuing the example: 1080/90 = 12, giving 6 lines on each side of the center, with
        // the outermost at 540 ± 540, on the edges; 720/90 = 8, giving 4 lines on each side
        // vertically.
        int linesPerSideX = (int) cntX / 2;
        int linesPerSideY = (int) cntY / 2;

        // guide grid lines for center horizontal
        for (int i = 1; i <= linesPerSideX; i++) {
            // The offset for line i is the truncated base spacing times i, so all steps stay whole
            // pixels.
            distance = (float) ((int) (Math.min(viewWidth, viewHeight) / 8.f) * i);
            canvas.drawLine(viewCenterX - distance, 0, viewCenterX - distance, viewHeight, gridLinePaint);
            canvas.drawLine(viewCenterX + distance, 0, viewCenterX + distance, viewHeight, gridLinePaint);
        }

        // guide grid lines for center vertical
        for (int i = 1; i <= linesPerSideY; i++) {
            distance = (float) ((int) (Math.min(viewWidth, viewHeight) / 8.f) * i);
            canvas.drawLine(0, viewCenterY - distance, viewWidth, viewCenterY - distance, gridLinePaint);
            canvas.drawLine(0, viewCenterY + distance, viewWidth, viewCenterY + distance, gridLinePaint);
        }

    }

    // ############################################################################################
    // Public method
    // ############################################################################################

    /**
     * release resources
     */
    public void release() {
        // Once the paints are null onDraw cannot draw, so release should only be called when the
        // view will not be drawn again.
        centerLinePaint = null;
        gridLinePaint = null;
        viewRect = null;
    }

    /**
     * set new view rect.
     *
     * @param rect
     */
    public void setRect(Rect rect) {
        // Copies the values into the existing Rect, so later changes to the caller's rect have no
        // effect.
        viewRect.set(rect);
        invalidate();
    }

}
