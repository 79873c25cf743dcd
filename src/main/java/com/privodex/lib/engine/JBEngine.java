/*
 * Recolours a bitmap through a named lookup table: filteredBitmapInfo gets a Lookup from
 * getLookup, which reads, checks and caches the asset on first use, then maps each pixel through
 * Lookup.apply into a new bitmap.
 */
package com.privodex.lib.engine;

import android.graphics.Bitmap;

import com.privodex.lib.others.util.JBAssetUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named colour filters. A preset filter's "filter" attribute names a colour lookup table in the
 * assets, "lut/&lt;name&gt;.png" (JBAssetUtil.getLUTBitmap): a square or strip of N tiles of NxN
 * cells, where the tile is picked by blue, the column in it by red and the row by green (a 512x512
 * table holds 64 levels, a 64x64 one 16). Each pixel is looked up with trilinear interpolation.
 */
public class JBEngine {

    private static final String TAG = "JBEngine";

    /**
     * At most four decoded tables stay in memory; access order plus removeEldestEntry drops the
     * least recently used one when a fifth is added.
     */
    private static final int CACHE_SIZE = 4;

    private static final Map<String, Lookup> lookups = new LinkedHashMap<String, Lookup>(CACHE_SIZE, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Lookup> eldest) {
            return size() > CACHE_SIZE;
        }
    };

    /**
     * A new info with filterName's table applied; alpha is kept. Throws IllegalArgumentException
     * when no table of that name can be read.
     */
    public static JBBitmapInfo filteredBitmapInfo(JBBitmapInfo bitmapInfo, String filterName) {
        Lookup lookup = getLookup(filterName);

        Bitmap source = bitmapInfo.getBitmap();
        int[] pixels = JBImage.getPixels(source);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = lookup.apply(pixels[i]);
        }
        return new JBBitmapInfo(JBImage.fromPixels(pixels, source.getWidth(), source.getHeight()));
    }

    private static Lookup getLookup(String filterName) {
        if (filterName == null) {
            throw new IllegalArgumentException("No filter name");
        }
        // One lock over the cache, so two callers asking for the same new table read its asset
        // once.
        synchronized (lookups) {
            Lookup lookup = lookups.get(filterName);
            if (lookup == null) {
                // A name without a dot gets the PNG extension; a name with one is used as given.
                String fileName = filterName.indexOf('.') >= 0 ? filterName : filterName + ".png";
                Bitmap bitmap = JBAssetUtil.getLUTBitmap(fileName);
                if (bitmap == null) {
                    throw new IllegalArgumentException("No lookup table for filter " + filterName);
                }
                lookup = new Lookup(bitmap);
                // The Lookup keeps only the pixel array, so the decoded bitmap is freed at once.
                bitmap.recycle();
                lookups.put(filterName, lookup);
            }
            return lookup;
        }
    }

    private static class Lookup {

        private final int levels;
        private final int tilesPerRow;
        private final int width;
        private final int[] table;

        Lookup(Bitmap bitmap) {
            width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The table holds levels³ cells: 512x512 = 262144 gives 64 levels (8 tiles per row),
            // 64x64 = 4096 gives 16 (4 per row); the checks reject sizes that are not such a cube
            // of tiles.
            levels = (int) Math.round(Math.cbrt((double) width * height));
            if (levels < 2 || width % levels != 0 || height % levels != 0
                    || (long) levels * levels * levels != (long) width * height) {
                throw new IllegalArgumentException("Not a lookup table: " + width + "x" + height);
            }
            tilesPerRow = width / levels;
            table = JBImage.getPixels(bitmap);
        }

        private int cell(int r, int g, int b) {
            // Blue picks the tile, red and green the cell in it: in a 512x512 table, b = 10 is
            // tile column 2, row 1, so x = 128 + r and y = 64 + g.
            int x = (b % tilesPerRow) * levels + r;
            int y = (b / tilesPerRow) * levels + g;
            return table[y * width + x];
        }

        int apply(int color) {
            // Channel 0..255 maps onto 0..levels-1: with 64 levels, 128 becomes about 31.62, so r0
            // = 31, r1 = 32 and dr is about 0.62.
            float scale = (levels - 1) / 255f;
            float fr = ((color >> 16) & 0xff) * scale;
            float fg = ((color >> 8) & 0xff) * scale;
            float fb = (color & 0xff) * scale;
            int r0 = (int) fr, g0 = (int) fg, b0 = (int) fb;
            int r1 = Math.min(levels - 1, r0 + 1), g1 = Math.min(levels - 1, g0 + 1), b1 = Math.min(levels - 1, b0 + 1);
            float dr = fr - r0, dg = fg - g0, db = fb - b0;

            float outR = 0, outG = 0, outB = 0;
            // Each bit of k picks the low or high index of one channel; the eight weights sum to
            // 1, and zero weights, as when a channel lands exactly on a level, are skipped.
            for (int k = 0; k < 8; k++) {
                int ri = (k & 1) == 0 ? r0 : r1;
                int gi = (k & 2) == 0 ? g0 : g1;
                int bi = (k & 4) == 0 ? b0 : b1;
                float w = ((k & 1) == 0 ? 1 - dr : dr) * ((k & 2) == 0 ? 1 - dg : dg) * ((k & 4) == 0 ? 1 - db : db);
                if (w == 0) {
                    continue;
                }
                int c = cell(ri, gi, bi);
                outR += ((c >> 16) & 0xff) * w;
                outG += ((c >> 8) & 0xff) * w;
                outB += (c & 0xff) * w;
            }
            // The original alpha bits are kept; each rounded channel goes through clamp255.
            return (color & 0xff000000)
                    | (JBImage.clamp255(Math.round(outR)) << 16)
                    | (JBImage.clamp255(Math.round(outG)) << 8)
                    | JBImage.clamp255(Math.round(outB));
        }
    }
}
