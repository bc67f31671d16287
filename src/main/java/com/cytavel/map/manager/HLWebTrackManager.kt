/*
 * Fetches track points in two ways, by track id or by driver and passenger order ids. Both methods
 * follow the same sequence. They serialize query fields into a JSON arg0 string, sign it with the
 * secret key and a millisecond timestamp, and add a method name to the request. They then call the
 * repo and copy points into the result. Both reuse DriverTrackArg1 for the signed envelope. Each
 * result always carries the query and an error info built from the response code and message. The
 * track is set only when the call succeeds and the expected nested data is present.
 */
package com.cytavel.map.manager

import com.cytavel.map.model.base.HLLBSErrorInfo
import com.cytavel.map.model.net.api.HLDriverTrackRequest
import com.cytavel.map.model.net.api.HLTrackByIdRequest
import com.cytavel.map.model.net.repo.HLMapLbsRepo
import com.cytavel.map.model.track.DriverTrackArg0
import com.cytavel.map.model.track.DriverTrackArg1
import com.cytavel.map.model.track.HLBaseTrackQuery
import com.cytavel.map.model.track.HLDriverTrackQuery
import com.cytavel.map.model.track.HLDriverTrackResult
import com.cytavel.map.model.track.HLTrackByIdArg0
import com.cytavel.map.model.track.HLTrackByIdResult
import com.cytavel.map.utils.HLMapUtils

object HLWebTrackManager {

    suspend fun getTrackByIdResult(query: HLBaseTrackQuery): HLTrackByIdResult {
        val result = HLTrackByIdResult()
        result.trackQuery = query
        val arg0 = HLTrackByIdArg0(
            trackId = query.trackId,
            bizType = query.bizType,
            correctionResult = query.correctionResult
        )
        val arg0Str = HLMapUtils.toJson(arg0)
        val timestamp = System.currentTimeMillis().toString()
        val arg1 = DriverTrackArg1(
            timestamp = timestamp,
            appKey = query.appKey,
            product = "ANDROID_SDK",
            sign = HLWebLbsManager.getSignature(arg0Str, query.secretKey, timestamp)
        )
        val request = HLTrackByIdRequest()
        request.arg0 = arg0Str
        request.arg1 = arg1
        // This method name is sent with the request and is the only request-level value, besides
        // arg0, that differs from the driver-track call, which uses sctxQueryDriverTrack.
        request.method = "queryTrack"
        val hiResponse = HLMapLbsRepo.getTrackByIdResult(request)
        if (hiResponse.isSuccess) {
            val entity = hiResponse.data
            if (entity != null) {
                // The exact string "ORIGIN" selects raw points. Any other value, including null,
                // falls to the corrected track.
                if (query.correctionResult == "ORIGIN") {
                    // This reads the first entry of tracks and then the first entry of its
                    // originTrack list. Because of firstOrNull, an empty list at either level
                    // leaves track unset instead of throwing.
                    entity.data?.tracks?.firstOrNull()?.originTrack?.firstOrNull()?.points?.let {
                        result.track = it
                    }
                } else {
                    // Only the first track is read here too. The corrected track is a single
                    // object, not a list.
                    entity.data?.tracks?.firstOrNull()?.correctedTrack?.points?.let {
                        result.track = it
                    }
                }
            }
        }
        // A null message becomes an empty string, and the code is copied even on success.
        result.errorInfo = HLLBSErrorInfo(hiResponse.code, hiResponse.msg ?: "")
        return result
    }

    suspend fun getDriverTrackResult(query: HLDriverTrackQuery): HLDriverTrackResult {
        val result = HLDriverTrackResult()
        result.driverTrackQuery = query
        val arg0 = DriverTrackArg0(
            driverOrderId = query.driverOrderId,
            passengerOrderId = query.passengerOrderId,
            originDriverOrderId = query.originDriverOrderId,
            originPassengerOrderId = query.originPassengerOrderId,
            bizType = query.bizType
        )
        val arg0Str = HLMapUtils.toJson(arg0)
        val timestamp = System.currentTimeMillis().toString()
        val arg1 = DriverTrackArg1(
            timestamp = timestamp,
            appKey = query.appKey,
            product = "ANDROID_SDK",
            sign = HLWebLbsManager.getSignature(arg0Str, query.secretKey, timestamp)
        )
        val request = HLDriverTrackRequest()
        request.arg0 = arg0Str
        request.arg1 = arg1
        request.method = "sctxQueryDriverTrack"
        val hiResponse = HLMapLbsRepo.getDriverTrackResult(request)
        if (hiResponse.isSuccess) {
            val entity = hiResponse.data
            // Only trackPoints is taken from the payload. If the response failed or any link is
            // null, result.track stays at its default.
            entity?.data?.trackPoints?.let {
                result.track = it
            }
        }
        result.errorInfo = HLLBSErrorInfo(hiResponse.code, hiResponse.msg ?: "")
        return result
    }

}
