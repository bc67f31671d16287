/*
 * Fetches recommended spots and areas of interest around a coordinate from the map LBS service as
 * a suspending call. The query is built from the search radius, user id, A/B type, current city
 * codes and trace id. The response's AOIs and its first spotCount points are copied into a
 * RecommendSpotResultModel. Null is returned for missing or zero coordinates, a timeout or any
 * other error.
 */
package com.cytavel.recommend.recommend

import android.app.Application

import com.amap.api.maps.model.LatLng
import com.cytavel.map.manager.HLMapLbsManager
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.model.recommend.HLSmartRecommendPointQuery
import com.cytavel.mapbundle.HLMapTraceIdManager
import com.cytavel.mapbundle.LocationManager
import com.cytavel.recommend.component.HLRecommendSpotInfo
import com.cytavel.recommend.component.RecommendSpotResultModel
import com.cytavel.recommend.model.RecommendLatLng
import com.cytavel.recommend.utils.MapABUtil
import com.cytavel.user.service.UserServiceManager

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import kotlin.math.min

/**
 * The defaults (radius 500, 10 spots, timeout 1000 ms) go to the base class;
 * getRecommendSpotAndArea applies its own 30-second limit and does not read timeout.
 */
class VehicleRecommendSelfProvider constructor(
    override val context: Application,
    override val searchRadius: Int = 500,
    override val spotCount: Int = 10,
    override val timeout: Long = 1000L,
    override val actionFeatureCallback: VehicleRecommendSpotProvider.RecommendSpotActionFeatureCallback? = null
) : VehicleRecommendSpotProvider(context, searchRadius, spotCount, timeout, actionFeatureCallback) {

    suspend fun getRecommendSpotAndArea(lng: LatLng?): RecommendSpotResultModel? {
        // A latitude or longitude of exactly 0.0 counts as no position.
        if (lng == null || 0.0 == lng.latitude || 0.0 == lng.longitude) return null

        // Stays null unless the whole block inside withTimeout finishes.
        var result: RecommendSpotResultModel? = null
        try {
            //设置30s超时时间
            withTimeout(30 * 1000L) {
                val mapResult = HLMapLbsManager.getSmartRecommendPoints(context,
                    HLSmartRecommendPointQuery().apply {
                        this.radius = searchRadius
                        this.point = HLLatLonPoint(lng.latitude, lng.longitude)
                        this.appKey = "YOUR_APP_KEY"
                        this.secretKey = "YOUR_SECRET_KEY"
                        this.userActionFeature = actionFeatureCallback?.getUserActionFeature().toString()
                        this.abType = MapABUtil.getAbType(context)
                        this.isBatchRet = true
                        this.userGuid =
                            UserServiceManager.getUserModuleService()?.accountService?.userInfoRemoteService?.getUserGuid()
                                .toString()
                        // City and ad codes are set only when a current location is known;
                        // otherwise the query keeps its own defaults.
                        LocationManager.getInstance().getCurrentAMapLocation()?.let {
                            this.cityCode = it.cityCode
                            this.adCode = it.adCode
                        }
                        // An absent trace id is sent as an empty string.
                        this.mapSessionId = HLMapTraceIdManager.traceId ?: ""

                    })
                val recommendSpotModel = RecommendSpotResultModel()
                // AOI fields are copied even when no recommended points come back; spotList is
                // then left unset.
                recommendSpotModel.apply {
                    this.selectedAoi = mapResult.aoiInfo
                    this.aoiList = mapResult.otherAoiInfos
                    this.subtitle = mapResult.source
                    this.pageNo = mapResult.sorbType
                }
                //智能推荐点
                if (mapResult.recommendPoints.isNotEmpty()) {
                    //最多返回 spotCount 个推荐点
                    val max = min(mapResult.recommendPoints.size, spotCount)
                    // Keeps the points in service order, e.g. 25 returned with spotCount 10 gives
                    // the first 10, and the capacity matches that count.
                    recommendSpotModel.spotList = ArrayList<HLRecommendSpotInfo>(max).apply {
                        for (i in 0 until max) {
                            val item = mapResult.recommendPoints[i]
                            this.add(
                                HLRecommendSpotInfo(
                                    id = item.id,
                                    title = item.name,
                                    location = RecommendLatLng(item.lat, item.lon),
                                    distance = item.distance.toInt()
                                )
                            )
                        }
                    }
                }

                // Assigned last, so a timeout during the call leaves result null.
                result = recommendSpotModel
            }

        } catch (e: Exception) {
            // Ordinary cancellation is rethrown so the caller's scope can still cancel; a timeout
            // is treated like any other failure and only logged.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            e.printStackTrace()
        }
        return result
    }

}
