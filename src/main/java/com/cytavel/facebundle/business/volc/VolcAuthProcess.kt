/*
 * Turns the outcome of a Volcengine face check into one listener call. A non-zero SDK error code
 * goes straight to onAuthFailed. Otherwise the SDK's JSON result is posted with auth.callback, and
 * the server's answer is reported through reportVerdict. The listener is read from
 * VolcFaceAuthImpl when this runs, so while it is null no call is made.
 */
package com.cytavel.facebundle.business.volc

import android.content.Context
import com.cytavel.facebundle.business.tencent.reportVerdict
import com.cytavel.facebundle.model.AuthAppVolcInitResp
import com.cytavel.facebundle.model.AuthRequestInfo
import com.cytavel.facebundle.model.ResponseData
import com.cytavel.facebundle.model.api.AuthCallbackRequest
import com.cytavel.facebundle.net.repo.AuthRepo
import kotlin.coroutines.cancellation.CancellationException
import org.json.JSONObject

/**
 * A cert that failed (errorCode not 0) goes to the listener with its code; a finished one is sent to
 * the server, whose verdict goes to the listener.
 */
internal suspend fun processAuthProcess(
    context: Context,
    requestData: AuthRequestInfo,
    errorCode: Int,
    errorMessage: String?,
    result: JSONObject?,
    cloudFaceRespData: AuthAppVolcInitResp
) {
    val listener = VolcFaceAuthImpl.getListener()
    if (errorCode != 0) {
        listener?.onAuthFailed(errorCode.toString(), errorMessage)
        return
    }
    try {
        val response = AuthRepo.authCallback(AuthCallbackRequest().apply {
            transactionId = requestData.transactionId
            responseData = ResponseData().apply {
                // Copies each top-level key of the result into a map, with values as opt returns
                // them, so nested objects stay JSONObject; a null result leaves volcResponseData
                // null.
                volcResponseData = result?.let { json -> json.keys().asSequence().associateWith { json.opt(it) } }
            }
        })
        listener?.reportVerdict(response)
    } catch (e: CancellationException) {
        // Rethrown so that cancelling the coroutine is not reported as a failed check.
        throw e
    } catch (e: Exception) {
        listener?.onAuthFailed(msg = e.message)
    }
}
