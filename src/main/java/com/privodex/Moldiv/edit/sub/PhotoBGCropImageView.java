/*
 * Shows one preview bitmap from an image set inside the view's area. One finger pans and flings
 * the image, and two fingers pinch-zoom it. When a touch ends, the image snaps so that it covers
 * the whole area. Position and zoom live only in imageMatrix: moveBy and zoomBy post onto it, and
 * getOffset and getZoomScale read it back. Flip and rotation are kept apart and applied only when
 * drawing and when fitToBoundary measures bounds. Fling frames are stepped from dispatchDraw
 * through the Scroller, and the snap animation is stepped by FitToBoundaryHandler messages.
 * refreshImage needs a laid-out size; before layout it sets a flag that onSizeChanged acts on.
 */
package com.privodex.Moldiv.edit.sub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.privodex.Moldiv.layout.StitchDelegate;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.Util.JBMath;
import com.privodex.Util.Size;

public class PhotoBGCropImageView extends RelativeLayout {

    /**
     * This is a multiplier on defaultZoomScale, not an absolute scale: zoomBy caps the matrix
     * scale at defaultZoomScale times this, so a default of 0.5 allows at most 1.5.
     */
    public static final float MAXIMUM_ZOOM_SCALE = 3f;

    /**
     * onBeginTouch fires on each ACTION_DOWN, and onTouchEnd fires on ACTION_UP with the up point
     * and the last stored down or move point, both in raw screen coordinates.
     */
    public static interface CropImageViewActionDelegate {
        public void onBeginTouch(PhotoBGCropImageView view, MotionEvent ev);
        public void onTouchEnd(PhotoBGCropImageView view, MotionEvent ev, PointF originPoint, PointF preTouchPoint);
    }

    private CropImageViewActionDelegate actionDelegate = null;
    /**
     * Refilled on every onTouchEvent with the indices of at most the first two pointers found in
     * that event.
     */
    private int[] curTouchIndex;

    /**
     * The scale at which the bitmap just covers the area on both axes, max(areaW/bitmapW,
     * areaH/bitmapH); a 1000x500 area with a 2000x2000 bitmap gives max(0.5, 0.25) = 0.5.
     */
    private float defaultZoomScale = 1f;
    /**
     * Snap animation progress, starting at 0.2 and growing by 0.2 per step, so steps run at about
     * 0.2, 0.4, 0.6, 0.8 and 1.0; at 1.2 the handler ends with a non-animated fit.
     */
    float fitToBoundaryAnimateCount = 0.2f;
    float fitToBoundaryAnimateEndRatio = 1f;
    /**
     * Total translation the snap must apply; each of the five steps moves a fifth of it.
     */
    PointF fitToBoundaryAnimatePosition = new PointF(0, 0);
    float fitToBoundaryAnimateStartRatio = 1f;
    /**
     * Messages with what 0 drive the snap animation, and hasMessages(0) tells whether a step is
     * still pending.
     */
    private final Handler fitToBoundaryAnimation = new FitToBoundaryHandler();
    /**
     * Set by ACTION_DOWN while a step is pending, so that the next step resets the counter and
     * jumps straight to the final fit.
     */
    boolean forceFinishFitToBoundaryAnimation = false;

    private GestureDetector gestureDetector = null;
    private GestureListener gestureListener = null;

    private boolean horizontalFlipped = false;

    // current image frame info
    Size<Integer> imageAreaSize = new Size<>();
    /**
     * Maps bitmap coordinates to view coordinates. Only translations and equal-axis scales are
     * posted, so MSCALE_X is the zoom and MTRANS_X/Y are the offset.
     */
    private Matrix imageMatrix = new Matrix();   // current transition
    private ImageSet imageSet = null;
    /**
     * innerDegree and outerDegree are summed as one rotation, used only in dispatchDraw and
     * fitToBoundary, never in imageMatrix.
     */
    private float innerDegree = 0;

