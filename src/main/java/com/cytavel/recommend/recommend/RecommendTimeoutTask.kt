/*
 * Falls back to a plain point lookup when a recommendation stays in the LOADING state too long,
 * marking the load as failed.
 */
package com.cytavel.recommend.recommend

import com.cytavel.recommend.model.RecommendLatLng
import com.cytavel.recommend.model.RecommendPoi

internal class RecommendTimeoutTask(
    private val manager: HLRecommendSpotManagerGD,
    private val latLng: RecommendLatLng,
) {
    suspend fun run() {
        // Only a load still in progress is timed out, because any other status means a result
        // already arrived.
        if (manager.status != HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOADING) {
            return
        }
        val poi = manager.queryRecommendPoiOf(
            latLng = latLng,
            traceId = "HLRecommendTimeout",
        )
        // The status is checked again after the suspending query, so a result that arrived during
        // the query is not overwritten.
        if (manager.status != HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOADING) {
            return
        }
        manager.status = HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL
        manager.cachedRecommendPoi = poi as RecommendPoi?
        manager.poiLiveData.postValue(manager.currentRecommendPoi)
    }
}
