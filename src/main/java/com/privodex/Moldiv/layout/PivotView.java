/*
 * Draws a dot handle on the layout edit screen and lets the user drag it to move layout points.
 * The points list, shared by reference through setPoints, holds coordinates as fractions of the
 * view area, so a finger delta in pixels is divided by that area's width and height. On each move
 * the Pivot's range lists bound the step, the step is clamped so every checked target stays inside
 * that range, and the targets' entries in the list are then replaced. refreshView stores the pixel
 * area and re-centres the dot on its line, and the refresh executor is run on press, on every
 * fourth move and on release.
 */
package com.privodex.Moldiv.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.edit.EditActivity;
import com.privodex.Moldiv.layout.model.Pivot;
import com.privodex.Util.BitmapResourceManager;
import com.privodex.Util.Executor;
import com.privodex.Util.JBMath;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import velderex.photomixer.photoeditor.collagemaker.R;

public class PivotView extends ImageView {

    /**
     * Weak, so a dropped controller can be collected; each use checks both the reference and get()
     * for null.
     */
    private WeakReference<LayoutViewController> controllerRef = null;
    /**
     * Pixel bounds of the layout; set only by refreshView and read by ACTION_MOVE to turn pixel
     * deltas into fractions, so refreshView must run before the first drag.
     */
    private RectF currentViewArea = null;

    private Pivot pivot = null;
    private Bitmap pivotImg = null;

    /**
     * Shared with the caller by setPoints; moves replace entries inside this same list.
     */
    private ArrayList<PointF> points = null;

    /**
     * Last raw screen position, so each move applies only the distance since the previous event.
     */
    private float prevTouchX = 0, prevTouchY = 0;

    /**
     * Counts move events since the last layout refresh.
     */
    private int refreshCounter = 0;

    private Executor refreshLayoutViewExecutor = null;

    private float tempDY;

    /*
     *
     * Create & Init
     *
     */

    public PivotView(Context context) {
        super(context);
        init();
    }

    public PivotView(Context context, Pivot pivot_) {
        super(context);
        pivot = pivot_;
        init();
    }

    /**
     * The cached bitmap's pixel size also sets this view's size in refreshView.
     */
    private void init() {
        // Set image
        pivotImg = BitmapResourceManager.loadCachedBitmap(R.drawable.main_frame_dot);
        setImageBitmap(pivotImg);
    }

