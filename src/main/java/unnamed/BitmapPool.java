package unnamed;

import com.bumptech.glide.Glide;

/**
 * The image loader's pool of reusable bitmaps; clear() gives their memory back.
 */
public final class BitmapPool {
    private static final BitmapPool instance = new BitmapPool();

    private BitmapPool() {
    }

    public static BitmapPool getInstance() {
        return instance;
    }

    public void clear() {
        if (ImageLoader.appContext != null) {
            Glide.get(ImageLoader.appContext).getBitmapPool().clearMemory();
        }
    }
}
