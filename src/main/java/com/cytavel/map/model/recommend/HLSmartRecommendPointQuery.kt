/*
 * Its fields mirror SmartRecommendArg0, with isBatchRet standing for batchRet, plus the appKey and
 * secretKey that the other queries carry.
 */
package com.cytavel.map.model.recommend

import com.cytavel.map.model.base.HLLatLonPoint

/**
 * A smart pick-up recommendation request around [point].
 */
class HLSmartRecommendPointQuery {
    var appKey: String = ""
    var secretKey: String = ""
    var point: HLLatLonPoint? = null
    var radius: Int = 0
    var abType: String = ""
    var userActionFeature: String = ""
    var isBatchRet: Boolean = false
    var userGuid: String = ""
    var cityCode: String = ""
    var adCode: String = ""
    var mapSessionId: String = ""
}
