package com.cytavel.map.model.recommend

import java.io.Serializable

/**
 * The recommended points of one floor of an AOI.
 */
data class AoiRecommendPoint(
    var storey: String = "",
    var recommendPoints: ArrayList<SmartRecommendPoint> = ArrayList()
) : Serializable
