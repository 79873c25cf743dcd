/*
 * Holds a vector outline as a list of element kinds, a flat list of points that those elements
 * consume in order, and per-subpath element counts recorded at each CLOSE, then converts,
 * transforms and reshapes it. Paths are built with addElement or the constructors. move, scale,
 * rotate, fitInRect and fillInRect rewrite the points and keep the viewBox reference rectangle in
 * step, while removeRelativePoint and flatten rewrite the element list itself. Clipping,
 * offsetting and hole removal go through static native functions that take no path handle:
 * setPathToNative loads the subpaths, one native operation runs, and getResultFromNative reads the
 * polygons back into a new path and then calls nativeClear. The rounding methods walk the raw
 * point list as one closed polygon and return new paths.
 */
package com.privodex.lib.engine;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.privodex.Util.JBMath;

import java.util.ArrayList;

public class JBPath {
    
    static {
        // Runs once when the class is initialised, before any native method below can be called;
        // if the library cannot be loaded, UnsatisfiedLinkError is thrown at that point.
        System.loadLibrary("JBPath");
    }

    /**
     * In createAndroidPath, MOVE_TO, RMOVE_TO, LINE_TO and RLINE_TO consume one point each;
     * QUAD_TO and RQUAD_TO consume two (control, end); CUBIC_TO and RCUBIC_TO consume three (two
     * controls, end); CIRCLE_TO consumes two (centre, then a point whose x is the radius); CLOSE
     * consumes none.
     */
    public static enum pathElementType {
        NONE, MOVE_TO, RMOVE_TO, LINE_TO, RLINE_TO, QUAD_TO, RQUAD_TO, CUBIC_TO, RCUBIC_TO, CIRCLE_TO, CIRCLE_R, CLOSE
    }

    /**
     * pathClipTypeConverter turns these into the integer codes that nativeClipPath receives.
     */
    public enum PathClipType {
        Intersection, Difference
    };

    /**
     * The codes from pathFillRuleConverter do not follow this declaration order (Negative is 2 and
     * Positive is 3), so ordinal() cannot replace the converter.
     */
    public enum PathFillRule {
        EvenOdd, NonZero, Positive, Negative
    };

    /**
     * Passed to createOffsetPath and mapped to native codes by pathJoinTypeConverter.
     */
    public enum PathJoinType {
        Square, Round, Miter
    };

    /**
     * Passed to createOffsetPath and mapped to native codes by pathEndTypeConverter.
     */
    public enum PathEndType {
        Square, Round, Butt, Closed
    };

    /**
     * Keys that setOption recognises.
     */
    public enum PathUtilOption {
        FloatPrecision
    }

    /**
     * Starting value of clipperFloatPrecision, which goes with every polygon sent to or read from
     * the native library.
     */
    public static final float defaultClipperFloatPrecision = 10.0f;
    public static final float defaultPathJoinMiterLimit = 2.0f;

    public static final double defaultFlattenPrecision = 10.0;
    /**
     * Static and writable, so a change affects every instance. flatten takes about control-polygon
     * length times this many samples per curve: with 10.0, a curve whose control legs add up to 3
     * gives 30 sampled points plus its exact end point.
     */
    public static double flattenPrecision = defaultFlattenPrecision;

    /**
     * Element kinds in drawing order. Every reader walks typeList and points with its own cursor,
     * so where an element's points begin depends on how many points all earlier elements consumed.
     */
    private ArrayList<pathElementType> typeList = null;
    private ArrayList<PointF> points = null;
    /**
     * One entry per CLOSE: the number of point-bearing addElement calls, or flattened elements,
     * since the previous CLOSE. getPolygon reads these entries as point counts.
     */
    private ArrayList<Integer> numberOfLine = null;
    /**
     * Equals the number of CLOSE elements recorded; setPathToNative sends exactly this many
     * polygons.
     */
    private int numberOfSubPath = 0;
    /**
     * Element count of the subpath still open; it is stored into numberOfLine and reset at the
     * next CLOSE.
     */
    private int tempNumberOfLineCounter = 0;

    /**
     * Point of the latest MOVE_TO added through addElement, cleared by CLOSE; the copy constructor
     * does not carry it over.
     */
    PointF beginPoint = null;

    /**
     * Reference frame for fillInRect, fitInRect and scale(float, float). Only setViewBox, the copy
     * constructor and scale(RectF, RectF) assign it, so the other constructors leave it null until
     * setViewBox is called.
     */
    private RectF viewBox;
    /**
     * Per-instance value changed through setOption and passed to every native call that takes a
     * precision.
     */
    private float clipperFloatPrecision = defaultClipperFloatPrecision;

    public JBPath() {
        this.typeList = new ArrayList<pathElementType>();
        this.points = new ArrayList<PointF>();
        this.numberOfLine = new ArrayList<Integer>();
        this.numberOfSubPath = 0;
    }

    /**
     * Adds the corners top-left, top-right, bottom-right, bottom-left (clockwise when y grows
     * downward) and closes them, giving one subpath whose recorded count is 4. The viewBox is not
     * set here.
     */
    public JBPath(RectF rect) {
        this.typeList = new ArrayList<pathElementType>();
        this.points = new ArrayList<PointF>();
        this.numberOfLine = new ArrayList<Integer>();
        this.numberOfSubPath = 0;

        this.addElement(JBPath.pathElementType.MOVE_TO, new PointF(rect.left, rect.top));
        this.addElement(JBPath.pathElementType.LINE_TO, new PointF(rect.right, rect.top));
        this.addElement(JBPath.pathElementType.LINE_TO, new PointF(rect.right, rect.bottom));
        this.addElement(JBPath.pathElementType.LINE_TO, new PointF(rect.left, rect.bottom));
        this.addElement(JBPath.pathElementType.CLOSE);
    }

    /**
     * The lists are new, but they hold the same PointF objects, so editing a PointF in place
     * changes both paths; move, scale and rotate replace the points list rather than editing its
     * entries. clipperFloatPrecision, beginPoint and the open-subpath counter start again from
     * their defaults.
     */
    public JBPath(JBPath path) {
        this.typeList = new ArrayList<pathElementType>(path.getTypeList());
        this.points = new ArrayList<PointF>(path.getPoints());
        this.numberOfLine = new ArrayList<Integer>(path.getNumberOfLine());
        this.numberOfSubPath = path.getNumberOfSubPath();
        this.viewBox = new RectF(path.viewBox);
    }

    /**
     * Only CLOSE has an effect here; any other kind passed without points is ignored. For MOVE_TO,
     * three LINE_TOs and then CLOSE, the entry recorded is 4 and numberOfSubPath goes up by one.
     */
    public void addElement(pathElementType type) {
        if(type == pathElementType.CLOSE) {
            this.typeList.add(type);
            this.numberOfLine.add(tempNumberOfLineCounter);
            tempNumberOfLineCounter = 0;
            numberOfSubPath++;
            beginPoint = null;
        }
    }

