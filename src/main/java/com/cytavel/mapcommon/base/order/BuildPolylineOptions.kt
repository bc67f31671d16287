/*
 * Turns a list of track points into polyline options styled with the route line width and the
 * fragment's texture.
 */
package com.cytavel.mapcommon.base.order

import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.PolylineOptions
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.mapcommon.ui.route.RouteFactoryGD

/**
 * 轨迹线
 */
internal fun buildPolylineOptions(pointList: List<HLLatLonPoint>, fragment: VehiclePaxOrderDetailsMapFragment): PolylineOptions {
    val options = PolylineOptions()
    // Vertices keep list order; an empty list gives options with no points.
    for (point in pointList) {
        options.add(LatLng(point.lat, point.lng))
    }
    options.width(RouteFactoryGD.lineWidth)
    options.zIndex(-7f)
    options.customTexture = fragment.forwardTrackIcon()
    return options
}
