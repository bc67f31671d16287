/*
 * Resolves the recommended pickup point when snapping to a nearby spot fails: with a POI item it
 * builds a point from the reverse-geocoded address, and without one it queries the manager for the
 * coordinate. Both paths store the result in the manager's cache, post the manager's current
 * point, mark the load as failed and reschedule the manager's success runnable. All state lives on
 * the shared manager, so this task only writes fields and calls it.
 */
package com.cytavel.recommend.recommend

import android.text.TextUtils
import com.cytavel.map.model.poi.HLPoiItem
import com.cytavel.map.model.regeo.HLReGeoAddress
import com.cytavel.recommend.model.RecommendLatLng
import com.cytavel.recommend.model.RecommendPoi

internal class AttachedRecommendSpotFailedTask(
    private val item: HLPoiItem?,
    private val manager: HLRecommendSpotManagerGD,
    private val latLng: RecommendLatLng,
    private val address: HLReGeoAddress,
) {
    suspend fun run() {
        // The two branches differ only in how the point is obtained and in the runnable delay,
        // which is 100 ms here and 150 ms below.
        if (item != null) {
            // 用逆地理地址和POI信息构造一个点
            val poi = RecommendPoi().apply {
                // The map coordinates and the plain coordinates both come from the same latLng, so
                // the point sits exactly where the lookup was made.
                mapLat = latLng.lat
                mapLon = latLng.lng
                lat = latLng.lat
                lon = latLng.lng
                longAddr = address.formatAddress
                shortAddr = address.formatAddress
                adCode = address.adCode
                cityCode = address.cityCode
                // TextUtils.isEmpty is true for null and for "", so a missing city name falls back
                // to the district, for example an empty cityName gives district.
                cityName = if (TextUtils.isEmpty(address.cityName)) {
                    address.district
                } else {
                    address.cityName
                }
                recommend = false
            }
            // This overwrites the formatted address set in apply, so shortAddr shows the POI name
            // while longAddr keeps the full address.
            poi.shortAddr = item.name
            poi.poiType = item.typeDes
            manager.cachedRecommendPoi = poi
            manager.postRecommendPoiOf(manager.currentRecommendPoi)
            manager.status = HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL
            // Removing before posting leaves at most one pending successRunnable and restarts its
            // delay on every call.
            manager.handler.removeCallbacks(manager.successRunnable)
            manager.handler.postDelayed(manager.successRunnable, 100)
        } else {
            manager.cachedRecommendPoi =
                manager.queryRecommendPoiOf(latLng, traceId = "SelfRecommendAttachedFailNull") as? RecommendPoi
            manager.postRecommendPoiOf(manager.currentRecommendPoi)
            manager.status = HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL
            manager.handler.removeCallbacks(manager.successRunnable)
            manager.handler.postDelayed(manager.successRunnable, 150)
        }
    }
}
