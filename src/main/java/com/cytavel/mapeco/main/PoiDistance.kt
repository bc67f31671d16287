package com.cytavel.mapeco.main

import com.cytavel.mapbundle.LocationManager
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import com.cytavel.vehiclemap.util.MapUtils
import kotlin.math.roundToInt

/** The point's distance in metres from the last location fix (VehiclePoi carries none here); 0 without a fix. */
internal val VehiclePoi.distance: Int
    get() {
        val location = LocationManager.getInstance().currentAMapLocation ?: return 0
        return MapUtils.calculateDistance(VehicleLatLng(location.latitude, location.longitude), getVehicleLatLng()).roundToInt()
    }

internal val VehiclePoi.distanceString: String
    get() = distance.let { if (it < 1000) "${it}米" else String.format("%.1f公里", it / 1000f) }
