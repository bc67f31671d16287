package com.cytavel.vehiclemap.component.navi.mode

import com.amap.api.navi.AMapNaviViewOptions

/**
 * How a navigation view shows: [mode] 1 navigates (speech, follow, the options below applied), any
 * other value only shows the route; the AMap view options, the panel, the tracking mode given to
 * AMapNaviView.setNaviMode, the route strategy, the broadcast mode, automatic zoom and [nightMode]
 * (0 follows day and night, 1 day, 2 night).
 */
class NaviMapOption(
    val mode: Int,
    val trafficLightsVisible: Boolean,
    val viewOptions: AMapNaviViewOptions,
    val panel: CustomViewOption,
    val naviMode: Int,
    val strategy: Int,
    val broadcastMode: Int,
    val autoChangeZoom: Boolean,
    val nightMode: Int
)
