/*
 * Shows a small square inset that follows the finger over a copy of a thumbnail while the user
 * traces a freehand lasso, dimming everything outside the loop once it can be closed. Another view
 * forwards its touches through touch_down, touch_move and touch_up. Every stored point is kept in
 * an offset space: layout position plus half the view size. onDraw shifts the canvas so the
 * current point lands at the view's centre. The host must call copyBitmap, transmitImageLTPoint
 * and transmitLayoutSize before viewSizeChange or any draw, because those read the bitmap, the
 * image origin and the layout size. Drawing flags are raised by touch_move and touch_up and read
 * by onDraw.
 */
package com.privodex.Moldiv.deco.clipping;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.deco.PhotoStampActivity;
import com.larvalabs.svgandroid.SVGSmartPath;

import java.util.ArrayList;

public class MagnifyView extends ImageView implements View.OnTouchListener {

    // Bitmap, Path
    private Bitmap image, line_clipPath;
    /**
     * linePath is the visible stroke; linePathSub is a copy used for clipping and filling, and
     * while drawing it carries an extra segment back to the first point.
     */
    private Path linePath = new Path(), linePathSub = new Path();

    // Paint
    private Paint pathPaint, blackPaint, noticePaint, viewBorderBlackPaint, viewBorderWhitePaint, pathInsideFillPaint, xfermodeDSTOUTPaint;
    private Paint backgroundPaint;

    // Path
    private final int alpha_max = 255;
    /**
     * Set by touch_up when a lasso is closed, and cleared on the first low-quality draw that
     * rebuilds the cached dim bitmap.
     */
    private  boolean isFirstDrawAfterFinishPath;
    private boolean isFinishLinePath;
    private boolean isPossibleFinishLinePath;
    /**
     * Raised by setPathProperties; while true, a closed lasso's outline is still stroked.
     */
    private boolean isSetPathProperties;
    public boolean isViewSet;

    public int pathPaintColor = Color.parseColor("#ff9000");
    public StampUserDrawView.LINETYPE lineType = StampUserDrawView.LINETYPE.LINE;

    // Float
    private float beforeX, beforeY;
    private float curX, curY;
    private float heightScaleRatio, widthScaleRatio;
    private float viewPositionX, viewPositionY;
    private float pathStartToEndPointDistance;
    private float pathLength;
    /**
     * Radius around a recorded point in which a new touch-down resumes the path instead of
     * starting over; multiplied by valueByDPI in the constructor.
     */
    private float touchArea = 30f;
    /**
     * Minimum step, in x or y, before touch_move records another point.
     */
    private final float touch_tolerance = 10f;
    private float finishStandardDistance = 40f;             // 패스를 완성할 수 있는 조건 (1) : 길이에 상관없는 원의 최소 반지름
    private float standardDistance = 200f;                  // 패스를 완성할 수 있는 조건 : 최소 길이
    private float noticePointRadius = 3;

    // DrawType 에 따른 라인 두께 및 기본두께
    private float basic_line_thickness = 4.5f;
    public float line_thickness = basic_line_thickness;   // 마퀴 모드

    // 캔버스 두께 관련
    private float white_paint_thickness = 3;        // 흰색 선 두께
    private float black_paint_thickness = 5;
    private  float noticePaintThickness = 2;

    // 이미지 관련 INT 값들
    private int layoutWidth, layoutHeight;
    private int imageWidth, imageHeight;
    private int landscapeThumbnailWidth, landscapeThumbnailHeight;
    private int portraitThumbnailWidth, portraitThumbnailHeight;

    // 좌표
    private Canvas canvas_line_clipPath;
    public boolean isLowQualityProcess;
    public boolean isOrientationChange;

    private PointF imageLeftTopPoint;
    private PointF landscapeImageLeftTopPoint, portraitImageLeftTopPoint;
    private PointF pathStartPoint, pathLastPoint;

    // ArrayList
    private ArrayList<PointF> allLineModePathPathPoint =  new ArrayList<PointF>();

    // 터치유틸(아래 두 int값이랑 관련)
    private final float magnifyViewSizeRatio = 0.35f;
    private int viewCenterX, viewCenterY;
    private int viewWidth, viewHeight;

