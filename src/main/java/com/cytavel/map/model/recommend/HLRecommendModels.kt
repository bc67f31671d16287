/*
 * Holds the pick-up recommendation request and answer, plus the payload types of the smart
 * variant. HLWebRecommendManager sends point and radius, signed with appKey and secretKey. It
 * copies RecommendEntity.recommendStopsResultList into recommendPoints only on success, so a
 * missing list or a failure leaves recommendPoints empty.
 */
package com.cytavel.map.model.recommend

import com.cytavel.map.model.base.HLLBSErrorInfo
import com.cytavel.map.model.base.HLLatLonPoint

/** Recommended pick-up points near [point]. */
class HLRecommendPointQuery {
    var appKey: String = ""
    var secretKey: String = ""
    var point: HLLatLonPoint? = null
    var radius: Int = 0
}

class HLRecommendPointResult {
    var recommendQuery: HLRecommendPointQuery? = null
    var recommendPoints: List<SmartRecommendPoint> = arrayListOf()
    var errorInfo: HLLBSErrorInfo? = null
}

class RecommendEntity {
    var recommendStopsResultList: List<SmartRecommendPoint>? = null
}

class SmartRecommendArg0(
    var point: HLLatLonPoint? = null,
    var radius: Int = 0,
    var abType: String = "",
    var userActionFeature: String = "",
    var batchRet: Boolean = false,
    var userGuid: String = "",
    var cityCode: String = "",
    var adCode: String = "",
    var mapSessionId: String = ""
)

class SmartRecommendArg1(var timestamp: String = "", var appKey: String = "", var product: String = "", var sign: String = "")
