/*
 * Keeps a bitmap cache keyed by string and shared through the static memCache instance. Each value
 * is held by a SoftReference registered with one queue, so the garbage collector may reclaim
 * bitmaps under memory pressure. Before it stores a value, put drains that queue through clean,
 * and get removes an entry once its bitmap has been collected. recycleAll and recycleWithKey call
 * recycle on bitmaps that are still live and drop their entries. Every public method synchronizes
 * on the instance, and the map is also wrapped as synchronized.
 */
package com.privodex.Moldiv.gallery.sub;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;

public class MemCache {
	
	public static MemCache memCache = new MemCache();
	
	/**
	 * The garbage collector places a soft reference here after clearing it, which is how clean
	 * finds stale entries.
	 */
	private final ReferenceQueue<Bitmap> queue = new ReferenceQueue<Bitmap>();
	private Map<String, SoftReference<Bitmap>> hash = null;

	public MemCache() {
		// LinkedHashMap keeps entries in insertion order, and the recycle loops iterate in that
		// order.
		hash = Collections.synchronizedMap(new LinkedHashMap<String, SoftReference<Bitmap>>());
	}
	
	public synchronized void clean() {
		Reference<? extends Bitmap> ref = queue.poll();

		while (ref != null) {
			SoftReference<Bitmap> softRefBitmap = hash.get(ref);
			if (softRefBitmap != null) {
				Bitmap bitmap = softRefBitmap.get();
				if (bitmap != null && Bitmap.class.isInstance(bitmap))
					bitmap.recycle();
			}
		
			// Removing through the values view drops the first entry whose value equals this
			// reference object.
			hash.values().remove(ref);
			ref = queue.poll();
		}
	}

	public synchronized Bitmap get(Object key) {
		final SoftReference<Bitmap> ref = hash.get(key);
		if (ref != null) {
			Bitmap bitmap = ref.get();
			if (bitmap == null) {
				hash.remove(key);
			} else {
				return bitmap;
			}
		}
		
		return null;
	}

	public synchronized Bitmap put(String key, Bitmap value) {
		clean();
		SoftReference<Bitmap> ref = hash.put(key, new SoftReference<Bitmap>(value, queue));
		// Returns the bitmap that was replaced if it is still reachable, otherwise null.
		return ref == null ? null : ref.get();
	}

	public synchronized void recycleAll() {
		LinkedList<Object> recycledKeys = new LinkedList<Object>();
		
		Iterator<Entry<String, SoftReference<Bitmap>>> iterator = hash.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, SoftReference<Bitmap>> e = iterator.next();
			
			// Entries whose bitmap was already collected are skipped here; the clear below removes
			// them.
			if (e.getValue() != null && e.getValue().get() != null) {
				e.getValue().get().recycle();
				recycledKeys.add(e.getKey());
			}
		}
		
		// Keys are collected first and removed after the loop, because removing through the map
		// during entrySet iteration would break the iterator.
		Object recycledKey = recycledKeys.poll();
		while (recycledKey != null) {
			hash.remove(recycledKey);
			recycledKey = recycledKeys.poll();
		}
		
		hash.clear();
	}

	public synchronized void recycleWithKey(String key) {
		LinkedList<Object> recycledKeys = new LinkedList<Object>();
		
		Iterator<Entry<String, SoftReference<Bitmap>>> iterator = hash.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, SoftReference<Bitmap>> e = iterator.next();
			// Keys match without regard to case, so "Abc" also recycles an entry stored as "ABC".
			// Only entries whose bitmap is still live are recycled and removed.
			if (e.getValue() != null && e.getKey().compareToIgnoreCase(key) == 0) {
				if (e.getValue().get() != null) {
					e.getValue().get().recycle();
					recycledKeys.add(e.getKey());
				}
			}
		}
		
		Object recycledKey = recycledKeys.poll();
		while (recycledKey != null) {
			hash.remove(recycledKey);
			recycledKey = recycledKeys.poll();
		}
		
	}
}
