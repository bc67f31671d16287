/*
 * Lambda giving the track route texture, reloaded from its drawable on every call.
 */
package com.cytavel.mapcommon.base.order

import com.amap.api.maps.model.BitmapDescriptorFactory
import com.cytavel.majia.R

internal val TrackBitmapDescriptor = { BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_route_6) }
