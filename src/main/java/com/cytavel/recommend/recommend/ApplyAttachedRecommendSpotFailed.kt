/*
 * Handles a recommended-spot lookup that produced no spot by publishing a non-recommended POI and
 * setting LOAD_FAIL status. With a scene POI, a new RecommendPoi is built from the camera
 * coordinate and the reverse-geocode address, then titled and typed from the scene POI. Without
 * one, the cached POI for the coordinate is used. In both cases the success runnable is re-posted
 * after a delay: 100 ms with a scene POI, 150 ms without.
 */
package com.cytavel.recommend.recommend

import android.text.TextUtils
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.RegeocodeAddress
import com.cytavel.recommend.model.IRecommendPoi
import com.cytavel.recommend.model.RecommendLatLng
import com.cytavel.recommend.model.RecommendPoi

internal suspend fun HLRecommendSpotManagerGD.applyAttachedRecommendSpotFailed(mScenePoi: PoiItem?, recLatLng: RecommendLatLng, regeocodeAddress: RegeocodeAddress) {
    if (mScenePoi != null) {
        val newCameraPOI = RecommendPoi()
        // The map and actual coordinates both take the camera coordinate.
        newCameraPOI.mapLat = recLatLng.lat
        newCameraPOI.mapLon = recLatLng.lng
        newCameraPOI.lat = recLatLng.lat
        newCameraPOI.lon = recLatLng.lng
        newCameraPOI.longAddr = regeocodeAddress.formatAddress
        // This short address is overwritten by the scene POI title below, so the formatted address
        // remains only in longAddr.
        newCameraPOI.shortAddr = regeocodeAddress.formatAddress
        newCameraPOI.adCode = regeocodeAddress.adCode
        newCameraPOI.cityCode = regeocodeAddress.cityCode
        // TextUtils.isEmpty treats null as empty, so a null or empty city falls back to the
        // district.
        newCameraPOI.cityName = if (!TextUtils.isEmpty(regeocodeAddress.city)) regeocodeAddress.city else regeocodeAddress.district
        newCameraPOI.recommend = false
        newCameraPOI.shortAddr = mScenePoi.title
        newCameraPOI.poiType = mScenePoi.typeDes
        setCachedRecommendPoi(newCameraPOI)
        postRecommendPoiOf(getCurrentRecommendPoi() as? IRecommendPoi) //逆地址成功 传递非推荐poi
        setStatus(HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL)
        getHandler().run {
            removeCallbacks(getSuccessRunnable())
            postDelayed(getSuccessRunnable(), 100)
        }
    } else {
        val reGeoBean = queryRecommendPoiOf(recLatLng, "HLRecommendAttachedFailNull")
        // A result that is not a RecommendPoi is cached as null.
        setCachedRecommendPoi(reGeoBean as? RecommendPoi)
        postRecommendPoiOf(getCurrentRecommendPoi() as? IRecommendPoi)
        setStatus(HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL)
        getHandler().run {
            removeCallbacks(getSuccessRunnable())
            postDelayed(getSuccessRunnable(), 150)
        }

    }
}
