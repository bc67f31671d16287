/*
 * Pairs a cached payload string with the millisecond time it was stored.
 */
package com.cytavel.h5offline.prerequest

data class CacheValue(
    val lastModified: Long? = null,
    val data: String? = null)
