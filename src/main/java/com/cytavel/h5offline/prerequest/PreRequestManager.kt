/*
 * Prefetches HTTP requests that are described in a launch Bundle and keeps their results so a page
 * can pick them up later. prefetchFromBundle parses a JSON list of PreRequestModel entries.
 * buildPreRequest fills in body values marked __native__ or __url__, and then the requests are
 * enqueued. Each response is stored in the shared cache, keyed by its request URL, and
 * PhPreRequestService reads that cache. Each prefetch is tracked as started ("1"), cached ("2") or
 * failed ("3").
 */
package com.cytavel.h5offline.prerequest

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceResponse
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.cytavel.bundlelibrary.phWeb.util.resolveNativeValue
import com.cytavel.h5offline.HBOffline
import com.cytavel.h5offline.core.remote.service.PreRequestModel
import com.cytavel.h5offline.track.TrackUtils
import com.cytavel.publicbundle.logger.Logger
import kotlin.jvm.JvmStatic
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object PreRequestManager {

    const val PRE_REQUEST_CONFIG_KEY = "KEY_PRE_REQUEST_CONFIG"

    private const val SAMPLE_PRE_REQUEST_CONFIG = "[\n    {\n        \"guid\": \"b98c351d-5795-4098-b8d6-51b614be0580\",\n        \"configGuid\": \"0ef3c2af-77ad-45d6-b4f5-0a32492e9110\",\n        \"url\": \"https:\\/\\/api.example\\/api?hitch.station.passenger.conf\",\n        \"method\": \"POST\",\n        \"header\": \"[{\\\"key\\\":\\\"Accept\\\",\\\"value\\\":\\\"application\\/json,text\\/plain,*\\/*\\\"},{\\\"key\\\":\\\"Content-Type\\\",\\\"value\\\":\\\"application\\/json;charset=utf-8\\\"}]\",\n        \"body\": \"{\\\"version\\\":\\\"__native__\\/version\\\",\\\"from\\\":\\\"h5\\\",\\\"systemCode\\\":\\\"62\\\",\\\"platform\\\":63,\\\"action\\\":\\\"hitch.station.passenger.conf\\\",\\\"token\\\":\\\"__native__\\/token\\\",\\\"ticket\\\":\\\"__native__\\/ticket\\\"}\",\n        \"creatorUserName\": \"devuser01\",\n        \"updateUserName\": \"devuser01\",\n        \"createTime\": \"2021-04-18T19:51:27.676\",\n        \"updateTime\": \"2021-04-18T19:53:22.263\"\n    }\n]"

    /**
     * Written from OkHttp callback threads and read from bridge calls, so a concurrent map is
     * used. Each value holds statusCode, responseText, responseHeaders (as JSON text) and message.
     */
    var cache = ConcurrentHashMap<String, JSONObject>()

    @JvmStatic
    fun interceptRequest(uri: Uri?, url: String?): WebResourceResponse? {
        if (cache.containsKey(uri.toString())) {
            val dataCache = cache[uri.toString()]
            if (dataCache != null) {
                val statusCode = dataCache.getString("statusCode")
                val response = dataCache.getString("responseText")
                val message = dataCache.getString("message")
            }
        }
        Logger.debug(
            "H5Offline",
            "handleRequest return null. uri=$uri"
        )
        return null
    }

    private fun extractQueryParam(url: String, prefix: String): String {
        val params = url.substring(url.indexOf("?") + 1).split("&")
        for (param in params) {
            if (param.contains(prefix)) {
                return param.replace(prefix + "=", "")
            }
        }
        return ""
    }

    /**
     * Builds one OkHttp request from a config entry. Body values are copied as they are, resolved
     * from native data or taken from the page URL's query string.
     */
    private fun buildPreRequest(
        model: PreRequestModel?, context: Context?, originUrl: String
    ): Request {
        Logger.debug("H5Offline", "buildRequest")
        val bodyJson = JSONObject(model?.body)
        val newBody = JSONObject()
        bodyJson.keys().iterator().forEach { key ->
            val value = bodyJson.getString(key)
            //native注入
            if (value.contains("__native__")) {
                if (context != null) {
                    // resolveNativeValue returns a pair. The key is added only when its second
                    // element is true; otherwise the key is left out of the body.
                    val resolved = resolveNativeValue(context, bodyJson.getString(key))
                    if (resolved.second) {
                        newBody.putOpt(key, resolved.first)
                    }
                }
                //url注入
            } else if (bodyJson.getString(key).contains("__url__")) {
                val value = bodyJson.getString(key)
                // A value like "__url__/cityId" is split on "/", and its second part names the
                // query parameter to read from originUrl.
                if (value.contains("/") || value.split("/").size == 2) {
                    newBody.putOpt(key, extractQueryParam(originUrl, value.split("/")[1]))
                }
            } else {
                //正常值
                newBody.putOpt(key, bodyJson.get(key))
            }
        }
        // org.json escapes "/" as "\/". Removing every backslash turns that back into a plain
        // slash, and it also removes any other escape in the body text.
        val newBodyStr = newBody.toString().replace("\\", "")
        Logger.debug("H5Offline", "newBody length=${newBodyStr.length}")
        // The method defaults to POST, and the body is always sent as application/json.
        val request = Request.Builder().url(model?.url ?: "")
            .method(
                model?.method ?: "POST", FormBody.create(MediaType.parse("application/json"), newBodyStr)
            )
        // The header config is a JSON array of {key, value} objects. Any index where optJSONObject
        // returns null is skipped.
        val headerArray = JSONArray(model?.header)
        for (i in 0..headerArray.length()) {
            val header = headerArray.optJSONObject(i)
            if (header != null) {
                request.addHeader(header.optString("key"), header.optString("value"))
            }
        }
        // Sends max-age=30 so the client can accept a cached response up to 30 seconds old.
        request.cacheControl(
            CacheControl.Builder().maxAge(30, TimeUnit.SECONDS).build()
        )
        return request.build()
    }

    @JvmStatic
    fun prefetchFromBundle(bundle: Bundle?, context: Context?) {
        if (bundle != null) {
            val originUrl = bundle.getString("url", "")
            val configString = bundle.getString(PRE_REQUEST_CONFIG_KEY, "")

            val preRequestConfigs = GsonUtils.fromJson(
                configString, object : TypeToken<List<PreRequestModel>>() {}.type
            ) as List<PreRequestModel>?
            if (preRequestConfigs != null) {
                Logger.debug(
                    "H5Offline",
                    "originUrl=$originUrl preRequestConfigs=$preRequestConfigs"
                )
                preRequestConfigs.forEach { model ->
                    val request = buildPreRequest(model, context, originUrl)
                    Logger.debug("H5Offline", "request=${GsonUtils.toJson(request)} ")
                    // Stage "1" is tracked before the request is enqueued; the callbacks then
                    // track stage "2" or "3".
                    TrackUtils.trackPreRequestStage(originUrl, request.url().toString(), "1")

                    HBOffline.getOkHttpClient().newCall(request).enqueue(object : Callback {
                        override fun onResponse(call: Call, response: Response) {
                            if (model.url != null) {
                                // The key is OkHttp's normalized URL string, which is what
                                // PhPreRequestService must match exactly on lookup.
                                val key = call.request().url().toString()
                                val statusCode = response.code().toString()
                                val message = response.message()
                                val responseText = response.body()?.string()
                                val headers = HashMap<String, String>()
                                // All values of a repeated header are joined with no separator.
                                // For example, two Set-Cookie values "a=1" and "b=2" are stored as
                                // "a=1b=2".
                                response.headers().names().forEach { name ->
                                    val values = response.headers(name)
                                    var value = ""
                                    for (valueTemp in values) {
                                        value += valueTemp;
                                    }
                                    headers[name] = value;
                                }
                                Logger.debug("H5Offline", "onResponse headers=${GsonUtils.toJson(headers)}")
                                val value = JSONObject()
                                    .put("statusCode", statusCode)
                                    .put("responseText", responseText)
                                    .put("responseHeaders", GsonUtils.toJson(headers))
                                    .put("message", message)
                                // A later prefetch of the same URL replaces the earlier entry.
                                cache[key] = value
                                Logger.debug(
                                    "H5Offline",
                                    "onResponse cache. key=$key value=$value"
                                )
                                try {
                                    TrackUtils.trackPreRequestStage(originUrl, call.request().url().toString(), "2")
                                } catch (e: Exception) {
                                }
                            }
                        }

                        // A failed prefetch leaves the cache unchanged, so the page-side call
                        // falls back to a live request.
                        override fun onFailure(call: Call, e: IOException) {
                            Logger.e("H5Offline", "onFailure e=$e")
                            try {
                                TrackUtils.trackPreRequestStage(originUrl, call.request().url().toString(), "3")
                            } catch (e: Exception) {
                            }
                        }
                    })
                }
            }
        }
    }

}
