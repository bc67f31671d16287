/*
 * Sends URIs under OHO_PATH to a native or Flutter variant of the page. The choice comes from the
 * _channel and _secondChannel query values and, for grey requests, an A/B switch read from the
 * config center. dispatchRoute copies the query into the intent extras. It then either rewrites
 * the path to its native form and completes with 301, or opens the Flutter page and completes with
 * 200. A native rewrite carries INTERNAL_FIXED_KEY, so its next pass here goes straight on. Other
 * paths pass unchanged unless they ask for a Flutter redirect.
 */
package com.cytavel.moped.platform.route

import android.os.Bundle
import android.text.TextUtils

import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.moped.platform.flutter.router.MopedFlutterRouter
import com.sankuai.waimai.router.core.UriCallback
import com.sankuai.waimai.router.core.UriInterceptor
import com.sankuai.waimai.router.core.UriRequest

class RideRouterIntercept : UriInterceptor {
    override fun intercept(request: UriRequest, callback: UriCallback) {
        val path = request.uri.path ?: ""
        val isRedirect = request.uri.getQueryParameter(RideRouterProtocol.REDIRECT_PATH_PARAM)?.toBoolean() ?: false
        if (!TextUtils.isEmpty(path) && path.startsWith(RideRouterProtocol.OHO_PATH)) {
            // Only the native branch of dispatchRoute sets this. Without this check the rewritten
            // request would be dispatched again.
            val isInternalHandled = request.getIntField(RideRouterProtocol.INTERNAL_FIXED_KEY, -1) == 1
            if (!isInternalHandled) {
                val isGrey = request.uri.getQueryParameter(RideRouterProtocol.GREY_PARAM)?.toBoolean() ?: false
                // Non-grey requests count as active, so they always use _channel.
                val isGreyActive = if (isGrey) {
                    isGreyPath(path)
                } else true
                val channel = request.uri.getQueryParameter(RideRouterProtocol.CHANNEL_PARAM)?.toInt() ?: -1
                val secondChannel = request.uri.getQueryParameter(RideRouterProtocol.SECOND_CHANNEL_PARAM)?.toInt() ?: -1
                dispatchRoute(isGreyActive, path, channel, secondChannel, request, callback)
            } else {
                // The mark is removed so it does not travel on with the request.
                request.fields.remove(RideRouterProtocol.INTERNAL_FIXED_KEY)
                callback.onNext()
            }
        } else {
            if (isRedirect) {
                val isFlutter = request.uri.getQueryParameter(RideRouterProtocol.FLUTTER_PARAM)?.toInt() ?: -1
                if (isFlutter == 1) {
                    // A path of "/" is kept as is, while "/home" becomes "home".
                    val newPath = if (path.startsWith("/") && path.length > 1) path.substring(1) else path
                    MopedFlutterRouter.openFlutterPageNoResult(request.context, newPath, extractExtras(request))
                    callback.onComplete(200)
                    return
                }
            }
            callback.onNext()
        }
    }

    private fun dispatchRoute(isGrey: Boolean, pathKey: String, channel: Int = -1, secondChannel: Int = -1, request: UriRequest, callback: UriCallback) {
        // With the switch on, the first channel is used, and with it off, the second. For example,
        // _channel=1 and _secondChannel=0 with the switch off goes native.
        val selectedChannel = if (isGrey) channel else secondChannel
        // This runs before branching, so both the native intent and the Flutter page receive the
        // query values as extras.
        copyQueryToExtras(request)
        when(selectedChannel) {
            0 -> {
                val nativeKey = "${pathKey}_native"
                val nativeUri = request.uri.buildUpon().path(nativeKey).build()
                request.setUri(nativeUri)
                // Boxed so the field-storing overload is used, not the int lookup
                request.putField(RideRouterProtocol.INTERNAL_FIXED_KEY, 1 as Any)
                callback.onComplete(301)
                return
            }
            1 -> {
                val flutterKey = "${pathKey}_flutter"
                val extras = extractExtras(request)
                MopedFlutterRouter.openFlutterPageNoResult(request.context, flutterKey, extras)
                callback.onComplete(200)
                return
            }
            else -> callback.onNext()
        }
    }

    // Builds the config key from the path segments, e.g. "/a/b" -> "_a_b_grey"
    private fun isGreyPath(pathKey: String): Boolean {
        var validKey = ""
        // For "/a/" the pieces are "", "a" and "", which gives "_a__grey".
        val frags = pathKey.trim().split("/")
        frags.forEachIndexed { index, path ->
            if (index == (frags.size-1)) validKey += "${path}_grey"
            else validKey += "${path}_"
        }

        // Any exception while reading the switch counts as off.
        return try {
            ConfigCenterManager.requireInstance().abTweaks.getTweak(validKey, false).getValue()
        }catch (e: Exception) {
            false
        }
    }

    private fun copyQueryToExtras(request: UriRequest) {
        val queryExtras = Bundle()
        // Every query value, including the routing parameters, is stored as a String and
        // overwrites an extra with the same key.
        request.uri.queryParameterNames?.forEach {
            queryExtras.putString(it, request.uri.getQueryParameter(it))
        }
        // If no extras Bundle exists yet, a new one is stored under the router's intent-extra key,
        // so later reads of that field find it.
        val targetBundle = request.getField(Bundle::class.java, "com.sankuai.waimai.router.activity.intent_extra", null) ?: Bundle().also {
            request.putField("com.sankuai.waimai.router.activity.intent_extra", it)
        }
        targetBundle.putAll(queryExtras)
    }

    private fun extractExtras(request: UriRequest):  HashMap<String, Any> {
        val intent = request.getField(Bundle::class.java, "com.sankuai.waimai.router.activity.intent_extra", null)
        val map = hashMapOf<String, Any>()
        // With no extras Bundle the map is empty. Null values become Unit because the map holds
        // only non-null values.
        intent?.keySet()?.forEach {
            map[it] = intent.get(it) ?: Unit
        }
        return map
    }
}
