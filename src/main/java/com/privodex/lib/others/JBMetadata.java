package com.privodex.lib.others;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Handler;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * What a capture knows about itself (time, orientation in degrees, place) and how to write a
 * bitmap to a JPEG file carrying it as EXIF.
 */
public class JBMetadata {

    private static final String TAG = "JBMetadata";

    private static final int JPEG_QUALITY = 95;

    private static WeakReference<Application> sharedApplication;

    // Tags copied from a parsed camera JPEG into the saved file.
    private static final String[] CAMERA_TAGS = {
            ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_F_NUMBER,
            ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_ISO_SPEED_RATINGS,
            ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_FLASH, ExifInterface.TAG_WHITE_BALANCE
    };

    public boolean capturePreview;
    public boolean saveAuto;
    public boolean saveOriginal;

    private final ExifInterface parsedMetadata;
    private final long time;
    private final int orientation;
    private final Location location;

    /**
     * The application is used to announce saved files to the media scanner.
     */
    public static void register(Application application) {
        sharedApplication = new WeakReference<Application>(application);
    }

    public JBMetadata(long time, int orientation, Location location) {
        this((ExifInterface) null, time, orientation, location);
    }

    /**
     * parsedMetadata: the camera JPEG's own EXIF; its camera tags are written into saved files.
     */
    public JBMetadata(ExifInterface parsedMetadata, long time, int orientation, Location location) {
        this.parsedMetadata = parsedMetadata;
        this.time = time;
        this.orientation = orientation;
        this.location = location;
    }

    /**
     * Writes bitmap as it is, with the orientation in the EXIF tag, then runs completion (posted
     * to handler when one is given). A failed write is printed; completion runs either way.
     */
    public void saveBitmapAndMetadata(Bitmap bitmap, String path, Handler handler, Runnable completion) {
        saveBitmapAndMetadata(bitmap, path, false, handler, completion);
    }

    /**
     * As saveBitmapAndMetadata(bitmap, path, handler, completion); with applyRotation the bitmap is
     * written turned by the orientation instead (saveBitmapApplyRotation).
     */
    public void saveBitmapAndMetadata(Bitmap bitmap, String path, boolean applyRotation, Handler handler, Runnable completion) {
        try {
            if (applyRotation) {
                saveBitmapApplyRotation(bitmap, path);
            } else {
                writeJpeg(bitmap, path, orientation);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (completion != null) {
            if (handler != null) {
                handler.post(completion);
            } else {
                completion.run();
            }
        }
    }

    /**
     * Writes bitmap turned by the orientation, so the file needs no EXIF rotation.
     */
    public void saveBitmapApplyRotation(Bitmap bitmap, String path) throws IOException {
        Bitmap rotated = bitmap;
        if (orientation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        try {
            writeJpeg(rotated, path, 0);
        } finally {
            if (rotated != bitmap) {
                rotated.recycle();
            }
        }
    }

    private void writeJpeg(Bitmap bitmap, String path, int exifOrientation) throws IOException {
        FileOutputStream outputStream = new FileOutputStream(path);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream)) {
                throw new IOException("JPEG compression failed: " + path);
            }
        } finally {
            outputStream.close();
        }

        ExifInterface exif = new ExifInterface(path);
        if (parsedMetadata != null) {
            for (String tag : CAMERA_TAGS) {
                String value = parsedMetadata.getAttribute(tag);
                if (value != null) {
                    exif.setAttribute(tag, value);
                }
            }
        }
        String dateTime = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(time));
        exif.setAttribute(ExifInterface.TAG_DATETIME, dateTime);
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, dateTime);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientationTag(exifOrientation)));
        if (location != null) {
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toExifDegrees(location.getLatitude()));
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, location.getLatitude() >= 0 ? "N" : "S");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toExifDegrees(location.getLongitude()));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, location.getLongitude() >= 0 ? "E" : "W");
        }
        exif.saveAttributes();

        Application application = sharedApplication != null ? sharedApplication.get() : null;
        if (application != null) {
            MediaScannerConnection.scanFile(application, new String[]{path}, new String[]{"image/jpeg"}, null);
        }
    }

    /**
     * Degrees as EXIF rationals "d/1,m/1,s/1000": 37.5 gives "37/1,30/1,0/1000".
     */
    private static String toExifDegrees(double value) {
        double abs = Math.abs(value);
        int degrees = (int) abs;
        double minutesFull = (abs - degrees) * 60;
        int minutes = (int) minutesFull;
        long seconds = Math.round((minutesFull - minutes) * 60 * 1000);
        return degrees + "/1," + minutes + "/1," + seconds + "/1000";
    }

    private static int exifOrientationTag(int degrees) {
        switch (((degrees % 360) + 360) % 360) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }
}
