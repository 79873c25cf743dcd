/*
 * Produces flipped and rotated copies of bitmaps and writes bitmaps or raw bytes to timestamped
 * files under the feature store path, optionally recording each file in the MediaStore images
 * table. The write methods share one path: build a Temp_<millis> path, create missing parent
 * folders, write, close, then insert ContentValues when a Context is given. Throwing variants
 * rethrow after closing the stream, and the Unexception wrappers turn any failure into null.
 * writeDataUnexception returns its path and still inserts the record even when writing fails.
 */
package com.privodex.lib.others.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;

import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.JBOrientation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class JBBitmapUtil {
    static private final String TAG = "JBBitmapUtil";

    /**
     * VERTICAL_AXIS mirrors left-right (x scale -1) and HORIZONTAL_AXIS mirrors top-bottom (y
     * scale -1); any other flip value leaves both scales at 1. Calling postScale then postRotate
     * applies the mirror before the rotation, whose degrees come from orientation.asInt().
     * createBitmap sizes the output for the matrix, so a 90-degree rotation of 200x100 gives
     * 100x200, with filtering off.
     */
    public static Bitmap getBitmap(Bitmap sourceBitmap, JBFlip flip, JBOrientation orientation) {
        int flipHorizontal = 1;
        int flipVertical = 1;

        if (flip == JBFlip.VERTICAL_AXIS) {
            flipVertical = 1;
            flipHorizontal = -1;
        } else if (flip == JBFlip.HORIZONTAL_AXIS) {
            flipVertical = -1;
            flipHorizontal = 1;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(flipHorizontal, flipVertical);
        matrix.postRotate(orientation.asInt());

        return Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth
                (), sourceBitmap.getHeight(), matrix, false);
    }

    /**
     * DATE_ADDED and DATE_MODIFIED are stored in seconds and DATE_TAKEN in milliseconds, so 5000
     * ms becomes 5 for the first two and 5000 for the last; width and height go in under plain
     * string keys.
     */
    private static ContentValues getContentValues(File sourceFile, String mimeType, int width,
                                                  int height) {

        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.DATA, sourceFile.getAbsolutePath());
        values.put(MediaStore.Images.Media.TITLE, sourceFile.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, sourceFile.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put("width", width);
        values.put("height", height);

        return values;
    }

    /**
     * Names the file after the current millisecond, so paths differ only across calls made in
     * different milliseconds.
     */
    private static String getFilePath(String extension) {
        long dateTaken = System.currentTimeMillis();

        return JBFeature.getStorePath() + "/Temp_" + dateTaken + "." + extension;
    }

    /**
     * imageWidth and imageHeight are only copied into the media record; the bytes are written
     * unchanged and treated as JPEG data, since the .jpg name and image/jpeg type are fixed.
     */
    public static String writeDataUnexception(byte[] bytes, Context context, int imageWidth, int imageHeight) {
        File file;

        String filePath = getFilePath("jpg");

        file = new File(filePath);

        // mkdirs creates the whole missing folder chain so that FileOutputStream can create the
        // file.
        if(!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);

            // Callers cannot tell success from failure by the result, since each branch ends by
            // returning filePath.
            try {
                os.write(bytes);
                os.close();
            } catch (Exception e) {
                try {
                    os.close();
                } catch (Exception ignored) {
                    // ignore error
                }

                e.printStackTrace();

                if (context != null) {
                    ContentResolver cr = context.getContentResolver();
                    ContentValues values = getContentValues(file, "image/jpeg", imageWidth, imageHeight);
                    cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }

                return filePath;
            }

        } catch (Exception e) {
            // os is null here when FileOutputStream could not be created, so the close is skipped.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            e.printStackTrace();
            if (context != null) {
                ContentResolver cr = context.getContentResolver();
                ContentValues values = getContentValues(file, "image/jpeg", imageWidth, imageHeight);
                cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }

            return filePath;
        }

        if (context != null) {
            ContentResolver cr = context.getContentResolver();
            ContentValues values = getContentValues(file, "image/jpeg", imageWidth, imageHeight);
            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        return filePath;
    }

    public static String writeJpeg(Bitmap bitmap, int quality) throws Exception {
        return writeJpeg(bitmap, quality, getFilePath("jpg"), null);
    }

    public static String writeJpeg(Bitmap bitmap, int quality, Context context) throws Exception {
        return writeJpeg(bitmap, quality, getFilePath("jpg"), context);
    }

    /**
     * filePath must include a parent folder part, since getParentFile is dereferenced; that folder
     * chain is created if absent.
     */
    public static String writeJpeg(Bitmap bitmap, int quality, String filePath, Context context) throws Exception {
        File file;

        file = new File(filePath);

        if(!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);

            try {
                // JPEG compression takes a quality from 0 to 100; the record is inserted only
                // after close succeeds, using the bitmap's own dimensions.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
                os.close();

                if (context != null) {
                    ContentResolver cr = context.getContentResolver();
                    ContentValues values = getContentValues(file, "image/jpeg", bitmap.getWidth(), bitmap.getHeight());
                    cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }

            } catch (Exception e) {
                // Closes quietly and rethrows, so the outer catch closes the stream a second time
                // and rethrows again.
                try {
                    os.close();
                } catch (Exception ignored) {
                    // ignore error
                }

                throw e;
            }

        } catch (Exception e) {
            if (os != null) {
                os.close();
            }
            throw e;
        }

        return filePath;
    }

    public static String writeJpegUnexception(Bitmap bitmap, int quality) {
        try {
            // Any exception from writeJpeg, including a failed directory or stream open, becomes
            // null.
            return writeJpeg(bitmap, quality, getFilePath("jpg"), null);
        } catch (Exception e) {
            return null;
        }
    }

    public static String writeJpegUnexception(Bitmap bitmap, int quality, Context context) {
        try {
            return writeJpeg(bitmap, quality, getFilePath("jpg"), context);
        } catch (Exception e) {
            return null;
        }
    }

    public static String writePng(Bitmap bitmap) throws Exception {
        return writePng(bitmap, getFilePath("png"), null);
    }

    public static String writePng(Bitmap bitmap, Context context) throws Exception {
        return writePng(bitmap, getFilePath("png"), context);
    }

    /**
     * Mirrors writeJpeg, with PNG output and an image/png record.
     */
    public static String writePng(Bitmap bitmap, String filePath, Context context) throws Exception {
        File file;

        file = new File(filePath);

        if(!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);

            try {
                // Quality 100 is passed because the call requires one; PNG is lossless and ignores
                // it.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.close();

                if (context != null) {
                    ContentResolver cr = context.getContentResolver();
                    ContentValues values = getContentValues(file, "image/png", bitmap.getWidth(), bitmap.getHeight());
                    cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }

            } catch (Exception e) {
                try {
                    os.close();
                } catch (Exception ignored) {
                    // ignore error
                }

                throw e;
            }

        } catch (Exception e) {
            if (os != null) {
                os.close();
            }
            throw e;
        }

        return filePath;
    }

    public static String writePngUnexception(Bitmap bitmap) {
        try {
            // Same as the JPEG wrapper: any exception becomes null.
            return writePng(bitmap, getFilePath("png"), null);
        } catch (Exception e) {
            return null;
        }
    }

    public static String writePngUnexception(Bitmap bitmap, Context context) {
        try {
            return writePng(bitmap, getFilePath("png"), context);
        } catch (Exception e) {
            return null;
        }
    }
}
