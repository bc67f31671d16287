/*
 * Wraps each location-service call in a suspend function. Each function builds a Call from the
 * request through HLMapNetClient.getLBSMapService(), then suspends in awaitWithCallback until the
 * result is ready. Every function takes the same two steps: create the call, then await it with
 * the caller's optional ApiCallback and handleResult = true. The object keeps no state of its own,
 * and getLBSMapService() is called again on every invocation. Callers must be inside a coroutine,
 * and each function returns whatever awaitWithCallback yields for its call.
 */
package com.cytavel.map.model.net.repo

import com.cytavel.map.model.blacklist.BlackListEntity
import com.cytavel.map.model.drivepoint.DrivePointEntity
import com.cytavel.map.model.geo.GeoCodeEntity
import com.cytavel.map.model.net.HLMapNetClient
import com.cytavel.map.model.net.api.HLDrivePointRequest
import com.cytavel.map.model.net.api.HLDriveRouteByIdRequest
import com.cytavel.map.model.net.api.HLDriveRouteRequest
import com.cytavel.map.model.net.api.HLDriverTrackRequest
import com.cytavel.map.model.net.api.HLGeoCodeRequest
import com.cytavel.map.model.net.api.HLLBSBlackListRequest
import com.cytavel.map.model.net.api.HLPoiSearchRequest
import com.cytavel.map.model.net.api.HLPoiSmartSearchRequest
import com.cytavel.map.model.net.api.HLReGeoCodeRequest
import com.cytavel.map.model.net.api.HLRecommendRequest
import com.cytavel.map.model.net.api.HLRideRouteRequest
import com.cytavel.map.model.net.api.HLSmartRecommendRequest
import com.cytavel.map.model.net.api.HLTrackByIdRequest
import com.cytavel.map.model.net.api.HLWalkRouteRequest
import com.cytavel.map.model.poi.PoiSearchEntity
import com.cytavel.map.model.recommend.RecommendEntity
import com.cytavel.map.model.recommend.SmartRecommendEntity
import com.cytavel.map.model.regeo.ReGeoCodeEntity
import com.cytavel.map.model.route.DriveRouteByIdEntity
import com.cytavel.map.model.route.DriveRouteEntity
import com.cytavel.map.model.route.RideRouteEntity
import com.cytavel.map.model.route.WalkRouteEntity
import com.cytavel.map.model.track.DriverTrackEntity
import com.cytavel.map.model.track.HLTrackByIdEntity
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.awaitWithCallback
import com.cytavel.networking.http.core.callback.ApiCallback

/**
 * Singleton with one wrapper per service method. Because the functions are expression bodies,
 * adding an endpoint means adding the matching service call and repeating the same
 * awaitWithCallback(callback, handleResult = true) tail. Names mostly mirror the service methods
 * they call. getSmartRecommendPointResult is the exception, since it calls
 * getSmartRecommendResult.
 */
object HLMapLbsRepo {
    /**
     * 获取LBS黑名单
     */
    suspend fun getBlackListResult(request: HLLBSBlackListRequest, callback: ApiCallback? = null) =
        HLMapNetClient.getLBSMapService().getBlackListResult(request).awaitWithCallback(callback, handleResult = true)

    /**
     * DriveService接口
     */
    suspend fun getDrivePointResult(request: HLDrivePointRequest, callback: ApiCallback? = null) =
        HLMapNetClient.getLBSMapService().getDrivePointResult(request).awaitWithCallback(callback, handleResult = true)

    /**
     * Driving route request. The callback defaults to null, so a caller that only needs the
     * returned value can omit it.
     */
    suspend fun getDriveRoute(request: HLDriveRouteRequest, callback: ApiCallback? = null) =
        HLMapNetClient.getLBSMapService().getDriveRoute(request).awaitWithCallback(callback, handleResult = true)

