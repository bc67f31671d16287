/*
 * Answers page-side ajax and fetch calls with cached prefetch results when it can, and otherwise
 * by sending the request over HTTP. handleLocalPreRequest parses the bridge call's JSON model and
 * looks its url up in PreRequestManager.cache. On a hit it answers at once; on a miss
 * performAjaxRequest builds an OkHttp request with buildRequest and enqueues it. Every outcome,
 * including failures, is turned into one JSON object that carries the caller's xhrId and fetchId.
 * sendAjaxResponse or sendFetchResponse then delivers it into the page by loading a javascript:
 * URL on the main thread. Errors are logged, reported through HiUBT and tracked with TrackUtils.
 */
package com.cytavel.h5offline.prerequest

import android.os.Handler
import android.os.Looper
import com.carkey.hybrid.IWebView
import com.carkey.hybrid.JsCallProto
import com.cytavel.h5offline.HBOffline
import com.cytavel.h5offline.track.TrackUtils
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.publicbundle.utils.JsonUtils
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
import java.io.IOException
import java.net.URLEncoder

class PhPreRequestService {
    /**
     * One client from HBOffline is shared by every request this service sends.
     */
    private val client: OkHttpClient = HBOffline.getOkHttpClient()

    /**
     * Maps the page's method string to an OkHttp request, with the given headers copied as-is.
     * Only the exact spellings GET, get, POST and post are matched, so "Get" gives null.
     */
    private fun buildRequest(
        method: String,
        url: String,
        body: String,
        headers: MutableMap<String, String>
    ): Request? {
        return when (method) {
            "GET", "get" -> {
                Request.Builder()
                    .url(url)
                    .headers(Headers.of(headers))
                    .build()
            }
            "POST", "post" -> {
                // The body's media type comes from a Content-Type header matched
                // case-insensitively, and falls back to application/json when there is none.
                Request.Builder()
                    .url(url)
                    .post(RequestBody.create(MediaType.parse(headers.entries.firstOrNull { it.key.equals("Content-Type", true) }?.value ?: "application/json"), body))
                    .headers(Headers.of(headers))
                    .build()
            }
            else -> {
                // A null result makes performAjaxRequest send an error callback instead of a
                // request.
                null
            }
        }
    }

    /**
     * Sends a hitch_pre_request_error event so failures can be told apart by the stage name passed
     * in.
     */
    private fun reportError(stage: String, message: String?) {
        val event = BasePointUbtEvent("hitch_pre_request_error", "hitch");
        event.putParam("hitch_pre_request_error_stage", stage)
        event.putParam("hitch_pre_request_error_message", message)
        HiUBT.getInstance().track(event);
    }

