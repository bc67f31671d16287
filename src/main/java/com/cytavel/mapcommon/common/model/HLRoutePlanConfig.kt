package com.cytavel.mapcommon.common.model

import com.cytavel.vehiclemap.component.lbs.VehicleLatLng

/** The two ends a route or track is planned between. */
class HLRoutePlanConfig {
    var startPoint: VehicleLatLng? = null

    var endPoint: VehicleLatLng? = null
}
