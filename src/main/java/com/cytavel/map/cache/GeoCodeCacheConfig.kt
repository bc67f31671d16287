package com.cytavel.map.cache

/**
 * Reverse-geocode cache switch, the geohash length its keys use, and how many entries it keeps.
 */
data class GeoCodeCacheConfig(val enabled: Boolean, val geohash: Int, val cacheSize: Int)
