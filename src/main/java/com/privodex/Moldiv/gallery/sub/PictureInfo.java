/*
 * Holds the metadata for one picture: bucket, date, id, file path, orientation and the folder
 * derived from the path. The original pixel size is read lazily from the file header and swapped
 * for 90/270 orientations. The preview size is only stored, from whatever size the caller sets.
 */
package com.privodex.Moldiv.gallery.sub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.privodex.Util.Size;

public class PictureInfo {
	public String bucket;
	public String date;
	public long id_long;
	public String path;
	public String folderPath;
	public int orientation;
	public boolean isBrokenImage;
	
	public PictureInfo(String _bucket, String _date, long _id, String _path, int _ori) {
		bucket = _bucket;
		date = _date;
		id_long = _id;
		path = _path;
		orientation = _ori;
		
		// For "/a/b/c.jpg" folderPath becomes "/a/b". A path with no slash is used whole as its
		// own folder.
		final int lastSlash = path.lastIndexOf("/");
		if (lastSlash != -1) {
			folderPath = path.substring(0, lastSlash);
		} else {
			folderPath = path;
		}
	}
	
	public Size<Integer> originalSize = null;
	public Size<Integer> previewSize = null;
    
    
    /**
     * The size is decoded only on the first call. Later calls return the cached value and ignore
     * their orientation argument.
     */
    public Size<Integer> getOriginalSize(int orientation) {
    	if (originalSize == null) {
    		setOriginalSize(orientation);
    	}
    	
        return originalSize;
    }	
    
    public Size<Integer> getPreviewSize() {
        return previewSize;
    }

	public Size<Integer> setOriginalSize(int orientation) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		try {
			// A bounds-only decode reads the dimensions without allocating pixels. On a failed
			// decode the Options report -1 for outWidth and outHeight rather than throwing.
			options.inJustDecodeBounds = true;
			options.inSampleSize = 1;
			
			BitmapFactory.decodeFile(path, options);
			
			// A file stored as 4000x3000 with orientation 90 is reported as 3000x4000, the upright
			// size.
			if (orientation == 90 || orientation == 270) {
				originalSize = new Size<Integer>(options.outHeight, options.outWidth);
			} else {
				originalSize = new Size<Integer>(options.outWidth, options.outHeight);
			}
			
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		} catch (Exception e) {
			// If the decode throws, a fixed 2500x2500 size is used so that callers still get a
			// value.
			originalSize = new Size<Integer>(2500, 2500);
		}
		
		return originalSize;
	}
	
	public void setPreviewSize(int width, int height) {
		previewSize = new Size<Integer>(width, height);
	}
}
