package unnamed;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * Opens image streams from the network, files, content providers, assets and drawables.
 */
public final class AppDataCacheDir extends BaseImageDownloader {
    public AppDataCacheDir(Context context) {
        super(context);
    }
}