    /*
     *
     * Touch Event Control
     *
     */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is not masked, so secondary-pointer events carry index bits and fall to the
        // default branch.
        int action = event.getAction();
        switch (action) {
            case (MotionEvent.ACTION_DOWN) :

                // Blocks every other touch area of the edit screen while this handle is held.
                // ACTION_UP or ACTION_CANCEL releases the block.
                if (EditActivity.globalAccess != null) {
                    EditActivity.globalAccess.mainTouchBlock(true, EditActivity.TouchBlockArea.ALL);
                }

                refreshCounter = 0;

                // Raw screen coordinates are used because this view is itself moved by refreshView
                // during the drag, which would shift view-relative coordinates.
                prevTouchX = event.getRawX();
                prevTouchY = event.getRawY();

                if (controllerRef != null) {

                    // Set slot border shadow
                    if (controllerRef.get() != null) {
                        // Slot shadows stay hidden for the whole drag and are shown again on
                        // ACTION_UP or ACTION_CANCEL.
                        controllerRef.get().setSlotShadowVisible(false);
                    }

                    if (refreshLayoutViewExecutor != null) {
                        refreshLayoutViewExecutor.execute();
                    }

                }

                return true;
            case (MotionEvent.ACTION_MOVE) :

                float canvasW = currentViewArea.width();
                float canvasH = currentViewArea.height();

                float raw_X = event.getRawX();
                float raw_Y = event.getRawY();

                // Example: a 30 px move over a 300 px wide area gives dx = 0.1 of the width.
                float dx = (raw_X-prevTouchX) / canvasW;
                float dy = (raw_Y-prevTouchY) / canvasH;

                Pivot.Direction direction = pivot.getDirection();
                ArrayList< ArrayList<Integer> > range = pivot.getRange();
                ArrayList<Integer> targets = pivot.getTargets();

                // From range.get(0) this picks the point with the largest x (Horizontal) or the
                // largest y (any other direction), which is the tightest lower bound.
                int minRangeIdx = -1;
                for (int i : range.get(0)) {
                    if ( minRangeIdx == -1
                            || ((direction == Pivot.Direction.Horizontal) ? points.get(minRangeIdx).x < points.get(i).x : points.get(minRangeIdx).y< points.get(i).y) )
                    {
                        minRangeIdx = i;
                    }
                }
                // From range.get(1) this picks the smallest coordinate, the tightest upper bound.
                int maxRangeIdx = -1;
                for (int i : range.get(1)) {
                    if ( maxRangeIdx == -1
                            || ((direction == Pivot.Direction.Horizontal) ? points.get(maxRangeIdx).x> points.get(i).x : points.get(maxRangeIdx).y > points.get(i).y) )
                    {
                        maxRangeIdx = i;
                    }
                }

                // These start as the raw step and are only narrowed; after the loop each one is
                // the largest step every checked target allows.
                float dx_ = dx;
                float dy_ = dy;
                for (int targetsIdx = 0; targetsIdx < targets.size(); targetsIdx++) {

                    PointF location = points.get(targets.get(targetsIdx));
                    float x= location.x;
                    float y= location.y;

                    // Check move range
                    if (direction == Pivot.Direction.Horizontal || direction == Pivot.Direction.Horizontal_Diagonal)
                    {
                        float r_min= points.get(minRangeIdx).x;
                        float r_max= points.get(maxRangeIdx).x;

                        // Example: x = 0.5, dx = -0.3, r_min = 0.3 gives 0.2 < 0.3, so dx_ becomes
                        // -0.2 and the point stops exactly at r_min.
                        if (x+dx < r_min ) {
                            float dxx = (r_min -x);
                            if (dx_ < dxx) {
                                dx_ = dxx;
                            }
                        }
                        // Example: x = 0.4, dx = 0.3, r_max = 0.6 gives 0.7 > 0.6, so dx_ is cut
                        // to 0.2.
                        if (x+dx> r_max) {
                            float dxx = (r_max-x);
                            if (dx_ > dxx) {
                                dx_ = dxx;
                            }
                        }
                    }
                    else if (direction == Pivot.Direction.Vertical || direction == Pivot.Direction.Vertical_Diagonal)
                    {
                        float r_min= points.get(minRangeIdx).y;
                        float r_max= points.get(maxRangeIdx).y;

                        // tempDY is only scratch space for this clamp; its value is not read
                        // outside ACTION_MOVE.
                        tempDY = dy;
                        if (y+dy < r_min) {
                            tempDY = (r_min-y);
                            if (dy_ < tempDY) {
                                dy_ = tempDY;
                            }
                        }
                        if (y+dy> r_max) {
                            tempDY = (r_max-y);
                            if (dy_ > tempDY) {
                                dy_ = tempDY;
                            }
                        }
                    }
                    else if (direction == Pivot.Direction.All && targetsIdx == 0)
                    {
                        // For All, only the first target is range-checked, against both axes.
                        float r_min= points.get(minRangeIdx).x;
                        float r_max= points.get(maxRangeIdx).x;

                        if (x+dx < r_min) {
                            float dxx = (r_min-x);
                            if (dx_ < dxx) {
                                dx_ = dxx;
                            }
                        }
                        if (x+dx> r_max) {
                            float dxx = (r_max-x);
                            if (dx_ > dxx) {
                                dx_ = dxx;
                            }
                        }

                        r_min= points.get(minRangeIdx).y;
                        r_max= points.get(maxRangeIdx).y;

                        tempDY = dy;
                        if (y+dy < r_min) {
                            tempDY = (r_min-y);
                            if (dy_ < tempDY) {
                                dy_ = tempDY;
                            }
                        }
                        if (y+dy> r_max) {
                            tempDY = (r_max-y);
                            if (dy_ > tempDY) {
                                dy_ = tempDY;
                            }
                        }
                    }

                    if (direction == Pivot.Direction.Horizontal_Diagonal)
                    {
                        // The vertical step follows the slope of the line from the min to the max
                        // range point. It is recomputed on every pass, so the value after the loop
                        // uses the fully clamped dx_.
                        dy_ = ((float) Math.tan( JBMath.getDegreeBetween(
                                new PointF(points.get(minRangeIdx).x, points.get(minRangeIdx).y),
                                new PointF(points.get(maxRangeIdx).x, points.get(maxRangeIdx).y))
                        )) * dx_;
                    }
                    else if (direction == Pivot.Direction.Vertical_Diagonal)
                    {
                        // The complementary angle turns the vertical step into the matching
                        // horizontal step along the same line.
                        dx_ = ((float) Math.tan( (Math.PI/2) - JBMath.getDegreeBetween(
                                new PointF(points.get(minRangeIdx).x, points.get(minRangeIdx).y),
                                new PointF(points.get(maxRangeIdx).x, points.get(maxRangeIdx).y))
                        )) * dy_;
                    }

                }

                // Update target points
                for (int targetsIdx = 0; targetsIdx < targets.size(); targetsIdx++) {

                    int pointIdx = targets.get(targetsIdx);
                    PointF edittingPoint = points.get(pointIdx);
                    PointF location = edittingPoint;

                    float x = 0;
                    float y = 0;

                    if (direction == Pivot.Direction.Horizontal) {
                        x = location.x + dx_;
                        y = location.y;
                    }
                    else if (direction == Pivot.Direction.Horizontal_Diagonal || direction == Pivot.Direction.Vertical_Diagonal)
                    {
                        // In the diagonal modes the first target follows the line on both axes,
                        // and the others move only along the main axis.
                        if (targetsIdx == 0) {
                            x = location.x+dx_;
                            y = location.y+dy_;
                        }
                        else {
                            if (direction == Pivot.Direction.Horizontal_Diagonal) {
                                x = location.x+dx_;
                                y = location.y;
                            } else {
                                x = location.x;
                                y = location.y+dy_;
                            }
                        }
                    }
                    else if (direction == Pivot.Direction.Vertical)
                    {
                        x = location.x;
                        y = location.y + dy_;
                    }
                    else if (direction == Pivot.Direction.All)
                    {
                        if (targetsIdx == 0) {
                            x = location.x+dx_;
                            y = location.y+dy_;
                        }
                        else {
                            // For All, targets after the first alternate: odd positions take only
                            // dx_, even positions only dy_.
                            if (targetsIdx % 2 == 1) {
                                x = location.x+dx_;
                                y = location.y;
                            }
                            else if (targetsIdx % 2 == 0) {
                                x = location.x;
                                y = location.y+dy_;
                            }
                        }
                    }

                    PointF newPoint = new PointF(x, y);

                    // A new PointF takes the old one's index, so other holders of the old object
                    // do not see the move.
                    points.remove(pointIdx);
                    points.add(pointIdx, newPoint);
                }

                // Stored after the update, so the next event's delta starts from here even when
                // the step was clamped.
                prevTouchX = raw_X;
                prevTouchY = raw_Y;

                // Refresh the layout only every few move events
                refreshCounter++;
                // The counter goes 1, 2, 3, 4, and the layout refreshes on the fourth move and
                // then restarts. Unlike the other branches, this call has no null check.
                if (refreshCounter > 3) {
                    refreshCounter = 0;
                    refreshLayoutViewExecutor.execute();
                }

                // Any drag marks the layout as changed from its default, so the reset button is
                // enabled.
                EditActivity.subviewController.setAdjustResetButtonEnabled(true);

                break;
            case (MotionEvent.ACTION_UP) :
            case (MotionEvent.ACTION_CANCEL) :

                prevTouchX = 0;
                prevTouchY = 0;

                // Releases the touch block set on ACTION_DOWN.
                if (EditActivity.globalAccess != null) {
                    EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);
                }

