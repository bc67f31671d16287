/*
 * Plain holders for a search-history destination, sent as the JSON list that
 * SetHistoryDestinationRequest carries.
 */
package com.cytavel.middle.poi_bundle.searchaddress.model

/** A destination saved to the search history. */
class HistoryDestinationInfo {
    var adcode: String? = null
    var address: String? = null
    var city: String? = null
    var citycode: String? = null
    var distance: Int = 0
    var name: String? = null
    var type: String? = null
    var uid: String? = null
    /**
     * Null when no point is set; once set, latitude and longitude default to 0.0.
     */
    var location: HistoryDestinationLocation? = null
}

class HistoryDestinationLocation {
    var latitude: Double = 0.0
    var longitude: Double = 0.0
}