    /**
     * True from ACTION_DOWN until ACTION_UP; while false, onTouchEvent rejects the event.
     */
    private boolean isContainTouch = false;
    /**
     * While true, dispatchDraw moves the image along the scroller each frame.
     */
    private boolean isFling = false;
    private boolean isLongTouch = false;
    /**
     * Set on a second pointer down; on ACTION_UP it decides whether a view with a stitch delegate
     * snaps.
     */
    private boolean isMultiTouch = false;

    private float maximumZoomScale = MAXIMUM_ZOOM_SCALE;
    private Paint normal_paint = new Paint();
    private float outerDegree = 0;
    /**
     * Midpoint and distance from the previous event that had two pointers; the next move zooms by
     * the distance ratio and pans by the midpoint shift.
     */
    private PointF prevMultiTouchCenter = null;
    private float prevMultiTouchDistance = 0;
    /**
     * Raw screen position of the last down or move, reported to onTouchEnd as preTouchPoint.
     */
    private float prevTouchX = 0, prevTouchY = 0;
    /**
     * Stored as a fraction of the area size: an offset of (-100, 50) in a 1000x500 area saves
     * (-0.1, 0.1).
     */
    private PointF savedRelativeOffset = new PointF(); // 바뀐 옵션에 대해 유지하기 위해 백분율 단위로 저장
    /**
     * Stored as a ratio to defaultZoomScale: a scale of 1.0 with a default of 0.5 saves 2.
     */
    private float savedRelativeZoomScale = 0; // 바뀐 옵션에 대해 유지하기 위해 백분율 단위로 저장
    private Scroller scroller = null;   // fling

    /**
     * Set by refreshImage when the view has no size yet; onSizeChanged then runs refreshImage.
     */
    boolean shouldCallDelayedRefreshImage = false;

    /**
     * When set, ACTION_UP snaps only after a pinch; when null, it snaps unless a fling is running.
     */
    private StitchDelegate stitchDelegate = null;
    private boolean verticalFlipped = false;


    Bitmap viewDrawingCache = null;


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Handlers
    ////////////////////////////////////////////////////////////////////////////////////////////////

    // MARK: - Local - Gesture

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch stops a running fling so the finger takes hold of the image where it is.
            if (!scroller.isFinished()) {
                isFling = false;
                scroller.forceFinished(true);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Fling applies only to one-finger gestures; pinches are handled in onTouchEvent.
            if ((e1.getPointerCount() > 1) || (e2.getPointerCount() > 1))
                return false;

            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
            }

            PointF current = getOffset();
            RectF currentImageRect = getCurrentImageRect();
            // The bounds let the offset range from fully off the left (minus the image width) to
            // fully off the right (the area width). dispatchDraw stops far sooner, once any area
            // edge is uncovered.
            scroller.fling((int)current.x, (int)current.y, (int)velocityX, (int)velocityY,
                    (int)-currentImageRect.width(), imageAreaSize.width, (int)-currentImageRect.height(), imageAreaSize.height);

            isFling = true;
            invalidate();

            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            if ((e1 == null) || (e2 == null))
                return false;

            if ((e1.getPointerCount() > 1) || (e2.getPointerCount() > 1))
                return false;

            PointF current = getOffset();
            // The detector's distances are previous minus current, so they are negated to follow
            // the finger. The zero-duration startScroll records the new position in the scroller.
            scroller.startScroll((int) current.x, (int) current.y, -(int) distanceX, -(int) distanceY, 0);
            moveBy(-distanceX, -distanceY);
            invalidate();

