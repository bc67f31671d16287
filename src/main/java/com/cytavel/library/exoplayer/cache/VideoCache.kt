/*
 * Keeps one process-wide SimpleCache for video data in a fixed folder under the app cache
 * directory, evicting least-recently-used content above maxCacheBytes. The first getCache call
 * creates it.
 */
package com.cytavel.library.exoplayer.cache

import android.content.Context
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

object VideoCache {

    private var simpleCache: SimpleCache? = null

    fun getCache(context: Context): SimpleCache {
        val evictor = LeastRecentlyUsedCacheEvictor(maxCacheBytes)
        val contentDirectory = File(context.cacheDir, cacheDirName)
        if (simpleCache == null) {
            simpleCache = SimpleCache(contentDirectory, evictor)
        }
        return simpleCache as SimpleCache
    }
}
