/*
 * Copies the builder's settings into a Universal Image Loader ImageLoaderConfiguration, which
 * ImageLoader.init hands to the library. Each object setting is passed on only when it is
 * non-null, and debug logs only when writeLogs is true, so anything left unset keeps the library's
 * default. The builder is filled in first and read once, in the constructor; reassigning its
 * fields afterwards does not change the built configuration.
 */
package unnamed;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.concurrent.Executor;

/**
 * Image loader set-up made from an ImageLoaderConfigBuilder whose fields the application fills in.
 */
public final class ImageLoaderConfig {
    final ImageLoaderConfiguration configuration;

    public ImageLoaderConfig(ImageLoaderConfigBuilder builder, byte unused) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(builder.context);
        if (builder.taskExecutor != null) {
            config.taskExecutor(builder.taskExecutor);
        }
        if (builder.cachedTaskExecutor != null) {
            config.taskExecutorForCachedImages(builder.cachedTaskExecutor);
        }
        // Pool size, priority and processing order reach the library only when neither executor
        // was supplied, so a supplied executor is never combined with them.
        if (builder.taskExecutor == null && builder.cachedTaskExecutor == null) {
            config.threadPoolSize(builder.threadPoolSize).threadPriority(builder.threadPriority)
                    .tasksProcessingOrder(builder.tasksProcessingType);
        }
        if (builder.diskCache != null) {
            config.diskCache(builder.diskCache);
        }
        if (builder.memoryCache != null) {
            config.memoryCache(builder.memoryCache);
        }
        if (builder.downloader != null) {
            config.imageDownloader(builder.downloader);
        }
        if (builder.decoder != null) {
            config.imageDecoder(builder.decoder);
        }
        // The builder holds the app's own DisplayOptions wrapper, so the library options inside it
        // are what get passed on.
        if (builder.displayOptions != null) {
            config.defaultDisplayImageOptions(builder.displayOptions.options);
        }
        if (builder.writeLogs) {
            config.writeDebugLogs();
        }
        this.configuration = config.build();
    }

    /**
     * Settings with the image loader's defaults; fields left null are filled in before use.
     */
    public static final class ImageLoaderConfigBuilder {
        public final Context context;
        public DisplayOptions displayOptions;
        public DiskCache diskCache;
        public long diskCacheSize;
        public int diskCacheFileCount;
        public FileNameGenerator fileNameGenerator;
        public ImageDecoder decoder;
        public Executor taskExecutor;
        public Executor cachedTaskExecutor;
        public boolean customExecutor;
        public boolean customCachedExecutor;
        /**
         * Pool settings start at the library's own defaults, so a builder that leaves them alone
         * asks for what the library would use anyway.
         */
        public int threadPoolSize = ImageLoaderConfiguration.Builder.DEFAULT_THREAD_POOL_SIZE;
        public int threadPriority = ImageLoaderConfiguration.Builder.DEFAULT_THREAD_PRIORITY;
        public QueueProcessingType tasksProcessingType = ImageLoaderConfiguration.Builder.DEFAULT_TASK_PROCESSING_TYPE;
        public MemoryCache memoryCache;
        public int memoryCacheSize;
        public boolean wrapMemoryCache;
        public ImageDownloader downloader;
        public boolean writeLogs;

        public ImageLoaderConfigBuilder(Context context) {
            // Only the application context is kept, so a configuration built from an activity does
            // not hold on to that activity.
            this.context = context.getApplicationContext();
        }
    }
}