            return true;
        }

    }

    // MARK: - Local - Handler

    class FitToBoundaryHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // The final step, or a forced finish, applies whatever correction remains at once, so
            // rounding in the stepped moves never leaves a gap.
            if (forceFinishFitToBoundaryAnimation || fitToBoundaryAnimateCount >= 1.1f) {
                fitToBoundaryAnimateCount = 0.2f;
                forceFinishFitToBoundaryAnimation = false;
                fitToBoundary(false);
            }
            else {
                moveBy(0.2f * fitToBoundaryAnimatePosition.x, 0.2f * fitToBoundaryAnimatePosition.y);

                RectF imageRect = getCurrentImageRect();
                // Zoom is interpolated linearly: with a start of 1.0, an end of 1.5 and a count of
                // 0.4, this zooms to 1.2 about the current image center.
                zoomTo(fitToBoundaryAnimateStartRatio + (fitToBoundaryAnimateEndRatio - fitToBoundaryAnimateStartRatio) * fitToBoundaryAnimateCount,
                        new Point((int)imageRect.centerX(), (int)imageRect.centerY()));

                fitToBoundaryAnimateCount += 0.2f;
                // The next step is scheduled after 3 ms, and each step redraws through invalidate
                // below.
                fitToBoundaryAnimation.sendEmptyMessageDelayed(0, 3);
            }
            invalidate();
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Methods
    ////////////////////////////////////////////////////////////////////////////////////////////////

    // MARK: - Local - Init

    // Alloc
    public PhotoBGCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public PhotoBGCropImageView(Context context) {
        super(context);
        init(context);
    }

    public PhotoBGCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    // Internal
    private void init(Context context) {

        normal_paint.setAntiAlias(true);
        normal_paint.setStyle(Paint.Style.FILL);
        normal_paint.setColor(Color.BLACK);

        gestureListener = new GestureListener();
        gestureDetector = new GestureDetector(context, gestureListener, null, true);

        scroller = new Scroller(context, new DecelerateInterpolator());

        // Keeps the area non-zero before the first layout.
        imageAreaSize.set(1, 1);

        // Use software rendering

        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    // MARK: - Local - Fit

    private boolean fitToBoundary(int areaWidth, int areaHeight) {
        return fitToBoundary(areaWidth, areaHeight, false);
    }

    /**
     * Measures the bitmap's bounds under the live matrix plus flip and rotation, scales up until
     * width and then height cover the area, then translates away any gap. Example: a 1000x500 area
     * with an 800x800 rect at (100,-150) scales by 1.25 about (500,250), giving (0,-250,1000,750),
     * with no further change.
     */
    private boolean fitToBoundary(int areaWidth, int areaHeight, boolean animated) {

            if (imageSet != null) {

                Bitmap bitmap = imageSet.getPreview();
                RectF imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                Matrix imageTransform = new Matrix(imageMatrix);
                // Flip and rotation are pre-applied about the bitmap center so the measured box
                // matches the rotated, flipped image that dispatchDraw shows.
                imageTransform.preScale(horizontalFlipped ? -1f : 1f, verticalFlipped ? -1f : 1f, imageRect.centerX(), imageRect.centerY());
                imageTransform.preRotate(outerDegree + innerDegree, imageRect.centerX(), imageRect.centerY());
                imageTransform.mapRect(imageRect);

                /* width fit to window */
                float proportionZoomForWidth = 1.0f;
                // Only scales up; an image already wider than the area keeps its size.
                if (imageRect.width() < areaWidth)
                    proportionZoomForWidth = areaWidth / imageRect.width();
                imageTransform.postScale(proportionZoomForWidth, proportionZoomForWidth, imageRect.centerX(), imageRect.centerY());

                /* height fit to window */
                float proportionZoomForHeight = 1.0f;
                // Re-measured after the width step so the height check sees its effect.
                RectF imageRect2 = new RectF(0, 0, (float)bitmap.getWidth(), (float)bitmap.getHeight());
                imageTransform.mapRect(imageRect2);
                if (imageRect2.height() < areaHeight)
                    proportionZoomForHeight = areaHeight / imageRect2.height();
                imageTransform.postScale(proportionZoomForHeight, proportionZoomForHeight, imageRect2.centerX(), imageRect2.centerY());

                /* move to fit region */
                RectF imageRect3 = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                imageTransform.mapRect(imageRect3);

                float transX = 0.0f;
                float transY = 0.0f;

                // After scaling, the image is at least as large as the area on each axis, so at
                // most one edge per axis needs pulling back to the border.
                if (imageRect3.left > 0)
                    transX = transX + (0 - imageRect3.left);

                if (imageRect3.top > 0)
                    transY = transY + (0 - imageRect3.top);

                if (imageRect3.right < areaWidth)
                    transX = transX + (areaWidth - imageRect3.right);

                if (imageRect3.bottom < areaHeight)
                    transY = transY + (areaHeight - imageRect3.bottom);

                // perform the transform only if it is useful
                if ((proportionZoomForWidth * proportionZoomForHeight == 1.0f) && (transX == 0 && transY == 0))
                    return false;

                if (animated) {
                    fitToBoundaryAnimateStartRatio = getZoomScale();
                    fitToBoundaryAnimateEndRatio = fitToBoundaryAnimateStartRatio * (proportionZoomForWidth * proportionZoomForHeight);
                    fitToBoundaryAnimatePosition.set(transX, transY);
                    // A running chain is not doubled: new targets replace the old ones and the
                    // pending steps carry on.
                    if (!fitToBoundaryAnimation.hasMessages(0)) {
                        fitToBoundaryAnimation.sendEmptyMessageDelayed(0, 1);
                    }
                } else {
                    // Steps are applied in the order they were measured, about the same centers,
                    // so the live matrix reproduces the computed fit.
                    zoomBy(proportionZoomForWidth, new Point((int)imageRect.centerX(), (int)imageRect.centerY()));
                    zoomBy(proportionZoomForHeight, new Point((int)imageRect2.centerX(), (int)imageRect2.centerY()));
                    moveBy(transX, transY);
                }

                return true;
            }

            return false;
    }

    public boolean fitToBoundary(boolean isAnimation) {

        // Returns false before layout.
        if (getWidth() <= 0 || getHeight() <= 0)
            return false;

        return fitToBoundary(imageAreaSize.width, imageAreaSize.height, isAnimation);
    }

    // MARK: - Public - Approach

    public void addOuterDegree(float degree) {

        // Nothing is invalidated here, so the change shows only at the next redraw.
        this.outerDegree += degree;
    }

    public float getDefaultZoomScale() {
        return defaultZoomScale;
    }

    public boolean getHorizontalFlipped() {
        return horizontalFlipped;
    }

    public int getIndex() {
        // Requires the parent to be a ViewGroup.
        ViewGroup parent = (ViewGroup)getParent();
        return parent.indexOfChild(this);
    }

    public float getInnerDegree() {
        return innerDegree;
    }

    public PointF getOffset() {

        float[] position = new float[9];
        imageMatrix.getValues(position);
        // The translation is where the bitmap's top-left lands in the view, since imageMatrix
        // holds no rotation.
        return new PointF(position[Matrix.MTRANS_X], position[Matrix.MTRANS_Y]);
    }

    public float getOuterDegree() {
        return outerDegree;
    }

    public boolean getVerticalFlipped() {
        return verticalFlipped;
    }

    public float getZoomScale() {

        float[] matrixValues = new float[9];
        imageMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    public void moveBy(float offsetX, float offsetY) {
        imageMatrix.postTranslate(offsetX, offsetY);
    }

    public void moveTo(float x, float y) {

        // Moves by the difference, so the bitmap's top-left ends at (x, y) whatever the zoom.
        PointF current = getOffset();
        moveBy(x - current.x, y - current.y);
    }

    // MARK: - Public - Update

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // Keeps the area at least 1x1, since imageAreaSize is used as a divisor.
        int width = getWidth() > 0 ? getWidth() : 1;
        int height = getHeight() > 0 ? getHeight() : 1;
        width = width > 0 ? width : 1;
        height = height > 0 ? height : 1;
        this.imageAreaSize.set(width, height);

        // A deferred refresh rebuilds the matrix; otherwise only the default zoom is recomputed
        // and the image stays where it is.
        if (shouldCallDelayedRefreshImage) {
            refreshImage();
        }
        else if (imageSet != null) {

            Bitmap bitmap = imageSet.getPreview();
            this.defaultZoomScale = Math.max(imageAreaSize.width / (float)bitmap.getWidth(),
                    imageAreaSize.height / (float)bitmap.getHeight());
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Only a touch that began on this view is followed through.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            isContainTouch = true;

            if (actionDelegate != null) {
                actionDelegate.onBeginTouch(this, ev);
            }
        }

        if (!isContainTouch) {
            return false;
        }

        curTouchIndex = new int[2];
        PointF touches[] = new PointF[]{new PointF(), new PointF()};
        int len = 0;
        double multiTouchDistance = 0;
        PointF multiTouchCenter = null;
        // Collects positions for at most two pointers; once two are found, their distance and
        // midpoint are computed and the loop stops.
        for (int i = 0; i < ev.getPointerCount(); i++) {
            int curIndex = ev.findPointerIndex(ev.getPointerId(i));
            if (curIndex != -1) {
                curTouchIndex[len] = curIndex;
                touches[len].set(ev.getX(curIndex), ev.getY(curIndex));
                len++;
            }

            // calculate multi-touch center
            if (len == 2) {
                multiTouchDistance = JBMath.getDistanceBetween(touches[0], touches[1]);
                multiTouchCenter = JBMath.getPointOnLine(touches[0], touches[1], 0.5f);
                break;
            }
        }

        if (!isLongTouch) {
            gestureDetector.onTouchEvent(ev);
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:

                isFling = false;
                isMultiTouch = false;
                isLongTouch = false;

                if (fitToBoundaryAnimation.hasMessages(0)) {
                    // A new touch cuts a running snap short instead of fighting it.
                    forceFinishFitToBoundaryAnimation = true;
                }

                this.prevTouchX = ev.getRawX();
                this.prevTouchY = ev.getRawY();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                isMultiTouch = true;
                break;

            case MotionEvent.ACTION_UP:

                isContainTouch = false;

                float currentTouchX = ev.getRawX();
                float currentTouchY = ev.getRawY();

                if (stitchDelegate != null) {
                    // With a stitch delegate, a snap after a pinch redraws itself through its
                    // handler; in every other case a plain redraw is requested.
                    if (!(isMultiTouch) || !(fitToBoundary(true))) {
                        invalidate();
                    }
                } else if (!isFling) {
                    fitToBoundary(true);
                }

                if (actionDelegate != null) {
                    actionDelegate.onTouchEnd(this, ev, new PointF(currentTouchX, currentTouchY), new PointF(prevTouchX, prevTouchY));
                }

                this.prevTouchX = 0;
                this.prevTouchY = 0;
                this.prevMultiTouchDistance = 0;
                this.prevMultiTouchCenter = null;
                break;

            case MotionEvent.ACTION_MOVE:

                float tempCurrentTouchX = ev.getRawX();
                float tempCurrentTouchY = ev.getRawY();

                prevTouchX = ev.getRawX();
                prevTouchY = ev.getRawY();

                // multi-touch
                if (len == 2) {
                    // Fingers moving from 200 px to 220 px apart zoom by 1.1 about their midpoint,
                    // then the image pans by the midpoint's shift.
                    zoomBy((float)multiTouchDistance / prevMultiTouchDistance, new Point((int)multiTouchCenter.x, (int)multiTouchCenter.y));
                    moveBy(multiTouchCenter.x - prevMultiTouchCenter.x, multiTouchCenter.y - prevMultiTouchCenter.y);
                    invalidate();
                }

                break;

            default:
                break;
        }

        // Stored after the switch so that each move compares against the previous event's values.
        if (len == 2) {
            this.prevMultiTouchDistance = (float)multiTouchDistance;
            this.prevMultiTouchCenter = multiTouchCenter;
        }

        return true;
    }

    public void refreshImage() {

        // Before layout, only the deferral flag is set.
        if (getWidth() <= 0 || getHeight() <= 0) {
            shouldCallDelayedRefreshImage = true;
            return;
        }

        shouldCallDelayedRefreshImage = false;

        resetMatrix();

        Bitmap bitmap = imageSet.getPreview();
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        float areaWidth = imageAreaSize.width;
        float areaHeight = imageAreaSize.height;
        defaultZoomScale = Math.max(areaWidth / bitmapWidth, areaHeight / bitmapHeight);

        // The bitmap is centered at scale 1, then scaled about the area center. For a 1000x500
        // area and a 2000x2000 bitmap, moveTo(-500,-750) then a 0.5 zoom leaves a 1000x1000 image
        // at (0,-250).
        moveTo((areaWidth - bitmapWidth) / 2.0f, (areaHeight - bitmapHeight) / 2.0f);
        zoomBy(defaultZoomScale);
        invalidate();
    }

    public void resetFlip() {

        this.horizontalFlipped = false;
        this.verticalFlipped = false;
    }

    public void resetMatrix() {

        imageMatrix = new Matrix();
    }

    public void resetOuterDegree() {

        this.outerDegree = 0;
    }

    public void resetZoomScale() {

        // Unlike refreshImage, this does nothing before layout rather than deferring the work.
        if (getWidth() <= 0 || getHeight() <= 0)
            return;

        resetMatrix();

        Bitmap bitmap = imageSet.getPreview();
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        float areaWidth = imageAreaSize.width;
        float areaHeight = imageAreaSize.height;
        defaultZoomScale = Math.max(areaWidth / bitmapWidth, areaHeight / bitmapHeight);

        moveTo((areaWidth - bitmapWidth) / 2.0f, (areaHeight - bitmapHeight) / 2.0f);
        zoomBy(defaultZoomScale);
        invalidate();
    }

    public void restoreRelativeOffsetAndZoom() {

        // Zooming about (0,0) also scales the offset, which is why moveTo comes afterwards and
        // sets it from the saved fractions times the current area.
        zoomTo(getDefaultZoomScale() * savedRelativeZoomScale, new Point(0, 0));
        moveTo(imageAreaSize.width * savedRelativeOffset.x, imageAreaSize.height * savedRelativeOffset.y);
    }

    public void saveRelativeOffsetAndZoom() {

        PointF currentPos = getOffset();
        // Pairs with restoreRelativeOffsetAndZoom after the area or default zoom changes.
        savedRelativeOffset.set(currentPos.x / imageAreaSize.width, currentPos.y / imageAreaSize.height); // 레이아웃 변경으로부터 절대 위치를 넘어서지 않도록 백분율로 저장한다
        savedRelativeZoomScale = getZoomScale() / getDefaultZoomScale(); // 디폴트 스케일 값으로부터 추적하기 위해 저장한다
    }

    public void setActionDelegate(CropImageViewActionDelegate actionDelegate) {
        this.actionDelegate = actionDelegate;
    }

    public void setImageSet(ImageSet imageSet) {

        this.imageSet = imageSet;
        refreshImage();
    }

    public void setInnerDegree(float innerDegree) {

        this.innerDegree = innerDegree;
    }

    public void setPosition(RectF stitchArea) {

        // Sizes and places the view at stitchArea in the parent.
        LayoutParams params = new LayoutParams((int)stitchArea.width(), (int)stitchArea.height());
        float realX = stitchArea.left;
        float realY = stitchArea.top;
        setLayoutParams(params);
        setX(realX);
        setY(realY);

        // Fits with the stitch size directly, because getWidth keeps the old size until the next
        // layout.
        fitToBoundary((int)stitchArea.width(), (int)stitchArea.height());
    }

    public void setStitchDelegate(StitchDelegate stitchDelegate) {
        this.stitchDelegate = stitchDelegate;
    }

    public void toCenter() {

        RectF currentImageRect = getCurrentImageRect();
        // Centers the current image box in the area, keeping the zoom.
        moveTo((imageAreaSize.width - currentImageRect.width()) / 2.0f, (imageAreaSize.height - currentImageRect.height()) / 2.0f);
        invalidate();
    }

    public void toggleHorizontalFlipped() {
        horizontalFlipped = !horizontalFlipped;
    }

    public void toggleVerticalFlipped() {
        verticalFlipped = !verticalFlipped;
    }

    public void zoomBy(float scale) {

        if (getWidth() <= 0 || getHeight() <= 0)
            return;

        // Zooms about the area center; does nothing before layout.
        zoomBy(scale, new Point((int)(imageAreaSize.width / 2.0f), (int)(imageAreaSize.height / 2.0f)));
    }

    public void zoomBy(float scale, Point center) {

        float currentZoom = getZoomScale();
        // Example: with a default of 0.5 the cap is 1.5, so at 1.2 a request for 1.5 becomes 1.25.
        if (currentZoom * scale > defaultZoomScale * maximumZoomScale) {
            scale = defaultZoomScale * maximumZoomScale / currentZoom;
        }
        imageMatrix.postScale(scale, scale, center.x, center.y);
    }

    public void zoomTo(float zoom, Point center) {
        // The target is turned into a ratio of the current scale and so is capped in the same way.
        zoomBy(zoom / getZoomScale(), center);
    }

    // MARK: - Public - Draw

    private RectF getCurrentImageRect() {

        // Returns an empty rect when there is no image.
        if (imageSet == null) {
            return new RectF();
        }

        Size previewSize = imageSet.getPreviewSize();
        RectF currentImageRect = new RectF(0, 0, (Integer) previewSize.width, (Integer) previewSize.height);
        imageMatrix.mapRect(currentImageRect);

        return currentImageRect;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        if (getWidth() <= 0 || getHeight() <= 0)
            return;

        // Clears the whole view to white before drawing the image.
        canvas.drawColor(Color.WHITE);

        // draw original image
        if (imageSet != null) {

            RectF previewRect = getCurrentImageRect();
            Matrix matrix = new Matrix();
            matrix.postScale(horizontalFlipped ? -1f : 1f, verticalFlipped ? -1f : 1f, previewRect.centerX(), previewRect.centerY());
            matrix.postRotate(outerDegree + innerDegree, previewRect.centerX(), previewRect.centerY());

            canvas.save();
            // The flip and rotation about the image's view-space center are set as the canvas
            // matrix, while imageMatrix's zoom and pan come only from the drawable's bounds.
            canvas.setMatrix(matrix);

            BitmapDrawable previewDrawable = imageSet.getPreviewDrawable(getResources());
            if (previewDrawable != null) {
                previewDrawable.setBounds(	(int)previewRect.left, (int)previewRect.top,
                        (int)previewRect.right, (int)previewRect.bottom);
                previewDrawable.draw(canvas);
            }

            canvas.restore();
        }

        // fling scrolling
        if (!isFling) {
            return;
        }

        // When the fling ends, the flag is cleared and one more redraw is requested.
        if (!scroller.computeScrollOffset()) {
            isFling = false;
            invalidate();
            return;
        }
        moveTo(scroller.getCurrX(), scroller.getCurrY());

        // fit to boundary
        RectF rect = getCurrentImageRect();
        // The fling is cut short as soon as any area edge is uncovered, then an animated snap
        // closes the gap.
        if ((rect.left > 0) || (rect.top > 0) || (rect.right < imageAreaSize.width) || (rect.bottom < imageAreaSize.height)) {
            isFling = false;
            scroller.forceFinished(true);
            fitToBoundary(true);
            return;
        }
        // Asks for the next frame so that the fling keeps advancing.
        invalidate();
    }

}
