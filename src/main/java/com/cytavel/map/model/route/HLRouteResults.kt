package com.cytavel.map.model.route

import com.amap.api.services.route.DrivePath
import com.amap.api.services.route.RidePath
import com.amap.api.services.route.WalkPath
import com.cytavel.map.model.base.HLLBSErrorInfo
import com.cytavel.map.model.base.HLLatLonPoint

/** A ride route request (planned by AMap). */
class HLRideRouteQuery {
    var appKey: String = ""
    var secretKey: String = ""
    var fromPoint: HLLatLonPoint? = null
    var toPoint: HLLatLonPoint? = null
}

/** The drive routes found, best first. */
open class HLDriveRouteResult {
    var driveRouteQuery: HLDriveRouteQuery? = null
    var drivePath: List<DrivePath?> = arrayListOf()
    var errorInfo: HLLBSErrorInfo? = null
}

/** The drive route the web service kept under an id. */
class HLDriveRouteByIdResult : HLDriveRouteResult()

class HLWalkRouteResult {
    var walkRouteQuery: HLWalkRouteQuery? = null
    var walkPath: List<WalkPath?> = arrayListOf()
    var errorInfo: HLLBSErrorInfo? = null
}

class HLRideRouteResult {
    var rideRouteQuery: HLRideRouteQuery? = null
    var ridePath: List<RidePath?> = arrayListOf()
    var errorInfo: HLLBSErrorInfo? = null
}

/** The request a route search is tracked with. */
data class HLUbtRouteSearchParams(
    val source: String = "",
    val routeType: String = "",
    val fromPoint: HLLatLonPoint? = null,
    val toPoint: HLLatLonPoint? = null,
    val passedPoints: List<HLLatLonPoint>? = null
)
