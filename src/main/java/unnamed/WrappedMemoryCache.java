package unnamed;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.FuzzyKeyMemoryCache;

import java.util.Comparator;

/**
 * Memory cache that keeps one image per uri: a new key that the comparator finds equal to a cached
 * one replaces it.
 */
public final class WrappedMemoryCache extends FuzzyKeyMemoryCache {
    public WrappedMemoryCache(MemoryCache cache, Comparator<String> keyComparator) {
        super(cache, keyComparator);
    }
}
