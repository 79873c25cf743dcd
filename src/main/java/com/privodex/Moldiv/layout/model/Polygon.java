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
     * Indexes into the vertex list passed to getPath/getSmartPath, in drawing order.
     */
    private ArrayList<Integer> points = null;

    /***** Init. Functions *****/

    public Polygon(String content) {

        String[] components = content.split(",");

        // Content made only of commas splits to an empty array, which leaves points null. Empty
        // content splits to [""] and throws NumberFormatException.
        if (components.length != 0) {
            this.points = new ArrayList<>();
            for (String component : components) {
                this.points.add(Integer.parseInt(component));
            }
        }
    }

    /**
     * The source polygon must have non-null points. The new polygon gets its own list.
     */
    public Polygon(Polygon polygon) {

        ArrayList<Integer> points = new ArrayList<>();
        for (Integer point : polygon.getPoints()) {
            points.add(point);
        }

        this.setPoints(points);
    }

    /***** Class Functions *****/

    public Path getPath(ArrayList<PointF> vertexes, float f1, float f2) {

        Path localPath = new Path();
        for (int i = 0; i < this.points.size(); i++) {

            float f3 = vertexes.get(points.get(i)).x * f1;
            float f4 = vertexes.get(points.get(i)).y * f2;
            if (i == 0) {
                localPath.moveTo(f3, f4);
            } else {
                localPath.lineTo(f3, f4);
            }
        }
        // Adds the closing edge from the last point back to the first.
        localPath.close();

        return localPath;
    }

    /**
     * Builds the same point sequence as getPath, ending with CLOSE.
     */
    public SVGSmartPath getSmartPath(ArrayList<PointF> vertexes, float f1, float f2) {

        SVGSmartPath localPath = new SVGSmartPath();
        for (int i = 0; i < points.size(); i++) {
            float f3 = vertexes.get(points.get(i)).x * f1;
            float f4 = vertexes.get(points.get(i)).y * f2;
            if (i == 0) {
                localPath.a(SVGSmartPath.f.MOVE_TO, new PointF(f3, f4));
            } else {
                localPath.a(SVGSmartPath.f.LINE_TO, new PointF(f3, f4));
            }
        }
        localPath.a(SVGSmartPath.f.CLOSE, new PointF());

        return localPath;
    }

    public ArrayList<Integer> getPoints() {
        return points;
    }

    public void setPoints(ArrayList<Integer> points) {
        this.points = points;
    }
}