    /**
     * Differs from getDriveRoute only in its request class and the service method it calls. The
     * awaited result therefore has a different shape from the plain route call.
     */
    suspend fun getDriveRouteById(request: HLDriveRouteByIdRequest, callback: ApiCallback? = null) =
        HLMapNetClient.getLBSMapService().getDriveRouteById(request).awaitWithCallback(callback, handleResult = true)

    /**
     * DriveTrackService
     */
    suspend fun getDriverTrackResult(request: HLDriverTrackRequest, callback: ApiCallback? = null) =
        HLMapNetClient.getLBSMapService().getDriverTrackResult(request).awaitWithCallback(callback, handleResult = true)

    /**
     * GeoCodeService
     */
    suspend fun getGeoCodeResult(
        request: HLGeoCodeRequest,
        callback: ApiCallback? = null
    ) = HLMapNetClient.getLBSMapService().getGeoCodeResult(request).awaitWithCallback(callback, handleResult = true)

    /**
     * PoiSearchService接口
     */
    suspend fun getGeofenceSearchResult(
        request: HLPoiSearchRequest,
        callback: ApiCallback? = null
    ) = HLMapNetClient.getLBSMapService().getGeofenceSearchResult(request)
        .awaitWithCallback(callback, handleResult = true)

    /**
     * Takes the same HLPoiSearchRequest as getGeofenceSearchResult above, so one request object
     * can be sent to either. Which search runs is decided only by the service method called here.
     */
    suspend fun getPoiSearchResult(
        request: HLPoiSearchRequest,
        callback: ApiCallback? = null
    ) = HLMapNetClient.getLBSMapService().getPoiSearchResult(request)
        .awaitWithCallback(callback, handleResult = true)

    /**
     * ReGeoCodeService接口
     */
    suspend fun getReGeoCodeResult(
        request: HLReGeoCodeRequest,
        callback: ApiCallback? = null
    ) = HLMapNetClient.getLBSMapService().getReGeoCodeResult(request).awaitWithCallback(callback, handleResult = true)

    /**
     * RecommendService接口
     */
    suspend fun getRecommendPointResult(
        request: HLRecommendRequest,
        callback: ApiCallback? = null
    ) = HLMapNetClient.getLBSMapService().getRecommendPointResult(request).awaitWithCallback(callback, handleResult = true)

    /**
     * Riding route request. Like the other route wrappers, it differs from its siblings only in
     * its request class and service method.
     */
    suspend fun getRideRoute(
        request: HLRideRouteRequest,
        callback: ApiCallback? = null
    ) = HLMapNetClient.getLBSMapService().getRideRoute(request).awaitWithCallback(callback, handleResult = true)

    /**
     * SmartPoiSearchService接口
     */
    suspend fun getSmartPoiSearchResult(
        request: HLPoiSmartSearchRequest,
        callback: ApiCallback? = null
    ) = HLMapNetClient.getLBSMapService().getSmartPoiSearchResult(request)
        .awaitWithCallback(callback, handleResult = true)

    /**
     * SmartService接口
     */
    suspend fun getSmartRecommendPointResult(
        request: HLSmartRecommendRequest,
        callback: ApiCallback? = null
    ) = HLMapNetClient.getLBSMapService().getSmartRecommendResult(request)
        .awaitWithCallback(callback, handleResult = true)

    /**
     * 根据ID获取轨迹
     */
    suspend fun getTrackByIdResult(
        request: HLTrackByIdRequest,
        callback: ApiCallback? = null
    ) = HLMapNetClient.getLBSMapService().getTrackByIdResult(request).awaitWithCallback(callback, handleResult = true)

    /**
     * Walking route request, the last of the route wrappers. It ends in the same await tail as
     * every other function in this object.
     */
    suspend fun getWalkRoute(
        request: HLWalkRouteRequest,
        callback: ApiCallback? = null
    ) = HLMapNetClient.getLBSMapService().getWalkRoute(request).awaitWithCallback(callback, handleResult = true)

}
