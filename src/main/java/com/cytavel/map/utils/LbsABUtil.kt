/*
 * Reads A/B experiment results from CytaVelAbTest and turns their string arguments into typed
 * settings: two GeoCodeCacheConfig variants and an ab type string. Each method fetches one
 * experiment by its own pair of keys and reads versionArgs. It falls back to a fixed default
 * whenever the map or a key is missing or a number fails to parse.
 */
package com.cytavel.map.utils

import android.content.Context
import com.cytavel.abtest.core.CytaVelAbTest
import com.cytavel.map.cache.GeoCodeCacheConfig

/**
 * @description 获取ab信息工具类
 */
object LbsABUtil {

    /**
     * 获取GeoCode缓存配置-带缓存时间的.
     */
    fun loadGeoCodeCacheConfig(context: Context): GeoCodeCacheConfig {
        val versionSettings = CytaVelAbTest.getInstance().getAbTestResult(context, "202208191509065562",
            "202208191509065940"
        )
        val versionArgs = versionSettings.versionArgs
        // Only the exact value 1 enables caching; a missing, non-numeric or any other value leaves
        // it off.
        val isOpen = (versionArgs?.get("isOpen") ?: "0").toIntOrNull() ?: 0
        val enabled = isOpen == 1
        val geoCodeCache = (versionArgs?.get("geoCode") ?: "6").toIntOrNull() ?: 6
        // Cache size is fixed here; only the sized variant reads it from the experiment.
        val cacheSize = 30
        return GeoCodeCacheConfig(enabled, geoCodeCache, cacheSize)
    }

    /**
     * 获取GeoCode缓存配置-带缓存大小的.
     */
    fun loadGeoCodeCacheConfigWithSize(context: Context): GeoCodeCacheConfig {
        val versionSettings = CytaVelAbTest.getInstance().getAbTestResult(context, "202208191505580557",
            "202208191505586019"
        )
        val versionArgs = versionSettings.versionArgs
        val isOpen = (versionArgs?.get("isOpen") ?: "0").toIntOrNull() ?: 0
        val enabled = isOpen == 1
        val geoCodeCache = (versionArgs?.get("geoCode") ?: "9").toIntOrNull() ?: 9
        val cacheSize = (versionArgs?.get("cacheSize") ?: "30").toIntOrNull() ?: 30
        return GeoCodeCacheConfig(enabled, geoCodeCache, cacheSize)
    }

    /**
     * 获取AbType.
     */
    fun getAbType(context: Context): String {
        val versionSettings = CytaVelAbTest.getInstance().getAbTestResult(context, "202210081111118970",
            "202210081117493929"
        )
        val versionArgs = versionSettings.versionArgs
        return versionArgs?.get("abType") ?: "v5"
    }
}
