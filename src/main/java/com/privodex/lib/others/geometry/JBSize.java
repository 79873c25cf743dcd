/*
 * Holds a mutable numeric width and height, with parsers for "{w,h}" text, aspect-preserving
 * scaling, long and short side and ratio helpers, and Float conversion; JBRect uses it for its
 * extent.
 */
package com.privodex.lib.others.geometry;

public class JBSize<T extends Number> {
    public T width;
    public T height;

    public JBSize() {
    }

    public JBSize(T width, T height) {
        this.width = width;
        this.height = height;
    }

    public JBSize(JBSize<T> size) {
        this.width = size.width;
        this.height = size.height;
    }

    /**
     * Uses the same brace-stripping comma parse as JBPoint, so "{640,480}" gives 640.0 by 480.0.
     */
    public static JBSize<Float> getFloatSize(String floatSizeString) {
        String string = floatSizeString;
        String[] stringArr = string.replace("{", "").replace("}", "").split("\\,");

        return new JBSize<Float>(Float.parseFloat(stringArr[0]), Float.parseFloat(stringArr[1]));
    }

    /**
     * The first branch pins width to standardSize and the other pins height, scaling the remaining
     * side by the original aspect. Traced case by case, standardIsWidth true puts standardSize on
     * the longer side and false puts it on the shorter side, and a square takes the height branch.
     * Example: 400x300 with standard 200 and true gives 200x150; with false it gives height 200
     * and width 266.67, floored to 266 when isFloor is set.
     */
    public static JBSize<Float> getFloatStandardSize(float orgWidth, float orgHeight, float standardSize, boolean standardIsWidth, boolean isFloor) {
        float width;
        float height;

        if ((!(orgWidth <= orgHeight) && standardIsWidth) || (!(orgWidth >= orgHeight) && !standardIsWidth)) {
            width = standardSize;
            height = (standardSize * orgHeight) / orgWidth;

            if(isFloor) {
                width = (float) Math.floor(width);
                height = (float) Math.floor(height);
            }

            return new JBSize(width, height);

        } else {
            width = (standardSize * orgWidth) / orgHeight;
            height = standardSize;

            if(isFloor) {
                width = (float) Math.floor(width);
                height = (float) Math.floor(height);
            }

            return new JBSize(width, height);
        }
    }

    public static JBSize<Float> getFloatStandardSize(JBSize<Float> originSize, float standardSize, boolean standardIsWidth, boolean isFloor) {
        return getFloatStandardSize(originSize.width, originSize.height, standardSize, standardIsWidth, isFloor);
    }

    public static JBSize<Float> getFloatZeroSize() {
        return new JBSize<Float>(0f, 0f);
    }

    public static JBSize<Integer> getIntSize(String intSizeString) {
        String string = intSizeString;
        String[] stringArr = string.replace("{", "").replace("}", "").split("\\,");

        return new JBSize<Integer>(Integer.parseInt(stringArr[0]), Integer.parseInt(stringArr[1]));
    }

    public static JBSize<Integer> getIntZeroSize() {
        return new JBSize<Integer>(0, 0);
    }

    // Process

    @Override
    public JBSize clone() {
        return new JBSize(this);
    }

    /**
     * Overloads Object.equals and compares boxed values, like JBPoint.equals.
     */
    public final boolean equals(JBSize size) {
        return (this.width.equals(size.width) && this.height.equals(size.height)) ? true : false;
    }

    // 길이가 긴쪽.
    public final T getLongLength() {
        // The comparison is done on float values, and a tie returns width.
        return ((this.width.floatValue() < this.height.floatValue()) ? this.height : this.width);
    }

    // 싫제비율
    public final float getRatio() {
        // Height over width, so 400x300 gives 0.75; a zero width yields Infinity or NaN rather
        // than an exception.
        return (this.height.floatValue() / this.width.floatValue());
    }

    // 길이가 짧은쪽.
    public final T getShortLength() {
        return ((this.width.floatValue() > this.height.floatValue()) ? this.height : this.width);
    }

    public boolean isEmpty() {
        // A null side counts as empty before any value is read; otherwise both sides must be zero,
        // so 0x5 is not empty.
        return (this.width == null | this.height == null) ? true : ((this.width.floatValue() == 0 && this.height.floatValue() == 0) ? true : false);
    }

    public void set(JBSize<T> size) {
        this.width = size.width;
        this.height = size.height;
    }

    public void set(T width, T height) {
        this.width = width;
        this.height = height;
    }

    public final JBSize<Float> toFloatSize() {
        JBSize<Float> floatSize = new JBSize<Float>();

        floatSize.width = this.width.floatValue();
        floatSize.height = this.height.floatValue();

        return floatSize;
    }

    @Override
    public final String toString() {
        String string = null;

        if (this.width != null && this.height != null) {
            string = "[" + this.width + "," + this.height + "]";
        }

        return string;
    }

}
