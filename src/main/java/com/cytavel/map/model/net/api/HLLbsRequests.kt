package com.cytavel.map.model.net.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * A location-service call: [arg0] is the JSON that is signed, [arg1] carries the app key,
 * timestamp and signature, [method] names the service method.
 */
open class HLLbsRequest : BaseApiModel() {
    var arg0: String? = null
    var arg1: Any? = null
    var method: String? = null
}

/** POI keyword and geofence searches (method poiSearch / geofenceSearch). */
@ActionValue("lbs.map.poiSearch")
class HLPoiSearchRequest : HLLbsRequest() {
    init {
        method = "poiSearch"
    }
}

/** Smart POI search around a point. */
@ActionValue("lbs.map.smartPoiSearch")
class HLPoiSmartSearchRequest : HLLbsRequest() {
    init {
        method = "smartPoiSearch"
    }
}

/** Reverse geocode. */
@ActionValue("lbs.map.reGeoCodingSearch")
class HLReGeoCodeRequest : HLLbsRequest() {
    init {
        method = "reGeoCodingSearch"
    }
}

/** Geocode of an address. */
@ActionValue("lbs.map.geoCodingSearch")
class HLGeoCodeRequest : HLLbsRequest() {
    init {
        method = "geoCodingSearch"
    }
}

/** A recorded track by id. */
@ActionValue("lbs.map.queryTrack")
class HLTrackByIdRequest : HLLbsRequest() {
    init {
        method = "queryTrack"
    }
}

/** The driver's track of an order. */
@ActionValue("lbs.map.sctxQueryDriverTrack")
class HLDriverTrackRequest : HLLbsRequest() {
    init {
        method = "sctxQueryDriverTrack"
    }
}

/** Smart pick-up point recommendation. */
@ActionValue("lbs.map.smartRecommend")
class HLSmartRecommendRequest : HLLbsRequest() {
    init {
        method = "smartRecommend"
    }
}

/** Pick-up point recommendation. */
@ActionValue("lbs.map.recommend")
class HLRecommendRequest : HLLbsRequest() {
    init {
        method = "recommend"
    }
}

/** The callers listed to use the web services. */
@ActionValue("lbs.map.blackList")
class HLLBSBlackListRequest : HLLbsRequest() {
    init {
        method = "blackList"
    }
}

/** Car stop points near a point. */
@ActionValue("lbs.map.drivePoint")
class HLDrivePointRequest : HLLbsRequest() {
    init {
        method = "drivePoint"
    }
}

/** Drive route. */
@ActionValue("lbs.map.driveRoute")
class HLDriveRouteRequest : HLLbsRequest() {
    init {
        method = "driveRoute"
    }
}

/** A drive route planned before, by id. */
@ActionValue("lbs.map.driveRouteById")
class HLDriveRouteByIdRequest : HLLbsRequest() {
    init {
        method = "driveRouteById"
    }
}

/** Ride route. */
@ActionValue("lbs.map.rideRoute")
class HLRideRouteRequest : HLLbsRequest() {
    init {
        method = "rideRoute"
    }
}

/** Walk route. */
@ActionValue("lbs.map.walkRoute")
class HLWalkRouteRequest : HLLbsRequest() {
    init {
        method = "walkRoute"
    }
}
