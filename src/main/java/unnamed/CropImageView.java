/*
 * Shows a picture scaled to cover the view, lets the user drag it with one finger and pinch-zoom
 * it, and renders the region the view shows back out as a bitmap. The main shared state is
 * imageMatrix: fitImage resets it whenever the drawable or view size changes, while the scale
 * listener and onTouchEvent append moves and zooms to it. getCroppedImage inverts the view's
 * matrix to find which part of the picture covers the view. Bitmaps are wrapped in
 * ExtendedBitmapDrawable before being shown.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view whose picture fills the view and can be moved with one finger and zoomed with two.
 * getCroppedImage() gives the part of the picture the view shows.
 */
public class CropImageView extends ImageView {
    /** The background colour without its alpha, for subclasses that tint with it. */
    protected int backgroundColor;
    private final Matrix imageMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                imageMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageDrawable(bitmap == null ? null : new ExtendedBitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // Masking keeps only the low 24 colour bits, so 0x80FF0000 becomes 0x00FF0000.
        backgroundColor = color & 0x00FFFFFF;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        fitImage();
    }

    /** Scales the picture to cover the view and centres it. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // This can run from the superclass constructor before this class's fields are initialised,
        // so imageMatrix may still be null; the size checks also avoid dividing by zero.
        if (imageMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        // Taking the larger ratio makes the picture cover the view. For a 100x200 view and a
        // 400x400 picture the ratios are 0.25 and 0.5, so the picture becomes 200x200 and is
        // shifted by -50 horizontally to centre it.
        float scale = Math.max(getWidth() / dw, getHeight() / dh);
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - dw * scale) / 2f, (getHeight() - dh * scale) / 2f);
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // The detector sees every event first so pinches update the matrix; panning below is
        // skipped during a pinch so the two don't fight.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(imageMatrix);
                }
                // The last position is updated even when not panning, so a later one-finger drag
                // starts without a jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the view continues the move from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        // Consuming every event keeps the following move and up events coming to this view.
        return true;
    }

    /**
     * The visible part of the picture at the picture's own resolution.
     */
    public Bitmap getCroppedImage() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF visible = new RectF(0, 0, getWidth(), getHeight());
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        // Mapping the view's rectangle back through the inverse gives picture coordinates; in the
        // 100x200 example the result is (100, 0, 300, 400), a 200x400 crop.
        inverse.mapRect(visible);
        // Bitmap.createBitmap rejects zero sizes, hence the minimum of 1.
        int width = Math.max(1, Math.round(visible.width()));
        int height = Math.max(1, Math.round(visible.height()));
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        // Shifting the canvas puts the visible region's top-left corner at the bitmap's origin.
        canvas.translate(-visible.left, -visible.top);
        drawable.draw(canvas);
        return cropped;
    }
}
