package com.privodex.lib.engine;

import android.graphics.Bitmap;

/**
 * Bitmap effects for views.
 */
public class JBBitmap {

    /**
     * Frosted glass: a reduced copy (JBImage's glass scale) blurred over a twentieth of its longer
     * side and lightened a quarter of the way toward white. The caller owns (and recycles) it.
     */
    public static Bitmap glassBitmap(Bitmap bitmap) {
        float scale = JBImage.getGlassScale();
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        int[] pixels = JBImage.resizePixels(JBImage.getPixels(bitmap), bitmap.getWidth(), bitmap.getHeight(), width, height);

        int radius = Math.max(1, Math.max(width, height) / 20);
        pixels = JBImage.boxBlur(pixels, width, height, radius, radius, 3);

        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            r += (255 - r) / 4;
            g += (255 - g) / 4;
            b += (255 - b) / 4;
            pixels[i] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
        }
        return JBImage.fromPixels(pixels, width, height);
    }
}
