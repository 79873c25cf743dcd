package com.privodex.Moldiv.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;

import com.larvalabs.svgandroid.SVGSmartPath;
import com.privodex.Moldiv.layout.model.Polygon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.SvgAssetLoader;

/**
 * The path work behind the frame cells: two cells of a frame (Polygon over the frame points) are
 * cut against each other and against a shape read from SVG path data, and inset for spacing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartPathTest {

    private static final float EPS = 1.5f;

    private static void assertRect(float l, float t, float r, float b, RectF actual) {
        assertEquals(l, actual.left, EPS);
        assertEquals(t, actual.top, EPS);
        assertEquals(r, actual.right, EPS);
        assertEquals(b, actual.bottom, EPS);
    }

    @Test
    public void cellsIntersectSubtractAndInset() {
        ArrayList<PointF> points = new ArrayList<>(Arrays.asList(
                new PointF(0, 0), new PointF(0.6f, 0), new PointF(1, 0),
                new PointF(0, 1), new PointF(0.6f, 1), new PointF(1, 1)));
        // left cell 0..600 and a second cell 400..1000 that overlaps it
        SVGSmartPath left = new Polygon("0,1,4,3").getSmartPath(points, 1000, 1000);
        SVGSmartPath right = new Polygon("1,2,5,4").getSmartPath(points, 1000, 1000);
        right.a(-200, 0);
        assertTrue(left.d());

        assertRect(400, 0, 600, 1000, left.a(right, SVGSmartPath.a.a, SVGSmartPath.c.a, SVGSmartPath.c.a).b());
        assertRect(0, 0, 400, 1000, left.a(right, SVGSmartPath.a.b, SVGSmartPath.c.a, SVGSmartPath.c.a).b());

        // spacing insets each side; the seam filler grows by one pixel with square corners
        assertRect(20, 20, 580, 980, left.b(-20).b());
        SVGSmartPath grown = left.a(1, SVGSmartPath.d.c, SVGSmartPath.b.a, 9999.9f);
        assertRect(-1, -1, 601, 1001, grown.b());
        assertTrue(grown.d());

        // a circle from SVG path data fitted into the right cell, cut out of it: a ring-like cell
        // whose middle is empty
        SVGSmartPath circle = SvgAssetLoader.makeSmartPath("M50,0 A50,50 0 1,1 50,100 A50,50 0 1,1 50,0 Z");
        circle.f();
        circle.g();
        assertFalse(circle.d());
        circle.a(new RectF(450, 300, 750, 600));
        assertRect(450, 300, 750, 600, circle.b());
        SVGSmartPath holed = right.a(circle, SVGSmartPath.a.b, SVGSmartPath.c.a, SVGSmartPath.c.a);
        assertRect(400, 0, 800, 1000, holed.b());
        PointF inside = holed.c();
        assertFalse("the inside point must avoid the hole", Math.hypot(inside.x - 600, inside.y - 450) < 150);

        // rounded corners stay inside the cell and keep its bounds
        SVGSmartPath rounded = left.c(100);
        rounded.g();
        assertFalse(rounded.d());
        assertRect(0, 0, 600, 1000, rounded.b());
    }
}
