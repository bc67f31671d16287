/*
 * Stands in for ExoPlayer's SimpleCache (com.google.android.exoplayer, served only from Google's
 * Maven repository): a media cache folder, made when the cache is made, with its evictor's cap.
 */
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public final class SimpleCache {
    private final File cacheDir;
    private final LeastRecentlyUsedCacheEvictor evictor;

    public SimpleCache(File cacheDir, LeastRecentlyUsedCacheEvictor evictor) {
        this.cacheDir = cacheDir;
        this.evictor = evictor;
        cacheDir.mkdirs();
    }

    public File getCacheDir() {
        return cacheDir;
    }
}
