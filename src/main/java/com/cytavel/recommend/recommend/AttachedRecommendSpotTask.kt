/*
 * Applies the outcome of snapping to a recommended spot. It marks the manager as loading, queries
 * a point for the coordinate and, if a spot was found, flags it as recommended and titles it with
 * the spot's title. The result is cached on the manager and posted. How the success runnable is
 * handled depends on whether a spot was found and whether the camera is still moving.
 */
package com.cytavel.recommend.recommend

import com.amap.pickupspot.RecommendSpotInfo
import com.cytavel.recommend.model.RecommendLatLng
import com.cytavel.recommend.model.RecommendPoi

internal class AttachedRecommendSpotTask(
    private val manager: HLRecommendSpotManagerGD,
    private val info: RecommendSpotInfo?,
    private val latLng: RecommendLatLng,
) {
    suspend fun run() {
        // LOADING is set before the suspending query, so code that checks the status while the
        // query runs sees a load in progress.
        manager.status = HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOADING
        val result = if (info != null) {
            val recommendPoi =
                manager.queryRecommendPoiOf(latLng, traceId = "SelfRecommendAttachedNotNull") as? RecommendPoi
            // A null query result skips the apply, so result stays null and the cache is cleared.
            recommendPoi?.apply {
                recommend = true
                shortAddr = info.title
            }
        } else {
            manager.queryRecommendPoiOf(latLng, traceId = "SelfRecommendAttachedNull") as? RecommendPoi
        }
        if (info == null) {
            // 吸附没有找到点，使用定位点
            manager.cachedRecommendPoi = result
            // This path posts straight to poiLiveData instead of through postRecommendPoiOf, which
            // the spot-found path uses.
            manager.poiLiveData.postValue(manager.currentRecommendPoi)
            manager.pendingPoi = manager.currentRecommendPoi
            manager.status = HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_SUCCESS
            manager.handler.removeCallbacks(manager.successRunnable)
            manager.handler.postDelayed(manager.successRunnable, 180)
        } else {
            manager.cachedRecommendPoi = result
            if (!manager.isCameraChanging) {
                manager.postRecommendPoiOf(manager.currentRecommendPoi)
                manager.pendingPoi = manager.currentRecommendPoi
                // Both statuses are assigned in this order, ending with GET_SUCCESS.
                manager.status = HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_SUCCESS
                manager.status = HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_GET_SUCCESS
                // The pending success runnable is cancelled and not reposted, because the point is
                // already final while the camera is still.
                manager.handler.removeCallbacks(manager.successRunnable)
            } else {
                // 地图仍在移动，延迟180毫秒后再处理
                manager.pendingPoi = manager.currentRecommendPoi
                manager.postRecommendPoiOf(manager.currentRecommendPoi)
                manager.handler.removeCallbacks(manager.successRunnable)
                // The 180 ms delay gives the camera time to settle before the success runnable
                // handles pendingPoi.
                manager.handler.postDelayed(manager.successRunnable, 180)
            }
        }
    }
}
