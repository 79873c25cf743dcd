package unnamed;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's image loader: with(context).load(..).into(view) loads through Glide; the
 * configuration that the application builds at start-up goes to Universal Image Loader.
 * clearCache() and clearMemoryCache() free the memory both of them hold.
 */
public final class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();

    /** The application context of the last with(..) call, used to reach Glide's caches. */
    static Context appContext;

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    public static RequestManager with(Context context) {
        appContext = context.getApplicationContext();
        return Glide.with(context);
    }

    public void init(ImageLoaderConfig config) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config.configuration);
    }

    public void clearMemoryCache() {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (loader.isInited()) {
            loader.clearMemoryCache();
        }
        // Glide's memory cache may only be cleared on the main thread.
        if (appContext != null && Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(appContext).clearMemory();
        }
    }

    public void clearCache() {
        clearMemoryCache();
    }
}
