/*
 * Routes moped, bike and ride URIs, either opening an app page directly and completing the request
 * or copying the query parameters into the request and letting it continue. intercept is the entry
 * point. Registered paths go straight to preSkip. Other paths are passed to the next interceptor
 * unless gray mode has been switched on through setGray and the path is marked for interception.
 * In that case the path is rewritten and preSkip runs with a handler that completes with 301
 * instead of 200. Inside preSkip the path checks run in a fixed order and the first matching
 * branch returns, so the order decides which page opens.
 */
package com.cytavel.moped.platform.route

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.cytavel.moped.platform.flutter.MopedFlutterConfigManager
import com.cytavel.moped.platform.flutter.router.MopedFlutterRouter
import com.cytavel.moped.platform.gray.GalileoGrayUtil
import com.cytavel.moped.platform.gray.IGrayCallBack
import com.cytavel.moped.platform.schemal.MopedUriHandler
import com.cytavel.moped.platform.utils.isEnabledFor
import com.cytavel.moped.platform.utils.logDebug
import com.cytavel.user.service.UserServiceManager
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.sankuai.waimai.router.core.UriCallback
import com.sankuai.waimai.router.core.UriInterceptor
import com.sankuai.waimai.router.core.UriRequest

/**
 * Router interceptor whose only state is the isGray flag. That flag changes how intercept treats
 * unregistered paths; registered paths are handled the same either way.
 */
class MopedIntercept : UriInterceptor {

    /**
     * Starts false, so unregistered paths are never rewritten until setGray(true) is called on
     * this instance.
     */
    private var isGray = false

    private fun finishHostSchemeActivity(request: UriRequest) {
        if (request.context is Activity) {
            (request.context as Activity)?.let {
                if (it.javaClass
                        ?.canonicalName?.contains("HostSchemeActivity") == true
                ) {
                    it.finish()
                }
            }
        }
    }

