package com.cytavel.map.cache

import android.content.Context
import com.cytavel.map.model.regeo.HLReGeoCodeResult
import com.cytavel.map.utils.LbsABUtil

/**
 * The two reverse-geocode caches over one [HLReGeoCacheManager]: the fine ("high") cache keys by
 * the geohash length of the size experiment (9 by default), the coarse ("low") cache by that of
 * the time experiment (6 by default).
 */
object HLMapCacheManager {
    val cacheManager by lazy { HLReGeoCacheManager() }

    /** Shows where each reverse-geocode answer came from (debug). */
    var isCacheEnabled = false

    private fun cache(context: Context): HLReGeoCacheManager =
        cacheManager.also { it.init(context) }

    fun getReGeoCache(context: Context, lat: Double, lng: Double): HLReGeoCodeResult? =
        cache(context).getRegeocodeFromCache(lat, lng, LbsABUtil.loadGeoCodeCacheConfigWithSize(context).geohash)

    fun getReGeoCodeCache(context: Context, lat: Double, lng: Double): HLReGeoCodeResult? =
        cache(context).getRegeocodeFromCache(lat, lng, LbsABUtil.loadGeoCodeCacheConfig(context).geohash)

    fun saveHighCache(context: Context, lat: Double, lng: Double, result: HLReGeoCodeResult) {
        cache(context).putRegeocodeToCache(lat, lng, result, LbsABUtil.loadGeoCodeCacheConfigWithSize(context).geohash)
    }

    fun saveLowCache(context: Context, lat: Double, lng: Double, result: HLReGeoCodeResult) {
        cache(context).putRegeocodeToCache(lat, lng, result, LbsABUtil.loadGeoCodeCacheConfig(context).geohash)
    }
}
