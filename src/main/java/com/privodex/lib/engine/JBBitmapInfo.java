package com.privodex.lib.engine;

import android.graphics.Bitmap;

/**
 * An image handed to and returned by the engine (JBImage, JBEngine). Each engine call returns a
 * new info holding its own bitmap. Releasing an info only drops the engine's hold on the bitmap,
 * so a bitmap taken out with getBitmap() stays usable after JBImage.releaseBitmapInfo.
 */
public class JBBitmapInfo {

    private Bitmap bitmap;

    JBBitmapInfo(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    void release() {
        bitmap = null;
    }
}
