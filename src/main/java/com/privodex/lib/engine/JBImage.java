/*
 * Pixel filters and geometry for ARGB_8888 bitmaps, all done in Java on int arrays read with
 * getPixels and written back into fresh bitmaps with fromPixels. The filters on infos and the
 * plain bitmap methods share a few helpers: resizePixels and resample1D for scaling, boxBlur and
 * boxPass for blurs, sampleBilinear for rotation and mapChannels for per-channel lookup tables.
 * Blending goes through 256x256 lookup tables, one per BlendMode, held in a static array and built
 * by the synchronized getBlendTable. The shadow colour and opacity are static defaults, set when
 * the class loads and reset by registerDefaultValues.
 */
package com.privodex.lib.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.privodex.Util.Size;
import com.privodex.lib.engine.model.BlendMode;

/**
 * The image engine: pixel operations on ARGB_8888 bitmaps, done in Java on int[] pixels.
 * Every operation leaves its inputs untouched and returns a new bitmap or a new JBBitmapInfo.
 */
public class JBImage {

    private static final String TAG = "JBImage";

    private static final String NORMAL = "Normal";

    // Defaults set by registerDefaultValues.
    private static int shadowColor;
    private static float shadowOpacity;
    private static float glassScale;

    // 256x256 result tables, one per blend mode, filled on first use (or by registerDefaultValues).
    private static final byte[][] blendTables = new byte[BlendMode.values().length][];

    static {
        // Runs once when the class loads, so the shadow and glass defaults hold values before
        // registerDefaultValues is ever called.
        setDefaults();
    }

    private static void setDefaults() {
        // Holds RGB bits only; createShadowImage ORs it with an alpha byte of its own.
        shadowColor = 0x000000;
        shadowOpacity = 0.6f;
        glassScale = 0.25f;
    }

    /**
     * Resets the engine defaults (shadow colour/opacity, glass scale) and builds every blend table
     * at once, so the first filter run does not pay for it.
     */
    public static void registerDefaultValues() {
        setDefaults();
        // TOTAL is skipped here, so each other constant gets its table built now rather than in
        // the first BlendImage call that needs it.
        for (BlendMode mode : BlendMode.values()) {
            if (mode != BlendMode.TOTAL) {
                getBlendTable(mode);
            }
        }
    }

    static float getGlassScale() {
        return glassScale;
    }

    //----------------------------------------------------------------------------------------------
    // Bitmap info
    //----------------------------------------------------------------------------------------------

    /**
     * The info holds the given bitmap itself (no copy); the engine never writes into it.
     */
    public static JBBitmapInfo createBitmapInfoWithBitmap(Bitmap bitmap) {
        // Wraps the caller's bitmap without a pixel copy; the filters below read it and each
        // builds its output from a new int array.
        return new JBBitmapInfo(bitmap);
    }

    /**
     * Drops the info's hold on its bitmap. The bitmap is not recycled: callers take it out with
     * getBitmap() before releasing.
     */
    public static void releaseBitmapInfo(JBBitmapInfo bitmapInfo) {
        if (bitmapInfo != null) {
            bitmapInfo.release();
        }
    }

    public static JBBitmapInfo Copy(JBBitmapInfo bitmapInfo) {
        Bitmap source = bitmapInfo.getBitmap();
        // A deep copy: the pixels are read into a new array and written into a new bitmap, so the
        // two infos share no pixel storage.
        return new JBBitmapInfo(fromPixels(getPixels(source), source.getWidth(), source.getHeight()));
    }

    public static JBBitmapInfo ResizeBitmap(int width, int height, JBBitmapInfo bitmapInfo) {
        return new JBBitmapInfo(resizeBitmap(bitmapInfo.getBitmap(), width, height));
    }

    //----------------------------------------------------------------------------------------------
    // Filters on infos
    //----------------------------------------------------------------------------------------------

