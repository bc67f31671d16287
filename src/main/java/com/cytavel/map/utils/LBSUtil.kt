package com.cytavel.map.utils

import android.os.Looper

/**
 * Keys of the reverse-geocode caches: the point's geohash, [level] characters long (a longer
 * hash is a smaller cell, e.g. 6 about 1.2 km, 9 about 5 m).
 */
object LBSUtil {
    private const val BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz"

    @JvmStatic
    fun getCacheKey(lat: Double, lon: Double, level: Int): String {
        var latMin = -90.0
        var latMax = 90.0
        var lonMin = -180.0
        var lonMax = 180.0
        val hash = StringBuilder()
        var even = true
        var bit = 0
        var ch = 0
        while (hash.length < level) {
            if (even) {
                val mid = (lonMin + lonMax) / 2
                if (lon >= mid) { ch = ch or (1 shl (4 - bit)); lonMin = mid } else lonMax = mid
            } else {
                val mid = (latMin + latMax) / 2
                if (lat >= mid) { ch = ch or (1 shl (4 - bit)); latMin = mid } else latMax = mid
            }
            even = !even
            if (bit < 4) bit++ else {
                hash.append(BASE32[ch])
                bit = 0
                ch = 0
            }
        }
        return hash.toString()
    }

    /**
     * The preference copy of the caches is written and read on the main thread's handler; a
     * process without a main looper keeps its caches in memory only.
     */
    @JvmStatic
    fun shouldSkipSpCache(): Boolean = Looper.getMainLooper() == null
}
