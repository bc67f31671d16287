/*
 * Wraps AMap's blocking search SDK as suspend functions. Each manager builds an AMap query from
 * the map model, runs it through amap on the IO dispatcher, and copies the answer into the
 * matching HL result type. Because amap catches every Exception and turns it into an
 * HLLBSErrorInfo, a failed search still returns a result object, with empty or null data. Each
 * result carries back the caller's query object. A missing point in a reverse geocode or route
 * query falls back to (0, 0).
 */
package com.cytavel.map.manager

import android.content.Context
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.poisearch.PoiSearch
import com.amap.api.services.route.RouteSearch
import com.cytavel.map.model.base.HLLBSErrorInfo
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.model.geo.HLGeoCodeQuery
import com.cytavel.map.model.geo.HLGeoCodeResult
import com.cytavel.map.model.poi.HLPoiErrorInfo
import com.cytavel.map.model.poi.HLPoiItem
import com.cytavel.map.model.poi.HLPoiQueryParams
import com.cytavel.map.model.poi.HLPoiResult
import com.cytavel.map.model.regeo.HLReGeoAddress
import com.cytavel.map.model.regeo.HLReGeoCodeQuery
import com.cytavel.map.model.regeo.HLAoiItem
import com.cytavel.map.model.regeo.HLReGeoCodeResult
import com.cytavel.map.model.route.HLDriveRouteQuery
import com.cytavel.map.model.route.HLDriveRouteResult
import com.cytavel.map.model.route.HLRideRouteQuery
import com.cytavel.map.model.route.HLRideRouteResult
import com.cytavel.map.model.route.HLWalkRouteQuery
import com.cytavel.map.model.route.HLWalkRouteResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs an AMap search off the main thread; its AMapException becomes the error info. */
private suspend fun <T> amap(call: () -> T): Pair<T?, HLLBSErrorInfo> = withContext(Dispatchers.IO) {
    // A success is code 0 with an empty message. An AMap failure keeps the SDK's own code and
    // message, and any other exception gets -1, so errorCode alone tells the three cases apart.
    try {
        call() to HLLBSErrorInfo(0, "")
    } catch (e: AMapException) {
        null to HLLBSErrorInfo(e.errorCode, e.errorMessage ?: "")
    } catch (e: Exception) {
        null to HLLBSErrorInfo(-1, e.message ?: "")
    }
}

/**
 * AMap's LatLonPoint also takes latitude first, so the fields pass straight across.
 */
private fun HLLatLonPoint.toAMap() = LatLonPoint(lat, lng)

/**
 * Null text becomes empty and a missing point becomes (0.0, 0.0), so an HLPoiItem built here holds
 * no nulls.
 */
private fun PoiItem.toHL() = HLPoiItem().also {
    it.poiId = poiId ?: ""
    it.name = title ?: ""
    it.typeDes = typeDes ?: ""
    it.latitude = latLonPoint?.latitude ?: 0.0
    it.longitude = latLonPoint?.longitude ?: 0.0
    it.distance = distance
}

/** Reverse geocode by AMap; the query's status is "1" on an answer, "3" on an error. */
object HLGDReGeoManager {
    suspend fun getReGeoCodeResult(context: Context, query: HLReGeoCodeQuery): HLReGeoCodeResult {
        // A query without a point searches around (0, 0) rather than failing early.
        val point = query.point ?: HLLatLonPoint()
        val (address, error) = amap {
            // The SDK call blocks, which is why it runs inside amap; GeocodeSearch.AMAP gives the
            // point's coordinate type.
            GeocodeSearch(context).getFromLocation(RegeocodeQuery(point.toAMap(), query.radius, GeocodeSearch.AMAP))
        }
        // The caller's query object is changed in place, so the caller sees the status as well as
        // the result.
        query.status = if (address != null) "1" else "3"
        return HLReGeoCodeResult().apply {
            reGeoQuery = query
            errorInfo = error
            // aoiItems and reGeoAddress stay null when the search failed, while errorInfo holds
            // the outcome either way.
            aoiItems = address?.aois?.map { HLAoiItem(it.aoiName ?: "", it.aoiArea ?: 0f) }
            reGeoAddress = address?.let { a ->
                HLReGeoAddress().apply {
                    formatAddress = a.formatAddress ?: ""
                    province = a.province ?: ""
                    cityName = a.city ?: ""
                    cityCode = a.cityCode ?: ""
                    district = a.district ?: ""
                    adCode = a.adCode ?: ""
                    // Unlike the other address fields, street and streetNumber stay null when AMap
                    // gives no street number.
                    street = a.streetNumber?.street
                    streetNumber = a.streetNumber?.number
                    pois = a.pois?.mapTo(ArrayList()) { it.toHL() }
                }
            }
        }
    }
}

