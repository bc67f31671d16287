package com.cytavel.middle.poi_bundle

import android.content.Context
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.BusinessArea
import com.amap.api.services.geocoder.RegeocodeAddress
import com.cytavel.map.manager.HLMapLbsManager
import com.cytavel.map.model.base.HLLBSErrorInfo
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.model.geo.HLGeoCodeQuery
import com.cytavel.map.model.regeo.HLReGeoCodeQuery
import com.cytavel.middle.poi_bundle.manager.PoiMapManager

/**
 * The map pages' geocoding: a city's point through the LBS manager, and the address at a point
 * through PoiMapManager's signed gateway call. [scene] names the caller in the query.
 */
object PoiLbsManager {

    /** errorCode is 10000 (the web geocoder's OK) when a point was found. */
    suspend fun geocode(context: Context, address: String, city: String, scene: String): PoiGeoResult {
        val result = HLMapLbsManager.getGeoAddress(context, HLGeoCodeQuery().apply {
            this.address = address
            this.city = city
        })
        val point = result.points.firstOrNull()
        val code = if (point != null) 10000 else result.errorInfo?.errorCode ?: -1
        return PoiGeoResult(HLLBSErrorInfo(code, scene), point?.let { PoiGeoAddress(LatLonPoint(it.lat, it.lng)) })
    }

    /** errorCode is 0 when the gateway answered an address, else -1 with no address. */
    suspend fun getRegeocodeResult(context: Context, lat: Double, lng: Double, radius: Float, scene: String): PoiReGeoResult {
        val query = HLReGeoCodeQuery().apply {
            point = HLLatLonPoint(lat, lng)
            this.radius = radius
            businessIdentify = scene
        }
        val address = PoiMapManager.getRegeoCodeAddress(lng, lat)
        return PoiReGeoResult(HLLBSErrorInfo(if (address != null) 0 else -1), query, address?.let { PoiReGeoAddress(it) })
    }
}

class PoiGeoResult(val errorInfo: HLLBSErrorInfo?, val geoAddress: PoiGeoAddress?)

class PoiGeoAddress(val latLonPoint: LatLonPoint)

class PoiReGeoResult(val errorInfo: HLLBSErrorInfo?, val reGeoQuery: HLReGeoCodeQuery?, val reGeoAddress: PoiReGeoAddress?)

/** A reverse-geocoded address: [pois] around the point, nearest first. */
class PoiReGeoAddress(address: RegeocodeAddress) {
    val formatAddress: String = address.formatAddress ?: ""
    val cityCode: String = address.cityCode ?: ""
    val adCode: String = address.adCode ?: ""
    val district: String = address.district ?: ""
    val cityName: String = address.city ?: ""
    val pois: List<PoiReGeoPoi> = address.pois.orEmpty().map { PoiReGeoPoi(it.title ?: "", it.poiId ?: "") }
    val businessAreas: List<BusinessArea> = address.businessAreas.orEmpty()
}

class PoiReGeoPoi(val name: String, val poiID: String)
