package com.cytavel.vehiclemap.component.polygon

import com.cytavel.vehiclemap.component.lbs.VehicleLatLng

/** An area drawn on the map. */
interface IVehiclePolygon {

    /** Whether the point lies inside the area (a null point never does). */
    fun contains(latLng: VehicleLatLng?): Boolean

    fun remove()
}

/** Draws areas on the map. */
interface IPolygonFactory {
    fun addPolygon(options: VehiclePolygonOptions): IVehiclePolygon
}

/** An area's outline and the id (area guid) it is kept under. */
class VehiclePolygonOptions(val points: List<VehicleLatLng>, val referenceId: String = "") {

    constructor(id: String, points: List<VehicleLatLng>) : this(points, id)

    val id: String
        get() = referenceId

    /** Ray casting on lat/lng as a plane, fine for city-sized areas. */
    fun contains(latLng: VehicleLatLng?): Boolean {
        latLng ?: return false
        var inside = false
        var j = points.size - 1
        for (i in points.indices) {
            val a = points[i]
            val b = points[j]
            if ((a.lat > latLng.lat) != (b.lat > latLng.lat) &&
                latLng.lng < (b.lng - a.lng) * (latLng.lat - a.lat) / (b.lat - a.lat) + a.lng
            ) inside = !inside
            j = i
        }
        return inside
    }
}
