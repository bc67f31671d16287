/*
 * Converts a route end to AMap's LatLonPoint and leaves out its icon.
 */
package com.cytavel.mapbundle.routesearch.utils

import com.amap.api.services.core.LatLonPoint
import com.cytavel.mapbundle.routesearch.entity.RouteSearchPoint

fun RouteSearchPoint.toLatLonPoint(): LatLonPoint = LatLonPoint(lat, lng)
