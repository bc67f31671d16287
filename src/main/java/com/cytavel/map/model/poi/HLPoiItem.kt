package com.cytavel.map.model.poi

import java.io.Serializable

/**
 * One POI near a point or found by a search.
 */
class HLPoiItem : Serializable {
    var poiId: String = ""
    var name: String = ""
    var typeDes: String = ""
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var distance: Int = 0
}
