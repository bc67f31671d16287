/*
 * Calls the web location services through HLMapLbsRepo. Each manager packs the query into an arg0
 * payload, signs it with HLWebLbsManager.signed using the query's appKey and secretKey, sends it,
 * and fills the same result types the AMap managers return. Response data is copied only when the
 * response reports success, while the error info is set from the response code and message in
 * every case. Web routes arrive as polyline strings, which are rebuilt into AMap DrivePath and
 * WalkPath objects. A fetched black list replaces the list in force in HLBlackList.
 */
package com.cytavel.map.manager

import android.content.Context
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.DrivePath
import com.amap.api.services.route.DriveStep
import com.amap.api.services.route.WalkPath
import com.amap.api.services.route.WalkStep
import com.cytavel.map.model.base.HLLBSErrorInfo
import com.cytavel.map.model.blacklist.BlackListItem
import com.cytavel.map.model.blacklist.HLBlackList
import com.cytavel.map.model.blacklist.HLBlackListQuery
import com.cytavel.map.model.blacklist.HLBlackListResult
import com.cytavel.map.model.drivepoint.HLDrivePointQuery
import com.cytavel.map.model.drivepoint.HLDrivePointResult
import com.cytavel.map.model.geo.HLGeoCodeQuery
import com.cytavel.map.model.geo.HLGeoCodeResult
import com.cytavel.map.model.net.api.HLDrivePointRequest
import com.cytavel.map.model.net.api.HLDriveRouteByIdRequest
import com.cytavel.map.model.net.api.HLDriveRouteRequest
import com.cytavel.map.model.net.api.HLGeoCodeRequest
import com.cytavel.map.model.net.api.HLLBSBlackListRequest
import com.cytavel.map.model.net.api.HLPoiSearchRequest
import com.cytavel.map.model.net.api.HLRecommendRequest
import com.cytavel.map.model.net.api.HLWalkRouteRequest
import com.cytavel.map.model.net.repo.HLMapLbsRepo
import com.cytavel.map.model.poi.HLPoiErrorInfo
import com.cytavel.map.model.poi.HLPoiItem
import com.cytavel.map.model.poi.HLPoiQueryParams
import com.cytavel.map.model.poi.HLPoiWebResult
import com.cytavel.map.model.poi.PoiData
import com.cytavel.map.model.poi.SmartPoiArg0
import com.cytavel.map.model.recommend.HLRecommendPointQuery
import com.cytavel.map.model.recommend.HLRecommendPointResult
import com.cytavel.map.model.route.HLDriveRouteByIdResult
import com.cytavel.map.model.route.HLDriveRouteQuery
import com.cytavel.map.model.route.HLDriveRouteResult
import com.cytavel.map.model.route.HLRideRouteQuery
import com.cytavel.map.model.route.HLRideRouteResult
import com.cytavel.map.model.route.HLWalkRouteQuery
import com.cytavel.map.model.route.HLWalkRouteResult
import com.cytavel.map.model.route.RouteArg0
import com.cytavel.map.model.route.WebRoutePath
import com.cytavel.map.model.route.toLngLat
import com.cytavel.map.model.track.HLBaseTrackQuery
import com.cytavel.map.model.track.HLDriverTrackQuery
import com.cytavel.map.model.track.HLDriverTrackResult
import com.cytavel.map.model.track.HLTrackByIdResult
import com.cytavel.map.utils.stringToDouble
import com.cytavel.networking.http.core.HiResponse

/**
 * A null message becomes empty; the code is passed on exactly as the response gives it, including
 * on success.
 */
private fun HiResponse<*>.errorInfo() = HLLBSErrorInfo(code, msg ?: "")

/** The web service's list of callers sent to the web reverse geocode. */
object HLWebBlackListManager {
    suspend fun queryBlackList(query: HLBlackListQuery): HLBlackListResult {
        // The list call takes no parameters, so arg0 is the JSON of an empty map, and that JSON is
        // still signed.
        val request = HLWebLbsManager.signed(HLLBSBlackListRequest(), mapOf<String, String>(), query.appKey, query.secretKey)
        val response = HLMapLbsRepo.getBlackListResult(request)
        val result = HLBlackListResult()
        // On failure the result's list stays empty and the list in force is left as it was.
        if (response.isSuccess) {
            result.blackList = response.data?.blackList ?: arrayListOf()
            // This replaces the whole list in force, so a successful empty answer clears it and
            // afterwards no call matches.
            updateBlackList(result.blackList)
        }
        result.errorInfo = response.errorInfo()
        return result
    }

