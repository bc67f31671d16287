/*
 * Contract for a navigation map: it exposes the underlying AMap and lets callers set viewport
 * padding, options, car style and map mode. It draws a route from pass and start/end points,
 * registers recenter, traffic and compass callbacks, drives the navigation start, stop, pause and
 * resume cycle, and supplies marker bitmaps.
 */
package com.cytavel.vehiclemap.component.navi

import android.graphics.Bitmap
import android.graphics.Rect
import com.amap.api.maps.AMap
import com.cytavel.vehiclemap.component.navi.mode.NaviMapOption

/**
 * 导航相关的
 */
interface IVehicleNaviMap {
    fun getAMap(): AMap?
    fun setViewport(padding: Rect)
    fun setOption(option: NaviMapOption)
    fun showRoute(passList: List<VehicleNaviLatLng>,startAndEndPoint:List<VehicleNaviLatLng>,duration: Int)
    fun setOnRecenterListener(listener: () -> Unit)
    fun setCarStyle(style: Int)
    fun setOnTrafficListener(listener: () -> Unit)
    fun setOnCompassClickListener(listener: () -> Unit)
    fun setMapMode(mapMode: Int)
    fun startNavigation()
    fun stopNavigation()
    fun pauseNavigation()
    fun resumeNavigation()
    fun clearMap()

    fun getCarBitmap():Bitmap
    fun getStartBitmap():Bitmap
    fun getEndBitmap():Bitmap
    fun getTurnBitmap():Bitmap
}
