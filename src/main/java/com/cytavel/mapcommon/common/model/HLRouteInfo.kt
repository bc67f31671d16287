package com.cytavel.mapcommon.common.model

/** A route to draw between two points, with its end-marker icons. */
class HLRouteInfo {
    var routePlanConfig: HLRoutePlanConfig = HLRoutePlanConfig()

    var routePointConfig: HLRoutePointConfig = HLRoutePointConfig()
}
