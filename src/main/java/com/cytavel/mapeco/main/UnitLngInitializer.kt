package com.cytavel.mapeco.main

import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.util.MapUtils

// Distance spanned by one degree of longitude at latitude 31.
val mUnitLng : Float by lazy {
        // Varies with cos(latitude), so this is only exact near latitude 31.
        MapUtils.calculateDistance(
            VehicleLatLng(31.0, 110.0),
            VehicleLatLng(31.0, 111.0)
        )
    }
