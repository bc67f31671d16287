package com.cytavel.map.manager

import com.cytavel.bundlelibrary.util.MD5Utils
import com.cytavel.map.model.net.api.HLLbsRequest
import com.cytavel.map.model.track.DriverTrackArg1
import com.cytavel.map.utils.HLMapUtils

/**
 * What the web location services share: the signature (md5 of the signed content, the timestamp
 * and the secret key, in that order) and the codes after which a call is not repeated at once.
 */
object HLWebLbsManager {

    private val retryErrorCodes = listOf(
        10014, 10015, 10016, 10017, 10019, 10020, 10021, 10022, 10023,
        10029, 10044, 10045, 1800
    )

    fun getSignature(content: String?, secretKey: String?, timestamp: String): String =
        MD5Utils.encode((content ?: "") + timestamp + (secretKey ?: ""))

    fun isRetryErrorCode(code: Int?): Boolean = code != null && retryErrorCodes.contains(code)

    /** Fills [request] with [arg0] as JSON and the signed arg1 of [appKey]. */
    fun <T : HLLbsRequest> signed(request: T, arg0: Any, appKey: String, secretKey: String): T {
        val arg0Str = HLMapUtils.toJson(arg0)
        val timestamp = System.currentTimeMillis().toString()
        request.arg0 = arg0Str
        request.arg1 = DriverTrackArg1(timestamp, appKey, "ANDROID_SDK", getSignature(arg0Str, secretKey, timestamp))
        return request
    }
}
