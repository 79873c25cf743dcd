package unnamed;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;

/**
 * Default implementation of {@link BaseDiskCache}. Cache size is unlimited.
 * Cache directory contains unlimited count of files.
 *
 */
public final class DefaultDiskCache extends BaseDiskCache {

    /**
     * @param cacheDir      Directory for file caching
     * @param reserveCacheDir Reserve directory for file caching. It's used when the primary directory
     *                      isn't available.
     */
    public DefaultDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
        // Adds no behaviour. Nothing here limits the size or number of cached files.
        super(cacheDir, reserveCacheDir, fileNameGenerator);
    }

}
