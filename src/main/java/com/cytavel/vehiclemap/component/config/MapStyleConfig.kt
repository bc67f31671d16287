/*
 * Holds the style of the user's location dot, and reads the custom map style id from the app's
 * manifest meta-data under MAP_POI_STYLE_META.
 */
package com.cytavel.vehiclemap.component.config

import android.content.pm.PackageManager
import com.amap.api.maps.model.MyLocationStyle
import com.cytavel.vehiclemap.util.getAppContext

/**
 * 地图样式配置：用户定位点样式
 */
class MapStyleConfig {
    var myLocationStyle: MyLocationStyle? = null
}

/** 应用清单 meta-data 中配置的高德自定义地图样式 id，未配置时为 null（使用默认样式） */
const val MAP_POI_STYLE_META = "com.cytavel.vehiclemap.POI_STYLE_ID"

fun getMapPoiStyleId(): String? {
    val ctx = getAppContext<android.content.Context>()
    // metaData is null when the application declares no meta-data at all, which also yields null.
    return ctx.packageManager.getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA)
        .metaData?.getString(MAP_POI_STYLE_META)
}