    /**
     * Adds one element with one point. A CLOSE is forwarded to the no-point overload and its point
     * is dropped.
     */
    public void addElement(pathElementType type, PointF beginPoint) {
        if(type == pathElementType.CLOSE) {
            this.addElement(type);
            return;
        }

        this.typeList.add(type);
        if(type == pathElementType.MOVE_TO) {
            this.beginPoint = beginPoint;
        }

        tempNumberOfLineCounter++;
        this.points.add(beginPoint);
    }

    /**
     * The counter grows by one per call, whatever the list size, so a CUBIC_TO with three points
     * counts as one element. For MOVE_TO the first point becomes beginPoint, so an empty list with
     * MOVE_TO throws IndexOutOfBoundsException.
     */
    public void addElement(pathElementType type, ArrayList<PointF> points) {
        if(type == pathElementType.CLOSE) {
            this.addElement(type);
            return;
        }

        this.typeList.add(type);
        if(type == pathElementType.MOVE_TO) {
            this.beginPoint = points.get(0);
        }

        tempNumberOfLineCounter++;
        for(PointF point : points) {
            this.points.add(point);
        }
    }

    /**
     * The number is narrowed with floatValue, and later native calls on this instance use it; any
     * other key leaves the state unchanged.
     */
    public void setOption(PathUtilOption key, Number value) {
        switch (key) {
        case FloatPrecision:
            clipperFloatPrecision = value.floatValue();
            break;
        default:
            break;
        }
    }

    /**
     * Linear search that unboxes each entry; an empty list gives false. createRoundedPathForCurve
     * uses it to test whether a corner index is marked.
     */
    public static boolean arrayContainsInt(ArrayList<Integer> array, int number) {
        for (int i = 0; i < array.size(); i++) {
            if (number == array.get(i)) {
                return true;
            }
        }

        return false;
    }

    public void setViewBox(RectF viewBox) {
        // Stores a copy, so later changes to the caller's rectangle cannot shift this path's
        // frame.
        this.viewBox = new RectF(viewBox);
    }

    /**
     * Without both elements and points the result is an empty Path. Otherwise n advances through
     * points by the number each element kind consumes.
     */
    public Path createAndroidPath() {
        if(typeList.size() > 0 && points.size() > 0) {
            Path path = new Path();

            int n = 0;
            for(pathElementType type : typeList) {
                if(type == pathElementType.MOVE_TO) {
                    PointF point = points.get(n++);
                    path.moveTo(point.x, point.y);
                } else if(type == pathElementType.RMOVE_TO) {
                    PointF point = points.get(n++);
                    path.rMoveTo(point.x, point.y);
                } else if(type == pathElementType.LINE_TO) {
                    PointF point = points.get(n++);
                    path.lineTo(point.x, point.y);
                } else if(type == pathElementType.RLINE_TO) {
                    PointF point = points.get(n++);
                    path.rLineTo(point.x, point.y);
                } else if(type == pathElementType.QUAD_TO) {
                    PointF c1 = points.get(n++);
                    PointF point = points.get(n++);

                    path.quadTo(c1.x, c1.y, point.x, point.y);
                } else if(type == pathElementType.RQUAD_TO) {
                    PointF c1 = points.get(n++);
                    PointF point = points.get(n++);

                    path.rQuadTo(c1.x, c1.y, point.x, point.y);
                } else if(type == pathElementType.CUBIC_TO) {
                    PointF c1 = points.get(n++);
                    PointF c2 = points.get(n++);
                    PointF point = points.get(n++);

                    path.cubicTo(c1.x, c1.y, c2.x, c2.y, point.x, point.y);
                } else if(type == pathElementType.RCUBIC_TO) {
                    PointF c1 = points.get(n++);
                    PointF c2 = points.get(n++);
                    PointF point = points.get(n++);

                    path.rCubicTo(c1.x, c1.y, c2.x, c2.y, point.x, point.y);
                } else if(type == pathElementType.CIRCLE_TO) {
                    PointF point = points.get(n++);
                    PointF radiusPoint = points.get(n++);

                    // Only radiusPoint.x is used as the radius, and its y is ignored.
                    // Path.addCircle adds the circle as its own clockwise contour.
                    path.addCircle(point.x, point.y, radiusPoint.x, Path.Direction.CW);
                } else if(type == pathElementType.CLOSE) {
                    path.close();
                }
            }

            return path;
        } else {
            return new Path();
        }
    }

    /**
     * Shallow in the same way as the copy constructor.
     */
    public JBPath copy() {
        return new JBPath(this);
    }

    /**
     * Stretches the path unevenly so the viewBox ends up equal to rect. With viewBox (0,0,100,50)
     * and rect (200,200,400,300), the move is (250,225), the viewBox becomes (250,225,350,275),
     * and scaling it to 200×100 gives exactly (200,200,400,300). A path with no elements or points
     * is returned unchanged.
     */
    public JBPath fillInRect(RectF rect) {
        if(typeList.size() > 0 && points.size() > 0) {
            RectF viewBoxRect = getViewBoxF();

            // The centres are aligned first because scale(float, float) scales around the viewBox
            // centre, which must already be the centre of rect.
            float viewBoxMoveX = -viewBoxRect.centerX() + rect.centerX();
            float viewBoxMoveY = -viewBoxRect.centerY() + rect.centerY();

            move(viewBoxMoveX, viewBoxMoveY);
            scale(rect.width(), rect.height());
        }

        return this;
    }

    /**
     * Per-axis ratio of base to target; this path is not read. Base 200×100 and target 100×50 give
     * (2,2). A zero target size gives an infinite or NaN component under float division.
     */
    public PointF getFillInRectRatio(RectF baseRect, RectF targetRect) {
        float ratioWidth = baseRect.width() / targetRect.width();
        float ratioHeight = baseRect.height() / targetRect.height();

        return new PointF(ratioWidth, ratioHeight);
    }

    /**
     * Scales uniformly so the whole viewBox fits inside rect and centres it, leaving padding on
     * one axis. With viewBox (0,0,100,50) and rect (0,0,300,300), the ratios are 3 and 6; the
     * width ratio wins, so the target is 300×150, the vertical padding is 150, and the viewBox
     * ends up as (0,75,300,225).
     */
    public JBPath fitInRect(RectF rect) {
        if(typeList.size() > 0 && points.size() > 0) {
            RectF viewBoxRect = getViewBoxF();

            float realRectWidth = rect.right - rect.left;
            float realViewBoxWidth = viewBoxRect.right - viewBoxRect.left;
            float ratioWidth = realRectWidth / realViewBoxWidth;

            float realRectHeight = rect.bottom - rect.top;
            float realViewBoxHeight = viewBoxRect.bottom - viewBoxRect.top;
            float ratioHeight = realRectHeight / realViewBoxHeight;

            float targetWidth = 0.0f;
            float targetHeight = 0.0f;
            // Whichever ratio is smaller sets the scale, so the other axis gets padding instead of
            // overflowing rect.
            if(ratioWidth > ratioHeight) {
                targetWidth = realViewBoxWidth * ratioHeight;
                targetHeight = realRectHeight;
            } else {
                targetHeight = realViewBoxHeight * ratioWidth;
                targetWidth = realRectWidth;
            }

            float widthPadding = realRectWidth - targetWidth;
            float heightPadding = realRectHeight - targetHeight;

            // Padding plus target size equals the rect size, so this works out to the rect centre
            // minus the viewBox centre on each axis.
            float viewBoxMoveX = -viewBoxRect.centerX() + rect.left + (widthPadding / 2.0f) + (targetWidth / 2.0f);
            float viewBoxMoveY = -viewBoxRect.centerY() + rect.top + (heightPadding / 2.0f) + (targetHeight / 2.0f);

            move(viewBoxMoveX, viewBoxMoveY);
            scale(targetWidth, targetHeight);
        }

        return this;
    }

