package com.cytavel.vehiclemap.component.marker

import com.amap.api.maps.model.BitmapDescriptor
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng

/**
 * Look and place of a marker: icon, anchor (fractions of the icon, values past 1 lift it off the
 * point), z-order and, when known at creation, its position.
 */
class VehicleMarkerOption(
    var icon: BitmapDescriptor? = null,
    var anchorU: Float = 0.5f,
    var anchorV: Float = 1f,
    var zIndex: Float = 0f,
    var latLng: VehicleLatLng? = null
)
