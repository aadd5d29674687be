/*
 * Caches values under an LRU size limit, holding them strongly or behind soft references as the
 * constructor's strong flag chooses. Only one of the two maps is built, and each method picks its
 * path by whether the soft map exists. Both maps keep access order, so a read refreshes an entry,
 * and an insert that pushes the size past the maximum evicts the least recently used entry.
 */
package com.sms.nice.util;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 内存缓存空间
 */
public class MemoryCache<K, V> {
    private final SoftLruMap softMap;
    private final HardLruMap strongMap;

    private static <V> V dereference(SoftReference<V> reference) {
        return reference != null ? reference.get() : null;
    }

    public MemoryCache(int initialCapacity, final int maxCapacity, float loadFactor, boolean strong) {
        if (strong) {
            softMap = null;
            strongMap = new HardLruMap(initialCapacity, maxCapacity, loadFactor);
        } else {
            softMap = new SoftLruMap(initialCapacity, maxCapacity, loadFactor);
            strongMap = null;
        }
    }

    public V get(Object key) {
        // In soft mode null means either no entry or a value the garbage collector cleared, and a
        // cleared entry stays in the map until evicted or removed.
        return softMap != null ? dereference(softMap.get(key)) : strongMap.get(key);
    }

    public V put(K key, V value) {
        // Returns the previous value for the key, unwrapped in soft mode.
        return softMap != null ? dereference(softMap.put(key, new SoftReference<V>(value)))
                : strongMap.put(key, value);
    }

    public void clear() {
        if (softMap != null) {
            softMap.clear();
        } else {
            strongMap.clear();
        }
    }

    public V remove(K key) {
        return softMap != null ? dereference(softMap.remove(key)) : strongMap.remove(key);
    }

    // ----- INNER CLASSES ---------------------------------------------------------------------------------------------

    private class SoftLruMap extends LinkedHashMap<K, SoftReference<V>> {

        private final int maxSize;

        public SoftLruMap(final int initialCapacity, final int maxSize, final float loadFactor) {
            super(initialCapacity, loadFactor, true);
            this.maxSize = maxSize;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, SoftReference<V>> eldest) {
            // With maxSize 2: put a, put b, get a, put c gives size 3, so b, the least recently
            // accessed, is evicted.
            return size() > maxSize;
        }

    }

    private class HardLruMap extends LinkedHashMap<K, V> {

        private final int maxSize;

        public HardLruMap(final int initialCapacity, final int maxSize, final float loadFactor) {
            super(initialCapacity, loadFactor, true);
            this.maxSize = maxSize;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            return size() > maxSize;
        }

    }
}
