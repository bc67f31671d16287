/*
 * Stands in for ExoPlayer's LeastRecentlyUsedCacheEvictor (com.google.android.exoplayer, served
 * only from Google's Maven repository): the byte cap of a cache.
 */
package com.google.android.exoplayer2.upstream.cache;

public final class LeastRecentlyUsedCacheEvictor {
    private final long maxBytes;

    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    public long getMaxBytes() {
        return maxBytes;
    }
}
