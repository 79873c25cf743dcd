/*
 * Declares static native methods implemented in the JNICanvas library, which the static block
 * loads when the class is first initialized. If loading fails, the class cannot be initialized and
 * none of these methods can be called.
 */
package com.privodex.Moldiv.others;

import android.graphics.Bitmap;

public class JNICanvas {

	static{
		System.loadLibrary("JNICanvas");
	}

	public static native void nativeClearCanvas();

	public static native void nativeClearPhotoBGImage();
	
	public static native void nativeClearTargetItem();
	
	public static native void nativeDrawTargetImage(int canvasIndex, int drawType);
	
	public static native Bitmap nativeGetCanvasBitmap();

	public static native Bitmap nativeGetPhotoBGImage();
	
	public static native void nativeSetCanvas(Bitmap canvasImage);


	public static native void nativeSetPhotoBGImage(Bitmap bgImage);
	
	public static native void nativeSetTargetImage(Bitmap image);
}
