package com.cytavel.vehiclemap.component.route

import com.cytavel.vehiclemap.component.lbs.VehicleLatLng

/**
 * 地图上的一组路线覆盖物（线与端点）
 */
interface IVehicleOverlay {

    fun show()

    fun setVisible(visible: Boolean)

    fun remove()

    /** Draws (or redraws) the route in the given style. */
    fun applyOptions(options: VehicleRouteOptions)

    suspend fun applyOptionsSuspend(options: VehicleRouteOptions)

    /** The route's points (all of them, or only the overlay's own leg); null when it has none. */
    fun getPoints(all: Boolean = false): List<VehicleLatLng>?

    /** Length in metres and duration in seconds. */
    fun distanceAndDuration(): Pair<Number, Number>
}
