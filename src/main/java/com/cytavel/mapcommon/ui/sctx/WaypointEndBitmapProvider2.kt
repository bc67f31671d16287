/*
 * Supplies the second numbered waypoint end marker image, creating a new descriptor from a
 * drawable resource per call.
 */
package com.cytavel.mapcommon.ui.sctx

import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.cytavel.majia.R

internal object WaypointEndBitmapProvider2 : () -> BitmapDescriptor {

    override fun invoke(): BitmapDescriptor =
        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_waypoint_end2)

}