    /**
     * Rewrites relative elements as absolute ones, tracking the pen in point. With the pen at
     * (10,10), RLINE_TO (5,-2) becomes LINE_TO (15,8), and the pen moves there.
     */
    public JBPath removeRelativePoint() {
        if(typeList.size() > 0 && points.size() > 0) {
            ArrayList<pathElementType> newTypeList = new ArrayList<JBPath.pathElementType>();
            ArrayList<PointF> newPoints = new ArrayList<PointF>();

            PointF point = new PointF();
            PointF relativeBeginPoint = new PointF();
            // The pen and the subpath start both begin at the origin, so relative elements before
            // any move are offset from (0,0).
            PointF subPathStart = point;
            int n = 0;
            for(int i = 0; i < typeList.size(); i++) {
                pathElementType type = typeList.get(i);
                if(type == pathElementType.MOVE_TO) {
                    newTypeList.add(type);
                    newPoints.add(points.get(n));
                    // Absolute entries are added as the same PointF objects, not copies.
                    point = subPathStart = points.get(n);
                    n++;
                } else if(type == pathElementType.RMOVE_TO) {
                    newTypeList.add(pathElementType.MOVE_TO);
                    // An RMOVE_TO also starts a new subpath, so a later CLOSE returns the pen
                    // here.
                    point = subPathStart = new PointF(point.x + points.get(n).x, points.get(n).y + point.y);
                    newPoints.add(point);
                    n++;
                } else if(type == pathElementType.LINE_TO) {
                    newTypeList.add(type);
                    newPoints.add(points.get(n));
                    point = points.get(n);
                    n++;
                } else if(type == pathElementType.RLINE_TO) {
                    newTypeList.add(pathElementType.LINE_TO);
                    point = new PointF(point.x + points.get(n).x, points.get(n).y + point.y);
                    newPoints.add(point);
                    n++;
                } else if(type == pathElementType.QUAD_TO) {
                    newTypeList.add(type);
                    newPoints.add(points.get(n));
                    n++;
                    newPoints.add(points.get(n));
                    point = points.get(n);
                    n++;
                } else if(type == pathElementType.RQUAD_TO) {
                    newTypeList.add(pathElementType.QUAD_TO);
                    // The control point and the end point are both offset from the pen position
                    // before this element, not from each other. The pen then ends at the converted
                    // end point, the last value written in the loop.
                    relativeBeginPoint = point;
                    for(int j = 0; j < 2; j++) {
                        point = new PointF(relativeBeginPoint.x + points.get(n + j).x, points.get(n + j).y + relativeBeginPoint.y);
                        newPoints.add(point);
                    }
                    n += 2;
                } else if(type == pathElementType.CUBIC_TO) {
                    newTypeList.add(type);
                    newPoints.add(points.get(n));
                    n++;
                    newPoints.add(points.get(n));
                    n++;
                    newPoints.add(points.get(n));
                    point = points.get(n);
                    n++;
                } else if(type == pathElementType.RCUBIC_TO) {
                    newTypeList.add(pathElementType.CUBIC_TO);
                    // Same rule as the quadratic case: all three points are offsets from the pen
                    // position held before the element.
                    relativeBeginPoint = point;
                    for(int j = 0; j < 3; j++) {
                        point = new PointF(relativeBeginPoint.x + points.get(n + j).x, points.get(n + j).y + relativeBeginPoint.y);
                        newPoints.add(point);
                    }
                    n += 3;
                } else if(type == pathElementType.CIRCLE_TO || type == pathElementType.CIRCLE_R) {
                    newTypeList.add(type);
                    newPoints.add(points.get(n));
                    point = points.get(n);
                    n++;
                } else if(type == pathElementType.CLOSE) {
                    newTypeList.add(type);
                    // After a close the pen is back at the start of the subpath.
                    point = subPathStart;
                }
            }

            // Each element still has one entry, so the per-subpath counts in numberOfLine remain
            // valid.
            typeList = newTypeList;
            points = newPoints;
        }

        return this;
    }

    /**
     * Replaces every QUAD_TO and CUBIC_TO with LINE_TO samples, so that afterwards each element
     * carries exactly one point, which is the layout getPolygon and the native calls read.
     */
    public JBPath flatten() {
    	
        if(typeList.size() > 0 && points.size() > 0) {
            int n = 0;
            int i = 0;
            double distance = 0.0;
            
            // The counts are rebuilt from scratch because each curve expands into many elements.
            numberOfSubPath = 0;
            tempNumberOfLineCounter = 0;
            numberOfLine = new ArrayList<Integer>();
            ArrayList<pathElementType> newTypeList = new ArrayList<pathElementType>();

            ArrayList<PointF> newPoints = new ArrayList<PointF>();
            for(pathElementType type : typeList) {

                switch(type) {
                    // These cases copy one point each. Relative elements have no case, so their
                    // points are not consumed and n falls out of step; relative paths go through
                    // removeRelativePoint first.
                    case MOVE_TO: // Move To Point [1]
                    case CIRCLE_R: // Radius Size Point [1]
                    case LINE_TO: // Line To Point [1]
                    case CIRCLE_TO: { // Circle To Point
                        tempNumberOfLineCounter++;
                        newTypeList.add(type);
                        newPoints.add(points.get(n));
                        n++;
                        break;
                    }
                    case QUAD_TO: { // Line To Quad Point [2]

                        // The curve starts at the point stored just before it, the end of the
                        // previous element. A path that opens with QUAD_TO would read index -1.
                        int p0 = n - 1;
                        int p1 = n;
                        int p2 = n + 1;

                        distance = 0.0;

                        // Sums the legs p0→p1→p2 of the control polygon. For a Bézier curve this
                        // is never shorter than the curve itself, so the sample count grows with
                        // the curve's size.
                        for(i = p0; i < p2; i++) {
                            distance += getDistance(points.get(i), points.get(i + 1));
                        }

                        double precision = distance * flattenPrecision;
                        
                        // With precision 23.5, i runs from 0 to 23, which is 24 samples at t =
                        // i/23.5, the last near 0.979. The sample at t=0 repeats p0. A zero-length
                        // curve gives no samples, only the end point below.
                        for(i = 0; i < precision; i++) {
                            tempNumberOfLineCounter++;
                            double t = i / precision;
                            double x = qudraticPoint(t, points.get(p0).x, points.get(p1).x, points.get(p2).x);
                            double y = qudraticPoint(t, points.get(p0).y, points.get(p1).y, points.get(p2).y);
                            
                            newTypeList.add(JBPath.pathElementType.LINE_TO);
                            newPoints.add(new PointF((float) x, (float) y));
                        }

                        // The exact end point is added after the loop because the samples stop
                        // short of t=1.
                        tempNumberOfLineCounter++;
                        double x = points.get(p2).x;
                        double y = points.get(p2).y;
                        newTypeList.add(JBPath.pathElementType.LINE_TO);
                        newPoints.add(new PointF((float) x, (float) y));
                        
                        n += 2;
                        break;
                    }
                    case CUBIC_TO: { // Line To Cubic Point [3]

                        // Same as the quadratic case, with three control-polygon legs from the
                        // previous point through p3.
                        int p0 = n - 1;
                        int p1 = n;
                        int p2 = n + 1;
                        int p3 = n + 2;

                        distance = 0.0;

                        for(i = p0; i < p3; i++) {
                            distance += getDistance(points.get(i), points.get(i + 1));
                        }

                        double precision = distance * flattenPrecision;

                        for(i = 0; i < precision; i++) {
                            tempNumberOfLineCounter++;
                            double t = i / precision;

                            double x = JBPath.bezierPoint(t, points.get(p0).x, points.get(p1).x, points.get(p2).x, points.get(p3).x);
                            double y = JBPath.bezierPoint(t, points.get(p0).y, points.get(p1).y, points.get(p2).y, points.get(p3).y);

                            newTypeList.add(JBPath.pathElementType.LINE_TO);
                            newPoints.add(new PointF((float) x, (float) y));
                        }

                        tempNumberOfLineCounter++;
                        double x = points.get(p3).x;
                        double y = points.get(p3).y;
                        newTypeList.add(JBPath.pathElementType.LINE_TO);
                        newPoints.add(new PointF((float) x, (float) y));

                        n += 3;
                        break;
                    }
                    case CLOSE: { // Close Path
                        // Each new element has one point, so this count is also the subpath's
                        // point count.
                        numberOfLine.add(tempNumberOfLineCounter);
                        tempNumberOfLineCounter = 0;
                        numberOfSubPath++;
                        newTypeList.add(type);
                        break;
                    }
                }
            }

            typeList = newTypeList;
            points = newPoints;
        }

        return this;
    }

