/*
 * Holds one point of interest as mutable fields, each with a non-null default.
 */
package com.cytavel.fmap.protocol.map.beans.location

class HBFMapPoiItem {
    var latitude = 0.0
    var longitude = 0.0
    var adCode = ""
    var adName = ""
    var businessArea = ""
    var cityCode = ""
    var cityName = ""
    /**
     * Stays -1 when no distance has been set.
     */
    var distance = -1
    var poiID = ""
    var subPois: MutableList<HBFMapSubPoiItem> = mutableListOf()
    var typeCode = ""
    var type = ""
    var name = ""
    var address = ""
}
