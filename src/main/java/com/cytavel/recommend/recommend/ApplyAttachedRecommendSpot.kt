/*
 * Applies the result of a recommended-spot lookup for one coordinate: it sets loading status,
 * reads the cached POI for that coordinate, caches it and publishes it. When a spot is attached,
 * that POI is flagged as recommended and takes the spot's title; otherwise it is published as it
 * is. Success status is either set at once or left to the success runnable on the handler. Each
 * re-post first removes any pending copy, so only the latest one runs. Exposure data is reported
 * last when UBT is enabled.
 */
package com.cytavel.recommend.recommend

import com.amap.pickupspot.RecommendSpotInfo
import com.cytavel.mapbundle.recommend.RecommendSpotHelper
import com.cytavel.recommend.model.IRecommendPoi
import com.cytavel.recommend.model.RecommendLatLng
import com.cytavel.recommend.model.RecommendPoi
import com.cytavel.recommend.utils.RecommendUbt

internal suspend fun HLRecommendSpotManagerGD.applyAttachedRecommendSpot(attachedRecommendSpot: RecommendSpotInfo?, recLatLng: RecommendLatLng) {
    // Loading is set first, so observers see it before any success state set below.
    setStatus(HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOADING)

    if (attachedRecommendSpot != null) {
        //如果有推荐点 将poi数据置为推荐状态
        val cachedRecommendPoi = queryRecommendPoiOf(recLatLng, "HLRecommendAttachedNotNull") as? RecommendPoi
        // A missing or non-RecommendPoi result stays null here and is still cached as null.
        cachedRecommendPoi?.run {
            recommend = true
            shortAddr = attachedRecommendSpot.title
        }

        setCachedRecommendPoi(cachedRecommendPoi)
        // While the camera is moving, the success statuses are not set directly but left to the
        // runnable fired after 180 ms.
        if (isCameraChanging()) {
            setPendingPoi(getCurrentRecommendPoi())
            postRecommendPoiOf(getCurrentRecommendPoi() as? IRecommendPoi)
            getHandler().apply {
                removeCallbacks(getSuccessRunnable())
                postDelayed(getSuccessRunnable(), 180)
            }
        } else {
            postRecommendPoiOf(getCurrentRecommendPoi() as? IRecommendPoi)
            setPendingPoi(getCurrentRecommendPoi())
            // LOAD_SUCCESS is set before GET_SUCCESS, and any pending success runnable is then
            // cancelled so it cannot fire afterwards.
            setStatus(HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_SUCCESS)
            setStatus(HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_GET_SUCCESS)
            getHandler().removeCallbacks(getSuccessRunnable())
        }
    } else {
        val cachedRecommendPoi = queryRecommendPoiOf(recLatLng, "HLRecommendAttachedNull") as? RecommendPoi
        setCachedRecommendPoi(cachedRecommendPoi)

        // This branch posts straight to the live data instead of going through postRecommendPoiOf.
        getPoiLiveData().postValue(getCurrentRecommendPoi())
        setPendingPoi(getCurrentRecommendPoi())
        setStatus(HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_SUCCESS)

        getHandler().run {
            removeCallbacks(getSuccessRunnable())
            postDelayed(getSuccessRunnable(), 180)
        }
    }

    // Exposure is reported on every path, whether or not a spot was attached.
    if (isUbtEnabled()) {
        val recommendSpotDetailList = RecommendSpotHelper.getRecommendUbtList(getAmapSpotManagerOf())

        //上报曝光
        RecommendUbt.recommendExpose(recommendSpotDetailList, getBusinessId())
    }
}
