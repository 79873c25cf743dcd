/*
 * Mutable width and height pair over any Number type, with helpers that pick the longer or shorter
 * side by comparing double values; when both sides are equal, both helpers return width.
 */
package com.privodex.Util;

public class Size<T extends Number> {
	
	public T width;
	public T height;
	
	public Size() {
		
	}
	
	public Size(T width, T height) {
		this.width = width;
		this.height = height;
	}
	
	public Size(Size<T> size) {
		this.width = size.width;
		this.height = size.height;
	}
	
	public final T getLongSide() {
		if(width.doubleValue() < height.doubleValue())
			return height;
		else
			return width;
	}
	
	public final T getShortSide() {
		if(width.doubleValue() > height.doubleValue())
			return height;
		else
			return width;
	}
	
	public void set(T width, T height) {
		this.width = width;
		this.height = height;
	}
}