    /**
     * Blends upper over lower with the named mode ("Normal" or a BlendMode name; other names give
     * BlendMode.fromString's fallback), weighted by opacity and by upper's alpha. The result has
     * lower's size and alpha; upper is scaled to lower's size when the sizes differ.
     */
    public static JBBitmapInfo BlendImage(JBBitmapInfo lowerInfo, JBBitmapInfo upperInfo, String blendMode, float opacity) {
        Bitmap lower = lowerInfo.getBitmap();
        Bitmap upper = upperInfo.getBitmap();
        int width = lower.getWidth();
        int height = lower.getHeight();

        int[] base = getPixels(lower);
        int[] top;
        // The loop below indexes base and top with the same index, so upper must have exactly
        // lower's pixel count; a size mismatch is scaled away first.
        if (upper.getWidth() != width || upper.getHeight() != height) {
            top = resizePixels(getPixels(upper), upper.getWidth(), upper.getHeight(), width, height);
        } else {
            top = getPixels(upper);
        }

        // A null table marks the Normal mode: the upper colour is used as it is. Any other name
        // looks up a table whose index is lower<<8 | upper, so for example lower 100 and upper 200
        // read entry 25800.
        byte[] table = NORMAL.equals(blendMode) ? null : getBlendTable(BlendMode.fromString(blendMode));
        float weight = clamp01(opacity);
        int[] out = new int[base.length];

        for (int i = 0; i < base.length; i++) {
            int a = base[i];
            int b = top[i];
            // The effective weight combines opacity with upper's own alpha. For example, opacity
            // 0.5 with an opaque upper pixel gives 0.5*255 + 0.5 = 128.
            int w = (int) (weight * ((b >>> 24) & 0xff) + 0.5f); // 0..255

            int ar = (a >> 16) & 0xff, ag = (a >> 8) & 0xff, ab = a & 0xff;
            int br = (b >> 16) & 0xff, bg = (b >> 8) & 0xff, bb = b & 0xff;

            int rr, rg, rb;
            if (table == null) {
                rr = br;
                rg = bg;
                rb = bb;
            } else {
                rr = table[(ar << 8) | br] & 0xff;
                rg = table[(ag << 8) | bg] & 0xff;
                rb = table[(ab << 8) | bb] & 0xff;
            }

            // Moves each lower channel toward the blended value by w/255, with rounding. For
            // example, ar 100, rr 200 and w 128 give 100 + (100*128 + 127)/255 = 100 + 50 = 150.
            // Because the result lies between ar and rr, no clamp is needed.
            rr = ar + ((rr - ar) * w + 127) / 255;
            rg = ag + ((rg - ag) * w + 127) / 255;
            rb = ab + ((rb - ab) * w + 127) / 255;

            // Lower's alpha is kept as it is; upper's alpha only acts through w.
            out[i] = (a & 0xff000000) | (rr << 16) | (rg << 8) | rb;
        }

        return new JBBitmapInfo(fromPixels(out, width, height));
    }

    /**
     * Exposure: each channel times 2^value (value -1..1 halves to doubles the light).
     */
    public static JBBitmapInfo Brighten(float value, JBBitmapInfo bitmapInfo) {
        // The same table serves red, green and blue (see mapChannels). For example, value 0.5
        // gives a factor of about 1.414, so 100 maps to 141 and 200 maps to 283, which clamps to
        // 255.
        int[] lut = new int[256];
        float factor = (float) Math.pow(2.0, value);
        for (int i = 0; i < 256; i++) {
            lut[i] = clamp255(Math.round(i * factor));
        }
        return mapChannels(bitmapInfo, lut);
    }

