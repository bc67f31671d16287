package com.cytavel.map.test

import android.content.Context
import com.amap.api.location.AMapLocation
import com.cytavel.map.cache.HLMapCacheManager
import com.cytavel.map.model.poi.HLPoiResult
import com.cytavel.map.model.regeo.HLReGeoCodeResult
import com.cytavel.map.utils.HLMapUtils
import com.cytavel.map.utils.LbsABUtil

/** The debug screen's texts: a reverse-geocode answer, a location fix, a POI search answer. */
fun HLMapUtils.formatRegeo(result: HLReGeoCodeResult?): String {
    result ?: return "无结果"
    result.errorInfo?.takeIf { it.errorCode != 0 }?.let { return "失败：${it.errorCode} ${it.errorInfo}" }
    val address = result.reGeoAddress ?: return "无结果"
    return "${address.formatAddress}\n${address.province} ${address.cityName}(${address.cityCode}) ${address.district}(${address.adCode})"
}

fun HLMapUtils.formatLocation(location: AMapLocation?): String {
    location ?: return "无定位"
    if (location.errorCode != 0) return "定位失败：${location.errorCode} ${location.errorInfo}"
    return "${location.latitude},${location.longitude} 精度${location.accuracy}米\n${location.address ?: ""} ${location.city ?: ""}(${location.adCode ?: ""})"
}

fun HLMapUtils.formatPoi(result: HLPoiResult): String {
    result.errorInfo?.takeIf { it.errorCode != 0 }?.let { return "失败：${it.errorCode} ${it.errorInfo}" }
    if (result.poiItems.isEmpty()) return "无结果"
    return result.poiItems.joinToString("\n") { "${it.name} ${it.distance}米 (${it.latitude},${it.longitude})" }
}

/** Whether the size experiment's reverse-geocode cache is on. */
fun HLMapCacheManager.isAbEnabled(context: Context) = LbsABUtil.loadGeoCodeCacheConfigWithSize(context).enabled
