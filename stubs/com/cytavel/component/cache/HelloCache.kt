// Stand-in for the app's key-value cache component (com.cytavel.component.cache), not rebuilt: a
// process-wide in-memory store per data space.
package com.cytavel.component.cache

import com.cytavel.component.cache.contract.HelloCacheDataSpace

object HelloCache {
    private val spaces = HashMap<HelloCacheDataSpace, HashMap<String, String>>()

    @JvmStatic
    fun getString(key: String, space: HelloCacheDataSpace, defaultValue: String?): String? =
        synchronized(spaces) { spaces[space]?.get(key) } ?: defaultValue

    @JvmStatic
    fun putString(key: String, space: HelloCacheDataSpace, value: String?) {
        synchronized(spaces) {
            val map = spaces.getOrPut(space) { HashMap() }
            if (value == null) map.remove(key) else map[key] = value
        }
    }
}
