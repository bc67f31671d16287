/*
 * Function object that returns a map bitmap descriptor built from the walking-route drawable each
 * time it is invoked.
 */
package com.cytavel.mapcommon.base.order

import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.cytavel.majia.R

/**
 * 步行路线资源
 */
object WalkBitmapDescriptorProvider : () -> BitmapDescriptor {
    override fun invoke(): BitmapDescriptor =
        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_walk_route)
}
