package com.cytavel.mapbundle.routesearch.entity

/**
 * A route end with the icon drawn there (0: the overlay's own icon).
 */
data class RouteSearchPoint(var lat: Double, var lng: Double, var iconRes: Int = 0)
