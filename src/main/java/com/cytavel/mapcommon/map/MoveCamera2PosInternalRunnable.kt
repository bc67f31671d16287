package com.cytavel.mapcommon.map

import com.cytavel.recommend.recommend.HLIVehicleGeocode

/** Posted after a reselected poi is handed back to the geocoder: reports the spot as got. */
class MoveCamera2PosInternalRunnable(val fragment: PlatformMapFragment) : Runnable {
    override fun run() {
        fragment.getRecommendStatusLiveData()?.value = HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_GET_SUCCESS
    }
}