    /**
     * Skin smoothing: an edge-preserving blur. Each pixel moves toward its neighbourhood mean by
     * value (0..1), less where it differs strongly from that mean (edges, eyes, hair).
     */
    public static JBBitmapInfo Smoothing(float value, JBBitmapInfo bitmapInfo) {
        Bitmap source = bitmapInfo.getBitmap();
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = getPixels(source);

        // The radius grows with the image, about one pixel per hundred on the longer side. A
        // 1000x800 image gets radius 10, and anything under 150 pixels still gets 1.
        int radius = Math.max(1, Math.round(Math.max(width, height) / 100f));
        // Two box passes per axis give the neighbourhood mean that each pixel is pulled toward.
        int[] mean = boxBlur(pixels, width, height, radius, radius, 2);

        float amount = clamp01(value);
        float sigma = 24f; // difference (0..255) at which smoothing falls off
        float[] weights = new float[256];
        // A Gaussian falloff on the largest channel difference. With sigma 24, a difference of 0
        // gets the full amount, 24 gets about 0.61 of it and 48 about 0.14, so strong edges barely
        // move.
        for (int d = 0; d < 256; d++) {
            weights[d] = amount * (float) Math.exp(-(d * d) / (2f * sigma * sigma));
        }

        int[] out = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int m = mean[i];
            int cr = (c >> 16) & 0xff, cg = (c >> 8) & 0xff, cb = c & 0xff;
            int mr = (m >> 16) & 0xff, mg = (m >> 8) & 0xff, mb = m & 0xff;
            // The largest channel difference lies in 0..255, so it is always a valid index into
            // weights.
            int diff = Math.max(Math.abs(cr - mr), Math.max(Math.abs(cg - mg), Math.abs(cb - mb)));
            float w = weights[diff];
            // w lies in 0..1, so each result stays between the pixel and its mean and needs no
            // clamp.
            int r = Math.round(cr + (mr - cr) * w);
            int g = Math.round(cg + (mg - cg) * w);
            int b = Math.round(cb + (mb - cb) * w);
            out[i] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
        }
        return new JBBitmapInfo(fromPixels(out, width, height));
    }

    /**
     * Darkens toward the corners: no change inside a quarter of the half-diagonal, then a smooth
     * falloff reaching (1 - strength) at the corners.
     */
    public static JBBitmapInfo Vignetting3(float strength, JBBitmapInfo bitmapInfo) {
        Bitmap source = bitmapInfo.getBitmap();
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = getPixels(source);
        int[] out = new int[pixels.length];

        float cx = (width - 1) / 2f;
        float cy = (height - 1) / 2f;
        // The half-diagonal: the distance from the centre to a corner pixel's centre, so a corner
        // has d = 1.
        float maxDistance = (float) Math.sqrt(cx * cx + cy * cy);
        // A 1x1 bitmap has a half-diagonal of 0. Using 1 instead keeps the division below from
        // producing NaN.
        if (maxDistance == 0) {
            maxDistance = 1;
        }

        for (int y = 0; y < height; y++) {
            float dy = y - cy;
            for (int x = 0; x < width; x++) {
                float dx = x - cx;
                float d = (float) Math.sqrt(dx * dx + dy * dy) / maxDistance;
                // t is 0 for d up to 0.25 and rises to 1 at the corners (d = 1). For example, d =
                // 0.625 gives t = 0.5.
                float t = clamp01((d - 0.25f) / 0.75f);
                // Smoothstep t*t*(3 - 2t) makes the falloff start and end flat. At t = 0.5 this is
                // 0.5, so strength 0.6 gives a factor of 0.7. Alpha is untouched.
                float factor = 1f - strength * t * t * (3f - 2f * t);
                int i = y * width + x;
                int c = pixels[i];
                int r = clamp255(Math.round(((c >> 16) & 0xff) * factor));
                int g = clamp255(Math.round(((c >> 8) & 0xff) * factor));
                int b = clamp255(Math.round((c & 0xff) * factor));
                out[i] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
            }
        }
        return new JBBitmapInfo(fromPixels(out, width, height));
    }

    /**
     * Local contrast: the high-pass layer (source - blurred, centred on grey) is blended onto the
     * source with the named mode (as in BlendImage, e.g. "Overlay" or "SoftLight") at strength
     * value.
     */
    public static JBBitmapInfo Clarity(JBBitmapInfo bitmapInfo, JBBitmapInfo blurredBitmapInfo, String blendMode, float value) {
        Bitmap source = bitmapInfo.getBitmap();
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = getPixels(source);
        Bitmap blurred = blurredBitmapInfo.getBitmap();
        // As in BlendImage, the arrays are read with a shared index, so the blurred image is
        // scaled to the source size when the sizes differ.
        int[] blur = (blurred.getWidth() == width && blurred.getHeight() == height) ? getPixels(blurred)
                : resizePixels(getPixels(blurred), blurred.getWidth(), blurred.getHeight(), width, height);

        int[] highPass = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int m = blur[i];
            // Centres the difference on 128. A flat area, where source equals blur, becomes mid
            // grey, which Overlay and SoftLight leave close to unchanged. A source of 180 over a
            // blur of 150 gives 158.
            int r = clamp255(128 + ((c >> 16) & 0xff) - ((m >> 16) & 0xff));
            int g = clamp255(128 + ((c >> 8) & 0xff) - ((m >> 8) & 0xff));
            int b = clamp255(128 + (c & 0xff) - (m & 0xff));
            // The high-pass layer is fully opaque, so in BlendImage its weight comes from value
            // alone.
            highPass[i] = 0xff000000 | (r << 16) | (g << 8) | b;
        }

        JBBitmapInfo highPassInfo = new JBBitmapInfo(fromPixels(highPass, width, height));
        JBBitmapInfo result = BlendImage(bitmapInfo, highPassInfo, blendMode, value);
        // Only the info is released; the bitmap it held has already been read into result's
        // pixels.
        releaseBitmapInfo(highPassInfo);
        return result;
    }

    /**
     * Gaussian-like blur (three box passes) of the given radius in pixels; alpha is blurred too.
     */
    public static JBBitmapInfo BlurImage(int radius, JBBitmapInfo bitmapInfo) {
        Bitmap source = bitmapInfo.getBitmap();
        // Three passes of the same radius on each axis. Alpha is blurred along with colour,
        // because boxBlur averages colour weighted by alpha.
        return new JBBitmapInfo(blurBitmap(source, radius, radius, 3));
    }

    //----------------------------------------------------------------------------------------------
    // Bitmaps
    //----------------------------------------------------------------------------------------------

    /**
     * Turns a grey image into a white stamp: pixels like the background colour (the top-left
     * pixel) become transparent, pixels far from it opaque.
     */
    public static void RemoveBackgroundColor(Bitmap grayBitmap, Bitmap resultBitmap) {
        int width = grayBitmap.getWidth();
        int height = grayBitmap.getHeight();
        int[] pixels = getPixels(grayBitmap);
        // The top-left pixel sets the background level, and every other pixel is measured by its
        // luminance distance from it.
        int background = luminance(pixels[0]);
        // Scales by the largest possible distance from the background, so the farthest reachable
        // luminance maps to 255. For example, background 200 gives range 200, and a pixel of
        // luminance 50 gets alpha 150*255/200 = 191.
        int range = Math.max(background, 255 - background);
        if (range == 0) {
            range = 255;
        }

        int[] out = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int alpha = Math.abs(luminance(c) - background) * 255 / range;
            // The source's own alpha also scales the result, so transparent input stays
            // transparent.
            alpha = alpha * ((c >>> 24) & 0xff) / 255;
            out[i] = (alpha << 24) | 0x00ffffff;
        }
        // Writes into the caller's bitmap rather than a new one. resultBitmap must be mutable and
        // at least as large as grayBitmap.
        resultBitmap.setPixels(out, 0, width, 0, 0, width, height);
    }

    /**
     * A copy of bitmap in one colour, keeping each pixel's alpha.
     */
    public static Bitmap ChangeColorBitmapWithAlphaBitmap(Bitmap bitmap, int red, int green, int blue) {
        int[] pixels = getPixels(bitmap);
        // The channels are clamped to 0..255 first, so out-of-range arguments cannot spill into
        // the neighbouring channel bits.
        int rgb = (clamp255(red) << 16) | (clamp255(green) << 8) | clamp255(blue);
        for (int i = 0; i < pixels.length; i++) {
            // getPixels returns a fresh array, so overwriting it here leaves the source bitmap
            // untouched.
            pixels[i] = (pixels[i] & 0xff000000) | rgb;
        }
        return fromPixels(pixels, bitmap.getWidth(), bitmap.getHeight());
    }

    public static Bitmap resize(Bitmap bitmap, Size<Integer> size) {
        return resizeBitmap(bitmap, size.width, size.height);
    }

    /**
     * A new bitmap scaled by ratio (at least 1x1), even when ratio is 1.
     */
    public static Bitmap resizeByRatio(Bitmap bitmap, float ratio) {
        // Rounds each side, and the max keeps it at least 1. For example, ratio 0.5 on 101x51
        // gives 51x26.
        int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return resizeBitmap(bitmap, width, height);
    }

    /**
     * Rotates by degrees (clockwise, as on screen) about the centre into a bitmap large enough to
     * hold the whole result; the corners are transparent.
     */
    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        double radians = Math.toRadians(degrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);

        // The bounding box of the rotated rectangle. The 1e-6 keeps floating-point error from
        // adding a row or column: at 90 degrees cos is not exactly 0, yet a 200x100 bitmap still
        // becomes exactly 100x200.
        int newWidth = (int) Math.ceil(Math.abs(width * cos) + Math.abs(height * sin) - 1e-6);
        int newHeight = (int) Math.ceil(Math.abs(width * sin) + Math.abs(height * cos) - 1e-6);
        newWidth = Math.max(1, newWidth);
        newHeight = Math.max(1, newHeight);

        int[] pixels = getPixels(bitmap);
        int[] out = new int[newWidth * newHeight];
        double cx = width / 2.0, cy = height / 2.0;
        double ncx = newWidth / 2.0, ncy = newHeight / 2.0;

        for (int y = 0; y < newHeight; y++) {
            // Works in pixel centres (+0.5) relative to the new centre, so the rotation is about
            // the true middle for both even and odd sizes.
            double dy = y + 0.5 - ncy;
            for (int x = 0; x < newWidth; x++) {
                double dx = x + 0.5 - ncx;
                // inverse rotation back into the source
                double sx = dx * cos + dy * sin + cx - 0.5;
                // This maps each destination pixel back into the source, which leaves no holes in
                // the output. The -0.5 turns a centre position back into an array index for
                // sampleBilinear.
                double sy = -dx * sin + dy * cos + cy - 0.5;
                out[y * newWidth + x] = sampleBilinear(pixels, width, height, sx, sy);
            }
        }
        return fromPixels(out, newWidth, newHeight);
    }

    /**
     * A shadow of the same size as bitmap: its alpha blurred by radius, in the shadow colour at
     * the shadow opacity.
     */
    public static Bitmap createShadowImage(Bitmap bitmap, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = getPixels(bitmap);
        int[] alpha = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            // Only the alpha of each pixel is kept, and the colour is replaced with the shadow
            // colour before blurring.
            alpha[i] = (pixels[i] & 0xff000000) | shadowColor;
        }
        // A radius of 0 or less skips the blur and uses the alpha mask as it is.
        int[] blurred = radius > 0 ? boxBlur(alpha, width, height, radius, radius, 3) : alpha;
        for (int i = 0; i < blurred.length; i++) {
            // Scales the blurred alpha by the opacity. An opaque pixel at the default 0.6 ends at
            // round(153.0) = 153.
            int a = Math.round(((blurred[i] >>> 24) & 0xff) * shadowOpacity);
            blurred[i] = (a << 24) | shadowColor;
        }
        return fromPixels(blurred, width, height);
    }

    /**
     * Blurs with a radius of ratio times the longer side.
     */
    public static Bitmap createBlurImage(Bitmap bitmap, float ratio) {
        // Ties the radius to the image size. For example, a 1000-pixel longer side with ratio 0.02
        // gives radius 20, and the max keeps the radius at least 1.
        int radius = Math.max(1, Math.round(Math.max(bitmap.getWidth(), bitmap.getHeight()) * ratio));
        return blurBitmap(bitmap, radius, radius, 3);
    }

    /**
     * Draws view at scale and blurs it: horizontal and vertical box radii (in pixels of the scaled
     * shot), repeated passes times.
     */
    public static Bitmap getBlurredScreenShot(Context context, View view, int horizontalRadius, int verticalRadius, int passes, float scale) {
        // For example, a 1080x1920 view at scale 0.25 gives a 270x480 shot. The canvas scale below
        // makes the view draw into that smaller bitmap.
        int width = Math.max(1, Math.round(view.getWidth() * scale));
        int height = Math.max(1, Math.round(view.getHeight() * scale));
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.scale(scale, scale);
        view.draw(canvas);
        Bitmap blurred = blurBitmap(shot, horizontalRadius, verticalRadius, passes);
        // blurBitmap has already copied the shot's pixels into a new bitmap, so the shot can be
        // recycled here.
        shot.recycle();
        return blurred;
    }

    //----------------------------------------------------------------------------------------------
    // Helpers (also used by JBEngine and JBBitmap)
    //----------------------------------------------------------------------------------------------

    static int[] getPixels(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Pixels are stored row-major, with the stride equal to the width, so pixel (x, y) is at
        // y*width + x. This matches fromPixels.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    static Bitmap fromPixels(int[] pixels, int width, int height) {
        // The output is always a new mutable ARGB_8888 bitmap, whatever the config of the input.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        int[] pixels = resizePixels(getPixels(bitmap), bitmap.getWidth(), bitmap.getHeight(), width, height);
        return fromPixels(pixels, width, height);
    }

    static Bitmap blurBitmap(Bitmap bitmap, int radiusX, int radiusY, int passes) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = getPixels(bitmap);
        // When both radii are 0 or less, the result is an unblurred copy. Negative radii count as
        // 0 and passes as at least 1.
        if (radiusX > 0 || radiusY > 0) {
            pixels = boxBlur(pixels, width, height, Math.max(0, radiusX), Math.max(0, radiusY), Math.max(1, passes));
        }
        return fromPixels(pixels, width, height);
    }

    /**
     * Separable resize: each axis is averaged over the covered source span when shrinking and
     * interpolated linearly when growing.
     */
    static int[] resizePixels(int[] pixels, int width, int height, int newWidth, int newHeight) {
        // First each row is resampled to the new width, into a newWidth x height buffer. Then each
        // column of that buffer is resampled to the new height.
        int[] rows = new int[newWidth * height];
        for (int y = 0; y < height; y++) {
            // For a row, the offset is its start and the stride is 1. For a column in the pass
            // below, the offset is x and the stride is newWidth.
            resample1D(pixels, y * width, 1, width, rows, y * newWidth, 1, newWidth);
        }
        int[] out = new int[newWidth * newHeight];
        for (int x = 0; x < newWidth; x++) {
            resample1D(rows, x, newWidth, height, out, x, newWidth, newHeight);
        }
        return out;
    }

    private static void resample1D(int[] src, int srcOffset, int srcStride, int srcLength,
                                   int[] dst, int dstOffset, int dstStride, int dstLength) {
        // A scale above 1 means shrinking. Exactly 1 takes the interpolation branch, where the
        // position falls on a sample and f is 0.
        double scale = (double) srcLength / dstLength;
        for (int i = 0; i < dstLength; i++) {
            double a = 0, r = 0, g = 0, b = 0, total = 0;
            if (scale > 1.0) {
                // shrinking: average over the covered source span
                double start = i * scale;
                double end = start + scale;
                for (int s = (int) start; s < end && s < srcLength; s++) {
                    // The fraction of source sample s inside [start, end). For example, shrinking
                    // 10 to 4 gives a scale of 2.5, and output 1 spans 2.5..5.0: half of sample 2
                    // and all of samples 3 and 4, for a total of 2.5.
                    double cover = Math.min(end, s + 1) - Math.max(start, s);
                    if (cover <= 0) {
                        continue;
                    }
                    int c = src[srcOffset + s * srcStride];
                    // Colour sums are weighted by alpha times coverage, so transparent samples add
                    // nothing to the colour.
                    double ca = ((c >>> 24) & 0xff) * cover;
                    a += ca;
                    r += ((c >> 16) & 0xff) * ca;
                    g += ((c >> 8) & 0xff) * ca;
                    b += (c & 0xff) * ca;
                    total += cover;
                }
            } else {
                // growing: linear interpolation between the two nearest source samples
                double pos = (i + 0.5) * scale - 0.5;
                int s0 = (int) Math.floor(pos);
                double f = pos - s0;
                for (int k = 0; k < 2; k++) {
                    int s = Math.min(srcLength - 1, Math.max(0, s0 + k));
                    double w = k == 0 ? 1 - f : f;
                    int c = src[srcOffset + s * srcStride];
                    double ca = ((c >>> 24) & 0xff) * w;
                    a += ca;
                    r += ((c >> 16) & 0xff) * ca;
                    g += ((c >> 8) & 0xff) * ca;
                    b += (c & 0xff) * ca;
                    total += w;
                }
            }
            // Alpha is the coverage-weighted mean, a / total. The colour comes from
            // packAlphaWeighted, which divides each colour sum by the alpha sum; its alpha byte is
            // masked off and replaced by this one.
            int alpha = total > 0 ? clamp255((int) Math.round(a / total)) : 0;
            dst[dstOffset + i * dstStride] = (packAlphaWeighted(a, r, g, b, a) & 0x00ffffff) | (alpha << 24);
        }
    }

    private static int packAlphaWeighted(double a, double r, double g, double b, double weightSum) {
        int alpha = clamp255((int) Math.round(a));
        // When all weight came from transparent samples, the colour cannot be averaged, so the
        // result is black carrying the computed alpha.
        if (weightSum <= 0) {
            return alpha << 24;
        }
        int red = clamp255((int) Math.round(r / weightSum));
        int green = clamp255((int) Math.round(g / weightSum));
        int blue = clamp255((int) Math.round(b / weightSum));
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    private static int sampleBilinear(int[] pixels, int width, int height, double x, double y) {
        // Positions more than a pixel outside the source are fully transparent. Nearer ones blend
        // with transparent neighbours below, so the rotated edges are antialiased.
        if (x < -1 || y < -1 || x > width || y > height) {
            return 0;
        }
        int x0 = (int) Math.floor(x);
        int y0 = (int) Math.floor(y);
        double fx = x - x0;
        double fy = y - y0;
        double a = 0, r = 0, g = 0, b = 0;
        for (int j = 0; j < 2; j++) {
            int yy = y0 + j;
            double wy = j == 0 ? 1 - fy : fy;
            for (int i = 0; i < 2; i++) {
                int xx = x0 + i;
                double w = wy * (i == 0 ? 1 - fx : fx);
                // Neighbours outside the bitmap, or with no weight, are skipped. Their alpha
                // counts as 0, which lowers the result's alpha while the colour stays the average
                // of the pixels that are present.
                if (w == 0 || xx < 0 || yy < 0 || xx >= width || yy >= height) {
                    continue;
                }
                int c = pixels[yy * width + xx];
                double ca = ((c >>> 24) & 0xff) * w;
                a += ca;
                r += ((c >> 16) & 0xff) * ca;
                g += ((c >> 8) & 0xff) * ca;
                b += (c & 0xff) * ca;
            }
        }
        // With weights summing to 1 inside the bitmap, a is already the interpolated alpha. That
        // is why it is passed both as the alpha and as the colour divisor.
        return packAlphaWeighted(a, r, g, b, a);
    }

    /**
     * Box blur on alpha-weighted colour: passes horizontal+vertical box passes of the given radii.
     */
    static int[] boxBlur(int[] pixels, int width, int height, int radiusX, int radiusY, int passes) {
        int n = pixels.length;
        int[][] channels = new int[4][n];
        for (int i = 0; i < n; i++) {
            int c = pixels[i];
            int a = (c >>> 24) & 0xff;
            channels[0][i] = a;
            // Colour is premultiplied by alpha, at most 255*255 per channel, so transparent pixels
            // do not pull dark colour into their neighbours.
            channels[1][i] = ((c >> 16) & 0xff) * a;
            channels[2][i] = ((c >> 8) & 0xff) * a;
            channels[3][i] = (c & 0xff) * a;
        }
        int[] temp = new int[n];
        for (int[] channel : channels) {
            // Each channel is blurred on its own. Every pass runs horizontal then vertical, and
            // each writes to temp before copying back, because boxPass cannot work in place.
            for (int p = 0; p < passes; p++) {
                if (radiusX > 0) {
                    boxPass(channel, temp, width, height, radiusX, true);
                    System.arraycopy(temp, 0, channel, 0, n);
                }
                if (radiusY > 0) {
                    boxPass(channel, temp, width, height, radiusY, false);
                    System.arraycopy(temp, 0, channel, 0, n);
                }
            }
        }
        int[] out = new int[n];
        for (int i = 0; i < n; i++) {
            int a = channels[0][i];
            // Where the blurred alpha is 0 there is no colour to recover, and this also avoids
            // dividing by zero.
            if (a == 0) {
                out[i] = 0;
                continue;
            }
            // Undoes the premultiplication with rounding. For example, a colour sum of 12750 at
            // alpha 100 gives (12750 + 50)/100 = 128.
            int r = clamp255((channels[1][i] + a / 2) / a);
            int g = clamp255((channels[2][i] + a / 2) / a);
            int b = clamp255((channels[3][i] + a / 2) / a);
            out[i] = (clamp255(a) << 24) | (r << 16) | (g << 8) | b;
        }
        return out;
    }

    /**
     * One box pass (edges clamped) along rows (horizontal) or columns, with a running sum.
     */
    private static void boxPass(int[] src, int[] dst, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        // Every output is the mean of window samples. Positions past either end repeat the edge
        // sample, so edges are not darkened.
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int offset = horizontal ? line * width : line;
            long sum = 0;
            // Seeds the running sum with the window centred on position 0; the clamped indices
            // count the edge sample radius extra times.
            for (int k = -radius; k <= radius; k++) {
                int idx = Math.min(length - 1, Math.max(0, k));
                sum += src[offset + idx * step];
            }
            for (int i = 0; i < length; i++) {
                dst[offset + i * step] = (int) ((sum + window / 2) / window);
                int outIdx = Math.max(0, i - radius);
                int inIdx = Math.min(length - 1, i + radius + 1);
                // Slides the window one step by dropping i - radius and adding i + radius + 1,
                // both clamped like the seed. This keeps each line at O(length) whatever the
                // radius. The sum is a long, so large radii over premultiplied values cannot
                // overflow.
                sum += src[offset + inIdx * step] - src[offset + outIdx * step];
            }
        }
    }

    private static JBBitmapInfo mapChannels(JBBitmapInfo bitmapInfo, int[] lut) {
        Bitmap source = bitmapInfo.getBitmap();
        int[] pixels = getPixels(source);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // The same table is applied to red, green and blue; alpha is kept as it is.
            pixels[i] = (c & 0xff000000) | (lut[(c >> 16) & 0xff] << 16) | (lut[(c >> 8) & 0xff] << 8) | lut[c & 0xff];
        }
        return new JBBitmapInfo(fromPixels(pixels, source.getWidth(), source.getHeight()));
    }

    /**
     * Builds a mode's table lazily. The lock keeps concurrent callers from building the same table
     * twice or reading it half-filled. Each table holds 65536 bytes.
     */
    private static synchronized byte[] getBlendTable(BlendMode mode) {
        byte[] table = blendTables[mode.ordinal()];
        if (table == null) {
            table = new byte[256 * 256];
            for (int a = 0; a < 256; a++) {
                for (int b = 0; b < 256; b++) {
                    float result = blend(mode, a / 255f, b / 255f);
                    // The index is lower<<8 | upper, matching the lookups in BlendImage. The
                    // result is rounded and clamped back to 0..255 and stored in a byte, which the
                    // readers mask back with & 0xff.
                    table[(a << 8) | b] = (byte) clamp255(Math.round(result * 255f));
                }
            }
            blendTables[mode.ordinal()] = table;
        }
        return table;
    }

    /**
     * One channel of lower (a) and upper (b), both 0..1.
     */
    private static float blend(BlendMode mode, float a, float b) {
        switch (mode) {
            case LIGHTEN:
                return Math.max(a, b);
            case SCREEN:
                return 1 - (1 - a) * (1 - b);
            case COLORDODGE:
                // An upper value of 1 would divide by zero, so it gives 1 directly.
                return b >= 1 ? 1 : Math.min(1, a / (1 - b));
            case LINEARDODGE:
                return Math.min(1, a + b);
            case OVERLAY:
                // Overlay branches on the lower value a, while HARDLIGHT below uses the same
                // formula but branches on the upper value b.
                return a < 0.5f ? 2 * a * b : 1 - 2 * (1 - a) * (1 - b);
            case SOFTLIGHT:
                if (b <= 0.5f) {
                    return a - (1 - 2 * b) * a * (1 - a);
                } else {
                    // Above upper 0.5, SoftLight lightens toward d: a cubic for dark lowers up to
                    // 0.25, the square root above that.
                    float d = a <= 0.25f ? ((16 * a - 12) * a + 4) * a : (float) Math.sqrt(a);
                    return a + (2 * b - 1) * (d - a);
                }
            case HARDLIGHT:
                return b < 0.5f ? 2 * a * b : 1 - 2 * (1 - a) * (1 - b);
            case DARKEN:
                return Math.min(a, b);
            case MULTIPLY:
                return a * b;
            case COLORBURN:
                // An upper value of 0 would divide by zero, so it gives 0 directly.
                return b <= 0 ? 0 : 1 - Math.min(1, (1 - a) / b);
            case DIFFERENCE:
                return Math.abs(a - b);
            case EXCLUSION:
                return a + b - 2 * a * b;
            default:
                // Any constant without a case of its own, such as TOTAL, returns the upper value
                // unchanged, the same as Normal.
                return b;
        }
    }

    static int luminance(int c) {
        // Integer luma with 0.299/0.587/0.114 weights in thousandths. White gives 255*1000/1000 =
        // 255, and alpha is ignored.
        return (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
    }

    static int clamp255(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    static float clamp01(float value) {
        return value < 0 ? 0 : (value > 1 ? 1 : value);
    }
}
