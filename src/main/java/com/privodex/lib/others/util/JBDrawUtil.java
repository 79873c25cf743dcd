/*
 * Builds a new Paint, Rect, Path or list on each call, so callers can change what they get without
 * affecting other callers. The fill and stroke paints are plain. The other paints set a PorterDuff
 * mode, which changes how drawing combines with the pixels already on the canvas: SRC replaces
 * them, CLEAR erases them, and DST_OVER draws behind them. Every paint returned is anti-aliased.
 */
package com.privodex.lib.others.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.privodex.lib.others.geometry.JBRect;

import java.util.ArrayList;
import java.util.List;

/**
 * Paints, rects and paths used when drawing layouts and camera masks.
 */
public class JBDrawUtil {

    public static Paint getFillPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return paint;
    }

    public static Paint getStrokePaint(int color, float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        return paint;
    }

    public static Paint getTransparentFillPaint() {
        Paint paint = getFillPaint(Color.TRANSPARENT);
        // With SRC the transparent color replaces the pixels underneath. Under the default
        // SRC_OVER, a transparent fill would leave the canvas unchanged.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        return paint;
    }

    /**
     * Erases what it draws over (the drawn shape becomes transparent).
     */
    public static Paint getClearPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // No color is set because CLEAR ignores the source color and zeroes every pixel the shape
        // covers.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        return paint;
    }

    public static Paint getBitmapPaint() {
        // FILTER_BITMAP smooths bitmaps that are drawn scaled, and DITHER reduces banding when
        // colors are reduced in depth.
        return new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    }

    /**
     * Draws a bitmap only behind what is already on the canvas (into transparent parts).
     */
    public static Paint getBitmapOverPaint() {
        Paint paint = getBitmapPaint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        return paint;
    }

    public static Rect getBitmapRect(Bitmap bitmap) {
        // The rect covers the whole bitmap in its own pixel coordinates, so it can serve as the
        // source rect for Canvas.drawBitmap.
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public static RectF getPathBounds(Path path) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        return bounds;
    }

    public static Path getRectPath(JBRect<Float> rect) {
        Path path = new Path();
        // Right and bottom are the origin plus the size. A rect at (10, 20) with size 30 x 40
        // gives a path from 10,20 to 40,60.
        path.addRect(rect.origin.x, rect.origin.y, rect.origin.x + rect.size.width, rect.origin.y + rect.size.height, Path.Direction.CW);
        return path;
    }

    /**
     * The indexes of a range: location, location + 1, ... (length of them).
     */
    public static List<Integer> getIndexSet(int location, int length) {
        List<Integer> indexes = new ArrayList<>();
        // A length of zero or less gives an empty list. Location 5 with length 3 gives [5, 6, 7].
        for (int i = 0; i < length; i++) {
            indexes.add(location + i);
        }
        return indexes;
    }
}
