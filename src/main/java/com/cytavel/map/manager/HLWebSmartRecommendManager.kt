/*
 * Sends a signed smart-recommend request built from a query and copies the reply into a result
 * object. The query's fields are serialized to a JSON arg0 string. That string, the secret key and
 * a millisecond timestamp produce the signature carried in arg1. The result always holds the
 * original query and an error info made from the response code and message, even when the call
 * fails.
 */
package com.cytavel.map.manager

import com.cytavel.map.model.base.HLLBSErrorInfo
import com.cytavel.map.model.net.api.HLSmartRecommendRequest
import com.cytavel.map.model.net.repo.HLMapLbsRepo
import com.cytavel.map.model.recommend.HLSmartRecommendPointQuery
import com.cytavel.map.model.recommend.HLSmartRecommendPointResult
import com.cytavel.map.model.recommend.SmartRecommendArg0
import com.cytavel.map.model.recommend.SmartRecommendArg1
import com.cytavel.map.utils.HLMapUtils

object HLWebSmartRecommendManager {
    suspend fun getSmartRecommendPointResult(query: HLSmartRecommendPointQuery): HLSmartRecommendPointResult {
        val result = HLSmartRecommendPointResult()
        result.recommendQuery = query
        val arg0 = SmartRecommendArg0(
            point = query.point,
            radius = query.radius,
            abType = query.abType,
            userActionFeature = query.userActionFeature,
            batchRet = query.isBatchRet,
            userGuid = query.userGuid,
            cityCode = query.cityCode,
            adCode = query.adCode,
            mapSessionId = query.mapSessionId
        )
        // Serializing once means the string that is signed and the string that is sent are
        // identical.
        val arg0Str = HLMapUtils.toJson(arg0)
        // The same timestamp string goes into arg1 and into the signature, so the two must not be
        // computed separately.
        val timestamp = System.currentTimeMillis().toString()
        val arg1 = SmartRecommendArg1(
            timestamp = timestamp,
            appKey = query.appKey,
            product = "ANDROID_SDK",
            sign = HLWebLbsManager.getSignature(arg0Str, query.secretKey, timestamp)
        )
        val request = HLSmartRecommendRequest()
        request.arg0 = arg0Str
        request.arg1 = arg1
        val hiResponse = HLMapLbsRepo.getSmartRecommendPointResult(request)
        // On failure, or when the payload or its inner data is null, the recommend fields keep
        // whatever defaults the result object starts with.
        if (hiResponse.isSuccess) {
            val entity = hiResponse.data
            entity?.data?.let {
                result.recommendPoints = it.recommendStopsResultList
                result.aoiInfo = it.aoiInfo
                result.otherAoiInfos = it.otherAoiInfos
                result.source = it.source
                result.sorbType = it.sorbType
            }
        }
        // This runs on every path, so callers read success or failure here, and a null message
        // becomes an empty string.
        result.errorInfo = HLLBSErrorInfo(hiResponse.code, hiResponse.msg ?: "")
        return result
    }
}
