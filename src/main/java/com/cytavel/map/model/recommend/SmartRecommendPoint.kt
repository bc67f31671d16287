package com.cytavel.map.model.recommend

import java.io.Serializable

/**
 * One recommended pick-up point from the smart-recommend service.
 */
data class SmartRecommendPoint(
    var id: String = "",
    var name: String = "",
    var lat: Double = 0.0,
    var lon: Double = 0.0,
    var distance: Double = 0.0
) : Serializable