    /**
     * Sends this path's closed subpaths as the subject, runs the native hole removal and reads the
     * result back as a new path.
     */
    public JBPath createHoleRemovedPath() {

        setPathToNative(true, this);

        nativeRemoveHoleFromPath();

        return getResultFromNative();
    }

    public JBPath createClippedPath(JBPath clipPath) {
        // Uses Intersection with EvenOdd for both polygons.
        return createClippedPath(clipPath, PathClipType.Intersection, PathFillRule.EvenOdd, PathFillRule.EvenOdd);
    }

    public JBPath createClippedPath(JBPath clipPath, PathClipType clipType, PathFillRule subjectRule, PathFillRule clipRule) {
    	
        // This path is the subject and clipPath is the clip. Both are sent with this instance's
        // clipperFloatPrecision, and only subpaths already ended by CLOSE are included.
        setPathToNative(true, this);
        setPathToNative(false, clipPath);

        nativeClipPath(pathClipTypeConverter(clipType),
        		pathFillRuleConverter(subjectRule),
        		pathFillRuleConverter(clipRule));

        return getResultFromNative();
    }

    private static final int pathClipTypeConverter(PathClipType type) {

        switch (type) {
            case Intersection:
                return 0;

            case Difference:
                return 1;
        }

        // Java needs a return after a switch with no default, even though every constant above
        // returns.
        return 0;
    }

    /**
     * Index i in indexArray rounds the corner at point i+1 with a cubic arc. Every other corner
     * stays sharp.
     */
    public JBPath createRoundedPathWithRadius(float radius, int[] indexArray) {

        RectF boundingRect = getBoundsF();

        // The radius is capped at half the shorter bounding side. Bounds of 80×40 allow at most
        // 20, so a request of 30 becomes 20.
        float shortBound = boundingRect.width() > boundingRect.height() ? boundingRect.height() : boundingRect.width();
        float maximumRadius = shortBound / 2.0f;

        if (radius > maximumRadius) { // 모서리 반경이 전체 크기의 최대를 넘지 않도록
            radius = maximumRadius;
        }

        // For an empty path the bounds are zero, so any positive radius has already been capped to
        // 0 and a copy comes back.
        if (radius <= 0 || this.points.size() <= 0) {
            return new JBPath(this);
        }

        JBPath roundedPath = new JBPath();

        // typeList is ignored, and the points form one closed polygon. At step n the corner is
        // point n+1, between points n and n+2, with wrap-around. With four points, n=2 handles
        // corner 3 between 2 and 0, and n=3 handles corner 0 between 3 and 1.
        for (int n = 0; n < this.points.size(); n++) {

            boolean includingByIndex = false;

            for (int i : indexArray) {
                if (n == i) {
                    includingByIndex = true;
                    break;
                }
            }

            int index1 = (n + 1) == this.points.size() ? 0 : n + 1;
            int index2 = (index1 + 1) == this.points.size() ? 0 : index1 + 1;
            PointF fromPoint = this.points.get(n);
            PointF bezierPoint = this.points.get(index1);
            PointF toPoint = this.points.get(index2);

            // JBMath places the two fillet points on the edges from the corner toward the previous
            // and the next point, at distance radius from it.
            PointF fillet1 = JBMath.getPointOnLineWithDistance(bezierPoint, fromPoint, radius);
            PointF fillet2 = JBMath.getPointOnLineWithDistance(bezierPoint, toPoint, radius);

            if (includingByIndex) {
                // do like cubic bezier

                ArrayList<PointF> cubicRoundPoints = JBMath.makeCubicRoundPoints(fillet1, fillet2);

                // Only the first step opens with MOVE_TO; every later step joins with LINE_TO, so
                // the result is a single subpath.
                pathElementType begin = n == 0 ? JBPath.pathElementType.MOVE_TO : JBPath.pathElementType.LINE_TO;

                roundedPath.addElement(begin, fillet1);

                ArrayList<PointF> cubicPoints = new ArrayList<PointF>();
                // Entries 1 to 3 of the JBMath result become the cubic's two controls and its end;
                // entry 0 is not added.
                cubicPoints.add(cubicRoundPoints.get(1));
                cubicPoints.add(cubicRoundPoints.get(2));
                cubicPoints.add(cubicRoundPoints.get(3));
                roundedPath.addElement(JBPath.pathElementType.CUBIC_TO, cubicPoints);
            } else {
                // A sharp corner is drawn as a line to point n+1. Point 0 is moved to first when n
                // is 0.
                if (n == 0) {
                    roundedPath.addElement(JBPath.pathElementType.MOVE_TO, fromPoint);
                }

                roundedPath.addElement(JBPath.pathElementType.LINE_TO, bezierPoint);
            }
        }

        // Closing records one subpath with its element count; the result has no viewBox.
        roundedPath.addElement(JBPath.pathElementType.CLOSE);

        return roundedPath;
    }

