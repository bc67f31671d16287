package com.cytavel.vehiclemap.component.route

/**
 * A point of a drive path: step, then TMC segment (or polyline point when there is no TMC), then
 * point within that segment.
 */
data class RoutePointIndex(
    var stepIndex: Int = 0,
    var innerIndex: Int = 0,
    var innerLastIndex: Int = 0
)
