/*
 * Stores images as files in a cache directory, with each file's name coming from the
 * FileNameGenerator and its directory from resolveFile, which can fall back to the reserve
 * directory. Both save methods first write to a sibling "<name>.tmp" file. They rename it to the
 * final name only after the write reports success, and delete the temporary file otherwise, so a
 * partial write is not left under the final name that getFile returns.
 */
package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BaseDiskCache implements DiskCache {

	public static final Bitmap.CompressFormat defaultCompressFormat = Bitmap.CompressFormat.PNG;

	/**
	 * Used both as the BufferedOutputStream buffer and as the chunk size passed to
	 * IoUtils.copyStream.
	 */
	protected int bufferSize = 32 * 1024; // 32 Kb
	protected final File cacheDir;
	protected final File reserveCacheDir;
	protected final FileNameGenerator fileNameGenerator;

	protected Bitmap.CompressFormat compressFormat = defaultCompressFormat;
	/**
	 * Passed with compressFormat to Bitmap.compress; PNG is lossless, so this value has no effect
	 * while the format stays PNG.
	 */
	protected int compressQuality = 100;

	public BaseDiskCache(File cacheDir, File reserveCacheDir,
						 FileNameGenerator fileNameGenerator) {
		if (cacheDir == null) {
			throw new IllegalArgumentException(
					"cacheDir argument must be not null");
		}
		if (fileNameGenerator == null) {
			throw new IllegalArgumentException(
					"fileNameGenerator argument must be not null");
		}
		this.cacheDir = cacheDir;
		// reserveCacheDir may be null, in which case resolveFile keeps using cacheDir.
		this.reserveCacheDir = reserveCacheDir;
		this.fileNameGenerator = fileNameGenerator;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final File getFile(String imageUri) {
		return resolveFile(imageUri);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @throws IOException If some I/O error occurs during copying of file
	 */
	@Override
	public final boolean saveStream(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {

		File imageFile = resolveFile(imageUri);
		File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");
		boolean loaded = false;

		try {
			OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
			try {
				// The inner finally closes the stream before the outer finally tries the rename.
				loaded = IoUtils.copyStream(imageStream, os, listener, bufferSize);
			} finally {
				IoUtils.closeSilently(os);
			}
		} finally {
			// If the copy throws, loaded stays false, so the temp file is deleted before the
			// exception propagates; a failed rename is also turned into a false result.
			if (loaded && !tmpFile.renameTo(imageFile)) {
				loaded = false;
			}
			if (!loaded) {
				tmpFile.delete();
			}
		}
		return loaded;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @throws IOException If some I/O error occurs during writing file to disc
	 */
	@Override
	public final boolean saveBitmap(String imageUri, Bitmap bitmap) throws IOException {

		File imageFile = resolveFile(imageUri);
		File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");
		OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
		boolean savedSuccessfully = false;

		try {
			savedSuccessfully = bitmap.compress(compressFormat, compressQuality, os);
		} finally {
			IoUtils.closeSilently(os);
			if (savedSuccessfully && !tmpFile.renameTo(imageFile)) {
				savedSuccessfully = false;
			}
			if (!savedSuccessfully) {
				tmpFile.delete();
			}
		}
		// Reached only when no exception was thrown; the bitmap is recycled whether or not saving
		// succeeded, so callers must not draw it afterwards.
		bitmap.recycle();
		return savedSuccessfully;
	}

	private File resolveFile(String imageUri) {
		String fileName = fileNameGenerator.generate(imageUri);
		File dir = cacheDir;
		// Existence is checked on every call. The reserve is used only when cacheDir is missing
		// and cannot be created, and the reserve exists or can be created; otherwise the file is
		// still placed under cacheDir.
		if (!cacheDir.exists() && !cacheDir.mkdirs()) {
			if (reserveCacheDir != null && (reserveCacheDir.exists() || reserveCacheDir.mkdirs())) {
				dir = reserveCacheDir;
			}
		}
		return new File(dir, fileName);
	}

}
