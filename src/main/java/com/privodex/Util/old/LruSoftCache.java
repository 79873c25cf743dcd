package com.privodex.Util.old;

import android.util.LruCache;

/**
 * Memory cache of a fixed entry count that drops the least recently used entry first;
 * subclasses hear of each drop through entryRemoved.
 */
public class LruSoftCache<K, V> extends LruCache<K, V> {

    public LruSoftCache(int maxSize) {
        super(maxSize);
    }
}
