package com.privodex.lib.gallery.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

/**
 * One photo row of the media store: its id, file path, album (bucket) name and orientation. The
 * pixel size is not read from the store; the photo list decodes the bounds once and keeps them
 * here through setSize.
 */
public class JBGalleryPictureInfo {

	// Projection used by JBGalleryActivity; the constructor reads the columns by name.
	public static final String[] COLUMNS = {
			MediaStore.Images.Media._ID,
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
			MediaStore.Images.Media.ORIENTATION
	};

	private long id;
	private String path;
	private String bucket;
	private int orientation;

	private int width;
	private int height;
	private boolean sized = false;

	public JBGalleryPictureInfo(Cursor cursor, ContentResolver contentResolver) {

		id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
		path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		bucket = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
		orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));

		// A row without a bucket name is grouped under the name of the folder holding the file.
		if (bucket == null && path != null) {
			File parent = new File(path).getParentFile();
			bucket = parent != null ? parent.getName() : "";
		}
	}

	public long getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public String getBucket() {
		return bucket;
	}

	/**
	 * Clockwise rotation in degrees (0, 90, 180 or 270).
	 */
	public int getOrientation() {
		return orientation;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean isSized() {
		return sized;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		sized = true;
	}

}
