/*
 * Holds a point as latitude and longitude with an optional POI id and exposes it through the
 * lat/lng interface. It can be built from either map point type, and the from helpers return null
 * for a null input.
 */
package com.cytavel.recommend.model

import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import java.io.Serializable

/**
 * A recommendation point, with the POI it stands for when there is one.
 */
data class RecommendLatLng @JvmOverloads constructor(
    val latitude: Double,
    val longitude: Double,
    val poiId: String? = null
) : IRecommendLatLng, Serializable {
    override val lat: Double get() = latitude
    override val lng: Double get() = longitude

    companion object {
        /**
         * A point built here carries no POI id.
         */
        @JvmStatic
        fun from(latLng: LatLng?): RecommendLatLng? = latLng?.let { RecommendLatLng(it.latitude, it.longitude) }

        @JvmStatic
        fun from(point: LatLonPoint?): RecommendLatLng? = point?.let { RecommendLatLng(it.latitude, it.longitude) }
    }
}
