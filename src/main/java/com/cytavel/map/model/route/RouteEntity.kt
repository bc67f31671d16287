package com.cytavel.map.model.route

import com.cytavel.map.model.base.HLLatLonPoint

/** The arg0 of the web route calls: points as "lng,lat". */
class RouteArg0 {
    var origin: String? = null
    var destination: String? = null
    var waypoints: List<String>? = null
    var plateNumber: String? = null
    var routeId: String? = null
}

/** One route as the web service sends it: metres, seconds, the line as "lng,lat;lng,lat". */
class WebRoutePath {
    var routeId: String? = null
    var distance: Float = 0f
    var duration: Long = 0
    var polyline: String? = null
}

class WebRouteData {
    var paths: List<WebRoutePath>? = null
}

class DriveRouteEntity {
    var data: WebRouteData? = null
}

class DriveRouteByIdEntity {
    var data: WebRouteData? = null
}

class WalkRouteEntity {
    var data: WebRouteData? = null
}

class RideRouteEntity {
    var data: WebRouteData? = null
}

/** "lng,lat" of a point. */
fun HLLatLonPoint.toLngLat(): String = "$lng,$lat"
