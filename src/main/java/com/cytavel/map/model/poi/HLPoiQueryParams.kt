package com.cytavel.map.model.poi

import java.io.Serializable

/**
 * A POI search. [poiSearchType] picks the source ("poi_search_amap_key_word",
 * "poi_search_hello_smart", "poi_search_hello_key_word"); [useType] "SEARCH_BY_GEOFENCE_ID" searches
 * inside the geofence [geofenceId].
 */
class HLPoiQueryParams : Serializable {
    var appKey: String = ""
    var secretKey: String = ""
    var poiSearchType: String = "poi_search_amap_key_word"
    var keyWord: String = ""
    var ctgr: String = ""
    var cityCode: String = ""
    var locationCity: String = ""
    var pageNum: Int = 1
    var pageSize: Int = 20
    var cityLimit: Boolean = false
    var requireSubPoi: Boolean = false
    var distanceSort: Boolean = true
    val isDistanceSort: Boolean get() = distanceSort
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var distance: Int = -1
    var apiABType: String = ""
    var geofenceId: String = ""
    var useType: String = ""
}

/** A POI search answer. */
class HLPoiResult : Serializable {
    var poiQueryParams: HLPoiQueryParams? = null
    var poiItems: List<HLPoiItem> = arrayListOf()
    var errorInfo: HLPoiErrorInfo? = null
}

/** What a web POI search gives back. */
class HLPoiWebResult {
    var pois: List<HLPoiItem> = arrayListOf()
    var errorInfo: HLPoiErrorInfo? = null
}

/** The code and message a POI search ended with (0: no error). */
data class HLPoiErrorInfo(var errorCode: Int = 0, var errorInfo: String = "") : Serializable

/** The search parameters a POI search is tracked with. */
data class HLUbtPoiParams(
    val source: String = "",
    val keyWord: String = "",
    val useType: String = "",
    val geofenceId: String = "",
    val cityCode: String = "",
    val pageSize: Int = 0,
    val cityLimit: Boolean = false,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val isRequireSubPoi: Boolean = false,
    val isDistanceSort: Boolean = false
)

/** The outcome a map call is tracked with: its error code and how long it took (ms). */
data class HLUbtPoiResponse(val errorCode: Int = 0, val duration: Long = 0)
