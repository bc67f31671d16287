/*
 * Mutable holder of track settings: the ids and keys start as empty strings, smoothing starts on,
 * and each instance gets its own route and endpoint config objects.
 */
package com.cytavel.mapcommon.common.model

class HLTrackInfo {
    var trackId: String = ""

    var bizType: String = ""

    var appKey: String = ""

    var secretKey: String = ""

    var trajectoryFitting: Boolean = true
        // 平滑轨迹，默认开启

    var routePlanConfig: HLRoutePlanConfig = HLRoutePlanConfig()
        // 路线配置

    var routePointConfig: HLRoutePointConfig = HLRoutePointConfig()
        // 起终点配置
}
