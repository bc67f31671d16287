/*
 * When the route-network config flag is on, records failed JSON API calls as request entries that
 * get attached to the current page. A call is recorded only if its body has exactly the JSON media
 * type, is non-empty and carries a string "action" field, and only when the downstream call
 * throws. The entry comes from LifeCycleHelper.startRequest and is filled with timing, network
 * type and body, and then the original exception is rethrown.
 */
package com.cytavel.logger.interceptor

import android.content.Context
import android.text.TextUtils
import com.cytavel.hiubt.utils.NetworkUtil
import com.cytavel.logger.entity.ApiRequest
import com.cytavel.logger.fetcher.HelloLogCore
import com.cytavel.logger.helper.HelloLogConfigHelper
import com.cytavel.logger.lifecycle.LifeCycleHelper
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

class LoggerNetInterceptor(private val context: Context) : Interceptor {

    companion object {

        private val traceIdKey = "traceid"

        private val jsonMediaType = MediaType.get("application/json; charset=UTF-8")

        fun getJsonMediaType(): MediaType {
            return jsonMediaType
        }
    }

    /**
     * Returns null when there is no body, when there is no content type, when the content type is
     * not equal to the JSON media type, or when writing the body fails.
     */
    private fun readRequestBody(request: Request): String? {
        val buffer = Buffer()
        try {
            val body = request.body() ?: return null
            val contentType = body.contentType() ?: return null
            if (contentType != jsonMediaType) {
                return null
            }
            body.writeTo(buffer)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            buffer.close()
        }
        return buffer.readUtf8()
    }

    /**
     * The end time is formatted from the current clock, while duration uses the passed times. An
     * exception with a null message gives an empty error, and so the state "ok".
     */
    private fun finishRequest(request: ApiRequest, errorMsg: String?, startTime: Long, endTime: Long) {
        request.end = HelloLogCore.dateFormat.format(Date())
        request.duration = endTime - startTime
        request.errorMSg = errorMsg ?: ""
        request.state = if (request.errorMSg.isEmpty()) "ok" else "failed"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!HelloLogConfigHelper.isRouteNetworkUploadInTime()) {
            return chain.proceed(chain.request())
        }
        val request = chain.request()
        val body = readRequestBody(request)
        //如果没有body，不需要收集日志
        if (TextUtils.isEmpty(body)) {
            return chain.proceed(request)
        }
        //没有action，不需要收集
        val action: String? = try {
            val actionObject = JSONObject(body).get("action")
            if (actionObject is String) {
                actionObject
            } else {
                null
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }
        if (TextUtils.isEmpty(action)) {
            return chain.proceed(request)
        }
        val beginTime = System.currentTimeMillis()
        try {
            // Successful responses are returned directly, without creating an entry.
            return chain.proceed(request)
        } catch (e: Exception) {
            val message = e.message
            // startRequest returns null while collection is off in the background; the exception
            // is then rethrown with nothing recorded.
            val apiRequest = LifeCycleHelper.startRequest() ?: throw e
            apiRequest.action = action ?: ""
            apiRequest.start = HelloLogCore.dateFormat.format(Date(beginTime))
            apiRequest.network = NetworkUtil.getNetWorkTypeString(context)
            apiRequest.body = body ?: ""
            finishRequest(apiRequest, message, beginTime, System.currentTimeMillis())
            throw e
        }
    }
}
