/*
 * Builds camera-capture and gallery-pick intents and turns their results into PictureInfo records
 * read from the MediaStore images table. getCameraIntent picks a timestamped JPEG path and keeps
 * its name, path and file URI in static fields, which setCameraInfo and setCameraInfoTempPath read
 * after the capture returns, so getCameraIntent must run first and all instances share one pending
 * capture. When a direct lookup fails, the fallbacks take the last row of the external images
 * table instead. Orientation comes from the MediaStore column, and EXIF fills in when that column
 * is 0. The isNullPoint pair limits the handoff between setCameraInfo and
 * setCameraInfoForException and must be cleared with resetValues between captures.
 */
package com.privodex.Util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.privodex.Moldiv.gallery.sub.PictureInfo;
import com.privodex.lib.others.JBFeature;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class Intent_function {

	public static int slotNumberForCameraIntent;
	
	private static String pictureName;
	private static String picturePath;	
	private static Uri pictureURI;

	private static final String TAG = "Intent_function";

	private Context context;

	/**
	 * Used by getGalleryIntent and setCameraInfoForException as the whole external images table.
	 */
	public final Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	
	// 1. exception [0]: pictureInfo 값들이 들어있지 않았을 경우 true
	// 2. exception [0]: && exception[1] 모두 true일 경우 setCameraInfo() 또는 setCameraInfoForException() 진입 하지않게 처리
	// [0]: NullPointException 시 다른 메소드로 넘어가면서 true
	// [1]: [0]이 true인 상태에서 정보를 가져오면 true
	// resetValues() 로 초기화 필요함
	private boolean[] isNullPoint = {false, false};

	/**
	 * Maps the EXIF tag to degrees: ROTATE_90, ROTATE_180 and ROTATE_270 give 90, 180 and 270. An
	 * IOException while opening the file, or any other tag value such as a flip or transpose,
	 * gives 0.
	 */
	private int getOrientationFromExif(String imagePath) {

		int orientation = 0;
		// ORIENTATION_NORMAL falls to the default case, so a missing tag yields 0.
		int exifOrientation = ExifInterface.ORIENTATION_NORMAL;
		try {
			ExifInterface exif = new ExifInterface(imagePath);
			exifOrientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
		}

		switch (exifOrientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			orientation = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			orientation = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			orientation = 270;
			break;
		default:
			break;
		}
		return orientation;
	}
	
	private String getTempCaptureImageFileName() {
		return JBFeature.getTimeStampName();
	}
	
	public Intent_function(Context context) {
		this.context = context;
	}
	
	/**
	 * After this the query methods dereference a null context, so setContext must be called before
	 * they are used again.
	 */
	public void cleanUp() {
		context = null;
	}
	
	/**
	 * Returns null when no activity resolves ACTION_IMAGE_CAPTURE. Otherwise it replaces the
	 * static pictureName, picturePath and pictureURI, so a later call replaces the pending capture
	 * that the lookup methods will read.
	 */
	public Intent getCameraIntent() {

		Intent intent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		if (list.size() > 0) {

			pictureName = getTempCaptureImageFileName();
			// The path has the form <store path>/<timestamp>.jpg, and it is the same file that
			// setCameraInfoTempPath later checks with File.exists.
			picturePath = JBFeature.getStorePath() + "/" + pictureName +".jpg";

			pictureURI = Uri.fromFile(new File(picturePath));
			intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT asks the camera app to write the image to pictureURI, the file URI of
			// picturePath.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureURI);
			intent.putExtra("return-data", true);
			return intent;

		} else {
			return null;
		}
	}
	
	public Intent getGalleryIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK, STORAGE_URI);
		intent.setType("image/*");
		return intent;
	}
	
	/**
	 * True only when Build.MANUFACTURER equals the listed value exactly (case-sensitive) and
	 * Build.DEVICE is none of the three listed codenames.
	 */
	public boolean isCameraException() {
		return (android.os.Build.MANUFACTURER.equals("samsung") &&
		        !android.os.Build.DEVICE.equals("maguro") && !android.os.Build.DEVICE.equals("crespo") && !android.os.Build.DEVICE.equals("manta"));
	}

	/**
	 * Clears both flags so the next setCameraInfo or setCameraInfoForException runs again; call it
	 * before each new capture's lookup.
	 */
	public void resetValues() {
		if(isNullPoint == null) return;

		isNullPoint[0] = false;
		isNullPoint[1] = false;
	}

	/**
	 * Reads the row at pictureURI. A NullPointerException sets isNullPoint[0] and hands over to
	 * setCameraInfoForException, which hands back the same way; a failure once isNullPoint[0] is
	 * set returns null.
	 */
	public PictureInfo setCameraInfo() {
		// Both flags are set only after a handoff whose fallback succeeded. Trace: an NPE here
		// sets [0], setCameraInfoForException succeeds and sets [1], and from then on every call
		// stops on this line with null until resetValues.
		if(isNullPoint[0] && isNullPoint[1]) return null;
		try {
			String[] columns = {				// table의 columns
					MediaStore.Images.Media._ID,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
					MediaStore.Images.Media.DATE_TAKEN,
					MediaStore.Images.Media.DATA, 
					MediaStore.Images.Media.ORIENTATION
			};

			// Looks up the row for the file URI saved by getCameraIntent. Only a
			// NullPointerException from here on triggers the handoff below; other exceptions reach
			// the caller.
			Cursor cursorCapture = context.getContentResolver().query(pictureURI, columns, null, null, null);
			cursorCapture.moveToFirst();

			int imagePathIndex = 0; 
			int orientation = 0;

			int bucketNameIndex = cursorCapture.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int dateTakenIndex = cursorCapture.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
			int idIndex = cursorCapture.getColumnIndex(MediaStore.Images.Media._ID);
			imagePathIndex = cursorCapture.getColumnIndex(MediaStore.Images.Media.DATA);

			int orientationIndex = cursorCapture.getColumnIndex(MediaStore.Images.Media.ORIENTATION);

			String pictureName = cursorCapture.getString(bucketNameIndex);
			String pictureDate = cursorCapture.getString(dateTakenIndex);
			long pictureID = cursorCapture.getLong(idIndex);
			String picturePath = cursorCapture.getString(imagePathIndex);
			orientation = cursorCapture.getInt(orientationIndex);

			int orientationByExif = getOrientationFromExif(picturePath);
			// orientation 값이 0이면 EXIF에서 읽은 값을 사용한다.
			if(orientation == 0 && orientationByExif != 0){
				orientation = orientationByExif;
			}

			// Records a lookup that succeeded after a handoff, which closes the gate at the top of
			// both methods.
			if(isNullPoint[0] && !isNullPoint[1]) isNullPoint[1] = true;

			cursorCapture.close();
			return new PictureInfo(pictureName, pictureDate, pictureID, picturePath, orientation);
		} catch (NullPointerException e) {
			// A second NullPointerException after a handoff ends with null instead of bouncing
			// back, so the two methods call each other at most once per reset.
			if(isNullPoint[0]) return null;
			isNullPoint[0] = true;					// exception true false
			return setCameraInfoForException();
		}
	}

	/**
	 * Fallback lookup that takes the last row of the whole external images table, in the
	 * provider's default order and with every column, and returns it with an empty name and date.
	 * It shares the isNullPoint gate with setCameraInfo.
	 */
	public PictureInfo setCameraInfoForException() {

		if(isNullPoint[0] && isNullPoint[1]) return null;
		
		try {
			Cursor cursorCapture = context.getContentResolver().query(STORAGE_URI, null, null, null, null);
			cursorCapture.moveToLast();

			int imagePathIndex = 0;
			int orientation = 0;

			imagePathIndex = cursorCapture.getColumnIndex(MediaStore.Images.Media.DATA);

			int orientationIndex = cursorCapture.getColumnIndex(MediaStore.Images.Media.ORIENTATION);

			String picturePath = cursorCapture.getString(imagePathIndex);
			orientation = cursorCapture.getInt(orientationIndex);

			// getColumnIndexOrThrow throws IllegalArgumentException when _ID is absent, and the
			// NullPointerException handler below does not catch it.
			long pictureID = cursorCapture.getLong(cursorCapture.getColumnIndexOrThrow(MediaStore.Images.Media._ID));

			// orientation 값이 0이면 EXIF에서 읽은 값을 사용한다.
			int orientationByExif = getOrientationFromExif(picturePath);
			if(orientation == 0 && orientationByExif != 0){
				orientation = orientationByExif;
			}

			if(isNullPoint[0] && !isNullPoint[1]) isNullPoint[1] = true;

			cursorCapture.close();
			return new PictureInfo("", "", pictureID, picturePath, orientation);
		} catch (NullPointerException e) {
			if(isNullPoint[0]) return null;
			isNullPoint[0] = true;					// exception true false
			return setCameraInfo();
		}
	}

	/**
	 * Registers the captured file in MediaStore and reads the new row back. If picturePath is
	 * null, new File throws NullPointerException into the outer catch. If the file does not exist,
	 * control goes to setCameraInfoForException and so obeys the isNullPoint gate.
	 */
	public PictureInfo setCameraInfoTempPath(Intent data) {
		try {
			File file = new File(picturePath);
			if(file.exists()) {
				//1. 갤러리에 파일저장을 해준다
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, pictureName);
				values.put(MediaStore.Images.Media.DISPLAY_NAME, pictureName);
				values.put(MediaStore.Images.Media.DATA, picturePath);
				// Stores the timestamp name as both title and display name and the file path as
				// DATA; the returned URI addresses only this new row.
				Uri insertedUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

				//2. 저장한 파일의 정보를 읽어온다
				String[] columns = {				// table의 columns
									 MediaStore.Images.Media._ID,
									 MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
									 MediaStore.Images.Media.DATE_TAKEN,
									 MediaStore.Images.Media.DATA,
									 MediaStore.Images.Media.ORIENTATION
				};

				Cursor cursorCapture = context.getContentResolver().query(insertedUri, columns, null, null, null);
				try {
				cursorCapture.moveToFirst();

				int imagePathIndex = 0;
				int orientation = 0;

				int bucketNameIndex = cursorCapture.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				int dateTakenIndex = cursorCapture.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
				int idIndex = cursorCapture.getColumnIndex(MediaStore.Images.Media._ID);
				imagePathIndex = cursorCapture.getColumnIndex(MediaStore.Images.Media.DATA);

				int orientationIndex = cursorCapture.getColumnIndex(MediaStore.Images.Media.ORIENTATION);

				String pictureName = cursorCapture.getString(bucketNameIndex);
				String pictureDate = cursorCapture.getString(dateTakenIndex);
				long pictureID = cursorCapture.getLong(idIndex);
				String picturePath = cursorCapture.getString(imagePathIndex);
				orientation = cursorCapture.getInt(orientationIndex);

				int orientationByExif = getOrientationFromExif(picturePath);

				// orientation 값이 0이면 EXIF에서 읽은 값을 사용한다.
				if(orientation == 0 && orientationByExif != 0){
					orientation = orientationByExif;
				}

				return new PictureInfo(pictureName, pictureDate, pictureID, picturePath, orientation);
				} finally {
					if (cursorCapture != null) cursorCapture.close();
				}
			} else {
				new Exception("");
				return setCameraInfoForException();
			}
		} catch (Exception e) {
			try{
				Cursor cursorCapture = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
				cursorCapture.moveToLast();

				int imagePathIndex = 0;
				int orientation = 0;

				imagePathIndex = cursorCapture.getColumnIndex(MediaStore.Images.Media.DATA);

				int orientationIndex = cursorCapture.getColumnIndex(MediaStore.Images.Media.ORIENTATION);

				String picturePath = cursorCapture.getString(imagePathIndex);
				orientation = cursorCapture.getInt(orientationIndex);

				long pictureID = cursorCapture.getLong(cursorCapture.getColumnIndexOrThrow(MediaStore.Images.Media._ID));

				// orientation 값이 0이면 EXIF에서 읽은 값을 사용한다.
				int orientationByExif = getOrientationFromExif(picturePath);
				if(orientation == 0 && orientationByExif != 0){
					orientation = orientationByExif;
				}

				cursorCapture.close();
				return new PictureInfo("", "", pictureID, picturePath, orientation);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return null;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * Reads the picked image's DATA path and ORIENTATION from the returned URI. The ID is always
	 * 0, the name and date are empty, and no EXIF fallback is applied. A missing DATA column
	 * throws IllegalArgumentException to the caller.
	 */
	public PictureInfo setGalleryInfo(Uri uri) {

		String[] columns =											// table의 columns
						{MediaStore.Images.Media._ID,
						 MediaStore.Images.Media.DATA, 
						 MediaStore.Images.Media.ORIENTATION
						};
		Cursor cursorCapture = context.getContentResolver().query(uri, columns, null, null, null);
		try {
		cursorCapture.moveToFirst();

		int imagePathIndex = 0;
		int orientation = 0;

		long pictureID = 0;

		imagePathIndex = cursorCapture.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

		// Any RuntimeException while reading ORIENTATION leaves orientation at 0 instead of
		// failing the whole lookup.
		try {
			orientation = cursorCapture.getInt(cursorCapture.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
		} catch (RuntimeException e) {}

		String picturePath = cursorCapture.getString(imagePathIndex);

		return new PictureInfo("", "", pictureID, picturePath, orientation);
		} finally {
			if (cursorCapture != null) cursorCapture.close();
		}
	}

}
