package com.cytavel.recommend.model

import com.amap.api.maps.model.LatLng

/**
 * A point a pick-up recommendation is asked for or given at.
 */
interface IRecommendLatLng {
    val lat: Double
    val lng: Double

    fun toALatLng(): LatLng = LatLng(lat, lng)
}
