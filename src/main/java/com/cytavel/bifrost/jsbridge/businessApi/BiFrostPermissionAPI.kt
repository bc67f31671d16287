/*
 * Handles bridge calls registered as "bifrostPermission" and chooses the action from params
 * "method": check the location permission, show a popup that requests it, or report whether device
 * location is switched on. Each answer goes back through callback as a JSONObject with "success"
 * and "message". Any exception thrown while handling the call is answered with success false and
 * the exception's message. A missing or unrecognised method gets no callback at all.
 */
package com.cytavel.bifrost.jsbridge.businessApi

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.LocationManager
import android.provider.Settings

import com.alibaba.fastjson.JSONObject
import com.cytavel.bifrost.annotation.BifrostService
import com.cytavel.bifrost.jsbridge.services.BaseBiFrostPlugin
import com.cytavel.bifrost.services.IBifrostTinyAppDelegate
import com.cytavel.bundlelibrary.permission.PermissionHelper
import com.yanzhenjie.permission.AndPermission

@BifrostService(name = "bifrostPermission")
class BiFrostPermissionAPI : BaseBiFrostPlugin() {

    override fun onInitialized() {

    }

    override fun doAction(
        context: Activity,
        tinyAppId: String?,
        params: JSONObject,
        callback: (JSONObject) -> Unit,
        delegate: IBifrostTinyAppDelegate
    ) {
        try {
            when (params["method"]) {
                "hasLocationPermission" -> {
                    // Both fine and coarse location are passed to the check, and "message" is
                    // filled only when the permission is held.
                    val hasPermission = AndPermission.hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                    callback.invoke(JSONObject().apply {
                        put("hasLocationPermission", hasPermission)
                        put("success", true)
                        put("message", if (hasPermission) "已授权定位权限" else "")
                    })
                }
                "showLocationPermissionDialog" -> {
                    // A missing or non-string popTitle or popContent throws a cast exception here,
                    // which the outer catch answers with success false.
                    val popTitle = params["popTitle"] as String
                    val popContent = params["popContent"] as String
                    // Only fine location is requested. The answer arrives later through
                    // PermissionListenerAdapter wrapping callback, not before this method returns.
                    PermissionHelper.requestWithPopup(
                        context, popTitle, popContent,
                        PermissionListenerAdapter(callback), true, Manifest.permission.ACCESS_FINE_LOCATION
                    )
                }
                "isLocationEnabled" -> {
                    var isEnabled = false
                    try {
                        // Location counts as enabled for any LOCATION_MODE other than off.
                        isEnabled = Settings.Secure.getInt(
                            context.contentResolver,
                            Settings.Secure.LOCATION_MODE
                        ) != Settings.Secure.LOCATION_MODE_OFF
                    } catch (e: Settings.SettingNotFoundException) {
                        // When the setting is not found, the GPS provider state decides instead;
                        // any failure in this fallback leaves isEnabled false.
                        try {
                            val locationManager: LocationManager =
                                context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                            isEnabled =  locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        } catch (e: Exception) {
                        }
                    }
                    callback.invoke(JSONObject().apply {
                        put("isLocationEnabled", isEnabled)
                        put("success", true)
                        put("message", if (isEnabled) "已开启定位能力" else "未开启定位能力")
                    })
                }
                else -> {
                    /**method为空的情况不要进行回调*/
                }
            }
        } catch (e: Exception) {
            // "message" is empty on failure, and "exception" carries e.message, which can be null.
            val result = JSONObject().apply {
                put("success", false)
                put("message", "")
                put("exception", e.message)
            }
            callback.invoke(result)
        }
    }

    override fun onFinalized() {

    }
}
