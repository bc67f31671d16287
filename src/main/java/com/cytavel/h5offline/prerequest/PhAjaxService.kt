/*
 * Runs ajax requests described by a page's JavaScript call through OkHttp and hands each result
 * back to window.hb_hitch_ajax_callback. Successful responses are stored in PhAjaxCache under the
 * page's cache_key. When a request fails with an unknown host or a socket timeout, a stored
 * response younger than timeoutMillis is replayed with the current xhrId; otherwise an error
 * object is sent. Every reply goes through dispatchResponse, which posts to the main thread.
 */
package com.cytavel.h5offline.prerequest

import android.os.Handler
import android.os.Looper

import com.carkey.hybrid.IWebView
import com.carkey.hybrid.JsCallProto
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.publicbundle.utils.JsonUtils

import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.SocketTimeoutException
import java.net.URLEncoder
import java.net.UnknownHostException
import java.util.HashMap

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class PhAjaxService {

    private val client = OkHttpClient.Builder().build()
    /**
     * Maximum age in milliseconds for a cached response to be replayed; respondWithError also uses
     * it for expiry.
     */
    private val timeoutMillis = 1000L

    fun sendAjaxRequest(jsCallProto: JsCallProto, webView: IWebView) {
        Logger.d("PhAjaxPayloadRecorder", "jsCallProto ${JsonUtils.toJson(jsCallProto)}")
        try {
            // The model must be JSON with string fields cache_key, xhrId, url, method and body,
            // plus headers holding a JSON object. A missing key throws JSONException, which is
            // only printed, and the page gets no reply.
            val requestJson = JSONObject(jsCallProto.model)
            val cacheKey = requestJson.getString("cache_key")
            val xhrId = requestJson.getString("xhrId")
            val url = requestJson.getString("url")
            val method = requestJson.getString("method")
            val body = requestJson.getString("body")

            // 把 headers 传进来
            val headers = HashMap<String, String>()
            val headersJson = JSONObject(requestJson.getString("headers"))
            headersJson.keys().forEach { key ->
                val headerValue = headersJson.getString(key)
                headers[key] = headerValue
            }
            Logger.d("PhAjaxPayloadRecorder", "headers  ${JsonUtils.toJson(headers)}")
            val responseJson = JSONObject()
            // GET and HEAD are built without a body, since OkHttp rejects a body for them; other
            // methods send body as application/json. An invalid url or header throws here and is
            // caught by the outer Exception handler.
            val requestOk = Request.Builder()
                    .url(url)
                    .method(method, if (method.equals("GET", true) || method.equals("HEAD", true)) null
                            else RequestBody.create(MediaType.parse("application/json"), body))
                    .headers(Headers.of(headers))
                    .build()

            // Callbacks run on an OkHttp worker thread, which is why dispatchResponse posts to the
            // main looper.
            client.newCall(requestOk).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // 断网后Ajax请求的错误为 unknownHost异常； 超时后（？）为 SocketTimeoutException
                    when (e) {
                        is UnknownHostException,
                        is SocketTimeoutException -> {
                            // 读取缓存
                            try {
                                responseJson.put("xhrId", xhrId)
                                readCacheOrFetch(cacheKey, responseJson, webView)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                        else -> {
                            responseJson.put("xhrId", xhrId)
                            respondWithError(cacheKey, responseJson, webView)
                        }
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        val code = response.code().toString()
                        val body = response.body()?.string()
                        val headers = response.headers().toString()
                        responseJson.put("xhrId", xhrId)
                        responseJson.put("statusCode", code)
                        responseJson.put("responseText", body)
                        responseJson.put("responseHeaders", headers)
                        responseJson.put("error", "")
                        // Only 2xx responses are cached, stored whole with their xhrId; a replay
                        // overwrites xhrId with the new request's.
                        if (response.isSuccessful) {
                            val currentTime = System.currentTimeMillis()
                            PhAjaxCache.putCacheValue(cacheKey, CacheValue(currentTime, responseJson.toString()))
                        }
                        dispatchResponse(responseJson, webView)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            })
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Replays the cached entry only when it is younger than timeoutMillis. Stored at 5000 and read
     * at 5800 gives 800 < 1000, so it is sent, while a read at 6200 gets an error. A stored
     * payload that is not valid JSON also ends in an error reply.
     */
    private fun readCacheOrFetch(cacheKey: String, request: JSONObject, webView: IWebView) {
        val cacheValue = PhAjaxCache.getCacheValue(cacheKey)
        val nowTime = System.currentTimeMillis()
        val tip: String
        if (cacheValue?.lastModified != null
                && nowTime - cacheValue.lastModified < timeoutMillis) {
            try {
                val cache = JSONObject(cacheValue.data)
                cache.put("xhrId", request.getString("xhrId"))
                dispatchResponse(cache, webView)
            } catch (e: JSONException) {
                e.printStackTrace()
                respondWithError(cacheKey, request, webView)
            }
            tip = "Read cache success!!"
        } else {
            respondWithError(cacheKey, request, webView)
            tip = "Read cache fail!!"
        }
        Logger.d("PhAjaxPayloadRecorder", tip)

    }

    /**
     * org.json drops a key put with a null value, so the reply holds only xhrId and the
     * network-failure message. After sending, the cached entry is deleted if it is older than
     * timeoutMillis.
     */
    private fun respondWithError(cacheKey: String, request: JSONObject, webView: IWebView) {
        try {
            request.put("statusCode", null)
            request.put("responseText", null)
            request.put("responseHeaders", null)
            request.put("error", "网络连接失败")
            dispatchResponse(request, webView)
            val cache = PhAjaxCache.getCacheValue(cacheKey)
            PhAjaxCache.removeIfExpired(cacheKey, cache, timeoutMillis)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun dispatchResponse(result: JSONObject, webView: IWebView) {
        try {
            // URLEncoder writes spaces as '+', so they are changed to %20 to decode back to spaces
            // rather than plus signs.
            val json = URLEncoder.encode(result.toString(), "UTF-8").replace("+", "%20")
            val script = "javascript: window.hb_hitch_ajax_callback($json);"
            Logger.d("PhAjaxPayloadRecorder", "Response ajax $script")
            Handler(Looper.getMainLooper()).post { webView.loadUrl(script) }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }
}