    /**
     * Rounds every corner with a cubic arc, using the same capping and corner walk as the
     * index-based overload.
     */
    public JBPath createRoundedPathWithRadius(float radius) {

        RectF boundingRect = getBoundsF();

        float shortBound = boundingRect.width() > boundingRect.height() ? boundingRect.height() : boundingRect.width();
        float maximumRadius = shortBound / 2.0f;

        if (radius > maximumRadius) { // 모서리 반경이 전체 크기의 최대를 넘지 않도록
            radius = maximumRadius;
        }

        // Covers zero or negative requests and also empty paths, whose bounds cap every positive
        // radius to 0.
        if (radius <= 0) {
            return new JBPath(this);
        }

        JBPath roundedPath = new JBPath();

        for (int n = 0; n < this.points.size(); n++) {

            int index1 = (n + 1) == this.points.size() ? 0 : n + 1;
            int index2 = (index1 + 1) == this.points.size() ? 0 : index1 + 1;
            PointF fromPoint = this.points.get(n);
            PointF bezierPoint = this.points.get(index1);
            PointF toPoint = this.points.get(index2);

            PointF fillet1 = JBMath.getPointOnLineWithDistance(bezierPoint, fromPoint, radius);
            PointF fillet2 = JBMath.getPointOnLineWithDistance(bezierPoint, toPoint, radius);

            ArrayList<PointF> cubicRoundPoints = JBMath.makeCubicRoundPoints(fillet1, fillet2);

            pathElementType begin = n == 0 ? JBPath.pathElementType.MOVE_TO : JBPath.pathElementType.LINE_TO;

            roundedPath.addElement(begin, fillet1);

            ArrayList<PointF> cubicPoints = new ArrayList<PointF>();
            cubicPoints.add(cubicRoundPoints.get(1));
            cubicPoints.add(cubicRoundPoints.get(2));
            cubicPoints.add(cubicRoundPoints.get(3));
            roundedPath.addElement(JBPath.pathElementType.CUBIC_TO, cubicPoints);
        }

        roundedPath.addElement(JBPath.pathElementType.CLOSE);

        return roundedPath;
    }

    /**
     * For each marked index n, the corner at point n+1 is rounded by a quadratic whose fillet
     * positions come from fixed values that depend on which neighbours are marked. An unmarked
     * corner stays sharp if point n-1 or n+1 is marked; otherwise it is rounded with radius/2. An
     * empty path gives just a CLOSE, counted as one subpath with zero elements.
     */
    public JBPath createRoundedPathForCurve(float radius, ArrayList<Integer> curveIndex) {

        radius = radius / 2.0f;

        JBPath roundedPath = new JBPath();

        for (int n = 0; n < this.points.size(); n++) {

            boolean isCurve = JBPath.arrayContainsInt(curveIndex, n);

            // Wraps backward, so for n=0 the previous point is the last one.
            int index0 = (n - 1) < 0 ? this.points.size() - 1 : n - 1;
            int index1 = (n + 1) == this.points.size() ? 0 : n + 1;
            int index2 = (index1 + 1) == this.points.size() ? 0 : index1 + 1;

            PointF fromPoint = this.points.get(n);
            PointF bezierPoint = this.points.get(index1);
            PointF toPoint = this.points.get(index2);

            if (isCurve) {
                float inset = 0.98f;

                // The value toward fromPoint is 0.48 if the previous index is marked, else 0.98.
                // The value toward toPoint is 0.48 if index1 is marked, 0 if only index2 is, and
                // 0.98 otherwise. With {1,2} marked, n=1 uses 0.98 and 0.48.
                float radius1 = (JBPath.arrayContainsInt(curveIndex, index0) ? 0.48f : inset);
                float radius2 = (JBPath.arrayContainsInt(curveIndex, index1) || JBPath.arrayContainsInt(curveIndex, index2) ? (JBPath.arrayContainsInt(curveIndex, index1) ? 0.48f : 0) : inset);

                PointF fillet1 = JBMath.getPointOnLine(bezierPoint, fromPoint, radius1);
                PointF fillet2 = JBMath.getPointOnLine(bezierPoint, toPoint, radius2);

                pathElementType begin = n == 0 ? JBPath.pathElementType.MOVE_TO : JBPath.pathElementType.LINE_TO;

                roundedPath.addElement(begin, fillet1);
                ArrayList<PointF> quadPoints = new ArrayList<PointF>();
                quadPoints.add(bezierPoint);
                quadPoints.add(fillet2);
                roundedPath.addElement(JBPath.pathElementType.QUAD_TO, quadPoints);
            } else {
                boolean isNextPointCurve = JBPath.arrayContainsInt(curveIndex, index1);
                boolean isPrevPointCurve = JBPath.arrayContainsInt(curveIndex, index0);

                // An unmarked point that touches a marked one keeps its corner sharp, so it does
                // not overlap the fillet of the curve next to it.
                if (radius <= 0 || this.points.size() <= 0 || isNextPointCurve || isPrevPointCurve) {

                    if (n == 0) {
                        roundedPath.addElement(JBPath.pathElementType.MOVE_TO, fromPoint);
                    }

                    roundedPath.addElement(JBPath.pathElementType.LINE_TO, bezierPoint);
                } else {
                    // The corner itself is the quadratic's control point and the fillets are its
                    // ends, so the result passes near the corner but not through it.
                    PointF fillet1 = JBMath.getPointOnLine(bezierPoint, fromPoint, radius);
                    PointF fillet2 = JBMath.getPointOnLine(bezierPoint, toPoint, radius);

                    pathElementType begin = n == 0 ? JBPath.pathElementType.MOVE_TO : JBPath.pathElementType.LINE_TO;

                    roundedPath.addElement(begin, fillet1);
                    ArrayList<PointF> quadPoints = new ArrayList<PointF>();
                    quadPoints.add(bezierPoint);
                    quadPoints.add(fillet2);
                    roundedPath.addElement(JBPath.pathElementType.QUAD_TO, quadPoints);
                }
            }
        }

        roundedPath.addElement(JBPath.pathElementType.CLOSE);

        return roundedPath;
    }

    /**
     * Halves the radius (8 becomes 4) and rounds every corner with a quadratic whose control is
     * the corner. A halved radius of zero or less, or an empty path, returns a copy.
     */
    public JBPath createRoundedPath(float radius) {

        radius = radius / 2.0f;

        if(radius <= 0 || this.points.size() <= 0) {
            return new JBPath(this);
        }

        JBPath roundedPath = new JBPath();

        for(int n = 0; n < this.points.size(); n++) {

            int index1 = (n + 1) == this.points.size() ? 0 : n + 1;
            int index2 = (index1 + 1) == this.points.size() ? 0 : index1 + 1;

            PointF fromPoint = this.points.get(n);
            PointF bezierPoint = this.points.get(index1);
            PointF toPoint = this.points.get(index2);

            PointF fillet1 = JBMath.getPointOnLine(bezierPoint, fromPoint, radius);
            PointF fillet2 = JBMath.getPointOnLine(bezierPoint, toPoint, radius);

            pathElementType begin = n == 0 ? JBPath.pathElementType.MOVE_TO : JBPath.pathElementType.LINE_TO;

            roundedPath.addElement(begin, fillet1);
            ArrayList<PointF> quadPoints = new ArrayList<PointF>();
            quadPoints.add(bezierPoint);
            quadPoints.add(fillet2);
            roundedPath.addElement(JBPath.pathElementType.QUAD_TO, quadPoints);
        }

        roundedPath.addElement(JBPath.pathElementType.CLOSE);

        return roundedPath;
    }