    /**
     * 方法 preSkip:
     *
     * 简介：路由请求处理，根据请求参数和回调函数决定用户访问不同的页面。
     */
    private fun preSkip(
        request: UriRequest, callback: UriCallback, passThroughHandler: (Boolean) -> Unit
    ) {
        // A null path becomes an empty string. It then matches none of the prefixes or substrings
        // below, so the request simply completes through passThroughHandler(true).
        val path = request.uri.path ?: ""
        //处理/eb、/ebike、/moped、/ride、/ticket_buy开头及包含/bikehome、bike_riding的路由
        when {
            // Prefix tests only look at the start of the path, while the contains tests match
            // anywhere. A path such as /x/bikehome still enters this block, but /x/moped does not.
            path.startsWith("/eb") ||
                    path.startsWith("/ebike") ||
                    path.startsWith("/moped") ||
                    path.startsWith("/ride") ||
                    path.startsWith("/ticket_buy") ||
                    path.contains("/bikehome") ||
                    path.contains("bike_riding") -> {

                if (path.contains("EBikeLightMemberHomeActivity") || path.contains("eb_lightmember_home")) {//轻会员主页
                    if (MopedFlutterConfigManager.isFlutterPageSkip(
                            request.context,
                            MopedFlutterConfigManager.lightMemberHomeKey
                        )
                    ) {
                        // The page opens only when isFlutterPageSkip allows it for this key.
                        // Otherwise the request falls through to the later checks.
                        val map = HashMap<String, Any>()
                        // Every query parameter is copied into the request extras. Only pairs
                        // where neither the key nor the value is all digits go into the page map.
                        // For ?from=push&id=42, both pairs become extras, but the map receives
                        // only from=push.
                        val parameterNames = request.uri.queryParameterNames
                        // Without a DefaultUriRequest nothing is copied, and the page opens with
                        // an empty map.
                        if (request is DefaultUriRequest) {
                            parameterNames.forEach { str ->
                                val value = request.uri.getQueryParameter(str)
                                var keyDecode = str
                                var valueDecode = value ?: ""
                                request.putExtra(keyDecode, valueDecode)
                                if (!TextUtils.isDigitsOnly(keyDecode) && !TextUtils.isDigitsOnly(
                                        valueDecode
                                    )
                                ) {
                                    map[keyDecode] = valueDecode
                                }
                            }
                        }
                        MopedFlutterRouter.openFlutterPage(
                            request.context,
                            "moped/business/moped_light_member_home_page",
                            map
                        )
                        callback.onComplete(200)
                        return
                    }
                }

                if (path.contains("/moped/subscribe_order_list") || path.contains("eb_subscription_myservice")) {//跳转订阅我的服务页
                    if (MopedFlutterConfigManager.isFlutterPageSkip(
                            request.context,
                            MopedFlutterConfigManager.subOrderListPage
                        )
                    ) {
                        val map = HashMap<String, Any>()
                        // Reads the request's extra fields rather than the URI query. Only source
                        // and isRefresh are forwarded, each converted with toString.
                        if (request.fields.isNotEmpty()) {
                            for (entry in request.fields.entries) {
                                if (entry.key == "source") {
                                    map["source"] = entry.value.toString()
                                }
                                if (entry.key == "isRefresh") {
                                    map["isRefresh"] = entry.value.toString()
                                }
                            }
                        }
                        MopedFlutterRouter.openFlutterPage(
                            request.context,
                            "moped/business/moped_sub_order_list_page",
                            map
                        )
                        callback.onComplete(200)
                        return
                    }
                }

                if (path.contains("/moped/happy_ride_home")) {// 拉起免费骑行购买主页
                    if (MopedFlutterConfigManager.isFlutterPageSkip(
                            request.context,
                            MopedFlutterConfigManager.freeRideMainBuyKey
                        )
                    ) {
                        val map = HashMap<String, Any>()
                        if (request.fields.isNotEmpty()) {
                            for (entry in request.fields.entries) {
                                if (entry.key == "source") {
                                    // The field source is passed on under the key pageSource.
                                    // Query parameters are added afterwards, so a query parameter
                                    // literally named pageSource would replace it.
                                    map["pageSource"] = entry.value.toString()
                                }
                            }
                        }
                        val parameterNames = request.uri.queryParameterNames
                        if (request is DefaultUriRequest) {
                            parameterNames.forEach { str ->
                                val value = request.uri.getQueryParameter(str)
                                // Missing values are stored as empty strings, so the page map
                                // never holds a null value.
                                map[str] = value ?: ""
                            }
                        }
                        MopedFlutterRouter.openFlutterPage(
                            request.context,
                            "moped/business/moped_free_ride_buy_main_page",
                            map
                        )
                        callback.onComplete(200)
                        return
                    }
                }

                // Unlike the branches above, this one is not gated by isFlutterPageSkip, so it
                // always opens the Flutter page.
                if (path.contains("/moped/happy_ride_list")) {// 拉起免费骑行详情页
                    // Only the source field is forwarded, again renamed to pageSource. Query
                    // parameters are not passed to this page.
                    val map = HashMap<String, Any>()
                    if (request.fields.isNotEmpty()) {
                        for (entry in request.fields.entries) {
                            if (entry.key == "source") {
                                map["pageSource"] = entry.value.toString()
                            }
                        }
                    }
                    MopedFlutterRouter.openFlutterPageNoResult(
                        request.context,
                        "moped/business/moped_free_ride_order_detail_page",
                        map
                    )
                    callback.onComplete(200)
                    return
                }

                // Matches either the route form or the page-name form of the violation report
                // path, and both open the same page.
                if (path.contains("/moped/violation_report") ||
                    path.contains("moped/business/report/violation")
                ) {
                    val map = HashMap<String, Any>()
                    if (request.fields.isNotEmpty()) {
                        for (entry in request.fields.entries) {
                            if (entry.key == "source") {
                                map["pageSource"] = entry.value.toString()
                            }
                        }
                    }
                    MopedFlutterRouter.openFlutterPageNoResult(
                        request.context,
                        "moped/business/report/violation",
                        map
                    )
                    callback.onComplete(200)
                    return
                }

                // 申请停车点
                if (path.contains("/moped/apply_park") || path.contains("moped/business/moped_apply_park_page")) {
                    if (MopedFlutterConfigManager.isFlutterPageSkip(
                            request.context,
                            MopedFlutterConfigManager.applyParkKey
                        )
                    ) {
                        // Only the lat and lng fields are forwarded, each as a string. A request
                        // without them opens the page with an empty map.
                        val map = HashMap<String, Any>()
                        if (request.fields.isNotEmpty()) {
                            for (entry in request.fields.entries) {
                                if (entry.key == "lat") {
                                    map["lat"] = entry.value.toString()
                                }
                                if (entry.key == "lng") {
                                    map["lng"] = entry.value.toString()
                                }
                            }
                        }
                        MopedFlutterRouter.openFlutterPageNoResult(
                            request.context,
                            "moped/business/moped_apply_park_page",
                            map
                        )
                        callback.onComplete(200)
                        return
                    }
                }

                // 办卡成功页
                if (path.contains("/moped/bike_card_buy_success")) {
                    // All query parameters are forwarded first. The flag entry is written after
                    // them, so a query parameter named flag is overwritten by the Int value of
                    // Intent.FLAG_ACTIVITY_CLEAR_TOP.
                    val map = HashMap<String, Any>()
                    val parameterNames = request.uri.queryParameterNames
                    parameterNames.forEach { str ->
                        map[str] = request.uri.getQueryParameter(str) ?: ""
                    }
                    map["flag"] = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    // Uses the application context rather than the request context, so the page is
                    // not started from the calling activity.
                    MopedFlutterRouter.openFlutterPage(
                        request.context.applicationContext,
                        "moped/bike_card_buy_success",
                        map
                    )
                    callback.onComplete(200)
                    return
                }

                // 领取卡
                if (path.contains("/moped/business/htr_card_buying_index_page")) {
                    // Forwards every query parameter unchanged and, like the branch above, starts
                    // from the application context.
                    val map = HashMap<String, Any>()
                    val parameterNames = request.uri.queryParameterNames
                    parameterNames.forEach { str ->
                        map[str] = request.uri.getQueryParameter(str) ?: ""
                    }
                    MopedFlutterRouter.openFlutterPageNoResult(
                        request.context.applicationContext,
                        "moped/business/htr_card_buying_index_page",
                        map
                    )
                    callback.onComplete(200)
                    return
                }

                // 按platform参数自动跳转
                if (path.contains("/ride/autoJump")) {
                    // Only the platform query parameter decides the target. For ?platform=3 the
                    // value 3 is handed to autoJump.
                    request.uri.getQueryParameter("platform")?.let {
                        // A non-numeric platform is ignored. If platform is missing or ignored,
                        // nothing is opened, but the request still completes
                        // with 200.
                        val platform = it.toIntOrNull() ?: return@let
                        // If the user module service or its customService is null, the safe calls
                        // skip the jump without any error.
                        UserServiceManager.getUserModuleService()?.customService?.autoJump(
                            request.context,
                            platform
                        )
                        //带入广告来源参数
                        val eventMap = hashMapOf<String, String>().apply {
                            this["oauthPlatform"] = platform.toString()
                            request.uri.getQueryParameter("adSource")?.let {
                                this["adSource"] = it
                            }
                        }
                    }
                    callback.onComplete(200)
                    return
                }

                // Opens the page without parameters, so any query string on the request is
                // dropped.
                if (path.contains("/moped/business/htr_my_card_page")) {// 我的卡页
                    MopedFlutterRouter.openFlutterPage(
                        request.context.applicationContext,
                        "moped/business/htr_my_card_page"
                    )
                    callback.onComplete(200)
                    return
                }

                //路由到首页
                if (isEnabledFor(request.context) && (path.contains("/mopedhome") || path.contains("/moped/home"))) {
                    // The field is cast to String?, so a value stored under sxq_location with
                    // another type makes the cast throw. A null or empty value selects the plain
                    // home branch.
                    val sxqLocation = request.fields["sxq_location"] as String?
                    val isSxqLocationEmpty = sxqLocation.isNullOrEmpty()
                    if (!isSxqLocationEmpty) {
                        // Query parameters are written first, then bizType "1", then every request
                        // field as a string. Fields therefore win: a field bizType=2 would replace
                        // the "1".
                        val map = HashMap<String, Any>().apply {
                            val parameterNames = request.uri.queryParameterNames
                            parameterNames.forEach { str ->
                                put(str, request.uri.getQueryParameter(str) ?: "")
                            }
                            this["bizType"] = "1"
                        }
                        request.fields.map {
                            map.put(it.key, it.value.toString())
                        }
                        MopedFlutterRouter.openFlutterPageNoResult(
                            request.context,
                            "hb/ride/page/home_map",
                            map
                        )
                    } else {
                        // Tab index 1 is selected here, while the bike home branch further down
                        // uses tab 0.
                        val map = hashMapOf<String, Any>().apply {
                            this["selectTab"] = 1
                        }
                        // The app home is opened before the ride home page in this branch.
                        MopedUriHandler.openAppHome(request.context)
                        MopedFlutterRouter.openFlutterPageNoResult(
                            request.context, "hb/ride/page/home",
                            map
                        )
                    }
                    callback.onComplete(200)
                    return
                }

                //路由到单车首页
                if (isEnabledFor(request.context) && path.contains("/bikehome")) {
                    // The bike number and the red flag are read from the Bundle stored under the
                    // router's intent-extra field. With no Bundle, both fall back to null and
                    // false.
                    val bundle = request.getField(Bundle::class.java, "com.sankuai.waimai.router.activity.intent_extra")
                    val nearBikeNo = bundle?.getString("key_near_bike_no")
                    val isModuleIsRed = bundle?.getBoolean("key_module_is_red", false) ?: false
                    // The plain home page opens only when there is no nearby bike number and the
                    // red flag is false. Either value alone switches to the map page.
                    if (nearBikeNo.isNullOrEmpty() && !isModuleIsRed) {
                        val map = hashMapOf<String, Any>().apply {
                            this["selectTab"] = 0
                        }
                        MopedUriHandler.openAppHome(request.context)
                        MopedFlutterRouter.openFlutterPageNoResult(
                            request.context,
                            "hb/ride/page/home",
                            map
                        )
                    } else {
                        val map = HashMap<String, Any>().apply {
                            val parameterNames = request.uri.queryParameterNames
                            parameterNames.forEach { str ->
                                put(str, request.uri.getQueryParameter(str) ?: "")
                            }
                            if (isModuleIsRed) {
                                this["isRed"] = "1"
                            }
                            // An empty but non-null bike number still sets recommedBikeNo, to an
                            // empty string, when the red flag caused this branch to run.
                            if (nearBikeNo != null) {
                                this["recommedBikeNo"] = nearBikeNo
                            }
                            // bizType is written last, so a query parameter named bizType cannot
                            // override it.
                            this["bizType"] = "0"
                        }
                        MopedFlutterRouter.openFlutterPageNoResult(
                            request.context,
                            "hb/ride/page/home_map",
                            map
                        )
                    }
                    callback.onComplete(200)
                    return
                }

                // 搜索列表页
                if (path.contains("moped/business/moped_search_new_list_page")) {
                    // parseQueryParams forwards every query parameter as a string, using an empty
                    // string for a missing value.
                    MopedFlutterRouter.openFlutterPageNoResult(
                        request.context,
                        "moped/business/moped_search_new_list_page",
                        parseQueryParams(request.uri)
                    )
                    callback.onComplete(200)
                    return
                }

                //跳转进行中页面
                if (path.contains("/moped/riding") || path.contains("bike_riding")) {
                    // The answer comes back through a callback, so preSkip returns right after
                    // registering it. The request is completed later, from inside onGrayResult.
                    GalileoGrayUtil.confirmUnlockGray(object : IGrayCallBack {
                        // The parameter isGray is the result of confirmUnlockGray and hides the
                        // class field of the same name. setGray has no effect on this branch.
                        override fun onGrayResult(isGray: Boolean) {
                            if (isGray) {
                                val map = HashMap<String, Any>()
                                if (request.uri != null && request.uri.queryParameterNames != null && request.uri.queryParameterNames.size > 0) {
                                    val parameterNames = request.uri.queryParameterNames
                                    parameterNames.forEach { str ->
                                        map[str] = request.uri.getQueryParameter(str) ?: ""
                                    }
                                }
                                // Request fields are added after the query parameters, so a field
                                // overrides a query parameter with the same key.
                                if (request.fields != null && request.fields.size > 0) {
                                    request.fields.map {
                                        map.put(it.key, it.value.toString())
                                    }
                                }
                                // /moped/riding为1，bike_riding为0
                                if (path.contains("/moped/riding")) {
                                    // businessType is set after the fields are merged, so it
                                    // replaces any businessType that came from the query or the
                                    // fields.
                                    map["businessType"] = 1
                                } else if (path.contains("bike_riding")) {
                                    map["businessType"] = 0
                                }
                                MopedFlutterRouter.openRidingPage(
                                    request.context,
                                    "hb/ride/page/riding_surface",
                                    map
                                )
                                // The calling activity is closed only when fromUnlock was present,
                                // whether it came from the query or from the fields.
                                if (request.context is Activity) {
                                    if (map.containsKey("fromUnlock")) {
                                        (request.context as Activity).finish()
                                    }
                                }
                                // This path completes with 200 directly and does not go through
                                // passThroughHandler. In the redirect case it therefore reports
                                // 200, not 301.
                                callback.onComplete(200)
                            } else {
                                //解码参数后写入请求，交由后续处理
                                val parameterNames = request.uri.queryParameterNames
                                // Mirrors the generic fallback at the end of this block. The
                                // parameters become extras for whatever handles the request next.
                                if (request is DefaultUriRequest) {
                                    parameterNames.forEach { str ->
                                        val value = request.uri.getQueryParameter(str)
                                        request.putExtra(
                                            str,
                                            value ?: ""
                                        )
                                    }
                                }
                                passThroughHandler(true)
                            }
                        }
                    })
                    // Returning here keeps the final passThroughHandler call from completing the
                    // request before the asynchronous answer arrives.
                    return
                }

                //解码参数后写入请求，交由后续处理
                val parameterNames = request.uri.queryParameterNames
                // Fallback for a matched path that no branch above handled. The query parameters
                // become request extras, and the request then completes through the line after
                // this block.
                if (request is DefaultUriRequest) {
                    parameterNames.forEach { str ->
                        val value = request.uri.getQueryParameter(str)
                        request.putExtra(
                            str,
                            value ?: ""
                        )
                    }
                }
            }
        }
        // Reached for any path outside the moped, ride and bike set, and for matched paths that no
        // branch handled.
        passThroughHandler(true)
    }

