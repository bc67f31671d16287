/*
 * Holds one user action's recommendation and location attributes as a mutable, Java-serializable
 * value. It has four properties of its own plus overrides of IRecommendPoi and
 * LocationFeatureModel properties, each with a default, so an instance can be built with no
 * arguments and filled in later.
 */
package com.cytavel.recommend.model

import java.io.Serializable

/**
 * As a data class with var properties, equals, hashCode and copy cover every constructor property,
 * so changing a field after storing an instance in a hash-based collection changes its hash. Only
 * poiType is nullable, and fromType starts as "3".
 */
data class RecommendUserActionFeatureData(
        var fromType: String = "3",
        var poiName: String = "",
        var type: String = "",
        var map_session_id: String = "",

        override var course: String = "",

        override var address: String = "",

        override var adCode: String = "",

        override var adName: String = "",

        override var cityCode: String = "",

        override var cityName: String = "",

        override var lat: Double = 0.0,

        override var lon: Double = 0.0,

        override var longAddr: String = "",

        override var mapLat: Double = 0.0,

        override var mapLon: Double = 0.0,

        override var originalShortAddr: String = "",

        override var poiId: String = "",

        override var poiType: String? = "",

        override var recommend: Boolean = false,

        override var shortAddr: String = "",

        override var description: String = "",

        override var bearing: String = "",

        override var altitude: String = "",

        override var accuracy: String = "",

        override var speed: Float = 0f,

        override var buildingId: String = "",

        override var coordType: String = "",

        override var conScenario: Int = 0,

        override var gpsAccuracyStatus: Int = 0,

        override var satellites: Int = 0,

        override var streetNum: String = "",

        override var locationDetail: String = "",

        override var province: String = "",

        override var street: String = "",

        override var aoiName: String = "",

        override var horizontalAccuracy: String = "",

        override var verticalAccuracy: String = ""

) : IRecommendPoi, LocationFeatureModel, Serializable
