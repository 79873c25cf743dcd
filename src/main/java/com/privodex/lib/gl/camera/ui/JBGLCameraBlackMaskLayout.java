/*
 * Hosts one full-size overlay image that darkens everything outside a mask path over the camera
 * preview, and turns that overlay to follow the device orientation. Layout gives the overlay the
 * view's own size. setOrientation then resizes it (swapped for landscape), keeps it centred and
 * rotates it, so that after rotation it still covers the view. setMaskPath draws the mask into a
 * reduced bitmap at the overlay's current size, and FIT_XY stretches that bitmap back to full
 * size, so the mask relies on layout and orientation having set that size first.
 */
package com.privodex.lib.gl.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.others.util.JBDrawUtil;

public class JBGLCameraBlackMaskLayout extends ViewGroup {

    private static String TAG = "JBGLCameraOrientationLayout";

    private ImageView overlayView;

    private Path maskPath;
    /**
     * Starts at DEGREE_NONE, so the first setOrientation call with any other value resizes and
     * rotates the children, while repeating the current value does nothing.
     */
    private JBOrientation orientation = JBOrientation.DEGREE_NONE;

    /**
     * The layout's own size comes from onLayout; childWidth and childHeight hold the size last
     * given to the children, which differs from it while a landscape orientation is set.
     */
    private int width, height;
    private int childWidth, childHeight;

    public JBGLCameraBlackMaskLayout(Context context) {
        super(context);
        init(context);
    }

    private void setViewSize(int width, int height) {

        if (this.width != width || this.height != height) {

            this.width = width;
            this.height = height;

            // Resets the children to the view's own size, dropping any landscape swap until
            // setOrientation is called with a different orientation.
            setChildViewSize(this.width, this.height);

        }

    }

    private void setChildViewSize(int width, int height) {

        if (childWidth != width || childHeight != height) {

            childWidth = width;
            childHeight =  height;

            // Get count of child views.
            int childCount = getChildCount();

            // Iterate child views.
            for (int i=0; i<childCount; i++) {
                // Centres the child even when it is larger than the view along one side: in a
                // 1080x1920 view a 1920x1080 child gets x = -420 and y = 420, so after a 90-degree
                // rotation about its centre it covers the view exactly.
                int x = (this.width - width) / 2;
                int y = (this.height - height) / 2;
                getChildAt(i).layout(x, y, x+width, y+height);
            }

        }

    }

    public void setChildRotation(int rotation) {

        // Get count of child views.
        int childCount = getChildCount();

        // Iterate child views.
        for (int i=0; i<childCount; i++) {
            getChildAt(i).setRotation(rotation);
        }

    }

    public void init(Context context) {
        overlayView = new ImageView(context);
        overlayView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(overlayView);
    }

    private Bitmap getMaskedBitmap(int width, int height, Path maskPath, boolean noSwitch, float exportScale) {

        // Create bitmap.
        Bitmap bitmap = Bitmap.createBitmap((int) (width * exportScale), (int) (height * exportScale), Bitmap.Config.ARGB_8888);

        // Create canvas with bitmap.
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas lets all drawing below use full-size coordinates, including the
        // unscaled width and height in the padding rectangles.
        canvas.scale(exportScale, exportScale);

        // Get tint color.
        int tintColor = Color.argb(77, 255, 255, 255);

        if (!noSwitch) {

            // Draw color.
            canvas.drawColor(Color.BLACK);

            Paint paint = JBDrawUtil.getFillPaint(Color.BLACK);
            // CLEAR makes the pixels inside the path fully transparent whatever the paint colour,
            // leaving an opaque black frame around a see-through hole.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(maskPath, paint);

        }

        // Color tint.
        else {

            // Draw color.
            canvas.drawColor(tintColor);

            // Draw mask path.
            Paint paint = JBDrawUtil.getFillPaint(tintColor);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(maskPath, paint);

            // Draw padded area.
            Paint padPaint = JBDrawUtil.getFillPaint(Color.BLACK);
            // Everything outside the path's bounding box is painted solid black, so only the area
            // between the path and its bounds keeps the translucent tint; a rectangular path
            // leaves no tinted area.
            RectF rectBounds = new RectF();
            maskPath.computeBounds(rectBounds, true);

            //left
            canvas.drawRect(0, 0, rectBounds.left, height, padPaint);

            //right
            canvas.drawRect(rectBounds.right, 0, width, height, padPaint);

            //top
            canvas.drawRect(0, 0, width, rectBounds.top, padPaint);

            //bottom
            canvas.drawRect(0, rectBounds.bottom, width, height, padPaint);

        }

        return bitmap;

    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

        // Sizes are pushed down only when the frame changed, and setViewSize also ignores an
        // unchanged size.
        if (changed) {
            this.setViewSize(r - l, b - t);
        }

    }

    public void setOrientation(JBOrientation orientation) {
        // Uses getViewSize, so a landscape orientation gives the children the view size with width
        // and height swapped.
        setOrientation(orientation, getViewSize(orientation));
    }

    public void setOrientation(JBOrientation orientation, JBSize<Integer> targetSize) {

        if (this.orientation != orientation) {

            this.orientation = orientation;

            // The new size is applied and centred before the rotation is set.
            setChildViewSize(targetSize.width, targetSize.height);

            int rotation = this.orientation.exchangeRotation(90, 270).asInt();
            setChildRotation(rotation);

        }

    }

    public void setMaskPath(Path path, boolean noSwitch) {

        maskPath = path;

        if (maskPath != null) {

            float screenDensity = JBDevice.getScreenDensity();
            // Shrinks the overlay bitmap on dense screens: density 3 gives overlayScale 1.5 and
            // exportScale about 0.667, so a 1080x1920 child gets a 720x1280 bitmap; at density 1
            // or below the bitmap is full size.
            float overlayScale = screenDensity <= 1.0f ? 1.0f : 1.0f + ((screenDensity - 1.0f) / 4.0f);
            float exportScale = 1 / overlayScale;

            Bitmap bitmap = getMaskedBitmap(childWidth, childHeight, maskPath, noSwitch, exportScale);
            overlayView.setImageBitmap(bitmap);

        } else {
            // A null path removes the overlay image instead of drawing an empty mask.
            overlayView.setImageBitmap(null);
        }

    }

    public JBSize<Integer> getViewSize(JBOrientation orientation) {

        // For a landscape orientation the sides are swapped, so a 1080x1920 view reports
        // 1920x1080.
        if (orientation.isLandscape()) {
            return new JBSize<>(height, width);
        } else {
            return new JBSize<>(width, height);
        }

    }

}
