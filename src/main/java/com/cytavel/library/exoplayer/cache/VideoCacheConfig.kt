package com.cytavel.library.exoplayer.cache

/**
 * Video Store Constant
 */

// cache directory name for video data store
internal const val cacheDirName = "hello-media-video"

// cache bytes for media preload
internal const val preloadCacheBytes = 10L * 1024 * 1024

// max size for disk store
@Suppress("MagicNumber")
internal const val maxCacheBytes = 100L * 1024 * 1024
