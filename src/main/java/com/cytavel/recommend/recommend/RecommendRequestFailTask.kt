/*
 * Handles a failed recommendation request. Code 10000 ends the task at once. Any other code is
 * reported as location feedback at the last camera target, and a fallback point is cached and
 * posted. The status is then marked as failed and the location state is reset.
 */
package com.cytavel.recommend.recommend

import android.util.Log
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.recommend.model.RecommendPoi
import com.cytavel.recommend.utils.RecommendUbt

internal class RecommendRequestFailTask(
    private val code: Int,
    private val manager: HLRecommendSpotManagerGD,
) {
    suspend fun run() {
        if (10000 == code) {
            return
        }
        // If there is no last camera position, the feedback report is skipped silently.
        manager.lastCameraPosition?.let { position ->
            RecommendUbt.reportLocationFeedback(
                errorCode = code,
                exception = 2,
                currPos = HLLatLonPoint(
                    position.target.latitude,
                    position.target.longitude
                )
            )
        }
        Log.d(
            manager.logTag,
            "10000 != code mForceAutoAttachNextMove ${manager.locationPending} ${manager.selectedPoi}  ${manager.currentRecommendPoi?.longAddr}"
        )
        // If cameraLatLngOf is null, no query runs and recPoi is null.
        val recPoi = manager.cameraLatLngOf
            ?.let { manager.queryRecommendPoiOf(it, traceId = "HLRecommendRequestFail") } as? RecommendPoi
        // The query above still runs when locationPending is true, but its result is then
        // discarded in favour of selectedPoi.
        manager.cachedRecommendPoi = if (manager.locationPending) {
            manager.selectedPoi
        } else {
            recPoi
        }
        manager.poiLiveData.postValue(manager.currentRecommendPoi)
        Log.d(
            manager.logTag,
            "postRecommendSpotStatus LOAD_FAIL: ${manager.currentRecommendPoi?.longAddr}"
        )
        manager.status = HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL
        // The reset comes last because locationPending is read above to choose the cached point.
        manager.resetLocationState()
    }
}
