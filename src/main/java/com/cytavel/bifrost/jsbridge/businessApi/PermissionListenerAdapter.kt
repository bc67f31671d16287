/*
 * Bridges a native permission listener to a page callback. Both outcomes build the same JSON shape
 * and differ only in the flag and the message.
 */
package com.cytavel.bifrost.jsbridge.businessApi

import com.alibaba.fastjson.JSONObject
import com.cytavel.bundlelibrary.permission.OnPermissionListener

/** Answers a page's location-permission request with the outcome, in the shape of "hasLocationPermission". */
class PermissionListenerAdapter(private val callback: (JSONObject) -> Unit) : OnPermissionListener {
    override fun onPermissionGranted() = answer(true)

    override fun onPermissionDenied() = answer(false)

    private fun answer(granted: Boolean) {
        callback.invoke(JSONObject().apply {
            put("hasLocationPermission", granted)
            // success is true either way, so only hasLocationPermission tells the page the
            // outcome.
            put("success", true)
            put("message", if (granted) "已授权定位权限" else "未授权定位权限")
        })
    }
}
