/*
 * When the result code is anything but 10000, it reports location feedback for the last camera
 * target and caches the selected POI only while location is pending. It then publishes that POI,
 * sets LOAD_FAIL and resets location state. Code 10000 leaves everything unchanged.
 */
package com.cytavel.recommend.recommend

import android.util.Log
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.recommend.utils.RecommendUbt

internal fun HLRecommendSpotManagerGD.reportLoadFailed(code: Int) {
    if (10000 != code) {
        val cameraPosition = getLastCameraPosition()
        // With no last camera position, the feedback report is skipped but the rest still runs.
        cameraPosition?.apply {
            RecommendUbt.reportLocationFeedback(
                code,
                2,
                HLLatLonPoint(target.latitude, target.longitude)
            )
        }

        setCachedRecommendPoi(if (isLocationPending()) getSelectedPoi() else null)

        getPoiLiveData().postValue(getCurrentRecommendPoi())

        Log.d(getLogTag(), "postRecommendSpotStatus LOAD_FAIL: " + getCurrentRecommendPoi()?.longAddr)
        setStatus(HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL)
        resetLocationState()
    }
}
