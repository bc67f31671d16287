/*
 * Declares how a hitch map screen draws a start-to-end route, handles marker clicks and drags,
 * exposes its end and car markers, clears markers and overlays, and fits the camera.
 */
package com.cytavel.maphitch

import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.marker.IVehicleMarker
import com.cytavel.vehiclemap.component.poi.VehiclePoi

/**
 * 拼车地图通用路线绘制标识清理
 */
interface IHitchRoute {
    /**
     * Only start and end must be given; padding defaults to null and hideLongRoute to false.
     */
    fun drawRoute(
        start: VehiclePoi?,
        end: VehiclePoi?,
        padding: IVehicleMap.Padding? = null,
        hideLongRoute: Boolean = false
    )


    fun setMarkerClickListener(callback: (IVehicleMarker) -> Unit)

    fun setMarkerDragListener(callback: (IVehicleMarker) -> Unit)

    fun getEndMarker(): IVehicleMarker?

    fun removeStartAndEndMarkers()

    fun removeExtraMarkers()

    fun getCarMarker(): IVehicleMarker?

    fun clearRouteOverlays()

    /**
     * Takes no arguments. HitchRouteSelectFragment fits the camera to the POIs and padding it
     * already stored.
     */
    fun zoomIntoRoute()

    fun getBottomOffset(): Float
}
