/*
 * Exposes native app state and actions to Flutter over one method channel named
 * "platform/platform_plugin". The static register method creates the channel, installs a
 * PlatformPlugin instance as its handler, and registers three more plugins with the same
 * registrar. onMethodCall dispatches each call by its method name. It either reads from app-wide
 * singletons (environment, database, network config, location, IM) or starts a mini-program launch
 * or a share, then replies once. The registrar is kept so that the package check and the share
 * handlers can get a Context from it.
 */
package com.cytavel.flutter.platform

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.talrelia.ckshare.ShareInfo
import com.google.gson.Gson
import com.cytavel.bundlelibrary.share.shareView.sharehandler.ShareCoreHandler
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.flutter.platform.plugin.ContextPlugin
import com.cytavel.flutter.platform.plugin.CryptoPlugin
import com.cytavel.flutter.platform.plugin.TcpEventPlugin
import com.cytavel.hitch.business.order.match.model.entity.FindEntity
import com.cytavel.hitch.environment.HitchComponent
import com.cytavel.imbundle.ImManager
import com.cytavel.mapbundle.LocationManager
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.networking.utils.VersionUtils
import com.cytavel.platform.service.common.wxservice.IWXService
import com.cytavel.router.HelloRouter
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

/**
 * description: 平台代理通道
 */
class PlatformPlugin(private val registrar: PluginRegistry.Registrar) : MethodChannel.MethodCallHandler {

    companion object {

        /**
         * JvmStatic lets Java callers invoke register as a static method on PlatformPlugin; Dart
         * calls on the channel have no handler until it has run.
         */
        @JvmStatic
        fun register(registrar: PluginRegistry.Registrar) {
            val channel = MethodChannel(registrar.messenger(), "platform/platform_plugin")
            channel.setMethodCallHandler(PlatformPlugin(registrar))
            TcpEventPlugin.register(registrar)
            ContextPlugin.register(registrar)//注册上下文的插件
            CryptoPlugin.register(registrar)
        }
    }

