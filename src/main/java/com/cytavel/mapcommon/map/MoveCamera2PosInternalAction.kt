/*
 * Selects a POI and moves the map camera to it, publishing the converted recommend POI and its
 * status through the fragment's live data. For a new POI it resets flags, stores the selection
 * and, when the map center lies over 1.0 from the vehicle position, passes the POI to the
 * geocoder; otherwise it reports success directly. Reselecting the current POI re-sends it to the
 * geocoder and, on API 28 and above, posts a runnable after 200 ms. Both paths end by refreshing
 * anchor loading and signalling a map flag change.
 */
package com.cytavel.mapcommon.map

import android.os.Build
import android.os.Handler
import android.os.Looper

import com.cytavel.recommend.recommend.HLIVehicleGeocode
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.poi.PoiUtils
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import com.cytavel.vehiclemap.util.MapUtils

fun PlatformMapFragment.moveCamera2PosInternalAction(targetPoi: VehiclePoi, vehiclePoi: VehiclePoi) {
    if (targetPoi != selectedPoi) {
        // only the second flag is set, the others keep their defaults
        setResetFlags(isPoiSelected = true)
        selectedPoi = targetPoi
        val recommendPoi = PoiUtils.toRecommendPoi(targetPoi)
        if (recommendPoi != null) {
            getRecommendStatusLiveData()?.value = HLIVehicleGeocode.RecommendSpotStatus.STATUS_MAP_MOVING
            val calculateDistance =
                getMapFragment()?.getCenter()
                    ?.let {
                        MapUtils.calculateDistance(it, VehicleLatLng(vehiclePoi.lat, vehiclePoi.lon))
                    }
                    ?: Float.MAX_VALUE
            if (calculateDistance > 1.0f) {
                recommendGeocode?.setSelectedPoi(recommendPoi)
                getRecommendPoiLiveData()?.value = recommendPoi
            } else {
                getRecommendPoiLiveData()?.value = recommendPoi
                getRecommendStatusLiveData()?.value =
                    HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_GET_SUCCESS
            }
        }
        vehicleMap?.moveTo(targetPoi.getVehicleLatLng())
    } else {
        val recommendPoi = PoiUtils.toRecommendPoi(targetPoi)
        if (recommendPoi != null) {
            recommendGeocode?.setSelectedPoi(recommendPoi)
            getRecommendPoiLiveData()?.value = recommendPoi
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Handler.createAsync(Looper.getMainLooper())
                    .postDelayed(MoveCamera2PosInternalRunnable(this), 200)
            }
        }
        vehicleMap?.moveTo(targetPoi.getVehicleLatLng())
    }
    refreshAnchorLoading()
    onMapFlagChanged(true)
}