    /**
     * Like createRoundedPath(float), but only an index n found in corner rounds the corner at
     * point n+1; every other corner is joined with a straight line.
     */
    public JBPath createRoundedPath(float radius, ArrayList<Integer> corner) {

        radius = radius / 2.0f;

        if(radius <= 0 || this.points.size() <= 0) {
            return new JBPath(this);
        }

        JBPath roundedPath = new JBPath();

        for(int n = 0; n < this.points.size(); n++) {

            boolean isCurve = false;
            for(int i = 0; i < corner.size(); i++) {
                if(n == corner.get(i)) {
                    isCurve = true;
                    break;
                }
            }

            int index0 = n;
            int index1 = (n + 1) == this.points.size() ? 0 : n + 1;
            int index2 = (index1 + 1) == this.points.size() ? 0 : index1 + 1;

            PointF fromPoint = this.points.get(index0);
            PointF bezierPoint = this.points.get(index1);
            PointF toPoint = this.points.get(index2);

            PointF fillet1 = JBMath.getPointOnLine(bezierPoint, fromPoint, radius);
            PointF fillet2 = JBMath.getPointOnLine(bezierPoint, toPoint, radius);

            if(isCurve) {

                pathElementType begin = n == 0 ? JBPath.pathElementType.MOVE_TO : JBPath.pathElementType.LINE_TO;

                roundedPath.addElement(begin, fillet1);
                ArrayList<PointF> quadPoints = new ArrayList<PointF>();
                quadPoints.add(bezierPoint);
                quadPoints.add(fillet2);
                roundedPath.addElement(JBPath.pathElementType.QUAD_TO, quadPoints);
            } else {
                if(n == 0) {
                    roundedPath.addElement(JBPath.pathElementType.MOVE_TO, fromPoint);
                }

                roundedPath.addElement(JBPath.pathElementType.LINE_TO, bezierPoint);
            }
        }

        roundedPath.addElement(JBPath.pathElementType.CLOSE);

        return roundedPath;
    }

    public JBPath createOffsetPath(float delta) {
        // Default miter limit is 10.0, not defaultPathJoinMiterLimit.
        return createOffsetPath(delta, PathJoinType.Miter, PathEndType.Square, 10.0f);
    }

    /**
     * Only the subject polygons are sent; delta, the converted join and end codes, the miter limit
     * and this instance's precision go to the native offset.
     */
    public JBPath createOffsetPath(float delta, PathJoinType joinType, PathEndType endType, float miterLimit) {

        setPathToNative(true, this);

        nativeOffsetPath(delta,
        		pathJoinTypeConverter(joinType),
        		pathEndTypeConverter(endType),
        		miterLimit,
                clipperFloatPrecision);

        return getResultFromNative();
    }

    private static final int pathFillRuleConverter(PathFillRule type) {

        switch (type) {
            case EvenOdd:
                return 0;

            case NonZero:
                return 1;

            case Negative:
                return 2;

            case Positive:
                return 3;
        }

        return 0;
    }

    private static final int pathEndTypeConverter(PathEndType type) {

        switch (type) {
            case Square:
                return 0;

            case Round:
                return 1;

            case Butt:
                return 2;

            case Closed:
                return 3;
        }

        return 0;
    }

    private static final int pathJoinTypeConverter(PathJoinType type) {

        switch (type) {
            case Square:
                return 0;

            case Round:
                return 1;

            case Miter:
                return 2;
        }

        return 0;
    }

    /**
     * Maps each point linearly from fromRect to toRect on each axis. With fromRect (0,0,100,100)
     * and toRect (0,0,200,50), the point (50,20) becomes (100,10). The viewBox is replaced by
     * toRect.
     */
    public JBPath scale(RectF fromRect, RectF toRect) {
        if(typeList.size() > 0 && this.points.size() > 0) {

            // rect1 -> rect2 로 스케일링

            float width1 = fromRect.width();
            float height1 = fromRect.height();

            float width2 = toRect.width();
            float height2 = toRect.height();

            float ratio = toRect.width() / fromRect.width();

            ArrayList<PointF> newPoints = new ArrayList<PointF>();
            for(int n = 0; n < this.points.size(); n++) {

                PointF point;
                // typeList is read at the point index n, which lines up with element positions
                // when each element carries one point. Radius entries are scaled by the width
                // ratio only.
                if(this.typeList.size() > n && typeList.get(n) == pathElementType.CIRCLE_R) {
                    PointF oldPoint = this.points.get(n);
                    point = new PointF();
                    point.x = oldPoint.x * ratio;
                    point.y = oldPoint.y * ratio;
                    // 원의 반경 x곱하기 ratio

                } else {
                    PointF oldPoint = this.points.get(n);
                    point = new PointF();
                    // When x equals fromRect.left, width1/0 is infinite and the outer division
                    // gives 0, so the edge maps onto toRect.left.
                    point.x = (width2 /  (width1 / (oldPoint.x - fromRect.left))) + toRect.left;
                    point.y = (height2 / (height1 / (oldPoint.y - fromRect.top))) + toRect.top;
                }

                newPoints.add(point);
            }

            this.points = newPoints;
            this.viewBox = new RectF(toRect.left, toRect.top, toRect.right, toRect.bottom);
        }

        return this;
    }

    /**
     * Scales around the viewBox centre so the viewBox becomes to_width by to_height with the same
     * centre. With viewBox (0,0,100,50), scale(200,100) sends (100,50) to (150,75) and makes the
     * viewBox (-50,-25,150,75).
     */
    public JBPath scale(float to_width, float to_height) {
        if(typeList.size() > 0 && this.points.size() > 0) {

            // rect1 -> rect2 로 스케일링

            RectF viewBox = getViewBoxF();

            float width1 = viewBox.width();
            float height1 = viewBox.height();

            float ratioX = to_width / width1;
            float ratioY = to_height / height1;

            // This is to_width/2 (and to_height/2 below), half the new viewBox size.
            float harfWidth = (ratioX * viewBox.width()) / 2.0f;
            float harfHeight = (ratioY * viewBox.height()) / 2.0f;

            float centerX = viewBox.centerX();
            float centerY = viewBox.centerY();

            ArrayList<PointF> newPoints = new ArrayList<PointF>();
            for(int n = 0; n < this.points.size(); n++) {

                PointF point;
                // Radius entries scale each axis by its own ratio and ignore the centre.
                if(this.typeList.size() > n && typeList.get(n) == pathElementType.CIRCLE_R) {
                    PointF oldPoint = this.points.get(n);
                    point = new PointF();
                    point.x = oldPoint.x * ratioX;
                    point.y = oldPoint.y * ratioY;
                    // 원의 반경 x곱하기 ratio

                } else {
                    PointF oldPoint = this.points.get(n);
                    point = new PointF();
                    point.x = (ratioX * (oldPoint.x - centerX)) + centerX;
                    point.y = (ratioY * (oldPoint.y - centerY)) + centerY;
                }

                newPoints.add(point);
            }

            this.points = newPoints;

            this.viewBox.left = centerX - harfWidth;
            this.viewBox.top = centerY - harfHeight;
            this.viewBox.right = centerX + harfWidth;
            this.viewBox.bottom = centerY + harfHeight;
        }

        return this;
    }

