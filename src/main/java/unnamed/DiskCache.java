package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Disk cache of images.
 */
public interface DiskCache {

	/**
	 * Returns the cache file for the given image URI
	 *
	 * @return File of cached image
	 */
	File getFile(String imageUri);

	/**
	 * Saves image stream in cache by key
	 *
	 * @param imageUri Original image URI
	 * @return <b>true</b> - if image was saved successfully; <b>false</b> - if
	 * image wasn't saved in cache
	 */
	boolean saveStream(String imageUri, InputStream is, IoUtils.CopyListener listener)
			throws IOException;

	/**
	 * Saves image bitmap in cache by key
	 *
	 * @return <b>true</b> - if image was saved successfully; <b>false</b> - if
	 * image wasn't saved in cache
	 * @throws IOException
	 */
	boolean saveBitmap(String imageUri, Bitmap bitmap) throws IOException;

}