    /**
     * Calls window.hb_hitch_ajax_callback in the page with the JSON object as its argument.
     */
    private fun sendAjaxResponse(responsePreRequest: JSONObject, webView: IWebView) {
        Logger.debug("H5Offline", "responsePreRequest=$responsePreRequest")
        try {
            // URLEncoder applies form encoding, so a space becomes "+"; it is then rewritten to
            // "%20", so "a b" is sent as "a%20b". This keeps the JSON text intact inside a
            // javascript: URL.
            val resStr = "javascript: window.hb_hitch_ajax_callback(${URLEncoder.encode(
                "${responsePreRequest}",
                "UTF-8"
            ).replace("+", "%20")});"
            Logger.e("H5Offline", "Response ajax ${resStr}")
            // OkHttp callbacks arrive on background threads, and WebView calls must run on the
            // main thread, so the load is posted to the main looper.
            Handler(Looper.getMainLooper()).post { webView.loadUrl(resStr) }
        } catch (e: Exception) {
            e.printStackTrace()
            reportError("responseAjaxRequest", e.message)
        }
    }

    /**
     * Same as sendAjaxResponse, except that it calls window.hb_hitch_fetch_callback and reports
     * its failures under a different stage.
     */
    private fun sendFetchResponse(responsePreRequest: JSONObject, webView: IWebView) {
        Logger.debug("H5Offline", "responsePreRequest=$responsePreRequest")
        try {
            val resStr = "javascript: window.hb_hitch_fetch_callback(${URLEncoder.encode(
                "${responsePreRequest}",
                "UTF-8"
            ).replace("+", "%20")});"
            Logger.e("H5Offline", "Response ajax ${resStr}")
            Handler(Looper.getMainLooper()).post { webView.loadUrl(resStr) }
        } catch (e: Exception) {
            e.printStackTrace()
            reportError("responseFetchRequest", e.message)
        }
    }

    /**
     * Android's JSONObject.put with a null value removes the key, so the page gets an object that
     * has no statusCode, responseText or responseHeaders. The error field is always set to this
     * fixed text, which replaces any error text the caller put in earlier.
     */
    private fun sendErrorResponse(callbackJson: JSONObject, webView: IWebView, isAjax: Boolean = false) {
        try {
            callbackJson.put("statusCode", null)
            callbackJson.put("responseText", null)
            callbackJson.put("responseHeaders", null)
            callbackJson.put("error", "网络连接失败")
            if (isAjax) {
                sendAjaxResponse(callbackJson, webView)
            } else {
                sendFetchResponse(callbackJson, webView)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Logger.e("H5Offline", ex.message)
            reportError("responseError", ex.message)
        }
    }

    private fun performAjaxRequest(
        requestModel: JSONObject,
        webView: IWebView,
        isAjax: Boolean = false
    ) {
        try {
            // Both ids are always copied back, and optString yields an empty string for whichever
            // one the page did not send.
            val xhrId = requestModel.optString("xhrId")
            val fetchId = requestModel.optString("fetchId")
            //请求参数
            val method = requestModel.optString("method")
            val url = requestModel.optString("url")
            val body = requestModel.optString("body")
            //请求头
            val headers = requestModel.optString("headers")
            val headerMap = mutableMapOf<String, String>()
            if (headers.isNotEmpty()) {
                val headersMap = JSONObject(headers)
                val iter = headersMap.keys()
                while (iter.hasNext()) {
                    val key = iter.next()
                    val value = headersMap.optString(key)
                    headerMap[key] = value
                }
            }
            val callbackJson = JSONObject()
            // The early return keeps the enqueue from running when there is no request to send.
            val request = buildRequest(method, url, body, headerMap) ?: run {
                callbackJson.put("xhrId", xhrId)
                callbackJson.put("fetchId", fetchId)
                sendErrorResponse(callbackJson, webView, isAjax)
                return
            }
            // The page URL is read now, on the calling thread; the callbacks run later off the
            // main thread and use it only for tracking.
            val fromUrl = webView.url
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Logger.debug("H5Offline", "failed")
                    callbackJson.put("xhrId", xhrId)
                    callbackJson.put("fetchId", fetchId)
                    callbackJson.put("statusCode", null)
                    callbackJson.put("responseText", null)
                    callbackJson.put("responseHeaders", null)
                    // sendErrorResponse overwrites this error text with its own fixed message
                    // before the object reaches the page.
                    callbackJson.put("error", "pre request error")
                    sendErrorResponse(callbackJson, webView, isAjax)
                    if (isAjax) {
                        TrackUtils.trackRequestResult(fromUrl, url, "", e.message ?: "", "-1", "ajax")
                    } else {
                        TrackUtils.trackRequestResult(fromUrl, url, "", e.message ?: "", "-1", "fetch")
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        Logger.debug("H5Offline", "onResponse")
                        val statusCode = response.code().toString()
                        // string() reads the whole body and closes it. A read failure throws
                        // IOException, which is handled by the second catch below.
                        val responseText = response.body()?.string()
                        // Headers.toString gives one "Name: value" line per header, so the page
                        // gets the headers as a single text block.
                        val responseHeaders = response.headers().toString()
                        callbackJson.put("xhrId", xhrId)
                        callbackJson.put("fetchId", fetchId)
                        callbackJson.put("statusCode", statusCode)
                        callbackJson.put("responseText", responseText)
                        callbackJson.put("responseHeaders", responseHeaders)
                        // An empty error string marks a successful response; error callbacks
                        // always carry a non-empty one.
                        callbackJson.put("error", "")
                        if (isAjax) {
                            sendAjaxResponse(callbackJson, webView)
                        } else {
                            sendFetchResponse(callbackJson, webView)
                        }
                        // Tracking uses result code "1" for a response and "-1" for a network
                        // failure, with the kind set to ajax or fetch.
                        if (isAjax) {
                            TrackUtils.trackRequestResult(fromUrl, url, "", "", "1", "ajax")
                        } else {
                            TrackUtils.trackRequestResult(fromUrl, url, "", "", "1", "fetch")
                        }
                    } catch (e: JSONException) {
                        Logger.debug("AjaxHttpRequestHelper", "1Exception: " + e.message)
                        e.printStackTrace()
                        TrackUtils.trackRequestError(fromUrl, url, "", e.message)
                    } catch (e: IOException) {
                        Logger.debug("AjaxHttpRequestHelper", "2Exception: " + e.message)
                        callbackJson.put("xhrId", xhrId)
                        callbackJson.put("fetchId", fetchId)
                        sendErrorResponse(callbackJson, webView, isAjax)
                        TrackUtils.trackRequestError(fromUrl, url, "", e.message)
                    }
                }
            })
        } catch (e: Exception) {
            // This catches only synchronous failures, such as bad header JSON or a URL that OkHttp
            // rejects. Failures inside the callbacks are handled there.
            e.printStackTrace()
            Logger.e("H5Offline", e.message)
            reportError("handleRequest", e.message)
            val callbackJson = JSONObject()
            callbackJson.put("xhrId", requestModel.optString("xhrId"))
            callbackJson.put("fetchId", requestModel.optString("fetchId"))
            sendErrorResponse(callbackJson, webView, isAjax)
        }
    }

    /**
     * Entry point for both bridge methods; isAjax selects the page callback and the tracking kind.
     * The model must be a JSON string with a url field, and it may also hold method, body, headers
     * and an id.
     */
    fun handleLocalPreRequest(
        jsCallProto: JsCallProto,
        webView: IWebView,
        isAjax: Boolean = false
    ) {
        Logger.e("H5Offline", "jsCallProto " + JsonUtils.toJson(jsCallProto))
        try {
            // The headers are parsed here as well as in performAjaxRequest, so bad header JSON
            // fails before the cache is checked.
            val requestModel = JSONObject(jsCallProto.model)
            //请求参数
            val xhrId = requestModel.optString("xhrId", "")
            val fetchId = requestModel.optString("fetchId", "")
            val url = requestModel.optString("url")
            val body = requestModel.optString("body")
            //请求头
            val headers = requestModel.optString("headers")
            val headerMap = mutableMapOf<String, String>()
            if (headers.isNotEmpty()) {
                val headersMap = JSONObject(headers)
                val iter = headersMap.keys()
                while (iter.hasNext()) {
                    val key = iter.next()
                    val value = headersMap.optString(key)
                    headerMap[key] = value
                }
            }
            //优先返回缓存数据,实现预请求
            val cacheData = PreRequestManager.cache[url]
            val fromUrl = webView.url
            if (cacheData != null) {
                Logger.e("H5Offline", "callback: $cacheData")
                // This writes the ids into the shared cached object itself. The entry is not
                // removed here, so a later hit on the same url reuses it with its ids overwritten.
                cacheData.put("xhrId", xhrId)
                cacheData.put("fetchId", fetchId)
                if (isAjax) {
                    sendAjaxResponse(cacheData, webView)
                } else {
                    sendFetchResponse(cacheData, webView)
                }
                Logger.debug(
                    "H5Offline",
                    "hit pre-request cache: $url, $cacheData"
                )
            } else {
                // On a miss the original model is passed on, and the live request answers the page
                // asynchronously.
                performAjaxRequest(requestModel, webView, isAjax)
                Logger.e("H5Offline", "callback: no data")
            }
            // The pre-request is tracked for hits and misses alike, right after the response is
            // sent or the request is enqueued.
            if (isAjax) {
                TrackUtils.trackAjaxPreRequest(fromUrl, url)
            } else {
                TrackUtils.trackFetchPreRequest(fromUrl, url);
            }
        } catch (e: Exception) {
            Logger.e("H5Offline", e.message)
            e.printStackTrace()
            reportError("preRequestByLocal", e.message)
            val callbackJson = JSONObject()
            // The model is parsed again only to recover the ids. If it is not valid JSON, both ids
            // come back as empty strings, so the page still gets an error callback.
            val model = try { JSONObject(jsCallProto.model) } catch (ex: Exception) { null }
            callbackJson.put("xhrId", model?.optString("xhrId", "") ?: "")
            callbackJson.put("fetchId", model?.optString("fetchId", "") ?: "")
            sendErrorResponse(callbackJson, webView, isAjax)
        }
    }

    companion object {
        private const val TAG = "H5Offline"
    }
}
