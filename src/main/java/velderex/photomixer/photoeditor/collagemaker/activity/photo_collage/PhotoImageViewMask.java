/*
 * Shows a crop view's photo through a MaskShape. Where the mask is opaque, the photo is replaced
 * by the mask colour or the background; elsewhere the photo shows through. onDraw draws the mask,
 * lays the background only onto the mask's pixels, and then draws the photo with DST_ATOP. The
 * result keeps the photo's alpha and blends mask colour with photo colour by the mask's alpha.
 * onLayout and setBackgroundColor reapply the stored scale and alpha, because the mask's bounds
 * and colour depend on the view size and the background colour. getCroppedImage repeats the mask
 * and DST_ATOP steps in a new bitmap of the visible region, measured in bitmap pixels.
 */
package velderex.photomixer.photoeditor.collagemaker.activity.photo_collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import velderex.photomixer.photoeditor.collagemaker.R;
import velderex.photomixer.photoeditor.collagemaker.activity.CollageEditActivity;

import unnamed.ExtendedBitmapDrawable;
import unnamed.CropImageView;
import unnamed.MaskShape;

public class PhotoImageViewMask extends CropImageView {
    /**
     * Stored so that onLayout and setBackgroundColor can recompute the mask colour.
     */
    private float maskAlpha;
    private float maskScale;
    /**
     * getCroppedImage overwrites this with the source bitmap's rectangle relative to the visible
     * region, and viewRect with the output size.
     */
    private RectF cropRect = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
    private MaskShape mask = null;
    private RectF viewRect = new RectF(0.0f, 0.0f, 1.0f, 1.0f);

    public PhotoImageViewMask(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        try {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        } catch (Exception e) {
        }
    }

    // Centers the mask inside the given area, scaled by the given factor.
    private static void layoutMask(float scale, int width, float height, MaskShape maskShape) {
        if (maskShape != null) {
            // Example: scale 0.8 in a 500x400 area gives a 400x320 mask at left 50 and top 40,
            // with bounds (50, 40, 450, 360).
            int maskWidth = (int) (width * scale);
            float maskHeight = (float) ((int) (scale * height));
            int left = (width - maskWidth) / 2;
            int top = (int) ((height - maskHeight) / 2.0f);
            maskShape.setBounds(left, top, maskWidth + left, ((int) maskHeight) + top);
        }
    }

