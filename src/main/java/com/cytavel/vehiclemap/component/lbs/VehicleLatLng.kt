/*
 * A mutable coordinate pair with an optional poi id. Its factories take an AMap LatLng, an Android
 * Location, an AMap LatLonPoint or a VehiclePoi, and each returns null for null input. Only
 * fromPoi carries the poi id over; the others leave it null.
 */
package com.cytavel.vehiclemap.component.lbs

import android.location.Location
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.cytavel.vehiclemap.component.poi.VehiclePoi

/**
 * 车辆地图经纬度（高德坐标系），poiId 为可选的兴趣点标识
 */
data class VehicleLatLng @JvmOverloads constructor(
    var lat: Double = 0.0,
    var lng: Double = 0.0,
    var poiId: String? = null
) {

    /**
     * poiId is dropped, since the result holds only the two coordinates.
     */
    fun toLatLng(): LatLng = LatLng(lat, lng)

    companion object {
        @JvmStatic
        fun fromLatLng(latLng: LatLng?): VehicleLatLng? = latLng?.let { VehicleLatLng(it.latitude, it.longitude) }

        @JvmStatic
        fun from(latLng: LatLng?): VehicleLatLng? = fromLatLng(latLng)

        @JvmStatic
        fun from(location: Location?): VehicleLatLng? = location?.let { VehicleLatLng(it.latitude, it.longitude) }

        @JvmStatic
        fun from(point: LatLonPoint?): VehicleLatLng? = point?.let { VehicleLatLng(it.latitude, it.longitude) }

        @JvmStatic
        fun fromPoi(poi: VehiclePoi?): VehicleLatLng? = poi?.let { VehicleLatLng(it.lat, it.lon, it.poiId) }

        // Reads lat and lon straight from the poi without going through a VehicleLatLng.
        @JvmStatic
        fun toLatLng(poi: VehiclePoi?): LatLng? = poi?.let { LatLng(it.lat, it.lon) }
    }
}
