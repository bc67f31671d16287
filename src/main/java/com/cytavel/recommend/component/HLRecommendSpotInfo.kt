/*
 * A Parcelable recommended-spot value that converts into the AMap pickup-spot library's
 * RecommendSpotInfo.
 */
package com.cytavel.recommend.component

import android.os.Parcelable
import com.amap.pickupspot.RecommendSpotInfo
import com.cytavel.recommend.model.RecommendLatLng
import kotlinx.android.parcel.Parcelize

/**
 * 推荐点
 */
@Parcelize
data class HLRecommendSpotInfo constructor(
    val id: String,
    val title: String,
    val location: RecommendLatLng,
    val distance: Int
) : Parcelable {

    /**
     * title and distance are copied directly and location goes through toALatLng; id is not
     * carried over.
     */
    fun toGD(): RecommendSpotInfo {
        val spot = RecommendSpotInfo()
        spot.title = title
        spot.location = location.toALatLng()
        spot.distance = distance
        return spot
    }

}
