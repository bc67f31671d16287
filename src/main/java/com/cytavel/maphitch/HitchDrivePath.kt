package com.cytavel.maphitch

import com.cytavel.vehiclemap.component.lbs.VehicleLatLng

/** A planned hitch route: its key (one overlay per key) and its points. */
data class HitchDrivePath(
    var key: String? = null,
    var points: List<VehicleLatLng>? = null
)
