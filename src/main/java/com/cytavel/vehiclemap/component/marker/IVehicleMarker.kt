package com.cytavel.vehiclemap.component.marker

import com.cytavel.vehiclemap.component.lbs.VehicleLatLng

/**
 * 地图上的一个覆盖点
 */
interface IVehicleMarker {

    val id: String

    var position: VehicleLatLng?

    var isVisible: Boolean

    fun remove()
}