    /**
     * Returns this so the call can be chained where the interceptor is created. The flag only
     * affects unregistered paths in intercept.
     */
    fun setGray(isGray: Boolean): MopedIntercept {
        this.isGray = isGray
        logDebug("----isGray : $isGray")
        return this
    }

    /**
     * 重写 intercept 方法，用于拦截并处理特定的URI请求。
     * @param request 用户请求，包含请求的URI信息。
     * @param callback 回调接口，用于完成请求后的响应。
     *
     * 流程：
     * 1. 从请求中获取URI，并提取路径。
     * 2. 对路径进行日志记录。
     * 3. 路径已注册时直接处理；否则非灰度或无需拦截的路径直接交给下一个处理。
     * 4. 需要拦截时，取得重定向路径并更新请求的URI路径后处理。
     */
    override fun intercept(request: UriRequest, callback: UriCallback) {
        val path = request.uri.path
        logDebug("----path : $path")

        // Maps the boolean passed by preSkip to a completion code: true gives 200 and false gives
        // 500.
        val passThroughHandler: (Boolean) -> Unit = {
            if (it) {
                callback.onComplete(200)
            } else {
                callback.onComplete(500)
            }
        }

        //已在平台路由表上注册
        if (MopedProtocolUtils.isRegistered(path)) {
            // Registered paths are handled even when isGray is false.
            preSkip(request, callback, passThroughHandler)
            return
        }

        //非灰度或无需拦截，直接交给下一个处理
        if (!isGray || !MopedProtocolUtils.isIntercepted(path)) {
            // Hands the request to the next interceptor unchanged.
            callback.onNext()
            return
        }

        //拦截路由，指定跳转
        val redirectPath = MopedProtocolUtils.getInterceptTarget(path)
        // When the target equals the current path, including when both are null, no rewrite
        // happens and the request moves on unchanged.
        if (TextUtils.equals(redirectPath, path)) {
            callback.onNext()
            return
        }
        request.setUri(request.uri.buildUpon().path(redirectPath).build())
        // Only requests that pass through after the rewrite complete with 301 and log the target.
        // Branches that open a page directly still report 200.
        preSkip(request, callback) {
            if (it) {
                callback.onComplete(301)
                Log.d("moped", "----redirectPath : $redirectPath")
            } else {
                callback.onComplete(500)
            }
        }
    }
}

/**
 * Builds a map from every query key, using an empty string for a missing value. For a repeated key
 * such as ?a=1&a=2, getQueryParameter returns the first value, so a maps to "1".
 */
private fun buildQueryMap(uri: Uri): MutableMap<String, Any> {
    val queryMap = mutableMapOf<String, Any>()
    // On a non-hierarchical Uri the Android queryParameterNames getter throws
    // UnsupportedOperationException, so callers are expected to pass hierarchical URIs.
    uri.queryParameterNames?.let { keys ->
        keys.forEach { key ->
            val value = uri.getQueryParameter(key) ?: ""
            queryMap[key] = value
        }
    }
    return queryMap
}

/**
 * Public entry point that returns a new mutable map on every call, so callers can add keys without
 * affecting other requests.
 */
fun parseQueryParams(uri: Uri): MutableMap<String, Any> {
    return buildQueryMap(uri)
}
