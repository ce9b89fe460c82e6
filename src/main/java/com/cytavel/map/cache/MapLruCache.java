/*
 * Generic android LruCache that counts every entry as size 1, so maxSize is an entry count and the
 * no-argument constructor holds at most 30 entries.
 */
package com.cytavel.map.cache;

import android.util.LruCache;

import java.io.Serializable;

public class MapLruCache<K, V> extends LruCache<K, V> implements Serializable, Cloneable {
    public void putAll(MapLruCache cache) {
        snapshot().putAll(cache.snapshot());
    }

    public void clear() {
        snapshot().clear();
    }

    public MapLruCache() {
        super(30);
    }

    public MapLruCache(int maxSize) {
        super(maxSize);
    }
}