    fun updateBlackList(blackList: List<BlackListItem>) {
        HLBlackList.update(blackList)
    }
}

object HLDrivePointManager {
    suspend fun queryDrivePoints(query: HLDrivePointQuery): HLDrivePointResult {
        // The point and radius go into arg0 under these keys, as the JSON of the map.
        val request = HLWebLbsManager.signed(
            HLDrivePointRequest(), mapOf("point" to query.point, "radius" to query.radius), query.appKey, query.secretKey
        )
        val response = HLMapLbsRepo.getDrivePointResult(request)
        return HLDrivePointResult().apply {
            drivePointQuery = query
            // On failure drivePoints keeps its empty default; the geocode and recommendation calls
            // below work the same way.
            if (response.isSuccess) drivePoints = response.data?.points ?: arrayListOf()
            errorInfo = response.errorInfo()
        }
    }
}

object HLWebGeoCodeManager {
    suspend fun getGeoAddress(query: HLGeoCodeQuery): HLGeoCodeResult {
        val request = HLWebLbsManager.signed(
            HLGeoCodeRequest(), mapOf("address" to query.address, "city" to query.city), query.appKey, query.secretKey
        )
        val response = HLMapLbsRepo.getGeoCodeResult(request)
        return HLGeoCodeResult().apply {
            geoQuery = query
            if (response.isSuccess) points = response.data?.points ?: arrayListOf()
            errorInfo = response.errorInfo()
        }
    }
}

object HLWebRecommendManager {
    suspend fun getRecommendPoints(query: HLRecommendPointQuery): HLRecommendPointResult {
        val request = HLWebLbsManager.signed(
            HLRecommendRequest(), mapOf("point" to query.point, "radius" to query.radius), query.appKey, query.secretKey
        )
        val response = HLMapLbsRepo.getRecommendPointResult(request)
        return HLRecommendPointResult().apply {
            recommendQuery = query
            // The service's recommendStopsResultList becomes recommendPoints, and a missing list
            // gives an empty one.
            if (response.isSuccess) recommendPoints = response.data?.recommendStopsResultList ?: arrayListOf()
            errorInfo = response.errorInfo()
        }
    }
}

/** POI search inside a geofence. */
object HLWebGeofenceManager {
    suspend fun getGeofenceSearchResult(query: HLPoiQueryParams): HLPoiWebResult {
        // Only the type, geofence, city, keyword and page size are sent. The query's pageNum,
        // location and sort flag are not part of this request.
        val arg0 = SmartPoiArg0().apply {
            type = query.useType
            geofenceId = query.geofenceId
            city = query.cityCode
            keywords = listOf(query.keyWord)
            offset = query.pageSize
        }
        // method is overwritten after signing. The signature covers only arg0, the timestamp and
        // the secret key, so this order does not change the signature.
        val request = HLWebLbsManager.signed(HLPoiSearchRequest(), arg0, query.appKey, query.secretKey)
        request.method = "geofenceSearch"
        val response = HLMapLbsRepo.getGeofenceSearchResult(request)
        return HLPoiWebResult().apply {
            if (response.isSuccess) {
                // POIs without a usable "lng,lat" location become empty items instead of being
                // dropped, so the list keeps the service's count and order.
                pois = response.data?.data?.pois?.map { PoiData.convertServicePoiData(it) ?: HLPoiItem() } ?: arrayListOf()
            }
            // Built directly from code and msg, because the POI result has its own error type.
            errorInfo = HLPoiErrorInfo(response.code, response.msg ?: "")
        }
    }
}

/** Drive and walk routes planned by the web service. */
object HLWebRouteManager {