    // 뷰 + DPI
    private boolean isMagnifyViewAreaLeftTop = true;
    private float valueByDPI = 1.5f;
    private int displayWidth, displayHeight;
    private int displayShortLength;
    private boolean isPortrait = true;
    private RectF viewRect;

    /**
     * Picks stroke widths by screen density, scales the pixel thresholds, then builds the paints;
     * setPaintValue must run last because it reads the thickness values chosen here.
     */
    public MagnifyView(Context context) {
        super(context);

        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
        setOnTouchListener(this);

        // 단말 DPI에 따른 line_thickness 설정.
        if (PhotoStampActivity.densityDPI <= DisplayMetrics.DENSITY_MEDIUM) {
            valueByDPI = 1f;
            line_thickness = basic_line_thickness = 3;
            noticePaintThickness = 2;
            noticePointRadius = 2;
        } else if (PhotoStampActivity.densityDPI > DisplayMetrics.DENSITY_MEDIUM && PhotoStampActivity.densityDPI <= DisplayMetrics.DENSITY_HIGH) {
            valueByDPI = 1.5f;
            line_thickness = basic_line_thickness = 4.5f;
            noticePaintThickness = 2;
            noticePointRadius = 3;
        } else if (PhotoStampActivity.densityDPI > DisplayMetrics.DENSITY_HIGH && PhotoStampActivity.densityDPI <= DisplayMetrics.DENSITY_XHIGH) {
            valueByDPI = 2;
            line_thickness = basic_line_thickness = 6;
            noticePaintThickness = 3;
            noticePointRadius = 4;
        } else {
            valueByDPI = 3;
            line_thickness = basic_line_thickness = 9;
            noticePaintThickness = 3;
            noticePointRadius = 5;
        }

        // Thresholds are given for a base density, so at xhdpi (valueByDPI 2) they become 80, 400
        // and 60 px.
        finishStandardDistance = finishStandardDistance * valueByDPI;
        standardDistance = standardDistance * valueByDPI;
        touchArea = touchArea * valueByDPI;

        // 페인트 설정
        setPaintValue();
        
        isViewSet = true;
    }

    /**
     * Ramps the dim overlay from transparent up to about 70% black (178 of 255) as the path's end
     * nears its start. Example at hdpi (standard 300, finish 60): length 500 with a start-to-end
     * gap of 30 gives (1 - 30/60) * 178.5 = 89. A short path of length 100 is judged against 30%
     * of its own length: a gap of 15 against 30 also gives 89.
     */
    private void adjustBackgroundAlpha() {
        // 라인이 그려졌을때 배경이미지 알파 조절
        if (pathLength > standardDistance) {    // 생성가능
            if (pathStartToEndPointDistance < finishStandardDistance)
                backgroundPaint.setAlpha((int) ((1f - pathStartToEndPointDistance / finishStandardDistance) * 178.5));
        } else {    // 생성 불가능
            if (pathStartToEndPointDistance < pathLength * 0.3)
                backgroundPaint.setAlpha((int) ((1.0 - pathStartToEndPointDistance / (pathLength * 0.3)) * 178.5));
        }
        if (isFinishLinePath)
            backgroundPaint.setAlpha(178);
    }

    /**
     * Records the current image origin and size under the given orientation. It also sets the
     * scale from the other orientation's size to this one. When isOrientationChange is set and
     * points exist, it moves them into the new layout. Reads imageLeftTopPoint, so
     * transmitImageLTPoint must come first.
     */
    private void checkOrientation(Boolean isPortrait) {
        if (isPortrait) {
            portraitImageLeftTopPoint = new PointF(imageLeftTopPoint.x, imageLeftTopPoint.y);
            portraitThumbnailWidth = imageWidth;
            portraitThumbnailHeight = imageHeight;

            widthScaleRatio = (float) portraitThumbnailWidth / landscapeThumbnailWidth;
            heightScaleRatio = (float) portraitThumbnailHeight / landscapeThumbnailHeight;

            // 720*1280 에서 1280*720 으로 이미지 회전시 or 반대의 경우.
            if (isOrientationChange) {
                isOrientationChange = false;
                if (!allLineModePathPathPoint.isEmpty()) {
                    linePathCoordinateMapping(landscapeImageLeftTopPoint, portraitImageLeftTopPoint);
                }
            }
        } else {
            landscapeImageLeftTopPoint = new PointF(imageLeftTopPoint.x, imageLeftTopPoint.y);
            landscapeThumbnailWidth = imageWidth;
            landscapeThumbnailHeight = imageHeight;

            widthScaleRatio = (float) landscapeThumbnailWidth / portraitThumbnailWidth;
            heightScaleRatio = (float) landscapeThumbnailHeight / portraitThumbnailHeight;

            // 720*1280 에서 1280*720 으로 이미지 회전시 or 반대의 경우.
            if (isOrientationChange) {
                isOrientationChange = false;
                if (!allLineModePathPathPoint.isEmpty()) {
                    linePathCoordinateMapping(portraitImageLeftTopPoint, landscapeImageLeftTopPoint);
                }
            }
        }
    }

