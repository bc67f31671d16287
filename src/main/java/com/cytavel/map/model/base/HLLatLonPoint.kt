package com.cytavel.map.model.base

import java.io.Serializable

/**
 * A point in the map's coordinate system, latitude first.
 */
data class HLLatLonPoint(var lat: Double = 0.0, var lng: Double = 0.0) : Serializable
