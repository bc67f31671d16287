/*
 * Converts between this module's VehiclePoi and the recommend library's POI model by copying the
 * same fourteen fields one by one in each direction. Each call builds a new target object, so
 * neither function ever returns null.
 */
package com.cytavel.vehiclemap.component.poi

import com.cytavel.recommend.model.IRecommendPoi
import com.cytavel.recommend.model.RecommendPoi

object PoiUtils {

    /**
     * A null input skips the copy and returns a RecommendPoi straight from its no-argument
     * constructor; a field added to VehiclePoi is carried over only if it is also listed here and
     * in toVehiclePoi.
     */
    fun toRecommendPoi(vehiclePoi: VehiclePoi?): RecommendPoi {
        val recommendPoi = RecommendPoi()
        return vehiclePoi?.let {
            recommendPoi.apply {
                shortAddr = it.shortAddr
                longAddr = it.longAddr
                mapLat = it.mapLat
                mapLon = it.mapLon
                lat = it.lat
                lon = it.lon
                cityCode = it.cityCode
                cityName = it.cityName
                adCode = it.adCode
                poiId = it.poiId
                recommend = it.recommend
                poiType = it.poiType
                originalShortAddr = it.originalShortAddr
                adName = it.adName
            }
        } ?: recommendPoi
    }

    /**
     * Takes the IRecommendPoi interface, so any implementation can be mapped; null yields a
     * VehiclePoi with all defaults, meaning 0.0 coordinates, empty strings and recommend false.
     */
    fun toVehiclePoi(recommendPoi: IRecommendPoi?): VehiclePoi {
        val vehiclePoi = VehiclePoi()
        return recommendPoi?.let {
            vehiclePoi.apply {
                shortAddr = it.shortAddr
                longAddr = it.longAddr
                mapLat = it.mapLat
                mapLon = it.mapLon
                lat = it.lat
                lon = it.lon
                cityCode = it.cityCode
                cityName = it.cityName
                adCode = it.adCode
                poiId = it.poiId
                recommend = it.recommend
                poiType = it.poiType
                originalShortAddr = it.originalShortAddr
                adName =  it.adName
            }
        } ?: vehiclePoi
    }
}
