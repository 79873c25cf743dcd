/*
 * Stores bitmaps as JPEG files keyed by string in a gallery_cache folder under the temp path. The
 * singleton is created on first use. resetManager creates the folder or clears its contents.
 * Saving skips keys that already have a file, and a failed write leaves no file.
 */
package com.privodex.lib.gallery.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.privodex.lib.others.JBFeature;

import java.io.File;
import java.io.FileOutputStream;

public class JBGalleryStoreManager {

	private static final String TAG = "GalleryStoreMan.";
	
	// Singleton
	private static JBGalleryStoreManager sharedInstance;
	
	/**
	 * Creates the instance on the first call and returns that same instance afterward.
	 */
	public static JBGalleryStoreManager getManager() {
		if (sharedInstance == null) {
			newManager();
		}
		return sharedInstance;
	}
	
	private static void newManager() {
		sharedInstance = new JBGalleryStoreManager();
	}
	
	/**
	 * Get the picture store temporary path.
	 * 
	 * @return String store file path.
	 */
	private String getStorePath() {
		return JBFeature.getTempPath() + "/gallery_cache";
	}
	
    /**
     * The key is used directly as the file name, so key "abc" maps to
     * <temp>/gallery_cache/abc.jpg.
     */
    private String getCacheBitmapPath(String key) {
    	return getStorePath() + "/" + key + ".jpg";
    }

    /**
     * Reset this manager.
     */
    public void resetManager() {
		File dir = new File(getStorePath());
		if (!dir.exists()) {
			dir.mkdirs();
		} else {
			String[] children;
			File file;
			if (dir.isDirectory()) {
				children = dir.list();
				for (String child : children) {
					file = new File(dir, child);
					file.delete(); // 내부에 있는 파일 또는 디렉토리를 삭제
				}
			}
		}

    }
    
	public boolean existsCacheBitmap(String key) {
		File file = new File(getCacheBitmapPath(key));
		if (file.exists()) return true;
		else				return false;
	}

	/**
	 * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
	 */
	public Bitmap getCacheBitmap(String key) {
		return BitmapFactory.decodeFile(getCacheBitmapPath(key));
	}
	
	/**
	 * The folder must exist, for example after resetManager, or opening the stream throws and the
	 * outer catch ignores it. If compression fails or throws, the finally block deletes the
	 * partial file.
	 */
	public void saveCacheBitmap(Bitmap bitmap, String _key) {
		
		File file = new File(getCacheBitmapPath(_key));
        if (!file.exists()) {
        	
            try {
                FileOutputStream stream = new FileOutputStream(file);
                boolean saved = false;
                try {
	                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
	                stream.close();
	            } catch (Exception e) {
	                saved = false;
	                stream.close();
	            } finally {
	                if (!saved) file.delete();
	            }
            } catch (Exception e) {
            }
        }
	}
}
