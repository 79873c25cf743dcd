/*
 * Describes a polygon slot as an ordered list of indexes into a shared vertex list. It turns that
 * list into a closed outline, as an Android Path or as an SVGSmartPath. Each vertex coordinate is
 * multiplied by the given width and height, so vertexes are read as fractions of the drawing area.
 */
package com.privodex.Moldiv.layout.model;

import android.graphics.Path;
import android.graphics.PointF;

import com.larvalabs.svgandroid.SVGSmartPath;

import java.util.ArrayList;

/**
 * Polygon 슬롯
 */
public class Polygon {

    /**
     * Indexes into the vertexes list passed to getPath and getSmartPath, in drawing order.
     */
    private ArrayList<Integer> points = null;

    /***** Init. Functions *****/

    public Polygon(String content) {

        // Input is a comma-separated list such as "0,1,4,3". A non-numeric entry throws
        // NumberFormatException.
        String[] components = content.split(",");

        if (components.length != 0) {
            this.points = new ArrayList<>();
            for (String component : components) {
                this.points.add(Integer.parseInt(component));
            }
        }
    }

    public Polygon(Polygon polygon) {

        // Copies the index list so the new polygon can be changed without touching the source.
        ArrayList<Integer> points = new ArrayList<>();
        for (Integer point : polygon.getPoints()) {
            points.add(point);
        }

        this.setPoints(points);
    }

    /***** Class Functions *****/

    public Path getPath(ArrayList<PointF> vertexes, float width, float height) {

        Path path = new Path();
        // The first point starts the outline and the rest extend it. For example, vertex (0.5,
        // 0.25) with width 200 and height 400 lands at (100, 100). An index outside vertexes
        // throws IndexOutOfBoundsException.
        for (int i = 0; i < this.points.size(); i++) {

            float x = vertexes.get(points.get(i)).x * width;
            float y = vertexes.get(points.get(i)).y * height;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        // Closing joins the last point back to the first, so the index list need not repeat its
        // start.
        path.close();

        return path;
    }

    public SVGSmartPath getSmartPath(ArrayList<PointF> vertexes, float width, float height) {

        // Builds the same point sequence as getPath, tagged MOVE_TO for the first point and
        // LINE_TO for the rest, followed by a CLOSE entry with an empty point.
        SVGSmartPath path = new SVGSmartPath();
        for (int i = 0; i < points.size(); i++) {
            float x = vertexes.get(points.get(i)).x * width;
            float y = vertexes.get(points.get(i)).y * height;
            if (i == 0) {
                path.a(SVGSmartPath.f.MOVE_TO, new PointF(x, y));
            } else {
                path.a(SVGSmartPath.f.LINE_TO, new PointF(x, y));
            }
        }
        path.a(SVGSmartPath.f.CLOSE, new PointF());

        return path;
    }

    public ArrayList<Integer> getPoints() {
        return points;
    }

    public void setPoints(ArrayList<Integer> points) {
        this.points = points;
    }
}
