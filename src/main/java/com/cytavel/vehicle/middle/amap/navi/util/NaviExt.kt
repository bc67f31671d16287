package com.cytavel.vehicle.middle.amap.navi.util

import com.amap.api.maps.AMap
import com.cytavel.vehicleplatform.utils.dpToPx as systemDpToPx

/** Density-independent pixels to pixels, rounded. */
val Int.dp2px: Int get() = systemDpToPx

/** The shared-trip map before navigation: AMap's normal map. Navigation switches to the navi type (4). */
fun AMap.setMapType() {
    mapType = AMap.MAP_TYPE_NORMAL
}

fun Int.dpToPx(): Int = dp2px

/** The navigation map's look: AMap's own zoom buttons off (the panels have their own), buildings shown. */
fun AMap.initMapStyle() {
    uiSettings.isZoomControlsEnabled = false
    showBuildings(true)
}
