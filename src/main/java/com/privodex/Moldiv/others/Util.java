/*
 * Gathers static helpers for an Android UI. They cover unit conversions from display metrics,
 * storage and network checks, device checks, and view offset and alpha calls that branch on
 * Common.API_VERSION. They also give the screen area including the navigation bar. Two shared
 * listeners are exposed as static fields: one consumes every touch, and the other mirrors whether
 * an animation is running into Common.isAnimationWorking.
 */
package com.privodex.Moldiv.others;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class Util {
	
	/**
	 * Returning true from onTouch consumes the event, so a view using this listener keeps every
	 * touch for itself.
	 */
	public static View.OnTouchListener none_listener = new ConsumeTouchListener();
	
	/**
	 * One instance is shared across animations, so they all share one flag: the first animation to
	 * end clears it even if another is still running.
	 */
	public static Animation.AnimationListener basic_listener = new AnimationWorkingListener();
	
	static class ConsumeTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	}
	
	static class AnimationWorkingListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
			Common.isAnimationWorking = true;
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			Common.isAnimationWorking = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {}
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static float changeDipToPixels(Context context, int dip) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}
	
	/**
	 * Divides by densityDpi / 160; for example, 300 px at 480 dpi gives 300 / 3 = 100 dip.
	 */
	public static float changePixelToDip(Context context, float pixel) {
		float dpi = context.getResources().getDisplayMetrics().densityDpi;
		return pixel / ( dpi / 160f);
	}
	
	/**
	 * Uses scaledDensity, so the user's font scale affects the result; for example, 32 px at
	 * scaledDensity 2 gives 16 sp.
	 */
	public static float changePixelsToSp(Context context, Float px) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return px / fontScale;
	}
	
	/**
	 * Fits length thumbnails across width, with length + 1 gaps of space dip and an outside dip
	 * margin on each side. Example: width 1000, length 3, space 10 dip and outside 20 dip at
	 * density 2 give (1000 - 80 - 80) / 3 = 280.
	 */
	public static int getLayoutThumbnailSize(Context context, int width, float length, int space, int outside) {
		return (int) ((width - (changeDipToPixels(context, space) * (1 + length)) - (changeDipToPixels(context, outside) * 2)) / length);
	}
	
	/**
	 * Only a read-write mount counts as available; read-only and every other state return false.
	 */
	public static boolean CheckSDCardState() {
		boolean externalStorageAvailable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) { // so we can read & write
			externalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) { // only read access
			externalStorageAvailable = false;
		} else {
			externalStorageAvailable = false;
		}
		
		return externalStorageAvailable;
	}
	
	/**
	 * Linear scan that compares by value after unboxing, so a null element in the list throws.
	 */
	public static boolean arrayContainsNum(ArrayList<Integer> array, int num) {
		for(int i = 0 ; i < array.size(); i++)
			if(num == array.get(i))
				return true;
		return false;
	}
	
	/**
	 * The calendar and the formatter use the same fixed zone, so the day shown follows that zone
	 * rather than the device's own zone.
	 */
	public static String getDate() {
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy", Locale.US);
		df.setLenient(false);
		df.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
		GregorianCalendar utc = new GregorianCalendar();
		utc.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
		
		return df.format(utc.getTime());
	}
	
	/**
	 * Hashes each signing certificate with SHA and Base64-encodes the digest; a missing package or
	 * algorithm is silently ignored.
	 */
	public static void printHashKey(Context context) {
		try {
			String packageName = context.getPackageName();
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String encoded = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				
				StringBuilder sb = new StringBuilder();
				sb.append("HASH");
				sb.append("\n").append(encoded);
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}
	}

	/**
	 * A null active network means no connection. CONNECTING also counts, so true does not mean
	 * traffic can flow yet.
	 */
	public static boolean isNetworkConnectionAvailable (Context context){
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo ();
		if ( info == null) return false;
		NetworkInfo.State network = info.getState ();
		return (network == NetworkInfo.State.CONNECTED || network == NetworkInfo.State.CONNECTING);
	}
	
	/**
	 * Requires both the manufacturer string and a model that either matches exactly or starts with
	 * KF.
	 */
	public static boolean isKindleFire() {
		return (Build.MANUFACTURER.equals("Amazon") &&
				(Build.MODEL.equals("Kindle Fire") || Build.MODEL.startsWith("KF")));
	}

	/**
	 * Below API 16 the offset becomes left and top padding, truncated to int, which shifts the
	 * content inside the view. From API 16 on, translation moves the whole view by the float
	 * values.
	 */
	public static void setViewPosition(View view, float x, float y) {
		if (Common.API_VERSION < 16) {
			view.setPadding((int)x, (int)y, 0, 0);
		} else {
			view.setTranslationX(x);
			view.setTranslationY(y);
		}
	}

	/**
	 * Below API 16 this uses ImageView.setAlpha(int); from API 16 on it uses setImageAlpha, with
	 * alpha on the 0 to 255 scale in both cases.
	 */
	@SuppressLint("NewApi")
	public static void setAlphaToView(ImageView view, int alpha) {
		if (Common.API_VERSION < 16 ) {
			view.setAlpha(alpha);
		} else {
			view.setImageAlpha(alpha);
		}
	}

	/**
	 * True only for one exact manufacturer and device-name pair; both string comparisons are
	 * case-sensitive.
	 */
	public static boolean checkDeviceExceptionStampChild() {
		if (android.os.Build.MANUFACTURER.equals("samsung") &&
				android.os.Build.DEVICE.equals("maguro")) {
			return true;
		}

		return false;
	}

	/******************************************************************
	 * Log
	 ******************************************************************/
	public static void setLogMessage(boolean showDebugLog, int debugLevel, String tag, String msg) {
	}

	/**
	 * Returns a rect at the origin. Its height adds the navigation_bar_height dimen when the
	 * platform defines one, for example 1794 plus 126 gives 1920. Width is left as reported.
	 */
	public static Rect getBaseArea(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);

		int width = size.x;
		int height = size.y;

		// navigation bar Size
		Resources resources = (activity).getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0) {
			height += resources.getDimensionPixelSize(resourceId);
		}

		return new Rect(0, 0, width, height);
	}
}