    /**
     * Branches compare call.method against fixed strings in order; a name matching none of them
     * falls through to notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when {
            call.method == "getCurrentEnv" -> {
                result.success(HitchComponent.getAppEnv())
            }
            call.method == "getLastLoginAccount" -> {
                result.success(DBAccessor.getInstance().userDBAccessor.lastLoginAccount)
            }

            // Builds a flat map of parameters for Dart from the current network config and
            // location, reading every value fresh on each call so Dart sees the state at call
            // time.
            call.method == "getBodyParams" -> {
                val version = VersionUtils.getVersionName(FetchProxy.context)
                val systemCode = FetchProxy.config.systemCode
                val token = FetchProxy.config.authInfo.token
                val ticket = FetchProxy.config.authInfo.ticket
                val sysTag = FetchProxy.config.sysTag
                // Coordinates are sent as strings via toString, so a latitude of 31.2 arrives in
                // Dart as "31.2" rather than a number.
                val lat = LocationManager.getInstance().currentLatLng.latitude.toString()
                val lon = LocationManager.getInstance().currentLatLng.longitude.toString()
                // Prefer LocationManager.adCode; when it is null or empty, fall back to the reverse-geocoded
                // code, which may itself be null or empty.
                val adCode = LocationManager.getInstance().adCode.isNullOrEmpty()
                        .let {
                            if (it) {
                                LocationManager.getInstance().regeocodeAdCode
                            } else {
                                LocationManager.getInstance().adCode
                            }
                        }
                // Same fallback as adCode: LocationManager.cityCode first, then the reverse-geocoded city code.
                val cityCode = LocationManager.getInstance().cityCode.isNullOrEmpty()
                        .let {
                            if (it) {
                                LocationManager.getInstance().regeocodeCityCode
                            } else {
                                LocationManager.getInstance().cityCode
                            }
                        }

                // mapOf keeps a key even when its value is null, so a missing token or region code
                // reaches Dart as a key with a null value rather than an absent key.
                val params = mapOf(
                    "appVersion" to version,
                    "systemCode" to systemCode,
                    "token" to token,
                    "ticket" to ticket,
                    "sysTag" to sysTag,
                    "lat" to lat,
                    "lon" to lon,
                    "adCode" to adCode,
                    "cityCode" to cityCode
                )
                result.success(params)
            }
            call.method == "isWechatAvailable" -> {
                // Replies with a Boolean computed by hasWeChatInstalled using the registrar's
                // context.
                val installedWechat: Boolean = hasWeChatInstalled(registrar.context())
                result.success(installedWechat)
            }
            call.method == "launchMiniProgram" -> {
                // Missing arguments default to empty strings and type 0, so launchMiniProgram
                // always receives non-null values.
                val gravId = call.argument<String>("id") ?: ""
                val carePath = call.argument<String>("path") ?: ""
                val type = call.argument<Int>("type") ?: 0

                // If getService returns null, the ?. call skips the launch, yet Dart still
                // receives success(null) either way.
                val wxService: IWXService? = HelloRouter.getService(IWXService::class.java)
                wxService?.launchMiniProgram(registrar.context(), gravId, carePath, type)
                result.success(null)
            }

            call.method == "getUserId" -> {
                val userId = ImManager.getCurrentUserId()
                result.success(userId)
            }
            call.method == "shareToWeChatFriends" -> {
                // The loosely typed shareConfig map is round-tripped through JSON with Gson to get
                // a typed FindEntity. If the argument is missing, toJson gives "null", fromJson
                // returns null, and every field below falls back to "".
                val gson = Gson()
                val shareConfigMap = call.argument<Map<Any, Any>>("shareConfig")
                val shareConfigJson: String = gson.toJson(shareConfigMap)
                val shareConfig: FindEntity? = gson.fromJson(shareConfigJson, FindEntity::class.java)


                // The type set here is read back through shareInfo.shareType when sharing.
                val shareInfo = ShareInfo().apply {
                    setShareType(1)
                    title = shareConfig?.paxFindDriver?.weChatShareText ?: ""
                    desc = ""
                    shareUrl = shareConfig?.paxFindDriver?.sharePageUrl ?: ""
                    imageUrl = shareConfig?.paxFindDriver?.weChatShareImg ?: ""
                    // Joins title and URL with a semicolon, and desc is always empty here, so
                    // title "Ride" and URL "u" give "Ride;u".
                    content = "$title;$desc$shareUrl"
                    miniProgramUserName = "gh_000000000000" //微信小程序原始 ID
                    miniProgramPath = shareConfig?.paxFindDriver?.miniProgramPath ?: ""

                    // Only the exact environment string "pro" yields 0; any other value, including
                    // null, yields 2.
                    miniProgramType = if (HitchComponent.getAppEnv() == "pro") 0 else 2
                }

                // A new handler is created per call and receives shareInfo before shareByType is
                // invoked with the type read back from it.
                val shareHandler: ShareCoreHandler = ShareCoreHandler(registrar.context())
                shareHandler.updateShareInfo(shareInfo)
                shareHandler.shareByType(shareInfo.shareType, 5)
                result.success(null)
            }

            // Mirrors the friends branch, but assigns shareType 2 directly and passes the optional
            // baseImage string through unchanged as imageBase64, which may be null.
            call.method == "shareToWeChatCircle" -> {
                val gson = Gson()

                val shareConfig: Map<Any, Any>? = call.argument<Map<Any, Any>>("shareConfig")
                val baseImage: String? = call.argument<String>("baseImage")

                val shareConfigJson: String = gson.toJson(shareConfig)
                val circleShareConfig: FindEntity? = gson.fromJson(shareConfigJson, FindEntity::class.java)

                with(ShareInfo()) {
                    shareType = 2
                    title = circleShareConfig?.paxFindDriver?.weChatShareText ?: ""
                    desc = ""
                    shareUrl = circleShareConfig?.paxFindDriver?.sharePageUrl ?: ""
                    imageUrl = circleShareConfig?.paxFindDriver?.weChatShareImg ?: ""
                    content = "$title;$desc$shareUrl"
                    miniProgramUserName = "gh_000000000000" //微信小程序原始 ID
                    miniProgramPath = circleShareConfig?.paxFindDriver?.miniProgramPath ?: ""
                    miniProgramType = if (HitchComponent.getAppEnv() == "pro") 0 else 2
                    imageBase64 = baseImage

                    // Inside with, this is the populated ShareInfo, so the handler is given the
                    // same object whose fields were just set, and the reply is sent after the
                    // share is triggered.
                    val shareHandler: ShareCoreHandler = ShareCoreHandler(registrar.context())
                    shareHandler.updateShareInfo(this)
                    shareHandler.shareByType(shareType, 2)
                    result.success(null)
                }
            }
            else -> {
                // Dart receives a not-implemented response for any method name this handler does
                // not list.
                result.notImplemented()
            }
        }


    }

    /**
     * 判断微信是否可用
     */
    fun hasWeChatInstalled(context: Context): Boolean {
        // Scans the whole installed-package list for an exact package-name match and returns true
        // on the first hit; a null list or no match gives false.
        val pManager: PackageManager = context.packageManager
        val packages: List<PackageInfo>? = pManager.getInstalledPackages(0)
        if (packages != null) {
            for (i in packages.indices) {
                val packageInfo: PackageInfo = packages[i]
                if (packageInfo.packageName == "com.tencent.mm") {
                    return true
                }
            }
        }
        return false
    }
}
