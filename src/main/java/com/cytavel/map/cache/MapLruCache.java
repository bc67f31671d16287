/*
 * Extends Android's LruCache, which counts one per entry here, with a default capacity of 30,
 * clear through evictAll, and putAll copying another cache's snapshot.
 */
package com.cytavel.map.cache;

import android.util.LruCache;

import java.io.Serializable;

public class MapLruCache<K,V> extends LruCache<K,V> implements Serializable, Cloneable {


    public MapLruCache() {
        super(30);
    }

    public MapLruCache(int size) {
        super(size);
    }

    public void clear() {
        evictAll();
    }

    public void putAll(MapLruCache<K, V> lruCache) {
        for (java.util.Map.Entry<K, V> entry : lruCache.snapshot().entrySet()) put(entry.getKey(), entry.getValue());
    }
}
