package unnamed;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide map of decoded bitmaps by key. The editors empty it when memory runs short.
 */
public final class BitmapCache {
    private static final BitmapCache instance = new BitmapCache();

    public final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    private BitmapCache() {
    }

    public static BitmapCache getInstance() {
        return instance;
    }
}
