package com.cytavel.mapeco.main

import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.util.MapUtils

// Distance spanned by one degree of latitude.
val mUnitLat : Float by lazy {
        // Computed once on first read; later reads reuse the cached value.
        MapUtils.calculateDistance(
            VehicleLatLng(30.0, 110.0),
            VehicleLatLng(31.0, 110.0)
        )
    }
