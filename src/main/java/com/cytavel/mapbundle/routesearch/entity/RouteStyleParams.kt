package com.cytavel.mapbundle.routesearch.entity

/**
 * How a searched route's line is drawn.
 */
data class RouteStyleParams(var lineColor: Int, var lineWidth: Float)
