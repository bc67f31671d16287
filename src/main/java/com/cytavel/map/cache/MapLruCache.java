package com.cytavel.map.cache;

import android.util.LruCache;

import java.io.Serializable;

/**
 * A capacity of 30 entries when none is given; each entry counts as one.
 */
public class MapLruCache<K,V> extends LruCache<K,V> implements Serializable, Cloneable {


    public MapLruCache() {
        super(30);
    }

    public MapLruCache(int size) {
        super(size);
    }

    public void clear() {
        snapshot().clear();
    }

    public void putAll(MapLruCache lruCache) {
        snapshot().putAll(lruCache.snapshot());
    }
}