    /**
     * Decides, on touch-down, whether to resume or restart the path. It finds the recorded point
     * nearest the touch. Within touchArea, the path is cut back to that point and the point is
     * replaced by the touch. Example: 10 points with index 6 nearest leaves 0..5, then touch_down
     * appends the touch as the new index 6. Farther away, everything is discarded and the touch
     * starts a new path.
     */
    private void continue_draw(float x, float y) {
        if (allLineModePathPathPoint.isEmpty() && linePath.isEmpty()) {
            pathStartPoint = new PointF(x,y);
            pathLastPoint = new PointF(x,y);
        } else {

            Point modifyCoordinateRangePoint = new Point();
            float shortDistance=Float.MAX_VALUE;
            float pathListPoint_position=0;

            // Linear nearest-point search; on equal distances the earlier index wins because the
            // comparison is strict.
            for (int i = 0; i < allLineModePathPathPoint.size(); i++) {
                float distance = (float) Math.sqrt(Math.pow(x-allLineModePathPathPoint.get(i).x,2)+Math.pow(y-allLineModePathPathPoint.get(i).y,2));
                if(distance<shortDistance){
                    shortDistance=distance;
                    modifyCoordinateRangePoint.x = (int) allLineModePathPathPoint.get(i).x;
                    modifyCoordinateRangePoint.y = (int) allLineModePathPathPoint.get(i).y;
                    pathListPoint_position=i;
                }
            }

            //허용오차범위에 없는 점을 찍으면, reset
            if(shortDistance<touchArea){
                // Count of points after the nearest one, all of which are removed from the end.
                float remove=allLineModePathPathPoint.size()-(pathListPoint_position+1);

                while(remove>0){
                    //arrayList에서 정보삭제
                    allLineModePathPathPoint.remove(allLineModePathPathPoint.size()-1);
                    remove--;
                }

                linePath.reset();
                linePath.moveTo(allLineModePathPathPoint.get(0).x,allLineModePathPathPoint.get(0).y);

                // Only paths of three or more points are kept; the nearest point itself is dropped
                // so the stroke ends at the touch, which touch_down then adds.
                if(allLineModePathPathPoint.size()>2){
                    for(int i=0;i<allLineModePathPathPoint.size()-1;i++){
                        linePath.lineTo(allLineModePathPathPoint.get(i).x,allLineModePathPathPoint.get(i).y);
                    }

                    allLineModePathPathPoint.remove(allLineModePathPathPoint.size()-1);
                    linePath.lineTo(x,y);
                }
                else{
                    // Too little is left to resume, so the list restarts here, while linePath
                    // keeps only its moveTo to the old first point.
                    allLineModePathPathPoint.clear();
                    pathStartPoint = new PointF(x,y);
                }
            }
            else{
                allLineModePathPathPoint.clear();
                linePath.reset();
                pathStartPoint = new PointF(x,y);
                pathLastPoint = new PointF(x,y);
            }

        }
    }

    /**
     * Sums the straight segment lengths of the recorded polyline into pathLength; zero or one
     * point gives 0.
     */
    private void getPathLength() {
        pathLength = 0;

        for (int i = 0; i < allLineModePathPathPoint.size() - 1; i++) {
            pathLength = pathLength + (float) Math.sqrt(Math.pow((allLineModePathPathPoint.get(i + 1).x - allLineModePathPathPoint.get(i).x), 2) +
                                                                Math.pow((allLineModePathPathPoint.get(i + 1).y - allLineModePathPathPoint.get(i).y), 2));
        }
    }

