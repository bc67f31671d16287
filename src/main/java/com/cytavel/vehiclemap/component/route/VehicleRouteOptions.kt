package com.cytavel.vehiclemap.component.route

import com.amap.api.maps.model.BitmapDescriptor

/**
 * Style of a drawn route: one texture, or (when texture is null) a texture list picked per
 * segment by traffic state, the last texture marking the part outside a projected segment.
 */
class VehicleRouteOptions(
    val texture: BitmapDescriptor?,
    val textures: List<BitmapDescriptor>,
    val width: Float,
    val zIndex: Float
)
