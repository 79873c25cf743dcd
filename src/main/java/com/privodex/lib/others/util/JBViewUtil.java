package com.privodex.lib.others.util;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

/**
 * Frame helpers: place and measure views by rects, read their rects on the parent or screen, and
 * fit a size into a rect.
 */
public class JBViewUtil {

    /**
     * Measures the view to the frame's size and lays it out at the frame (parent coordinates).
     */
    public static void layoutValue(View view, RectF frame) {
        int left = Math.round(frame.left);
        int top = Math.round(frame.top);
        int right = Math.round(frame.right);
        int bottom = Math.round(frame.bottom);

        measureValue(view, right - left, bottom - top);
        view.layout(left, top, right, bottom);
    }

    /**
     * Lays the view out with the size of bounds, centered on the point.
     */
    public static void layoutValue(View view, RectF bounds, PointF center) {
        float width = bounds.width();
        float height = bounds.height();
        layoutValue(view, new RectF(center.x - width / 2f, center.y - height / 2f, center.x + width / 2f, center.y + height / 2f));
    }

    /**
     * Lays the view out with its measured size, centered on the point.
     */
    public static void layoutValue(View view, PointF center) {
        layoutValue(view, new RectF(0f, 0f, view.getMeasuredWidth(), view.getMeasuredHeight()), center);
    }

    public static void measureValue(View view, float width, float height) {
        view.measure(
                View.MeasureSpec.makeMeasureSpec(Math.max(0, Math.round(width)), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(0, Math.round(height)), View.MeasureSpec.EXACTLY));
    }

    public static RectF getRectF(float x, float y, float width, float height) {
        return new RectF(x, y, x + width, y + height);
    }

    /**
     * The view's laid-out frame in its parent's coordinates.
     */
    public static RectF getRectFOnParent(View view) {
        return new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    public static RectF getRectFOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return getRectF(location[0], location[1], view.getWidth(), view.getHeight());
    }

    /**
     * The largest rect of the given size's aspect ratio that fits in rect, centered in it.
     */
    public static RectF getFitRect(RectF rect, float width, float height) {
        if (width <= 0 || height <= 0) {
            return new RectF(rect);
        }
        float scale = Math.min(rect.width() / width, rect.height() / height);
        float fitWidth = width * scale;
        float fitHeight = height * scale;
        float left = rect.centerX() - fitWidth / 2f;
        float top = rect.centerY() - fitHeight / 2f;
        return new RectF(left, top, left + fitWidth, top + fitHeight);
    }

    public static RectF getFitRectOnParent(View view, float width, float height) {
        return getFitRect(getRectFOnParent(view), width, height);
    }
}
