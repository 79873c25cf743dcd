/*
 * Tests JBPath geometry on simple squares by comparing bounds and areas, within a small tolerance,
 * against values worked out by hand. The operations covered are intersection and difference clips,
 * positive and negative offsets, hole removal, and clipping a path after a curve has been
 * flattened. A shoelace helper measures the area of the result from the point and per-subpath
 * count arrays, so a dropped or extra subpath shows up as a wrong area.
 */
package com.privodex.lib.engine;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Runs JBPath through its native library (libJBPath, Clipper), loaded from target/native.
 */
@RunWith(RobolectricTestRunner.class)
public class JBPathClipTest {

    /**
     * Coordinates come back as floats from the native library, so bounds are compared within 0.05
     * and not exactly.
     */
    private static final float EPS = 0.05f;

    private static void assertRect(RectF expected, RectF actual) {
        assertEquals(expected.left, actual.left, EPS);
        assertEquals(expected.top, actual.top, EPS);
        assertEquals(expected.right, actual.right, EPS);
        assertEquals(expected.bottom, actual.bottom, EPS);
    }

    /** Shoelace area of each subpath, summed (signed: holes run the other way). */
    private static float area(JBPath path) {
        float total = 0;
        // The points of all subpaths are read as one flat array in subpath order. The begin offset
        // moves forward by each subpath's count, and (i + 1) % count closes each loop back to its
        // first point.
        float[][] points = path.getPointsArray();
        int begin = 0;
        for (int count : path.getNumberOfLineArray()) {
            for (int i = 0; i < count; i++) {
                float[] a = points[begin + i];
                float[] b = points[begin + (i + 1) % count];
                total += a[0] * b[1] - b[0] * a[1];
            }
            begin += count;
        }
        return Math.abs(total) / 2f;
    }

    @Test
    public void clipOfTwoOverlappingSquaresIsTheirOverlap() {
        JBPath first = new JBPath(new RectF(0, 0, 10, 10));
        JBPath second = new JBPath(new RectF(5, 5, 15, 15));

        JBPath overlap = first.createClippedPath(second);

        assertEquals(1, overlap.getNumberOfSubPath());
        assertRect(new RectF(5, 5, 10, 10), overlap.getBoundsF());
        // The two 10x10 squares share the 5x5 corner from (5, 5) to (10, 10), so the overlap has
        // area 25.
        assertEquals(25f, area(overlap), 0.1f);

        JBPath rest = first.createClippedPath(second, JBPath.PathClipType.Difference,
                JBPath.PathFillRule.EvenOdd, JBPath.PathFillRule.EvenOdd);
        assertRect(new RectF(0, 0, 10, 10), rest.getBoundsF());
        // The difference keeps the first square's full bounds but not the shared corner, which
        // gives 100 - 25 = 75.
        assertEquals(75f, area(rest), 0.1f);
    }

    @Test
    public void offsetGrowsAndShrinksAClosedSquare() {
        JBPath square = new JBPath(new RectF(0, 0, 10, 10));

        // An offset of 1 moves every edge out by one, and an offset of -2 moves every edge in by
        // two. The 0 to 10 square therefore becomes -1 to 11 and 2 to 8.
        assertRect(new RectF(-1, -1, 11, 11), square.createOffsetPath(1f).getBoundsF());
        assertRect(new RectF(2, 2, 8, 8), square.createOffsetPath(-2f).getBoundsF());
        // the centre comes from an inset copy of the path
        PointF center = square.getCenter();
        assertEquals(5f, center.x, EPS);
        assertEquals(5f, center.y, EPS);
    }

    @Test
    public void holeRemovalKeepsOnlyTheOuterOutline() {
        // The outer square and the inner 3 to 7 square added below form two subpaths. The inner
        // points are listed in a different direction from the outer ones, so by the signed-area
        // rule the inner square is a hole.
        JBPath frame = new JBPath(new RectF(0, 0, 10, 10));
        ArrayList<PointF> hole = new ArrayList<>();
        hole.add(new PointF(3, 3));
        hole.add(new PointF(3, 7));
        hole.add(new PointF(7, 7));
        hole.add(new PointF(7, 3));
        frame.addElement(JBPath.pathElementType.MOVE_TO, hole.get(0));
        for (int i = 1; i < hole.size(); i++) {
            frame.addElement(JBPath.pathElementType.LINE_TO, hole.get(i));
        }
        frame.addElement(JBPath.pathElementType.CLOSE);
        assertEquals(2, frame.getNumberOfSubPath());

        JBPath filled = frame.createHoleRemovedPath();

        assertEquals(1, filled.getNumberOfSubPath());
        // With the hole kept, the area would be 100 - 16 = 84. The full 100 shows that only the
        // outer outline remains.
        assertEquals(100f, area(filled), 0.1f);
    }

    @Test
    public void flattenedCurveLeavesTheNextSubpathItsOwnPoints() {
        // The first subpath is a cubic curve from (0, 0) to (10, 0) that bulges up to y = 10. The
        // second is the 20 to 30 square, added again point by point.
        JBPath path = new JBPath();
        path.addElement(JBPath.pathElementType.MOVE_TO, new PointF(0, 0));
        ArrayList<PointF> curve = new ArrayList<>();
        curve.add(new PointF(0, 10));
        curve.add(new PointF(10, 10));
        curve.add(new PointF(10, 0));
        path.addElement(JBPath.pathElementType.CUBIC_TO, curve);
        path.addElement(JBPath.pathElementType.CLOSE);
        JBPath square = new JBPath(new RectF(20, 0, 30, 10));
        for (int i = 0; i < 4; i++) {
            path.addElement(i == 0 ? JBPath.pathElementType.MOVE_TO : JBPath.pathElementType.LINE_TO, square.getPoints().get(i));
        }
        path.addElement(JBPath.pathElementType.CLOSE);

        // as a sticker's SVG outline is flattened before clipping
        JBPath clipped = path.flatten().createClippedPath(new JBPath(new RectF(15, -5, 35, 15)));

        // The clip rectangle from x = 15 to 35 leaves out the curve completely. Only the square
        // can remain, so bounds of 20 to 30 and an area of 100 show that flattening the curve did
        // not shift or borrow the square's points.
        assertRect(new RectF(20, 0, 30, 10), clipped.getBoundsF());
        assertEquals(100f, area(clipped), 0.1f);
    }
}
