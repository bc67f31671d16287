/*
 * Declares drawing several HitchDrivePath routes at once or one alone, plus camera fitting and
 * clearing.
 */
package com.cytavel.maphitch

import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.poi.VehiclePoi

/**
 * 拼车地图多路线绘制
 */
interface IHitchMultiRoute {
    /**
     * routeSelected defaults to null and returns a Boolean for each route.
     */
    suspend fun drawMultiRoute(routes: List<HitchDrivePath>?, routeSelected: ((route: HitchDrivePath) -> Boolean)? = null)

    suspend fun clearMultiRoute()

    fun drawSingleRoute(route: HitchDrivePath)
    
    fun zoomIntoRoute(padding: IVehicleMap.Padding? = null)

    fun setStartAndEndPoi(start: VehiclePoi, end: VehiclePoi)
    
    fun clearRoutes()
}