    /**
     * Scales every point about the image's top-left corner in offset space and moves it to the new
     * corner. Example: ratio 0.5, viewCenterX 100, old left 40, new left 20 gives x 340 -> (340 -
     * 140) * 0.5 + 120 = 220. Needs a non-empty list and non-null start and last points, since it
     * reads index 0 and both points.
     */
    private void linePathCoordinateMapping(PointF beforeLeftTop, PointF afterLeftTop) {
        // 회전모드 변경 or 첫 진입 했을때 && 그리기 정보가 있을때만
        for (int i = 0; i <= allLineModePathPathPoint.size()-1; i++) {
            // 회전된 후 좌푯값 = (회전 전 좌푯값 - (View크기 절반 + 이미지위치)) * 너비 비율 + (View크기 절반 + 이미지위치)
            allLineModePathPathPoint.get(i).x =
                    (allLineModePathPathPoint.get(i).x - (viewCenterX + beforeLeftTop.x)) * widthScaleRatio
                            + (viewCenterX + afterLeftTop.x);
            allLineModePathPathPoint.get(i).y =
                    (allLineModePathPathPoint.get(i).y - (viewCenterY + beforeLeftTop.y)) * heightScaleRatio
                            + (viewCenterY + afterLeftTop.y);
        }

        linePath.reset();
        linePath.moveTo(allLineModePathPathPoint.get(0).x, allLineModePathPathPoint.get(0).y);

        pathStartPoint.x=(pathStartPoint.x-(viewCenterX+beforeLeftTop.x)) * widthScaleRatio + (viewCenterX+afterLeftTop.x);
        pathStartPoint.y=(pathStartPoint.y-(viewCenterY+beforeLeftTop.y)) * heightScaleRatio + (viewCenterY+afterLeftTop.y);

        pathLastPoint.x=(pathLastPoint.x-(viewCenterX+beforeLeftTop.x)) * widthScaleRatio + (viewCenterX+afterLeftTop.x);
        pathLastPoint.y=(pathLastPoint.y-(viewCenterY+beforeLeftTop.y)) * heightScaleRatio + (viewCenterY+afterLeftTop.y);

        // Mirrors the rebuild in touch_up: interior points, then the last point, so the stroke
        // matches what was shown before the change.
        if(allLineModePathPathPoint.size()>2){
            for(int i=0;i<allLineModePathPathPoint.size()-1;i++){
                linePath.lineTo(allLineModePathPathPoint.get(i).x,allLineModePathPathPoint.get(i).y);
            }

            linePath.lineTo(pathLastPoint.x,pathLastPoint.y);
        }

        if (isFinishLinePath)
            linePath.close();

        linePathSub.reset();
        linePathSub.set(linePath);

        // Recentres the inset on the path's last point after the move.
        viewPositionX=pathLastPoint.x-viewCenterX;
        viewPositionY=pathLastPoint.y-viewCenterY;
    }

    /**
     * Clamps the point, in place, to the image rectangle in offset space, so no lasso vertex lies
     * outside the picture.
     */
    private void point_move(PointF point) {
        if (point.x < viewCenterX + imageLeftTopPoint.x)
            point.x=viewCenterX + imageLeftTopPoint.x;
        if (point.y < viewCenterY + imageLeftTopPoint.y)
            point.y=viewCenterY + imageLeftTopPoint.y;
        if (point.x > viewCenterX + imageLeftTopPoint.x + imageWidth)
            point.x=viewCenterX + imageLeftTopPoint.x + imageWidth;
        if (point.y > viewCenterY + imageLeftTopPoint.y + imageHeight)
            point.y=viewCenterY + imageLeftTopPoint.y + imageHeight;
    }

