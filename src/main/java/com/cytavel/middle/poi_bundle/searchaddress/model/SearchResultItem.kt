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

    /** The item as the Flutter POI pages send and read it: one entry per field, under the field's name. */
    fun toMap(): Map<String, Any?> = mapOf("addr" to addr, "detailAddr" to detailAddr, "distance" to distance,
        "poiLon" to poiLon, "poiLat" to poiLat, "adCode" to adCode, "adName" to adName, "cityCode" to cityCode,
        "cityName" to cityName, "poiType" to poiType, "poiId" to poiId, "isSameRegion" to isSameRegion,
        "recommend" to recommend, "tag" to tag, "addrType" to addrType, "isOpen" to isOpen,
        "businessAreaName" to businessAreaName, "isInVehiclePolygon" to isInVehiclePolygon)

    companion object {
        /** Reads [toMap]'s form; a missing entry or one of another type keeps the field's default. */
        fun fromMap(map: Map<String, Any?>): SearchResultItem {
            fun str(key: String) = map[key]?.toString() ?: ""
            return SearchResultItem(str("addr"), str("detailAddr"), (map["distance"] as? Number)?.toInt() ?: 0,
                str("poiLon"), str("poiLat"), str("adCode"), str("adName"), str("cityCode"), str("cityName"),
                str("poiType"), str("poiId"), map["isSameRegion"] as? Boolean ?: false, map["recommend"] as? Boolean ?: false,
                str("tag"), (map["addrType"] as? Number)?.toInt(), map["isOpen"] as? Boolean ?: false,
                map["businessAreaName"] as? String, (map["isInVehiclePolygon"] as? Number)?.toInt() ?: 0)
        }
    }
}
