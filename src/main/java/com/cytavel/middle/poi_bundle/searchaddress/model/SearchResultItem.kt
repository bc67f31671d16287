package com.cytavel.middle.poi_bundle.searchaddress.model

import java.io.Serializable

/** A chosen POI: [addr] the full address, [detailAddr] its short name, coordinates as text. */
data class SearchResultItem(
    val addr: String = "",
    val detailAddr: String = "",
    val distance: Int = 0,
    val poiLon: String = "",
    val poiLat: String = "",
    val adCode: String = "",
    val adName: String = "",
    val cityCode: String = "",
    val cityName: String = "",
    val poiType: String = "",
    val poiId: String = "",
    val isSameRegion: Boolean = false,
    val recommend: Boolean = false,
    val tag: String = "",
    val addrType: Int? = null,
    val isOpen: Boolean = false,
    val businessAreaName: String? = null,
    val isInVehiclePolygon: Int = 0
) : Serializable {
    val address get() = addr
    val name get() = detailAddr
    val lat get() = poiLat
    val lng get() = poiLon
    val type get() = poiType
}
