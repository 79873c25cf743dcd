package com.privodex.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Decodes drawable resources into bitmaps for the views that draw them by hand. The application
 * hands its context over once at start (setContext).
 */
public class BitmapResourceManager {

    private static Context context;
    private static final Map<Integer, Bitmap> cachedBitmaps = new HashMap<>();

    public static void setContext(Context applicationContext) {
        context = applicationContext;
    }

    /**
     * Decodes the drawable scaled to the screen density, like the platform does for an ImageView.
     */
    public static Bitmap loadBitmap(int resourceId) {
        return BitmapFactory.decodeResource(context.getResources(), resourceId);
    }

    /**
     * The drawable of that name (res/drawable*), scaled to the screen density.
     */
    public static Bitmap loadBitmap(String drawableName) {
        return loadBitmap(context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName()));
    }

    /**
     * Decodes the drawable at the pixel size of its file, without density scaling (patterns that
     * are tiled pixel by pixel).
     */
    public static Bitmap loadBitmapNonScale(int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return BitmapFactory.decodeResource(context.getResources(), resourceId, options);
    }

    /**
     * Decodes the drawable once and hands out the same bitmap afterwards (callers must not recycle
     * it).
     */
    public static Bitmap loadCachedBitmap(int resourceId) {
        synchronized (cachedBitmaps) {
            Bitmap bitmap = cachedBitmaps.get(resourceId);
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = loadBitmap(resourceId);
                cachedBitmaps.put(resourceId, bitmap);
            }
            return bitmap;
        }
    }
}
