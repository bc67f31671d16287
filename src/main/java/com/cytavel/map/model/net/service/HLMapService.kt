/*
 * Declares a Retrofit interface for the location-based endpoints. Each method takes a request
 * object, which Retrofit serializes as the POST body using the converter configured on the
 * building Retrofit instance. Each method returns an unexecuted Call wrapping a HiResponse of the
 * matching entity. Nothing is sent until the Call is executed or enqueued, and one Call can be run
 * only once, so it must be cloned to repeat a request.
 */
package com.cytavel.map.model.net.service

import com.cytavel.map.model.blacklist.BlackListEntity
import com.cytavel.map.model.drivepoint.DrivePointEntity
import com.cytavel.map.model.geo.GeoCodeEntity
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
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface HLMapService {
    /**
     * LBS 黑名单请求
     */
    @POST
    fun getBlackListResult(@Body request: HLLBSBlackListRequest): Call<HiResponse<BlackListEntity>>

    /**
     * DriverService接口
     */
    @POST
    fun getDrivePointResult(@Body request: HLDrivePointRequest): Call<HiResponse<DrivePointEntity>>

    /**
     * Returns DriveRouteEntity, while the by-id variant below returns DriveRouteByIdEntity, so the
     * two results are not interchangeable.
     */
    @POST
    fun getDriveRoute(@Body request: HLDriveRouteRequest): Call<HiResponse<DriveRouteEntity>>

    /**
     * Has its own request class, so an HLDriveRouteRequest cannot be passed here by mistake.
     */
    @POST
    fun getDriveRouteById(@Body request: HLDriveRouteByIdRequest): Call<HiResponse<DriveRouteByIdEntity>>

    /**
     * DriverTrackService
     */
    @POST
    fun getDriverTrackResult(@Body request: HLDriverTrackRequest): Call<HiResponse<DriverTrackEntity>>

    /**
     * GeoCodeService
     */
    @POST
    fun getGeoCodeResult(
        @Body request: HLGeoCodeRequest
    ): Call<HiResponse<GeoCodeEntity>>

    /**
     * PoiSearchService接口
     */
    @POST
    fun getGeofenceSearchResult(@Body request: HLPoiSearchRequest): Call<HiResponse<PoiSearchEntity>>

    /**
     * Has the same request and response types as getGeofenceSearchResult. The two differ only in
     * the endpoint bound to each method, so swapping one call for the other still compiles.
     */
    @POST
    fun getPoiSearchResult(@Body request: HLPoiSearchRequest): Call<HiResponse<PoiSearchEntity>>

    /**
     * ReGeoCodeService接口
     */
    @POST
    fun getReGeoCodeResult(@Body request: HLReGeoCodeRequest): Call<HiResponse<ReGeoCodeEntity>>

    /**
     * RecommendService接口
     */
    @POST
    fun getRecommendPointResult(@Body request: HLRecommendRequest): Call<HiResponse<RecommendEntity>>

    /**
     * Riding route, with its own request and entity classes.
     */
    @POST
    fun getRideRoute(@Body request: HLRideRouteRequest): Call<HiResponse<RideRouteEntity>>

    /**
     * SmartPoiSearchService接口
     */
    @POST
    fun getSmartPoiSearchResult(@Body request: HLPoiSmartSearchRequest): Call<HiResponse<PoiSearchEntity>>

    /**
     * SmartService接口
     */
    @POST
    fun getSmartRecommendResult(@Body request: HLSmartRecommendRequest): Call<HiResponse<SmartRecommendEntity>>

    /**
     * 根据ID获取轨迹
     */
    @POST
    fun getTrackByIdResult(@Body request: HLTrackByIdRequest): Call<HiResponse<HLTrackByIdEntity>>

    /**
     * Walking route. The generic type HiResponse<WalkRouteEntity> tells the converter which entity
     * class to build from the response body.
     */
    @POST
    fun getWalkRoute(@Body request: HLWalkRouteRequest): Call<HiResponse<WalkRouteEntity>>
}
