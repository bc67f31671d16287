package com.cytavel.map.sctx.passenger

import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptor

/**
 * How the passenger's shared-trip map is drawn; null leaves the SDK's default (or the processor's).
 */
interface HLSCTXPaxOption {
    fun carIcon(): BitmapDescriptor? = null
    fun startPointIcon(): BitmapDescriptor? = null
    fun endPointIcon(): BitmapDescriptor? = null
    fun startWayPointIcon(): BitmapDescriptor? = null
    fun endWayPointIcon(): BitmapDescriptor? = null
    fun walkRouteIcon(): BitmapDescriptor? = null
    fun trafficDisplayOption(): HLSCTXTrafficDisplayOption? = null
    fun infoWindowAdapter(): AMap.InfoWindowAdapter? = null
    fun routeLineWidth(): Float? = null
    fun routeMarginLeft(): Int? = null
    fun routeMarginRight(): Int? = null
    fun routeMarginTop(): Int? = null
    fun routeMarginBottom(): Int? = null
    fun walkRouteLineEnabled(): Boolean? = null
    fun autoZoomToSpanInterval(): Int? = null
}

/** The route's texture per traffic level. */
interface HLSCTXTrafficDisplayOption {
    fun defaultRouteIcon(): BitmapDescriptor? = null
    fun smoothTrafficIcon(): BitmapDescriptor? = null
    fun slowTrafficIcon(): BitmapDescriptor? = null
    fun jamTrafficIcon(): BitmapDescriptor? = null
    fun veryJamTrafficIcon(): BitmapDescriptor? = null
    fun unknownTrafficIcon(): BitmapDescriptor? = null
}
