/*
 * Describes a rectangle as a JBPoint origin plus a JBSize, with text parsing, zero factories,
 * Float conversion and export to an Android RectF. Each constructor allocates its own point and
 * size and copies values in through set, so a new rect does not share those holder objects with
 * the caller.
 */
package com.privodex.lib.others.geometry;

import android.graphics.RectF;

public class JBRect<T extends Number> {
    public JBPoint<T> origin;
    public JBSize<T> size;
    
    public JBRect() {
    	this.origin = new JBPoint<T>();
    	this.size = new JBSize<T>();
    }
    
    public JBRect(JBPoint<T> origin, JBSize<T> size) {
    	this.origin = new JBPoint<T>();
    	this.size = new JBSize<T>();
        this.origin.set(origin);
        this.size.set(size);
    }
    
    public JBRect(T x, T y, T width, T height) {
    	this.origin = new JBPoint<T>();
    	this.size = new JBSize<T>();
        this.origin.set(x, y);
        this.size.set(width, height);
    }
    
    /**
     * Splits on every comma and rebuilds two pairs, which lets the point and size parsers strip
     * braces: "{{1,2},{3,4}}" gives origin (1,2) and size (3,4).
     */
    public static JBRect<Float> getFloatRect(String floatRectString) {
        String string = floatRectString;
        String[] stringArr = string.split("\\,");

        return new JBRect<Float>(JBPoint.fromFloatString(stringArr[0] + "," +  stringArr[1]), JBSize.getFloatSize(stringArr[2] + "," + stringArr[3]));
    }
    
    public static JBRect<Float> getFloatZeroRect() {
    	return new JBRect<Float>(0f, 0f, 0f, 0f);
    }
    
    public static JBRect<Integer> getIntRect(String intRectString) {
        String string = intRectString;
        String[] stringArr = string.split("\\,");

        return new JBRect<Integer>(JBPoint.fromIntString(stringArr[0] + "," + stringArr[1]), JBSize.getIntSize(stringArr[2] + "," + stringArr[3]));
    }
    
    public static JBRect<Integer> getIntZeroRect() {
    	return new JBRect<Integer>(0, 0, 0, 0);
    }
    
    // Process
    
    @Override
    public JBRect clone() {
    	// Goes through the copying constructor, so the clone gets its own origin and size holders.
    	return new JBRect(this.origin, this.size);
    }
    
    /**
     * RectF takes left, top, right and bottom, so right and bottom are origin plus size: origin
     * (10,20) with size (30,40) becomes (10,20,40,60).
     */
    public RectF getRectF() {
        return new RectF(this.origin.x.floatValue(), this.origin.y.floatValue(), (this.origin.x.floatValue() + this.size.width.floatValue()), (this.origin.y.floatValue() + this.size.height.floatValue()));
    }
    
    /**
     * Needs both a zero size and an origin at (0,0); a zero size placed at (5,5) is not empty.
     */
    public boolean isEmpty() {
        return (this.size.isEmpty() && this.origin.isEmpty());
    }
    
    public void set(JBPoint<T> point, JBSize<T> size) {
        this.origin.set(point);
        this.size.set(size);
    }
    
    public void set(JBRect rect) {
    	this.origin.set(rect.origin);
    	this.size.set(rect.size);
    }
    
    public void set(T x, T y, T width, T height) {
    	this.origin.set(x, y);
    	this.size.set(width, height);
    }
    
    public final JBRect<Float> toFloatRect() {
        return new JBRect<Float>(this.origin.toFloatPoint(), this.size.toFloatSize());
    }
    
    @Override
    public final String toString() {
        String string = null;
        
        if (this.origin != null && this.size != null) {
            string = "[" + this.origin.toString() + "," + this.size.toString() + "]";
        }
        
        return string;
    }

}
