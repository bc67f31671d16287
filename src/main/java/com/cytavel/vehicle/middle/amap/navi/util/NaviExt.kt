package com.cytavel.vehicle.middle.amap.navi.util

import android.content.res.Resources
import com.amap.api.maps.AMap

/** Density-independent pixels to pixels, rounded. */
val Int.dp2px: Int get() = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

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
