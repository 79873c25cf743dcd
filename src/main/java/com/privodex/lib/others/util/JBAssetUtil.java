/*
 * Loads files from the app's asset folder as streams or decoded Bitmaps through an Application
 * held in a weak reference. register must run before any load, since open, its accessMode variant
 * and openFd all go through that reference. The bitmap loaders catch I/O failures and return null
 * instead of throwing. LUT images are read fully into memory and have a leading byte range
 * reordered before decoding, and texture images are decoded either straight from the stream or
 * from a byte buffer, depending on BitmapType.
 */
package com.privodex.lib.others.util;

import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.privodex.lib.others.JBDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class JBAssetUtil {
    static private final String TAG = "JBAssetUtil";

    /**
     * Weak so the utility does not keep the Application alive; get() returns null once it is
     * collected.
     */
    private static WeakReference<Application> sharedApplication;

    public static Bitmap getBitmap(String path) {
        Bitmap resultBitmap = null;

        try {
            InputStream is = open(path);
            // The stream is closed in finally, so it is released even when decoding throws; any
            // exception, including one from open, results in null.
            try {
                resultBitmap = BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return resultBitmap;
    }

    public static Bitmap getBitmap(String path, Rect rect, BitmapFactory.Options options){
        Bitmap resultBitmap = null;

        try{
            InputStream is = open(path);
            try {
                resultBitmap = BitmapFactory.decodeStream(is, rect, options);
            } finally {
                is.close();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();

            return null;
        }

        return resultBitmap;
    }

    public static Bitmap getBitmapDensityFiltered(String path) {
        // The 99999 limits keep the 25% resize check from firing for realistic bitmap sizes.
        return getBitmapDensityFiltered(path, 99999, 99999, true);
    }

    /**
     * The path must contain a dot, since the extension is cut at the last one. On screens below
     * density 2.0 "-hdpi" is inserted, so "img/a.png" loads "img/a-hdpi.png". Downscaling only
     * happens when a side exceeds its limit by more than 25%: with maxWidth 100, a 130-pixel-wide
     * bitmap is resized to exactly maxWidth by maxHeight, while a 120-pixel one is returned as is.
     */
    public static Bitmap getBitmapDensityFiltered(String path, int maxWidth, int maxHeight, boolean smooth) {
        int indexOfDot = path.lastIndexOf(".");
        String assetPath = path.substring(0, indexOfDot);
        String extension = path.substring(indexOfDot);
        String suffix = "-hdpi";

        if (JBDevice.getScreenDensity() >= 2.0) {
            suffix = "";
        }

        Bitmap bitmap;


        bitmap = getBitmap(assetPath + suffix + extension);

        if (bitmap != null && (maxWidth * 1.25f < bitmap.getWidth() || maxHeight * 1.25f < bitmap.getHeight())){
            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, smooth);
        }

        return bitmap;
    }

    public static Bitmap getLUTBitmap(String fileName) {

        Bitmap resultBitmap = null;
        try {
            InputStream is = open("lut/" + fileName);

            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int byte_size = 65535;
                byte[] buf = new byte[byte_size];
                // Reads the whole asset into memory in 65535-byte chunks because the prefix has to
                // be rewritten before decoding.
                while (true) {
                    int nread = is.read(buf);
                    if (nread == -1) break;
                    baos.write(buf, 0, nread);
                }
                baos.flush();
                byte[] data = baos.toByteArray();

                // temp only needs the first 118 bytes; the two loops reverse that prefix in place
                // through it, so the asset must be at least 118 bytes long.
                byte[] temp = new byte[buf.length];

                // The first 118 bytes of the asset are stored in reverse order
                for (int i = 0; i < 118; i++) {
                    temp[118 - 1 - i] = data[i];
                }

                for (int i = 0; i < 118; i++) {
                    data[i] = temp[i];
                }
                resultBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (IOException e) {
                return null;
            } finally {
                is.close();
            }
        } catch (IOException e) {
            return null;
        } catch (Resources.NotFoundException e) {
            return null;
        }

        return resultBitmap;
    }

    public static Bitmap getTextureBitmap(String path) {
        return getTextureBitmap(path, BitmapType.ORIGINAL);
    }

    public static Bitmap getTextureBitmap(String fileName, BitmapType type) {

        Bitmap resultBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            InputStream is = open("texture/" + fileName);

            try {
                // ORIGINAL decodes straight from the stream without the ARGB_8888 options; PREVIEW
                // and THUMBNAIL both read the full bytes and decode them with those options.
                if (type == BitmapType.ORIGINAL) {
                    resultBitmap = BitmapFactory.decodeStream(is);
                    is.close();
                } else {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int byte_size = 65535;
                    byte[] buf = new byte[byte_size];
                    while (true) {
                        int nread = is.read(buf);
                        if (nread == -1) break;
                        baos.write(buf, 0, nread);
                    }
                    baos.flush();
                    byte[] data = baos.toByteArray();
                    resultBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                }
            } catch (IOException e) {
                return null;
            } finally {
                is.close();
            }
        } catch (IOException e) {
            return null;
        } catch (Resources.NotFoundException e) {
            return null;
        }

        return resultBitmap;
    }

    public static InputStream open(String path) throws IOException {
        return sharedApplication.get().getResources().getAssets().open(path);
    }

    public static InputStream open(String path, int accessMode) throws IOException {
        return sharedApplication.get().getResources().getAssets().open(path, accessMode);
    }

    public static AssetFileDescriptor openFd(String path) throws IOException {
        return sharedApplication.get().getResources().getAssets().openFd(path);
    }

    /**
     * Must be called before any open or load; it replaces any earlier registration.
     */
    public static void register(Application application) {
        sharedApplication = new WeakReference<Application>(application);
    }

    public enum BitmapType {
        ORIGINAL, PREVIEW, THUMBNAIL
    }
}
