/*
 * Tests the image engine on small bitmaps built in code, running in Robolectric's native graphics
 * mode so that real pixel values can be read back. Lookup-table filters are checked in two ways:
 * one is loaded from the photo theme XML, and the other is built by hand with a table name that
 * does not exist. The tests for blending, exposure, vignette, blur, resize, rotation and shadow
 * each compare a few chosen pixels against values worked out by hand, within a small tolerance.
 * The helpers only build inputs and compare channels, and they share no state between tests.
 */
package com.privodex.lib.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.privodex.lib.engine.model.BlendMode;
import com.privodex.lib.engine.preset.JBPresetFilter;
import com.privodex.lib.engine.preset.JBPresetTheme;
import com.privodex.lib.engine.preset.JBPresetThemeParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JBImageFilterTest {

    /** A 24x16 photo-like gradient: red across (below the table's clamp), green down, blue varying with both. */
    private static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 24; x++) {
                // Red goes up to 23 * 9 = 207, and green goes up to 15 * 16 = 240. At 207 the warm
                // table gives 207 * 1.08 + 7.65 ≈ 231, so the red expectation stays below the 255
                // clamp.
                bitmap.setPixel(x, y, Color.rgb(x * 9, y * 16, (x * 7 + y * 9) % 256));
            }
        }
        return bitmap;
    }

    /** A filter as the app reads it from its photo theme XML. */
    private static JBPresetFilter themeFilter(String filterName) {
        // Walks every theme and returns the first filter whose name matches. A missing name fails
        // the test instead of returning null, so a caller never has to check the result.
        for (JBPresetTheme theme : JBPresetThemeParser.parseWithFileName("xml/filter_themes_photo.xml")) {
            for (JBPresetFilter filter : theme.filters) {
                if (filterName.equals(filter.filterName)) {
                    return filter;
                }
            }
        }
        throw new AssertionError("no filter " + filterName);
    }

    /**
     * Builds a filter the way the app builds one from a map of strings. Only the "filter" value
     * changes between calls; the name and code are fixed placeholders.
     */
    private static JBPresetFilter preset(String filterName) {
        HashMap<String, String> info = new HashMap<>();
        info.put("name", "Test");
        info.put("filter", filterName);
        info.put("code", "T1");
        JBPresetFilter filter = new JBPresetFilter();
        filter.initWithInfo(info);
        return filter;
    }

    private static void assertChannel(int expected, int actual, int tolerance, String what) {
        // Passes when the two values differ by no more than the tolerance, so a rounding
        // difference of a few levels in the native code is accepted.
        assertTrue(what + ": expected " + expected + " got " + actual, Math.abs(expected - actual) <= tolerance);
    }

    @Test
    public void themeFilterAppliesItsLookupTableToEachPixel() {
        Bitmap input = photo();
        // The warm filter comes from the theme XML, so this also checks that the parser links a
        // filter name to its lookup table image.
        JBBitmapInfo result = themeFilter("warm").getFilteredBitmap(JBImage.createBitmapInfoWithBitmap(input));

        Bitmap output = result.getBitmap();
        assertNotSame(input, output);
        int changed = 0;
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 24; x++) {
                int in = input.getPixel(x, y);
                int out = output.getPixel(x, y);
                // lut/warm.png: red * 1.08 + 0.03, green * 1.02, blue * 0.85 (clamped)
                assertChannel(Math.min(255, Math.round(Color.red(in) * 1.08f + 7.65f)), Color.red(out), 3, "red");
                assertChannel(Math.min(255, Math.round(Color.green(in) * 1.02f)), Color.green(out), 3, "green");
                assertChannel(Math.round(Color.blue(in) * 0.85f), Color.blue(out), 3, "blue");
                if (in != out) {
                    changed++;
                }
            }
        }
        // 300 of the 384 pixels must differ. A plain copy could pass the 3-level tolerance on dark
        // pixels, but it would fail this count.
        assertTrue(changed > 300);
    }

    @Test
    public void filterWithoutLookupTableGivesAnUnchangedCopy() {
        Bitmap input = photo();
        // With no table behind the name, the filter is still expected to return a new bitmap with
        // the same pixels, not the input itself.
        JBBitmapInfo result = preset("no_such_table").getFilteredBitmap(JBImage.createBitmapInfoWithBitmap(input));

        assertNotSame(input, result.getBitmap());
        assertTrue(input.sameAs(result.getBitmap()));
    }

    @Test
    public void blendModesMixByOpacityAndUpperAlpha() {
        Bitmap lower = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        lower.setPixel(0, 0, Color.rgb(200, 100, 40));
        lower.setPixel(1, 0, Color.rgb(200, 100, 40));
        Bitmap upper = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        upper.setPixel(0, 0, Color.rgb(128, 255, 0));
        // The second upper pixel is fully transparent, so each blend mode should leave the lower
        // pixel unchanged at that spot.
        upper.setPixel(1, 0, Color.argb(0, 0, 0, 0));
        JBBitmapInfo a = JBImage.createBitmapInfoWithBitmap(lower);
        JBBitmapInfo b = JBImage.createBitmapInfoWithBitmap(upper);

        Bitmap multiply = JBImage.BlendImage(a, b, BlendMode.MULTIPLY.asString(), 0.5f).getBitmap();
        int m = multiply.getPixel(0, 0);
        // Multiply gives 200 * 128 / 255 = 100 for red. Half opacity then averages this with the
        // lower 200, which gives 150. Green stays 100 because upper green is 255. Blue is
        // multiplied by 0 and then averaged with 40, which gives 20.
        assertChannel((200 + 200 * 128 / 255) / 2, Color.red(m), 1, "multiply red");
        assertChannel(100, Color.green(m), 1, "multiply green");
        assertChannel(20, Color.blue(m), 1, "multiply blue");
        // a transparent upper pixel leaves the lower one as it is
        assertEquals(lower.getPixel(1, 0), multiply.getPixel(1, 0));

        int screen = JBImage.BlendImage(a, b, BlendMode.SCREEN.asString(), 1f).getBitmap().getPixel(0, 0);
        // Screen gives 255 - (255 - 200) * (255 - 128) / 255 = 255 - 27 = 228 for red. An upper
        // green of 255 screens to 255 at full opacity.
        assertChannel(255 - (55 * 127) / 255, Color.red(screen), 1, "screen red");
        assertChannel(255, Color.green(screen), 1, "screen green");

        int normal = JBImage.BlendImage(a, b, "Normal", 0.25f).getBitmap().getPixel(0, 0);
        // Normal at a quarter opacity moves red a quarter of the way from 200 toward 128, which is
        // 200 - 72 / 4 = 182.
        assertChannel(200 - 72 / 4, Color.red(normal), 1, "normal red");
    }

    @Test
    public void exposureVignetteAndBlurFollowTheirValues() {
        JBBitmapInfo gray = JBImage.createBitmapInfoWithBitmap(solid(21, 21, Color.rgb(100, 60, 200)));

        // An exposure of +1 doubles each channel, so 100, 60 and 200 become 200, 120 and 255, with
        // blue clamped. An exposure of -1 halves them to 50, 30 and 100.
        int brighter = JBImage.Brighten(1f, gray).getBitmap().getPixel(3, 3);
        assertEquals(Color.rgb(200, 120, 255), brighter);
        int darker = JBImage.Brighten(-1f, gray).getBitmap().getPixel(3, 3);
        assertEquals(Color.rgb(50, 30, 100), darker);

        // On the 21x21 image the centre pixel (10, 10) must keep its colour. The corner must come
        // out at exactly half, the same values as the -1 exposure.
        Bitmap vignette = JBImage.Vignetting3(0.5f, gray).getBitmap();
        assertEquals(Color.rgb(100, 60, 200), vignette.getPixel(10, 10));
        assertEquals(Color.rgb(50, 30, 100), vignette.getPixel(0, 0));

        Bitmap dot = solid(21, 21, Color.BLACK);
        dot.setPixel(10, 10, Color.WHITE);
        // A single white dot on black is blurred with radius 2. The centre must lose some
        // brightness but not all of it. Pixels two steps away on opposite sides must match, which
        // checks that the spread is symmetric. The corner, ten pixels away, stays black.
        Bitmap blurred = JBImage.BlurImage(2, JBImage.createBitmapInfoWithBitmap(dot)).getBitmap();
        int center = Color.red(blurred.getPixel(10, 10));
        assertTrue(center > 0 && center < 255);
        assertEquals(blurred.getPixel(8, 10), blurred.getPixel(12, 10));
        assertEquals(blurred.getPixel(10, 8), blurred.getPixel(10, 12));
        assertEquals(Color.BLACK, blurred.getPixel(0, 0));
    }

    @Test
    public void resizeRotateAndShadowKeepThePicture() {
        Bitmap checker = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 4; x++) {
            checker.setPixel(x, 0, (x % 2 == 0) ? Color.WHITE : Color.BLACK);
            checker.setPixel(x, 1, (x % 2 == 0) ? Color.BLACK : Color.WHITE);
        }
        // Halving the 4x2 checkerboard gives a 2x1 image. Each output pixel covers two white and
        // two black pixels, so it averages to about 128.
        Bitmap half = JBImage.resizeByRatio(checker, 0.5f);
        assertEquals(2, half.getWidth());
        assertEquals(1, half.getHeight());
        assertChannel(128, Color.red(half.getPixel(0, 0)), 1, "averaged");

        Bitmap strip = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
        strip.setPixel(0, 0, Color.RED);
        strip.setPixel(1, 0, Color.GREEN);
        strip.setPixel(2, 0, Color.BLUE);
        // A 90 degree turn makes the 3x1 strip a 1x3 strip with red at the top and blue at the
        // bottom. This means the left end moves to the top, which is a clockwise turn.
        Bitmap turned = JBImage.rotate(strip, 90f);
        assertEquals(1, turned.getWidth());
        assertEquals(3, turned.getHeight());
        assertEquals(Color.RED, turned.getPixel(0, 0));
        assertEquals(Color.BLUE, turned.getPixel(0, 2));

        Bitmap square = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        for (int y = 10; y < 40; y++) {
            for (int x = 10; x < 40; x++) {
                square.setPixel(x, y, Color.WHITE);
            }
        }
        // The shadow keeps the 50x50 size. Inside the white square it is black at alpha 153 (0.6
        // of 255). With radius 2 it reaches one pixel past the square's edge at x = 9, and the far
        // corner stays fully transparent.
        Bitmap shadow = JBImage.createShadowImage(square, 2);
        assertEquals(50, shadow.getWidth());
        int inside = shadow.getPixel(25, 25);
        assertChannel(153, Color.alpha(inside), 1, "shadow alpha");
        assertEquals(0, Color.red(inside));
        assertTrue(Color.alpha(shadow.getPixel(9, 25)) > 0);
        assertEquals(0, Color.alpha(shadow.getPixel(0, 0)));
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