    /**
     * Takes the bitmap from a BitmapDrawable, and an ExtendedBitmapDrawable's image bitmap
     * replaces it. The activity's cachedBitmap is used only when neither gives one and that bitmap
     * is not recycled, so the result can be null.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap;
        if (getDrawable() instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        } else {
            bitmap = null;
        }
        if (getDrawable() instanceof ExtendedBitmapDrawable) {
            bitmap = ((ExtendedBitmapDrawable) getDrawable()).getImageBitmap();
        }
        if (bitmap == null && (getContext() instanceof CollageEditActivity)) {
            CollageEditActivity collageEditActivity = (CollageEditActivity) getContext();
            if (collageEditActivity.cachedBitmap != null && !collageEditActivity.cachedBitmap.isRecycled()) {
                bitmap = collageEditActivity.cachedBitmap;
            }
        }
        return bitmap;
    }

    @Override
    public Bitmap getCroppedImage() {
        Bitmap bitmap = getBitmap();
        RectF bitmapRect = new RectF(0.0f, 0.0f, (float) bitmap.getWidth(), (float) bitmap.getHeight());
        RectF visibleRect = new RectF(0.0f, 0.0f, (float) getWidth(), (float) getHeight());
        Matrix imageMatrix = getImageMatrix();
        if (imageMatrix == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // The inverse image matrix maps the view's rectangle into bitmap coordinates. Shifting
        // bitmapRect by that rectangle's top-left gives where the bitmap's origin lands in the
        // output. Example: a visible region of (100, 50, 700, 450) yields a 600x400 output, with
        // the bitmap drawn at (-100, -50).
        imageMatrix.invert(matrix);
        matrix.mapRect(visibleRect);
        bitmapRect.top -= visibleRect.top;
        bitmapRect.bottom -= visibleRect.top;
        bitmapRect.left -= visibleRect.left;
        bitmapRect.right -= visibleRect.left;
        Bitmap croppedBitmap = Bitmap.createBitmap((int) visibleRect.width(), (int) visibleRect.height(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // With DST_ATOP the output alpha is the bitmap's, and the colour is the mask's weighted by
        // the mask alpha plus the photo's weighted by the rest. An opaque photo under a half-alpha
        // mask comes out half mask colour, half photo.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        Canvas canvas = new Canvas(croppedBitmap);
        if (this.mask != null) {
            // The shared mask is laid out against the output size for this drawing, then
            // setMaskBounds puts it back to the view size for onDraw.
            layoutMask(this.maskScale, croppedBitmap.getWidth(), croppedBitmap.getHeight(), this.mask);
            this.mask.draw(canvas);
            setMaskBounds(this.maskScale);
        }
        canvas.drawBitmap(bitmap, bitmapRect.left, bitmapRect.top, paint);
        this.cropRect = new RectF(bitmapRect);
        this.viewRect = new RectF(0.0f, 0.0f, (float) ((int) visibleRect.width()), (float) ((int) visibleRect.height()));
        new StringBuilder().append(croppedBitmap.getWidth());
        new StringBuilder().append(croppedBitmap.getHeight());
        return croppedBitmap;
    }

    public Bitmap getCroppedImageLog() {
        // Maps the visible region in the same way as getCroppedImage, but measures it against a
        // pattern resource. It returns an empty bitmap of that size with nothing drawn into it, or
        // a 1x1 bitmap if decoding fails.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_tool_mask_pattern_2);
        if (bitmap == null) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        RectF bitmapRect = new RectF(0.0f, 0.0f, (float) bitmap.getWidth(), (float) bitmap.getHeight());
        RectF visibleRect = new RectF(0.0f, 0.0f, (float) getWidth(), (float) getHeight());
        Matrix imageMatrix = getImageMatrix();
        if (imageMatrix == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        imageMatrix.invert(matrix);
        matrix.mapRect(visibleRect);
        bitmapRect.top -= visibleRect.top;
        bitmapRect.bottom -= visibleRect.top;
        bitmapRect.left -= visibleRect.left;
        bitmapRect.right -= visibleRect.left;
        Bitmap croppedBitmap = Bitmap.createBitmap((int) visibleRect.width(), (int) visibleRect.height(), Bitmap.Config.ARGB_8888);
        new StringBuilder().append(croppedBitmap.getHeight());
        new StringBuilder().append(croppedBitmap.getWidth());
        return croppedBitmap;
    }

    public MaskShape getMask() {
        return this.mask;
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            canvas.drawColor(17170445, PorterDuff.Mode.MULTIPLY);
            if (this.mask != null) {
                this.mask.draw(canvas);
            }
            if (getBackground() != null) {
                // The background, a colour or a picked photo, takes the place of the mask's colour at its alpha.
                Paint atop = new Paint();
                atop.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                // When restored, the layer is composited with SRC_ATOP, so the background lands
                // only on pixels the mask has already drawn.
                canvas.saveLayer(null, atop);
                getBackground().draw(canvas);
                canvas.restore();
            }
            // A drawable of another type fails this cast, and the catch below ends the draw
            // without drawing the photo.
            ExtendedBitmapDrawable extendedBitmapDrawable = (ExtendedBitmapDrawable) getDrawable();
            if (extendedBitmapDrawable != null) {
                // Sets the blend mode that the super.onDraw call applies when it draws the photo
                // over the mask.
                extendedBitmapDrawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
            }
            super.onDraw(canvas);
        } catch (Exception e) {
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);
        // The bounds and colour depend on the width and height that were just laid out, so both
        // are reapplied.
        this.setMaskBounds(this.maskScale);
        this.setMaskAlpha(this.maskAlpha);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // The mask colour is built from the background colour, so the stored alpha is reapplied to
        // pick up the change.
        setMaskAlpha(maskAlpha);
    }

    public void setMask(MaskShape maskShape) {
        this.mask = maskShape;
    }

    public void setMaskAlpha(float alpha) {
        this.maskAlpha = alpha;
        if (this.mask != null) {
            // alpha in 0..1 becomes the alpha byte: 0.5 gives 127 << 24.
            mask.setColor((((int) (alpha * 255.0f)) << 24) + backgroundColor);
        }
    }

    public void setMaskBounds(float scale) {
        // The scale is stored so that onLayout and getCroppedImage can lay the mask out again.
        this.maskScale = scale;
        layoutMask(scale, getWidth(), getHeight(), this.mask);
    }
}
