/*
 * Shows one bitmap that the user can drag and pinch-zoom, then cuts the rendered result down to
 * the shape of a mask bitmap. setImageBitmap resets scale and offsets and raises needsFit. The
 * next onDraw computes the smallest scale at which the image covers the view, clamps the offsets,
 * draws the bitmap, and then composites the mask over the whole view. onTouchEvent passes every
 * event to the ScaleGestureDetector, whose ScaleListener changes scaleFactor, and tracks one
 * pointer to add to the offsets. The view size from onSizeChanged feeds both the fit and the
 * clamp, and getCroppedBitmap reads the same scale and offsets.
 */
package velderex.photomixer.photoeditor.collagemaker.activity.megazin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class PanZoomViewDraw extends View {
    public static final String TAG = "velderex.photomixer.photoeditor.collagemaker.activity.megazin.PanZoomViewDraw";
    /**
     * Drawn in view coordinates at (0,0) after the zoom transform is dropped, so it does not move
     * or scale with the image; onDraw draws it whenever an image is set.
     */
    Bitmap mask = null;
    private Bitmap imageBitmap;               // the bitmap being manipulated
    private boolean zoomEnabled = true;       // are we allowed to zoom
    private boolean panEnabled = true;        // are we allowed to pan
    private ScaleGestureDetector scaleDetector;
    /**
     * Maps bitmap pixels to view pixels. onDraw never lets it fall below minScaleFactor, and
     * ScaleListener keeps it within 0.1 to 5.
     */
    private float scaleFactor = 1.f;          // starting scale
    /**
     * Smallest scale at which the bitmap covers both view dimensions; it is recomputed only when
     * needsFit is set.
     */
    private float minScaleFactor;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Offsets are in bitmap units, before scaling. onDraw clamps them to the range from minX or
     * minY up to 0.
     */
    private float offsetX;
    private float offsetY;
    private float viewWidth;                  // width of view
    private float viewHeight;                 // height of view
    /**
     * Set by setImageBitmap and cleared by the first onDraw that fits the image; a size change
     * alone does not refit.
     */
    private boolean needsFit = true;          // are we at a point where we can resize the image.
    private int activePointerId = INVALID_POINTER_ID;
    float canvasHeight;
    float canvasWidth;

    public PanZoomViewDraw(Context context) {
        super(context);
        initView();
    }

    public PanZoomViewDraw(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    public PanZoomViewDraw(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initView();
    }

    private void initView() {
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        // A software layer makes the DST_IN pass in onDraw composite against this view's own
        // pixels.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public Bitmap getBitmap() {
        return getImageBitmap();
    }

    public Bitmap getCroppedBitmap() {
        int width;
        int height;
        int origX;
        int origY;
        // Work out where the TL coordinates are from the centre
        origX = (int) this.offsetX * -1 * 2;
        origY = (int) this.offsetY * -1 * 2;

        // Calculate the width and height of the visible area in bitmap coordinates
        width = (int) (viewWidth / scaleFactor);
        height = (int) (viewHeight / scaleFactor);

        new StringBuilder("origX: ").append(origX).append(" origY: ").append(origY).append(" width: ").append(width)
                .append(" height: ").append(height).append(" outputWidth: 0 outputHeight: 0getLayoutParams().width: ")
                .append(getLayoutParams().width).append(" getLayoutParams().height: ").append(getLayoutParams().height);

        // Bitmap.createBitmap throws if the region extends past the bitmap's edges.
        return Bitmap.createBitmap(imageBitmap, origX, origY, width, height);
    }

    public BitmapDrawable getDrawable() {
        return getImageDrawable();
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public BitmapDrawable getImageDrawable() {
        return new BitmapDrawable(getContext().getResources(), imageBitmap);
    }

    private static final int INVALID_POINTER_ID = -1;

    /**
     * Draw image.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (imageBitmap == null) {
            super.onDraw(canvas);
            return;
        }
        // zoom image
        if (needsFit && imageBitmap.getHeight() > 0 && imageBitmap.getWidth() > 0) {
            // Takes the larger ratio, so the image covers the view and overflows on one axis.
            // Example: view 1000x500 and bitmap 2000x1500 give max(0.5, 0.333) = 0.5.
            minScaleFactor = Math.max(viewWidth / imageBitmap.getWidth(), viewHeight / imageBitmap.getHeight());
            new StringBuilder("minScaleFactor: ").append(minScaleFactor);
            scaleFactor = minScaleFactor;
            // Offset 0 puts the bitmap's top-left corner at the view's top-left.
            offsetX = offsetY = 0;
            needsFit = false;
        }
        // A pinch can go down to 0.1 in ScaleListener; this raises it back to the cover scale.
        scaleFactor = Math.max(scaleFactor, minScaleFactor);

        canvasHeight = canvas.getHeight();
        canvasWidth = canvas.getWidth();

        // Saving here lets restore drop the scale and translate before the mask is drawn in plain
        // view coordinates.
        canvas.save();

        // when needed, max permissible values are 0
        // so work out min permissible values

        int minX = (int) ((viewWidth / scaleFactor - imageBitmap.getWidth()) / 2);
        int minY = (int) ((viewHeight / scaleFactor - imageBitmap.getHeight()) / 2);
        int maxX = 0;
        int maxY = 0;
        new StringBuilder("minX: ").append(minX).append(" maxX: ").append(maxX).append(" minY: ").append(minY)
                .append(" maxY: ").append(maxY);
        // Clamping to 0 is applied first and the minimum second. If the image is smaller than the
        // view, minX is positive and wins, so the offset sits at minX.
        if (offsetX > 0) offsetX = 0;
        if (offsetX < minX) offsetX = minX;
        if (offsetY > 0) offsetY = 0;
        if (offsetY < minY) offsetY = minY;

        // Do the actual drawing.

        canvas.scale(scaleFactor, scaleFactor);
        canvas.translate(offsetX, offsetY);
        super.onDraw(canvas);
        canvas.drawBitmap(imageBitmap, offsetX, offsetY, null);

        canvas.restore();
        // DST_IN keeps the pixels already drawn only where the mask has alpha and scales them by
        // that alpha; everything outside the mask becomes transparent.
        Paint paint = new Paint();
        paint.setFilterBitmap(false);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paint.setAntiAlias(true);
        canvas.drawBitmap(this.mask, 0.0f, 0.0f, paint);
        paint.setXfermode(null);
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        // changed size so save size
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        // These sizes are read by the next fit and by every clamp in onDraw.
        viewHeight = newHeight;
        viewWidth = newWidth;
    }

    /**
     * Handle touch gestures for scaling and pan.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (zoomEnabled) {
            // The detector sees every event before pan handling, so isInProgress below reflects
            // the current gesture.
            scaleDetector.onTouchEvent(event);
        }
        if (panEnabled) {

            final int action = event.getAction();
            // ACTION_MASK removes the pointer-index bits, so multi-touch actions such as
            // ACTION_POINTER_UP match their cases.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    final float x = event.getX();
                    final float y = event.getY();

                    lastTouchX = x;
                    lastTouchY = y;
                    activePointerId = event.getPointerId(0);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    final int pointerIndex = event.findPointerIndex(activePointerId);
                    final float x = event.getX(pointerIndex);
                    final float y = event.getY(pointerIndex);

                    // During a pinch the offsets stay fixed, but the last position is still
                    // updated below. This keeps the image from jumping when the pinch ends.
                    if (!scaleDetector.isInProgress()) {

                        // The finger delta is divided by twice the scale because the image moves
                        // twice the offset. A 100-pixel drag at scale 0.5 adds 100 to the offset,
                        // moves the image 200 bitmap pixels, and so moves it 100 view pixels,
                        // following the finger.
                        final float dx = (x - lastTouchX) / (scaleFactor * 2);
                        final float dy = (y - lastTouchY) / (scaleFactor * 2);

                        offsetX += dx;
                        offsetY += dy;

                        new StringBuilder("moving by ").append(dx).append(",").append(dy)
                                .append(" mScaleFactor: ").append(scaleFactor);
                        invalidate();
                    }

                    lastTouchX = x;
                    lastTouchY = y;

                    break;
                }

                case MotionEvent.ACTION_UP: {
                    activePointerId = INVALID_POINTER_ID;
                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    activePointerId = INVALID_POINTER_ID;
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    // Pulls the index of the lifted pointer out of the action bits.
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId != activePointerId) break;

                    // If the tracked pointer lifts, tracking moves to the other of the first two
                    // pointers, with its position as the new reference, so panning continues
                    // without a jump.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastTouchX = event.getX(newPointerIndex);
                    lastTouchY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
            }

        }
        // Returns true for every event so the view keeps receiving the rest of the gesture.
        return true;
    }

    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageBitmap = bitmap;
        // Scale and offsets are reset and needsFit is raised, so the next draw fits the new image
        // from its top-left corner.
        scaleFactor = 1;
        offsetX = 0;
        offsetY = 0;
        needsFit = true;
        invalidate();
    }

    public void setImageDrawable(Drawable drawable) {
        // Any drawable that is not a BitmapDrawable fails this cast with a ClassCastException.
        setImageBitmap(((BitmapDrawable) drawable).getBitmap());
    }

    public void setMask(Bitmap bitmap) {
        this.mask = bitmap;
    }

    public void setPanEnabled(boolean panEnabled) {
        this.panEnabled = panEnabled;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public final boolean onScale(ScaleGestureDetector detector) {
            scaleFactor *= detector.getScaleFactor();
            // Multiplies in each step's factor and then clamps: 4.8 × 1.1 = 5.28 becomes 5.
            scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
            invalidate();
            return true;
        }
    }
}
