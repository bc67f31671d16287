/*
 * Requests the camera runtime permission through AndPermission and forwards the result to the
 * callback as onGranted or onDenied.
 */
package com.cytavel.facebundle.permission

import android.Manifest
import android.content.Context
import com.yanzhenjie.permission.AndPermission

/** Asks for the camera before a face check and reports one outcome. */
class FaceAuthPermissionDelegate(private val context: Context, private val callback: PermissionCallback) {

    interface PermissionCallback {
        fun onGranted()
        fun onDenied()
    }

    /**
     * Nothing is cached, so each call starts a new request.
     */
    fun requestPermissions() {
        AndPermission.with(context)
            .runtime()
            .permission(Manifest.permission.CAMERA)
            .onGranted { callback.onGranted() }
            .onDenied { callback.onDenied() }
            .start()
    }
}