    /**
     * polyline is "lng,lat;lng,lat", longitude first, and each pair is swapped into
     * LatLonPoint(lat, lng). For example, "116.4,39.9;116.5,40.0" gives (39.9, 116.4) and (40.0,
     * 116.5). Pieces that do not split into exactly two parts are skipped, so an empty or null
     * polyline yields an empty list.
     */
    private fun WebRoutePath.points(): List<LatLonPoint> = polyline.orEmpty().split(";").mapNotNull { pair ->
        pair.split(",").takeIf { it.size == 2 }?.let { LatLonPoint(it[1].stringToDouble(), it[0].stringToDouble()) }
    }

    /**
     * The whole route becomes a single DriveStep holding every point; per-step fields beyond the
     * polyline are not filled.
     */
    private fun WebRoutePath.toDrivePath() = DrivePath().also { path ->
        path.distance = distance
        path.duration = duration
        path.steps = listOf(DriveStep().also { it.polyline = points() })
    }

    private fun WebRoutePath.toWalkPath() = WalkPath().also { path ->
        path.distance = distance
        path.duration = duration
        path.steps = listOf(WalkStep().also { it.polyline = points() })
    }

    /**
     * Waypoints keep their order. Missing endpoints stay null here rather than defaulting to (0,
     * 0) as in the AMap manager.
     */
    private fun arg0(query: HLDriveRouteQuery) = RouteArg0().apply {
        origin = query.fromPoint?.toLngLat()
        destination = query.toPoint?.toLngLat()
        waypoints = query.passedPoints?.map { it.toLngLat() }
        plateNumber = query.plateNumber
    }

    suspend fun getDriveRoute(query: HLDriveRouteQuery): HLDriveRouteResult {
        val request = HLWebLbsManager.signed(HLDriveRouteRequest(), arg0(query), query.appKey, query.secretKey)
        val response = HLMapLbsRepo.getDriveRoute(request)
        return HLDriveRouteResult().apply {
            driveRouteQuery = query
            if (response.isSuccess) drivePath = response.data?.data?.paths?.map { it.toDrivePath() } ?: arrayListOf()
            errorInfo = response.errorInfo()
        }
    }

    suspend fun getDriveRouteById(query: HLDriveRouteQuery): HLDriveRouteByIdResult {
        // Only the route id is sent; the query's endpoints and waypoints are not used by this
        // call.
        val arg0 = RouteArg0().apply { routeId = query.driveRouteId }
        val request = HLWebLbsManager.signed(HLDriveRouteByIdRequest(), arg0, query.appKey, query.secretKey)
        val response = HLMapLbsRepo.getDriveRouteById(request)
        return HLDriveRouteByIdResult().apply {
            driveRouteQuery = query
            if (response.isSuccess) drivePath = response.data?.data?.paths?.map { it.toDrivePath() } ?: arrayListOf()
            errorInfo = response.errorInfo()
        }
    }

    suspend fun getWalkRoute(query: HLWalkRouteQuery): HLWalkRouteResult {
        // Walk routes send only the two endpoints, with no waypoints or plate number.
        val arg0 = RouteArg0().apply {
            origin = query.fromPoint?.toLngLat()
            destination = query.toPoint?.toLngLat()
        }
        val request = HLWebLbsManager.signed(HLWalkRouteRequest(), arg0, query.appKey, query.secretKey)
        val response = HLMapLbsRepo.getWalkRoute(request)
        return HLWalkRouteResult().apply {
            walkRouteQuery = query
            if (response.isSuccess) walkPath = response.data?.data?.paths?.map { it.toWalkPath() } ?: arrayListOf()
            errorInfo = response.errorInfo()
        }
    }
}

/** Track loading: a track by id, or the driver's track of an order. */
suspend fun HLBaseTrackQuery.loadTrackById(): HLTrackByIdResult = HLWebTrackManager.getTrackByIdResult(this)

/**
 * Hands the query itself to HLWebTrackManager and returns its result unchanged.
 */
suspend fun HLDriverTrackQuery.loadDriverTrack(): HLDriverTrackResult = HLWebTrackManager.getDriverTrackResult(this)

/** Ride routes are planned by AMap. */
suspend fun HLRideRouteQuery.loadRideRoute(context: Context): HLRideRouteResult = HLGDRouteManager.getRideRoute(context, this)
