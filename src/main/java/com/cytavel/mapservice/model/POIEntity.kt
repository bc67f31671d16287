package com.cytavel.mapservice.model

import java.io.Serializable

/**
 * A POI handed between the POI map service and its callers.
 */
data class POIEntity(
    var mapLat: Double = 0.0,
    var mapLon: Double = 0.0,
    var lon: Double = 0.0,
    var lat: Double = 0.0,
    var longAddr: String = "",
    var shortAddr: String = "",
    var cityCode: String = "",
    var cityName: String = "",
    var adCode: String = "",
    var adName: String = "",
    var poiId: String = "",
    var poiType: String? = "",
    var recommend: Boolean = false
) : Serializable
