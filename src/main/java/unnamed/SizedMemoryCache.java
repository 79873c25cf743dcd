package unnamed;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

/**
 * Memory cache of at most the given number of bytes; the least recently used images go first.
 */
public final class SizedMemoryCache extends LruMemoryCache {
    public SizedMemoryCache(int maxSize) {
        super(maxSize);
    }
}
