/*
 * Function object that returns a bitmap descriptor for the waypoint end marker, built from its
 * drawable on every invocation.
 */
package com.cytavel.mapcommon.base.order

import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.cytavel.majia.R

/**
 * 途经点终点marker资源
 */
object WaypointEndBitmapDescriptorProvider : () -> BitmapDescriptor {
    override fun invoke(): BitmapDescriptor =
        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_waypoint_end)
}