    /**
     * Rotates every non-radius point around getCenter. That call runs a native offset round trip,
     * and the viewBox is left as it was.
     */
    public JBPath rotate(float degree) {
        if(typeList.size() > 0 && this.points.size() > 0) {
          
            // 중앙 구하기
        	PointF center = getCenter();

            ArrayList<PointF> newPoints = new ArrayList<PointF>();
            for(int n = 0; n < this.points.size(); n++) {
                if(this.typeList.size() > n && typeList.get(n) == pathElementType.CIRCLE_R) {
                    newPoints.add(points.get(n));
                    continue;
                }

                PointF oldPoint = this.points.get(n);

                double distanceFromPointToCenter = (float) JBMath.getDistanceBetween(center, oldPoint);
                double degreeFromCenterToPoint = (float) JBMath.getDegreeBetween(center, oldPoint);

                // The given degrees are converted with Math.toRadians and then added to the angle
                // that JBMath.getDegreeBetween returns.
                double newDegree = degreeFromCenterToPoint + Math.toRadians(degree);

                PointF newPoint = JBMath.getPointFrom(center, distanceFromPointToCenter, newDegree);

                newPoints.add(newPoint);
            }

            this.points = newPoints;
        }

        return this;
    }

    /**
     * Shifts every non-radius point and the viewBox by the same amount, so fillInRect and
     * fitInRect keep measuring the right frame. The viewBox must already be set.
     */
    public JBPath move(float move_x, float move_y) {
        if(typeList.size() > 0 && this.points.size() > 0) {

            ArrayList<PointF> newPoints = new ArrayList<PointF>();
            for(int n = 0; n < this.points.size(); n++) {
                if(this.typeList.size() > n && typeList.get(n) == pathElementType.CIRCLE_R) {
                    newPoints.add(points.get(n));
                } else {
                    PointF oldPoint = this.points.get(n);

                    PointF newPoint = new PointF();
                    newPoint.x = oldPoint.x + move_x;
                    newPoint.y = oldPoint.y + move_y;

                    newPoints.add(newPoint);
                }
            }

            this.points = newPoints;

            this.viewBox.left += move_x;
            this.viewBox.top += move_y;
            this.viewBox.right += move_x;
            this.viewBox.bottom += move_y;
        }

        return this;
    }

    /**
     * Covers every stored point, control points and radius entries included. The (int) casts
     * truncate toward zero, so a left edge of -2.7 becomes -2 and a right edge of 10.9 becomes 10.
     * An empty path gives a zero rectangle.
     */
    public Rect getBounds() {
        if(points.size() <= 0) {
            return new Rect(0, 0, 0, 0);
        }

        RectF rect = new RectF();
        rect.left = this.points.get(0).x;
        rect.right = this.points.get(0).x;
        rect.top = this.points.get(0).y;
        rect.bottom = this.points.get(0).y;

        for(int i = 1; i < this.points.size(); i++) {
            PointF point = this.points.get(i);
            if(point.x < rect.left) {
                rect.left = point.x;
            }

            if(point.x > rect.right) {
                rect.right = point.x;
            }

            if(point.y < rect.top) {
                rect.top = point.y;
            }

            if(point.y > rect.bottom) {
                rect.bottom = point.y;
            }
        }

        return new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
    }

    /**
     * Bounds of 30×40 give a diagonal of 50 and an offset of -5. The centre returned is the centre
     * of the bounds of the offset path built with round joins and miter limit 2.
     */
    public PointF getCenter() {
        if(points.size() <= 0) {
            return new PointF(0, 0);
        }

        // 1. 크기 구하기
        RectF boundingRect = getBoundsF();
        float squareX = boundingRect.width();
        float squareY = boundingRect.height();
        float sideBySide = (float) Math.sqrt(squareX * squareX + squareY * squareY);

        // 2. 크기에 비례하는 오프셋을 내부로 넣어서 축소
        float offset = -(sideBySide / 10.0f);
        JBPath insetPath = createOffsetPath(offset, PathJoinType.Round, PathEndType.Square, 2.0f);
        RectF insetPathBounding = insetPath.getBoundsF();

        PointF insetCenter = new PointF(insetPathBounding.centerX(), insetPathBounding.centerY());

        // Falls back to the plain bounding-box centre when the offset result has no area, for
        // example an empty result, or when its centre is not finite.
        if(insetPathBounding.width() <= 0 ||
                insetPathBounding.height() <= 0 ||
                Float.isNaN(insetCenter.x) ||
                Float.isNaN(insetCenter.y) ||
                Float.isInfinite(insetCenter.x) ||
                Float.isInfinite(insetCenter.y)) {
            return new PointF(boundingRect.centerX(), boundingRect.centerY());
        }

        return insetCenter;
    }

    /**
     * Same scan as getBounds, but keeps float precision and returns the rectangle directly.
     */
    public RectF getBoundsF() {
        if (points.size() <= 0)
            return new RectF(0.0f, 0.0f, 0.0f, 0.0f);

        RectF rect = new RectF();
        rect.left = points.get(0).x;
        rect.right = points.get(0).x;
        rect.top = points.get(0).y;
        rect.bottom = points.get(0).y;

        for (int i = 1; i < points.size(); i++) {
            PointF point = points.get(i);

            if (point.x < rect.left) {
                rect.left = point.x;
            }

            if (point.x > rect.right) {
                rect.right = point.x;
            }

            if (point.y < rect.top) {
                rect.top = point.y;
            }

            if (point.y > rect.bottom) {
                rect.bottom = point.y;
            }
        }

        return rect;
    }

    /**
     * These are static and take no path handle, so added polygons, the operation and the results
     * read back are tied together only by the order of calls.
     */
    private static native void nativeAddPolygon(boolean subject, float[] pointsX, float[] pointsY, float FloatPrecision);
    private static native void nativeClipPath(int clipType, int subjectFillRule, int clipFillRule);
    private static native void nativeOffsetPath(float delta, int jointType, int endType, float miterLimit, float FloatPrecision);
    private static native void nativeClear();
    private static native void nativeRemoveHoleFromPath();
    private static native int nativeGetResultNumberOfPolygon();
    private static native int nativeGetResultNumberOfPointsInPolygon(int subpath);
    private static native void nativeGetResultPolygon(int n, float[] retalX, float[] retalY, float FloatPrecision);

