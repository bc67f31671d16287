/*
 * Runs the sparrow POI service's map searches and geocoding through the LBS manager, and answers
 * each one through the service entity's callback as plain maps the Flutter pages read. The three
 * keyword searches differ only in which LBS manager call they make. All three hand their result to
 * answerPois, which turns each POI into a SearchResultItem map and adds the keyword, city and
 * error fields. The geocode and reverse-geocode calls answer null when nothing is found.
 * PoiChangerListenerHolder keeps one page config at a time for other code to read.
 */
package com.cytavel.middle.poi_bundle

import android.content.Context
import com.cytavel.map.manager.HLMapLbsManager
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.model.geo.HLGeoCodeQuery
import com.cytavel.map.model.poi.HLPoiQueryParams
import com.cytavel.map.model.poi.HLPoiResult
import com.cytavel.map.model.regeo.HLReGeoCodeQuery
import com.cytavel.middle.poi_bundle.search.model.PoiInitConfig
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchResultItem
import com.cytavel.sparrow_gateway.entity.ServiceEntity

/** The config of the POI search page now open: its listener takes the page's map clicks. */
object PoiChangerListenerHolder {
    /**
     * Only one config is held at a time: a later set replaces it, and set(null) clears it.
     */
    private var config: PoiInitConfig? = null

    fun get(): PoiInitConfig? = config

    fun set(config: PoiInitConfig?) {
        this.config = config
    }
}

/** Geofence search when the query names a geofence, else the smart search. */
internal suspend fun PoiSparrowService.carPoolPoiSearchCoroutine(serviceEntity: ServiceEntity, query: HLPoiQueryParams, keyWord: String, city: String) {
    val context = serviceEntity.applicationContext
    // A non-empty geofenceId picks the geofence search. An empty one falls back to the general POI
    // search.
    val result = if (query.geofenceId.isNotEmpty()) HLMapLbsManager.getGeofenceSearchResult(context, query)
    else HLMapLbsManager.getPoiSearchResult(context, query)
    answerPois(serviceEntity, result, keyWord, city)
}

/**
 * Keyword search. It gives the same answer shape as the other searches, using the LBS manager's
 * keyword call.
 */
internal suspend fun PoiSparrowService.poiSearchCoroutine(serviceEntity: ServiceEntity, query: HLPoiQueryParams, keyWord: String, city: String) =
    answerPois(serviceEntity, HLMapLbsManager.getPoiSearchByKeyWords(serviceEntity.applicationContext, query), keyWord, city)

/**
 * Same as the keyword search but uses getPoiSearchResult, which carPoolPoiSearchCoroutine also
 * uses when no geofence is named.
 */
internal suspend fun PoiSparrowService.poiSearchHLCoroutine(serviceEntity: ServiceEntity, query: HLPoiQueryParams, keyWord: String, city: String) =
    answerPois(serviceEntity, HLMapLbsManager.getPoiSearchResult(serviceEntity.applicationContext, query), keyWord, city)

/** Answers {keyWord, cityCode, pois: [SearchResultItem maps], errorCode, errorMsg}; the keyword lets the page drop stale answers. */
private fun answerPois(serviceEntity: ServiceEntity, result: HLPoiResult?, keyWord: String, city: String) {
    // A null result or null poiItems gives an empty pois list rather than a missing one.
    val pois = result?.poiItems.orEmpty().map {
        // Coordinates go as text. cityCode is the requested city, not the POI's own, and addr
        // keeps its empty default.
        SearchResultItem(detailAddr = it.name, distance = it.distance, poiLon = it.longitude.toString(),
            poiLat = it.latitude.toString(), cityCode = city, poiType = it.typeDes, poiId = it.poiId).toMap()
    }
    // errorCode is 0 when the result carries no error info, so a null result answers an empty
    // list, code 0 and a null errorMsg.
    serviceEntity.callback.onCallback(mapOf("keyWord" to keyWord, "cityCode" to city, "pois" to pois,
        "errorCode" to (result?.errorInfo?.errorCode ?: 0), "errorMsg" to result?.errorInfo?.errorInfo))
}

/** Answers the first point found for the address ({lat, lon}), or null. */
internal suspend fun PoiSparrowService.getGeocodeResultCoroutine(serviceEntity: ServiceEntity, address: String, city: String) {
    val result = HLMapLbsManager.getGeoAddress(serviceEntity.applicationContext, HLGeoCodeQuery().apply {
        this.address = address
        this.city = city
    })
    // Only the first point is answered. With no points, the callback gets null.
    serviceEntity.callback.onCallback(result.points.firstOrNull()?.let { mapOf("lat" to it.lat, "lon" to it.lng) })
}

/** Answers the address at the point (within range metres) with the POIs around it, or null. */
internal suspend fun PoiSparrowService.getRegeocodeResultCoroutine(context: Context, lat: Double, lon: Double, range: Float, serviceEntity: ServiceEntity) {
    // Uses the passed context, not the service entity's. A null result or a null reGeoAddress
    // answers null.
    val address = HLMapLbsManager.getReGeoAddress(context, HLReGeoCodeQuery().apply {
        point = HLLatLonPoint(lat, lon)
        radius = range
    })?.reGeoAddress
    serviceEntity.callback.onCallback(address?.let {
        // Each POI takes the address's own cityCode and cityName, unlike answerPois, which uses
        // the requested city. Null pois give an empty list.
        mapOf("formatAddress" to it.formatAddress, "province" to it.province, "cityName" to it.cityName,
            "cityCode" to it.cityCode, "district" to it.district, "adCode" to it.adCode,
            "pois" to it.pois.orEmpty().map { p ->
                SearchResultItem(detailAddr = p.name, distance = p.distance, poiLon = p.longitude.toString(),
                    poiLat = p.latitude.toString(), cityCode = it.cityCode, cityName = it.cityName,
                    poiType = p.typeDes, poiId = p.poiId).toMap()
            })
    })
}
