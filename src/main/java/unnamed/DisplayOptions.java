/*
 * Collects four display settings in a builder and wraps the Universal Image Loader options built
 * from them; ImageLoaderConfig reads the wrapped options as the loader's defaults.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * How the image loader shows an image: memory and disk caching, EXIF rotation, the drawable shown
 * while loading.
 */
public final class DisplayOptions {
    /**
     * Package-private, set once, and read by ImageLoaderConfig.
     */
    final DisplayImageOptions options;

    DisplayOptions(DisplayImageOptions options) {
        this.options = options;
    }

    public static final class DisplayOptionsBuilder {
        public boolean cacheInMemory;
        public boolean cacheOnDisk;
        public boolean considerExifParams;
        public Drawable loadingDrawable;

        public DisplayOptions build() {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                    .cacheInMemory(cacheInMemory)
                    .cacheOnDisk(cacheOnDisk)
                    .considerExifParams(considerExifParams);
            // Without a drawable, the library's default loading image is left unchanged.
            if (loadingDrawable != null) {
                builder.showImageOnLoading(loadingDrawable);
            }
            return new DisplayOptions(builder.build());
        }
    }
}