object HLGDGeoManager {
    suspend fun getGeoAddress(context: Context, query: HLGeoCodeQuery): HLGeoCodeResult {
        val (addresses, error) = amap { GeocodeSearch(context).getFromLocationName(GeocodeQuery(query.address, query.city)) }
        return HLGeoCodeResult().apply {
            geoQuery = query
            errorInfo = error
            // Matches without a point are dropped, and a failed search gives an empty list, never
            // null.
            points = addresses?.mapNotNull { a -> a.latLonPoint?.let { HLLatLonPoint(it.latitude, it.longitude) } } ?: arrayListOf()
        }
    }
}

/** POI searches by AMap: around the query's point, or by keyword only. */
object HLGDPoiManager {
    private suspend fun search(context: Context, query: HLPoiQueryParams, around: Boolean): HLPoiResult {
        val (found, error) = amap {
            val amapQuery = PoiSearch.Query(query.keyWord, query.ctgr, query.cityCode).apply {
                pageSize = query.pageSize
                pageNum = query.pageNum
                cityLimit = query.cityLimit
                requireSubPois(query.requireSubPoi)
                isDistanceSort = query.distanceSort
                // The point is sent only when both coordinates are above zero; for example, (0.0,
                // 116.4) sends no location.
                if (query.latitude > 0 && query.longitude > 0) location = LatLonPoint(query.latitude, query.longitude)
            }
            PoiSearch(context, amapQuery).apply {
                // An around search also needs a positive distance. With the default distance of -1
                // no bound is set, so getPoiSearchResult then runs the same search as
                // getPoiSearchByKeyWords.
                if (around && query.latitude > 0 && query.longitude > 0 && query.distance > 0) {
                    bound = PoiSearch.SearchBound(LatLonPoint(query.latitude, query.longitude), query.distance)
                }
            }.searchPOI()
        }
        return HLPoiResult().apply {
            poiQueryParams = query
            poiItems = found?.pois?.map { it.toHL() } ?: arrayListOf()
            // The shared error info is copied into the POI-specific error type, field by field.
            errorInfo = HLPoiErrorInfo(error.errorCode, error.errorInfo)
        }
    }

    /**
     * Both entry points go through search and differ only in whether a search bound may be set.
     */
    suspend fun getPoiSearchResult(context: Context, query: HLPoiQueryParams): HLPoiResult = search(context, query, true)

    suspend fun getPoiSearchByKeyWords(context: Context, query: HLPoiQueryParams): HLPoiResult = search(context, query, false)
}

/** Drive, walk and ride routes by AMap. */
object HLGDRouteManager {
    /**
     * Missing endpoints become (0, 0) instead of failing.
     */
    private fun fromAndTo(from: HLLatLonPoint?, to: HLLatLonPoint?) =
        RouteSearch.FromAndTo((from ?: HLLatLonPoint()).toAMap(), (to ?: HLLatLonPoint()).toAMap())

    suspend fun getDriveRoute(context: Context, query: HLDriveRouteQuery): HLDriveRouteResult {
        val (found, error) = amap {
            // passedPoints map to AMap points in the same order, and a null list stays null.
            RouteSearch(context).calculateDriveRoute(
                RouteSearch.DriveRouteQuery(
                    fromAndTo(query.fromPoint, query.toPoint), query.mode,
                    query.passedPoints?.map { it.toAMap() }, null, ""
                )
            )
        }
        return HLDriveRouteResult().apply {
            driveRouteQuery = query
            // A failed search leaves an empty path list rather than null; the same holds for the
            // walk and ride routes below.
            drivePath = found?.paths ?: arrayListOf()
            errorInfo = error
        }
    }

    suspend fun getWalkRoute(context: Context, query: HLWalkRouteQuery): HLWalkRouteResult {
        val (found, error) = amap {
            // Walk and ride queries send only the two endpoints, with no mode or waypoints.
            RouteSearch(context).calculateWalkRoute(RouteSearch.WalkRouteQuery(fromAndTo(query.fromPoint, query.toPoint)))
        }
        return HLWalkRouteResult().apply {
            walkRouteQuery = query
            walkPath = found?.paths ?: arrayListOf()
            errorInfo = error
        }
    }

    suspend fun getRideRoute(context: Context, query: HLRideRouteQuery): HLRideRouteResult {
        val (found, error) = amap {
            RouteSearch(context).calculateRideRoute(RouteSearch.RideRouteQuery(fromAndTo(query.fromPoint, query.toPoint)))
        }
        return HLRideRouteResult().apply {
            rideRouteQuery = query
            ridePath = found?.paths ?: arrayListOf()
            errorInfo = error
        }
    }
}
