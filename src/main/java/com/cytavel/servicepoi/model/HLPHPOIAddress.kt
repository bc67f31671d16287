package com.cytavel.servicepoi.model

import java.io.Serializable

/** An address the POI pages hand back: coordinates and distance as text, [isFromMap] when picked on the map. */
data class HLPHPOIAddress(
    var longAddr: String? = null,
    var shortAddr: String? = null,
    var distance: String? = null,
    var longitude: String? = null,
    var latitude: String? = null,
    var adCode: String? = null,
    var adName: String? = null,
    var cityCode: String? = null,
    var cityName: String? = null,
    var poiType: String? = null,
    var poiId: String? = null,
    var recommend: Boolean = false,
    var businessArea: String? = null,
    var addrType: Int? = null,
    var isFromMap: Boolean = false
) : Serializable