    private void setPathToNative(boolean isSubject, JBPath targetPath) {
        // One nativeAddPolygon per recorded subpath, with X and Y coordinates in separate arrays.
        // This instance's precision is used even when targetPath is a different path.
        for(int i = 0; i < targetPath.getNumberOfSubPath(); i++) {
            nativeAddPolygon(isSubject, targetPath.getPolygon(true, i), targetPath.getPolygon(false, i), clipperFloatPrecision);
        }
    }

    /**
     * Rebuilds each native polygon as MOVE_TO, LINE_TOs and CLOSE, so the result is flat and its
     * counts equal its point counts. The result has no viewBox and uses the default precision.
     */
    private JBPath getResultFromNative() {

        JBPath resultPath = new JBPath();

        int resultSubPathCount = nativeGetResultNumberOfPolygon();

        for(int i = 0; i < resultSubPathCount; i++) {

            // The arrays are sized from this count before the coordinates are fetched into them. A
            // count of 0 would fail at index 0 below.
            int numberOfLine = nativeGetResultNumberOfPointsInPolygon(i);

            float[] pointsX = new float[numberOfLine];
            float[] pointsY = new float[numberOfLine];

            nativeGetResultPolygon(i, pointsX, pointsY, clipperFloatPrecision);

            resultPath.addElement(pathElementType.MOVE_TO, new PointF(pointsX[0], pointsY[0]));
            for(int n = 1; n < pointsX.length; n++) {
                resultPath.addElement(pathElementType.LINE_TO, new PointF(pointsX[n], pointsY[n]));
            }
            resultPath.addElement(pathElementType.CLOSE);
        }

        // Runs only after every result polygon has been read.
        nativeClear();

        return resultPath;
    }

    /**
     * Treats all points as one closed loop and checks that every step between neighbours,
     * including last back to first, is purely horizontal or vertical and that the direction
     * switches exactly three times. (0,0),(10,0),(10,5),(0,5) steps H,V,H,V, so it counts 3
     * changes and returns true. Side lengths are not compared.
     */
    public boolean isRect(RectF confirmRect) {
        boolean hasRect = false;

        if(points.size() <= 0) {
            return false;
        }

        PointF comparePoint = points.get(0);
        int beforeSame = 0;
        int rotateCount = 0;
        for(int n = 1; n < points.size() + 1; n++) {
            PointF nextPoint = (n == points.size() ? points.get(0) : points.get(n));
            int nowSame;
            // Equal x counts as vertical (0) and equal y as horizontal (1). A repeated point has
            // equal x, so it counts as vertical.
            if(nextPoint.x == comparePoint.x) {
                if(n == 1) {
                    nowSame = 0;
                    beforeSame = 0;
                } else {
                    nowSame = 0;
                }
            } else {
                if(nextPoint.y == comparePoint.y) {
                    if(n == 1) {
                        nowSame = 1;
                        beforeSame = 1;
                    } else {
                        nowSame = 1;
                    }
                } else {
                    // A diagonal step forces a count that can never equal 3 and stops the scan.
                    rotateCount = 100000000;
                    break;
                }
            }
            // The first step only sets the starting direction; later steps count a change whenever
            // they differ from the previous step.
            if(n != 1) {
                if(beforeSame != nowSame) {
                    rotateCount++;
                    beforeSame = nowSame;
                }
            }
            comparePoint = nextPoint;
        }

        if(rotateCount == 3) {
            hasRect = true;
        }

        // confirmRect is an optional output: it receives the bounds when a rectangle is found and
        // zeros otherwise.
        if(confirmRect != null) {
            if(hasRect) {
                RectF bounding = getBoundsF();
                confirmRect.left = bounding.left;
                confirmRect.top = bounding.top;
                confirmRect.right = bounding.right;
                confirmRect.bottom = bounding.bottom;
            } else {
                confirmRect.bottom = 0.0f;
                confirmRect.right = 0.0f;
                confirmRect.top = 0.0f;
                confirmRect.left = 0.0f;
            }
        }

        return hasRect;
    }

    // Helper Functions
    protected final static double qudraticPoint(double t, double p0, double p1, double p2) {
        // Quadratic Bézier in Bernstein form: t=0.5 with 0, 10, 20 gives 0.25·0 + 0.5·10 + 0.25·20
        // = 10.
        return Math.pow(1.0 - t, 2.0) * p0 + 2.0 * (1.0 - t) * t * p1 + Math.pow(t, 2.0) * p2;
    }

    protected final static double bezierPoint(double t, double p0, double p1, double p2, double p3) {
        // Cubic Bézier in power form. t=0 leaves p0, and at t=1 the coefficients sum to p3, so the
        // curve runs exactly from p0 to p3.
        return t * t * t * (-p0 + 3.0 * p1 - 3.0 * p2 + p3) + t * t * (3.0 * p0 - 6.0 * p1 + 3.0 * p2) + t * (-3.0 * p0 + 3.0 * p1) + p0;
    }

    protected final static double getDistance(PointF p1, PointF p2) {
        // Euclidean distance, used by flatten to size the sampling.
        return Math.sqrt(Math.pow(p1.x - p2.x, 2.0) + Math.pow(p1.y - p2.y, 2.0));
    }

    /**
     * Returns the live list, so changes made by callers alter this path directly; the same holds
     * for getPoints and getNumberOfLine.
     */
    public ArrayList<pathElementType> getTypeList() {
        return typeList;
    }

    public ArrayList<PointF> getPoints() {
        return points;
    }

    public ArrayList<Integer> getNumberOfLine() {
        return numberOfLine;
    }

    public int[] getNumberOfLineArray() {

        // Sized by numberOfSubPath, which matches numberOfLine because both change together at
        // each CLOSE and in flatten.
        int[] numberOfLineArray = new int[numberOfSubPath];

        for (int i = 0; i < numberOfLineArray.length; i++) {
            numberOfLineArray[i] = numberOfLine.get(i).intValue();
        }

        return numberOfLineArray;
    }

    public int getNumberOfSubPath() {
        return numberOfSubPath;
    }

    public float[][] getPointsArray() {

        // One row per stored point, holding x at index 0 and y at index 1.
        float[][] pointsArray = new float[points.size()][2];

        for (int i = 0; i < pointsArray.length; i++) {
            pointsArray[i][0] = points.get(i).x;
            pointsArray[i][1] = points.get(i).y;
        }

        return pointsArray;
    }

    public float[] getPolygon(boolean isX, int subPathIndex) {

        // The start offset is the sum of earlier subpath counts. With counts [4,3], subpath 1
        // covers points 4 to 6.
        int beginIndex = 0;
        for(int i = 0; i < subPathIndex; i++) {
            beginIndex += getNumberOfLine().get(i);
        }

        int numberOfLine = getNumberOfLine().get(subPathIndex);

        float[] polygon = new float[numberOfLine];

        for(int i = beginIndex; i < beginIndex + numberOfLine; i++) {
            if(isX) {
                polygon[i - beginIndex] = points.get(i).x;
            } else {
                polygon[i - beginIndex] = points.get(i).y;
            }
        }

        return polygon;
    }

    /**
     * Returns a copy, so callers cannot move this path's frame through it.
     */
    public RectF getViewBoxF() {
        return new RectF(viewBox);
    }
}
