/*
 * Static helpers for the inspiration screen: measuring the physical display, loading resource
 * images as nine-patch or tiled drawables, building the feed URLs, checking the network and
 * deciding whether the device counts as a tablet. isTablet relies on getDisplayRealSize for the
 * full pixel size before dividing by the screen density.
 */
package com.privodex.Util.inspiration;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class Util {

	/**
	 * Newer releases use getRealSize, older ones call the hidden getRawWidth and getRawHeight
	 * through reflection; any exception falls back to the size reported by getMetrics.
	 */
	public static void getDisplayRealSize(Display display, Point point){
		try{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				getDisplayRealSizeUpperJellybean(display, point);
			else
				getDisplayRealSizeLowerJellybean(display, point);
		} catch(Exception e){		
			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);
			point.x = displayMetrics.widthPixels;
			point.y = displayMetrics.heightPixels;
		}
	}
	
	private static void getDisplayRealSizeLowerJellybean(Display display, Point point) throws Exception {
		point.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
		point.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)	
	private static void getDisplayRealSizeUpperJellybean(Display display, Point point) throws Exception {
		display.getRealSize(point);
	}

	@SuppressWarnings("deprecation")
	public static Drawable getDrawable (Context context, int resourceId){
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
		// The chunk exists only for compiled nine-patch resources, which then keep their stretch
		// areas.
		byte[] chunk = bitmap.getNinePatchChunk();

		boolean result = NinePatch.isNinePatchChunk(chunk);
		if (result) {
			// An empty Rect gives the drawable no padding.
			return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
		}else {
			return new BitmapDrawable(context.getResources(), bitmap);
		}
	}
	
	public static String getMediaPath(String instagramUserName){
		return String.format("http://%s/%s/media", Common.getFeedHost(), instagramUserName);
	}
	
	public static String getMediaPathMaxId(String instagramUserName, String lastPostId){
		// lastPostId is inserted as is, without URL encoding.
		return String.format("http://%s/%s/media?max_id=%s", Common.getFeedHost(), instagramUserName, lastPostId);
	}
	
	@SuppressWarnings("deprecation")
	public static Drawable getTileDrawable (Context context, int resourceId, boolean tileX, boolean tileY){
		return getTileDrawable(context, resourceId, tileX, tileY, 0, 0);
	}
	
	@SuppressWarnings("deprecation")
	public static Drawable getTileDrawable (Context context, int resourceId, boolean tileX, boolean tileY, int width, int height){
		
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
		// A zero side keeps the original size; width 100 and height 0 turn a 40 by 20 image into
		// 100 by 20.
		if(width != 0 || height != 0){
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
					(width != 0) ? width : bitmap.getWidth(),
					(height != 0) ? height : bitmap.getHeight(),
					false);
			
			// createScaledBitmap can return the same bitmap when the size is unchanged, so the
			// source is recycled only when a new one was made.
			if(scaledBitmap != bitmap)
				bitmap.recycle();
			
			bitmap = scaledBitmap;
		}
		
		BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
		if(tileX)
			bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
		if(tileY)
			bitmapDrawable.setTileModeY(Shader.TileMode.REPEAT);

		return bitmapDrawable;
	}
	
	public static boolean isNetworkConnectionAvailable(Context context){
		
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		
		if(networkInfo == null)
			return false;
		
		NetworkInfo.State networkState = networkInfo.getState();
		// A connection still being set up already counts as available.
		if (networkState == NetworkInfo.State.CONNECTED || networkState == NetworkInfo.State.CONNECTING)
			return true;
		return false;
	}
	
	public static boolean isTablet(Context context){
		
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
	    
		Point finalPoint = new Point();
		getDisplayRealSize(display, finalPoint);
		
	    float dpiX, dpiY;
	    // At 90 or 270 degrees the code pairs the width with ydpi and the height with xdpi.
	    if (display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270){
	        dpiX = metrics.ydpi;
	        dpiY = metrics.xdpi;
	    }else{
	        dpiX = metrics.xdpi;
	        dpiY = metrics.ydpi;
	    }
	    
	    float widthInches = finalPoint.x / dpiX;
	    float heightInches = finalPoint.y / dpiY;
	    
	    double widthSq = Math.pow(widthInches, 2);
	    double heightSq = Math.pow(heightInches, 2);
	    
	    double diagonalInches = Math.sqrt(widthSq + heightSq);
	    // For example 1200 by 1920 px at 320 dpi is 3.75 by 6 inches, a 7.08 inch diagonal, so a
	    // tablet; 1080 by 1920 at 440 dpi gives about 5 inches, so not one.
	    if(diagonalInches >= 6.6) {
	        return true;
	    } else
	        return false;
	}
}
