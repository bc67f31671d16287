package com.cytavel.middle.securitycenter.permission

import android.Manifest
import android.content.Context
import com.yanzhenjie.permission.AndPermission

/**
 * Asks for the permissions a security-centre action needs and answers through [PermissionCallback]:
 * [requestPermission] for the location sent with a police call, [requestCallPhonePermission] for a
 * direct call.
 */
class SCPermissionDelegate(private val context: Context, private val callback: PermissionCallback) {

    interface PermissionCallback {
        fun onGranted()
        fun onDenied()
    }

    fun requestPermission() = request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    fun requestCallPhonePermission() = request(Manifest.permission.CALL_PHONE)

    private fun request(vararg permissions: String) {
        AndPermission.with(context).runtime()
            .permission(*permissions)
            .onGranted { callback.onGranted() }
            .onDenied { callback.onDenied() }
            .start()
    }
}