    /**
     * Builds all paints once; later calls only recolour pathPaint or reset it in
     * setPathProperties.
     */
    private void setPaintValue() {
        pathPaint = new Paint();
        pathPaint.setAntiAlias(true);
        pathPaint.setColor(pathPaintColor);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(line_thickness);
        pathPaint.setAlpha(150);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);

        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);
        blackPaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setAntiAlias(true);
        // Starts transparent; adjustBackgroundAlpha raises it as the loop nears closing.
        backgroundPaint.setAlpha(0);

        noticePaint = new Paint();
        noticePaint.setAntiAlias(true);
        noticePaint.setColor(Color.WHITE);
        noticePaint.setStyle(Paint.Style.STROKE);
        noticePaint.setStrokeWidth(noticePaintThickness);

        viewBorderBlackPaint = new Paint();
        viewBorderBlackPaint.setAntiAlias(true);
        viewBorderBlackPaint.setColor(Color.BLACK);
        viewBorderBlackPaint.setStyle(Paint.Style.STROKE);
        viewBorderBlackPaint.setStrokeWidth(black_paint_thickness);

        viewBorderWhitePaint = new Paint();
        viewBorderWhitePaint.setAntiAlias(true);
        viewBorderWhitePaint.setColor(Color.WHITE);
        viewBorderWhitePaint.setStyle(Paint.Style.STROKE);
        viewBorderWhitePaint.setStrokeWidth(white_paint_thickness);

        pathInsideFillPaint = new Paint();
        pathInsideFillPaint.setAntiAlias(true);
        pathInsideFillPaint.setStyle(Paint.Style.FILL);
        pathInsideFillPaint.setColor(Color.WHITE);
        pathInsideFillPaint.setPathEffect(null);

        // DST_OUT removes the destination wherever the source is opaque, so drawing the
        // white-filled lasso with it cuts a hole in the dim layer.
        xfermodeDSTOUTPaint = new Paint();
        xfermodeDSTOUTPaint.setFilterBitmap(true);
        xfermodeDSTOUTPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    /**
     * Replaces the displayed image with a mutable ARGB_8888 copy, recycling the previous copy;
     * imageWidth and imageHeight feed clamping and orientation scaling.
     */
    public void copyBitmap(Bitmap thumbnail) {
        if (image != null) {
            image.recycle();
            image = null;
        }
        image = thumbnail.copy(Bitmap.Config.ARGB_8888, true);

        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isViewSet) {
            // Stored points are viewCenter + touch position, so shifting by -viewPosition puts the
            // current touch at the view's centre. Example: centre 150, touch x 400 gives stored x
            // 550, drawn at 150.
            canvas.translate(-viewPositionX, -viewPositionY);

            // Draw Black
            canvas.drawPaint(blackPaint);

            // Draw Background
            canvas.drawBitmap(image, viewCenterX + imageLeftTopPoint.x, viewCenterY + imageLeftTopPoint.y, null);

            if (!allLineModePathPathPoint.isEmpty()) {
                // Adjust backgroundPaint alpha
                adjustBackgroundAlpha();

                // 각 모드별 draw (Line / Quick)
                if (isLowQualityProcess) {

                    // Low-quality mode is set during touch_move: the dim layer is a hard clip of
                    // everything outside linePathSub, rebuilt on every frame while the loop is
                    // closable.
                    if (!isFinishLinePath || isFirstDrawAfterFinishPath) {

                        if (isPossibleFinishLinePath) {
                            if (isFirstDrawAfterFinishPath)
                                isFirstDrawAfterFinishPath = false;

                            line_clipPath = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_8888);
                            canvas_line_clipPath = new Canvas(line_clipPath);

                            // translate(-viewCenter) maps offset coordinates back to layout pixels
                            // inside the layout-sized bitmap; the bitmap is then drawn at
                            // viewCenter so the two offsets cancel.
                            canvas_line_clipPath.save();
                            canvas_line_clipPath.translate(-viewCenterX, -viewCenterY);
                            canvas_line_clipPath.clipPath(linePathSub, Region.Op.DIFFERENCE);
                            canvas_line_clipPath.drawPaint(backgroundPaint);
                            canvas_line_clipPath.restore();

                            canvas.drawBitmap(line_clipPath, viewCenterX, viewCenterY, null);
                        }

                    } else {
                        // Reuses the last clip bitmap once the lasso is closed, instead of
                        // rebuilding it.
                        if (isFinishLinePath)
                            canvas.drawBitmap(line_clipPath, viewCenterX, viewCenterY, null);
                    }

                } else {

                    // After touch_up: fill the lasso white in one bitmap, cover a second with the
                    // dim colour, then punch the lasso out with DST_OUT. This gives an
                    // anti-aliased edge that a clip lacks. Both bitmaps are allocated and recycled
                    // on every frame.
                    if (isFinishLinePath) {
                        Bitmap canvasPathBitmap = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvasPath = new Canvas(canvasPathBitmap);
                        canvasPath.translate(-viewCenterX, -viewCenterY);
                        canvasPath.drawPath(linePathSub, pathInsideFillPaint);

                        Bitmap temp_bitmap = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_8888);
                        Canvas temp = new Canvas(temp_bitmap);
                        temp.save();
                        temp.drawPaint(backgroundPaint);
                        temp.drawBitmap(canvasPathBitmap, 0, 0, xfermodeDSTOUTPaint);
                        temp.restore();

                        canvas.drawBitmap(temp_bitmap, viewCenterX, viewCenterY, null);

                        canvasPathBitmap.recycle();
                        temp_bitmap.recycle();
                    }
                }
            }

            // Draw LinePath
            if (!isFinishLinePath || isSetPathProperties)
                canvas.drawPath(linePath, pathPaint);

            canvas.save();

            // Draw CircleNotice
            if (pathStartPoint != null && pathLastPoint != null && !isFinishLinePath && !allLineModePathPathPoint.isEmpty()) {
                canvas.drawCircle(pathStartPoint.x, pathStartPoint.y, noticePointRadius, noticePaint);
                canvas.drawCircle(pathLastPoint.x, pathLastPoint.y, noticePointRadius, noticePaint);
            }

            // Undoes the content shift so the border is drawn in the view's own coordinates;
            // restore then brings back the shifted matrix saved just above.
            canvas.translate(viewPositionX, viewPositionY);

            // Draw Border
            canvas.drawRect(viewRect, viewBorderBlackPaint);
            canvas.drawRect(viewRect, viewBorderWhitePaint);

            canvas.restore();
        }
    }

    /**
     * Centre uses integer division, e.g. width 377 gives viewCenterX 188; onDraw and all offset
     * conversions depend on these values.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        viewCenterX = viewWidth / 2;
        viewCenterY = viewHeight / 2;

        viewRect = new RectF(0, 0, viewWidth, viewHeight);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        RelativeLayout.LayoutParams params;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                params = new RelativeLayout.LayoutParams((int) (displayShortLength * magnifyViewSizeRatio), (int) (displayShortLength * magnifyViewSizeRatio));

                // 계산한 값들을 레이아웃 크기 변수에 담는다.
                params.addRule(isMagnifyViewAreaLeftTop ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);

                // Flag true means the next placement is on the right; after each jump it is
                // flipped for the following one.
                if (isMagnifyViewAreaLeftTop)
                    isMagnifyViewAreaLeftTop = false;
                else
                    isMagnifyViewAreaLeftTop = true;

                setLayoutParams(params);

            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_MOVE:

                break;
        }
        return true;
    }

    public void removeBitmap() {
        if (image != null) {
            image.recycle();
            image = null;
        }
    }

    public void setCurrentLineType(StampUserDrawView.LINETYPE lineType) {
        this.lineType = lineType;
    }

    /**
     * Scales by density, e.g. 3 at xhdpi becomes 6; pathPaint changes only at the next
     * setPathProperties.
     */
    public void setCurrentLineThickness(float thickness) {
        line_thickness = valueByDPI * thickness;
    }

    /**
     * Also stored in pathPaintColor because setPathProperties resets the paint and reapplies this
     * colour.
     */
    public void setLineColor(int color) {
        pathPaintColor = color;
        pathPaint.setColor(color);
        invalidate();
    }

    /**
     * Restyles the stroke for the chosen line type. reset() drops the alpha of 150 set in
     * setPaintValue, so the chosen colour's own alpha applies. Only LINE and DOT set a stroke
     * style.
     */
    public void setPathProperties() {

        isSetPathProperties = true;

        pathPaint.reset();

        if (lineType == StampUserDrawView.LINETYPE.LINE) {
            pathPaint.setAntiAlias(true);
            pathPaint.setColor(pathPaintColor);
            pathPaint.setStyle(Paint.Style.STROKE);
            pathPaint.setStrokeWidth(line_thickness);

            pathPaint.setStrokeJoin(Paint.Join.ROUND);
            pathPaint.setStrokeCap(Paint.Cap.ROUND);
        } else if (lineType == StampUserDrawView.LINETYPE.DOT) {
            pathPaint.setAntiAlias(true);

            pathPaint.setColor(pathPaintColor);
            pathPaint.setStyle(Paint.Style.STROKE);
            pathPaint.setStrokeWidth(line_thickness);

            // Dashes and gaps are each twice the width, e.g. width 6 gives 12 px on, 12 px off.
            pathPaint.setPathEffect(new DashPathEffect(new float[] { line_thickness * 2, line_thickness * 2 }, 0));

            pathPaint.setStrokeJoin(Paint.Join.ROUND);
            pathPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        // Zero thickness falls back to the default orange preview paint and clears the flag, so a
        // closed lasso's outline is hidden again.
        if (line_thickness == 0) {
            isSetPathProperties = false;
            pathPaint.setColor(Color.parseColor("#ff9000"));
            pathPaint.setStrokeWidth(basic_line_thickness);
            pathPaint.setAlpha(150);
        }

        invalidate();
    }

    /**
     * Same placement as in onTouch: true puts the inset on the right, and the stored flag is then
     * inverted for the next toggle.
     */
    public void setViewPosition(Boolean isAreaLeftTop) {
        isMagnifyViewAreaLeftTop = isAreaLeftTop;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (displayShortLength * magnifyViewSizeRatio), (int) (displayShortLength * magnifyViewSizeRatio));
        // 계산한 값들을 레이아웃 크기 변수에 담는다.
        //진입위치 오른쪽 상단
        if(isMagnifyViewAreaLeftTop){
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            isMagnifyViewAreaLeftTop=false;
        }
        //진입위치 왼쪽 상단
        else{
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            isMagnifyViewAreaLeftTop=true;
        }

        setLayoutParams(params);
    }

    /**
     * Touch coordinates come from the host view and are shifted by viewCenter into offset space. A
     * touch-down on a closed lasso discards it entirely before continue_draw decides whether to
     * resume or restart. The touch is then appended and starts a new contour at the same spot.
     */
    public void touch_down(float touchPointX, float touchPointY) {
        viewPositionX=touchPointX;
        viewPositionY=touchPointY;
        curX=viewCenterX+viewPositionX;
        curY=viewCenterY+viewPositionY;

        pathLastPoint=new PointF(curX,curY);

        // 패스 닫혀있을때 Touch Down 하면 그냥 패스 다 초기화.
        if(isFinishLinePath){
            allLineModePathPathPoint.clear();
            linePath.reset();
            isFinishLinePath = false;
            isPossibleFinishLinePath = false;
        }

        continue_draw(curX, curY);

        allLineModePathPathPoint.add(new PointF(curX, curY));
        linePath.moveTo(curX, curY);

        beforeX = curX;
        beforeY = curY;

        invalidate();
    }

    /**
     * Records a point only after a move of at least 10 px on either axis, e.g. (100,100) to
     * (105,112) qualifies through dy = 12. It then recomputes the length and start gap and decides
     * whether the loop could close. It also refreshes the preview path used for dimming.
     */
    public void touch_move(float touchPointX, float touchPointY) {
        isLowQualityProcess = true;

        viewPositionX=touchPointX;
        viewPositionY=touchPointY;
        curX=viewCenterX+viewPositionX;
        curY=viewCenterY+viewPositionY;

        pathLastPoint=new PointF(curX,curY);

        float dx=Math.abs(curX-beforeX);
        float dy=Math.abs(curY-beforeY);

        if(dx>=touch_tolerance || dy>=touch_tolerance){
            allLineModePathPathPoint.add(new PointF(curX, curY));
            linePath.lineTo(curX, curY);

            beforeX=curX;
            beforeY=curY;
        }

        // 그려진 패스가 유효한지 체크

        getPathLength();

        // 1. 딱 시작한 부분에서 현재 지점
        if (!allLineModePathPathPoint.isEmpty())
            pathStartToEndPointDistance = (float) Math.sqrt(Math.pow((curX - allLineModePathPathPoint.get(0).x), 2) + Math.pow((curY - allLineModePathPathPoint.get(0).y), 2));

        // standardLength로 1차 유효성
        if (pathLength > standardDistance) {            // 생성 가능
            if (pathStartToEndPointDistance < finishStandardDistance)
                isPossibleFinishLinePath = true;
            else
                isPossibleFinishLinePath = false;
        } else if (pathStartToEndPointDistance < pathLength * 0.3f)
            isPossibleFinishLinePath = true;
        else
            isPossibleFinishLinePath = false;

        if(isPossibleFinishLinePath){
            linePathSub.reset();
            linePathSub.set(linePath);

            // The preview copy is closed back to the first point, so onDraw can clip with the
            // would-be lasso.
            linePathSub.lineTo(allLineModePathPathPoint.get(0).x, allLineModePathPathPoint.get(0).y);
        }

        invalidate();
    }

    /**
     * On release, a closable path becomes a closed lasso with every point clamped into the image.
     * Otherwise the open path is clamped and rebuilt. Paths of fewer than three points are
     * dropped.
     */
    public void touch_up(float touchPointX, float touchPointY) {
        isLowQualityProcess = false;

        //패스가 닫힐수 있으면 닫아!
        if(isPossibleFinishLinePath){
            isFinishLinePath = true;
            isFirstDrawAfterFinishPath = true;
            SVGSmartPath closePath = new SVGSmartPath();

            closePath.a(SVGSmartPath.f.MOVE_TO, allLineModePathPathPoint.get(0));
            for(int i=0;i<allLineModePathPathPoint.size();i++){
                point_move(allLineModePathPathPoint.get(i));
            }
            // The last recorded point is left out, and CLOSE joins the lasso back to the first
            // point.
            for (int i = 0; i < allLineModePathPathPoint.size() - 1; i++)
                closePath.a(SVGSmartPath.f.LINE_TO, allLineModePathPathPoint.get(i));
            closePath.a(SVGSmartPath.f.CLOSE,allLineModePathPathPoint.get(0));

            linePath.reset();
            // The SVGSmartPath result replaces linePath; linePathSub copies it for onDraw's fill
            // and clip.
            linePath = closePath.g().h().e();
            linePathSub.reset();
            linePathSub.set(linePath);

        }
        // 패스 못그음!
        else{
            for(int i=0;i<allLineModePathPathPoint.size();i++){
                point_move(allLineModePathPathPoint.get(i));
            }

            // The end marker moves to the last recorded point, ignoring motion below the step
            // threshold.
            pathLastPoint = new PointF(beforeX, beforeY);

            point_move(pathStartPoint);
            point_move(pathLastPoint);

            linePath.reset();

            if(!allLineModePathPathPoint.isEmpty())
                linePath.moveTo(allLineModePathPathPoint.get(0).x, allLineModePathPathPoint.get(0).y);

            // 3개 이상의 point가 있을때
            if (allLineModePathPathPoint.size() > 2) {
                for (int i = 0; i < allLineModePathPathPoint.size() - 1; i++)
                    linePath.lineTo(allLineModePathPathPoint.get(i).x, allLineModePathPathPoint.get(i).y);

                linePath.lineTo(pathLastPoint.x, pathLastPoint.y);
            } else {    // point가 2개 이하일 때
                allLineModePathPathPoint.clear();
            }
        }

        invalidate();
    }

    /**
     * Copies the point, so later changes to the caller's object do not move the image.
     */
    public void transmitImageLTPoint(PointF point) {
        imageLeftTopPoint = new PointF(point.x, point.y);
    }

    /**
     * Size of the bitmaps used for dimming; must be set before viewSizeChange or onDraw allocates
     * them.
     */
    public void transmitLayoutSize(int w, int h) {
        layoutWidth = w;
        layoutHeight = h;
    }

    /**
     * Measures the display, treats a strictly taller-than-wide screen as portrait, updates the
     * per-orientation scale through checkOrientation, and allocates the dim-layer bitmap at layout
     * size.
     */
    public void viewSizeChange() {
        // ==================== [ VIEW - 1 : 뷰 크기 설정 ] ====================

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;
        // The shorter side sets the inset's size in onTouch and setViewPosition.
        displayShortLength = displayWidth < displayHeight ? displayWidth : displayHeight;       // 단축 길이 구하는 삼항연산자

        if (displayWidth < displayHeight) {         // displayWidth가 짧은 길이일 경우.
            isPortrait = true;
        } else {                                    // displayHeight가 짧은 길이일 경우.
            isPortrait = false;
        }

        checkOrientation(isPortrait);

        line_clipPath = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_8888);
    }
}