                if (controllerRef != null) {
                    // Once the controller is gone, the event is still consumed, but no shadow
                    // change or refresh happens.
                    if (controllerRef.get() == null) {
                        return true;
                    }

                    // Set slot border shadow
                    controllerRef.get().setSlotShadowVisible(true);

                    if (refreshLayoutViewExecutor != null) {
                        refreshLayoutViewExecutor.execute();
                    }
                }

                break;

            default :
                break;
        }

        return true;
    }

    /*
     *
     * Refresh View
     *
     */

    public void refreshView(RectF currentViewArea) {
        // Kept for ACTION_MOVE, which scales finger deltas by this area.
        this.currentViewArea = currentViewArea;
        ArrayList<Integer> position = pivot.getPosition();
        // The dot sits at fraction getLocation along the line between the two points named by
        // getPosition.
        PointF loc = JBMath.getPointOnLine(points.get(position.get(0)), points.get(position.get(1)), pivot.getLocation());
        // Example: left 10, width 200, loc.x 0.25 gives 10 + 50 = 60. The product is cut to an int
        // before the offset is added.
        float xx = (currentViewArea.left + (int)(currentViewArea.width() * loc.x));
        float yy = (currentViewArea.top + (int)(currentViewArea.height() * loc.y));
        int w = pivotImg.getWidth();
        int h = pivotImg.getHeight();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        // Half the bitmap size is subtracted so the dot is centred on the point. Example: xx 60, w
        // 20 gives leftMargin 50.
        params.leftMargin = (int)(xx - w/2);
        params.topMargin = (int)(yy - h/2);
        setLayoutParams(params);
    }

    /*
     *
     * Setters
     *
     */

    public void setControllerRef(LayoutViewController controllerRef_) {
        // Only a weak reference is kept, so this view does not keep the controller alive.
        controllerRef = new WeakReference<LayoutViewController>(controllerRef_);
    }

    public void setPoints(ArrayList<PointF> points_) {
        // The list is stored, not copied, so drags here change the caller's points directly.
        points = points_;
    }

    public void setRefreshLayoutViewExecutor(Executor executor) {
        // Run on press, during a drag and on release to redraw the layout from the changed points.
        refreshLayoutViewExecutor = executor;
    }

}
