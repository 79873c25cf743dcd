/*
 * Holds a mutable pair of numeric coordinates, with parsers for "{x,y}" text, zero factories and
 * conversion to a Float point; JBRect builds on it for its origin.
 */
package com.privodex.lib.others.geometry;

public class JBPoint<T extends Number> implements Cloneable {
    public T x;
    public T y;

    public JBPoint() {
    }

    public JBPoint(T x, T y) {
        this.x = x;
        this.y = y;
    }

    public JBPoint(JBPoint<T> point) {
        this.x = point.x;
        this.y = point.y;
    }

    /**
     * Braces are stripped before splitting on commas, so "{1.5,2}" and "1.5,2" both give (1.5,
     * 2.0); fields after the second are ignored, and fewer than two throw
     * ArrayIndexOutOfBoundsException.
     */
    public static JBPoint<Float> fromFloatString(String floatPointString) {
        String string = floatPointString;
        String[] stringArr = string.replace("{", "").replace("}", "").split("\\,");

        return new JBPoint<Float>(Float.parseFloat(stringArr[0]), Float.parseFloat(stringArr[1]));
    }

    public static JBPoint<Integer> fromIntString(String intPointString) {
        String string = intPointString;
        String[] stringArr = string.replace("{", "").replace("}", "").split("\\,");

        return new JBPoint<Integer>(Integer.parseInt(stringArr[0]), Integer.parseInt(stringArr[1]));
    }

    public static JBPoint<Float> getFloatZeroPoint() {
        return new JBPoint<Float>(0f, 0f);
    }

    public static JBPoint<Integer> getIntZeroPoint() {
        return new JBPoint<Integer>(0, 0);
    }

    // Process

    @Override
    public JBPoint clone() {
        return new JBPoint(this);
    }

    /**
     * Overloads rather than overrides Object.equals, so hash-based collections ignore it; because
     * boxed equals is used, an Integer 1 and a Float 1.0 are unequal.
     */
    public final boolean equals(JBPoint point) {
        return (this.x.equals(point.x) && this.y.equals(point.y)) ? true : false;
    }

    public boolean isEmpty() {
        return (this.x.floatValue() == 0 && this.y.floatValue() == 0) ? true : false;
    }

    public void set(JBPoint<T> point) {
        this.x = point.x;
        this.y = point.y;
    }

    public void set(T x, T y) {
        this.x = x;
        this.y = y;
    }

    public final JBPoint<Float> toFloatPoint() {
        JBPoint<Float> floatPoint = new JBPoint<Float>();

        floatPoint.x = this.x.floatValue();
        floatPoint.y = this.y.floatValue();

        return floatPoint;
    }

    @Override
    public final String toString() {
        String string = null;

        if (this.x != null && this.y != null) {
            // Yields null when either coordinate is null, otherwise "[x,y]".
            string = "[" + this.x + "," + this.y + "]";
        }

        return string;
    }

}
