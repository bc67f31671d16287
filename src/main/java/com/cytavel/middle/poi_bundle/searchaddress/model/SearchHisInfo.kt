package com.cytavel.middle.poi_bundle.searchaddress.model

import java.io.Serializable

/** A place from the search history, handed to the search page as the route's start. */
class SearchHisInfo : Serializable {
    var name: String? = null
    var address: String? = null
    var type: String? = null
    var distance: Int = 0
    var lng: Double = 0.0
    var lat: Double = 0.0
    var adCode: String? = null
    var adName: String? = null
    var cityCode: String? = null
    var cityName: String? = null
    var poiId: String? = null
    var inCity: Boolean = false
}
