/*
 * Requests the camera and external storage read permissions together through AndPermission and
 * reports the outcome to the listener. A grant calls onPermissionGranted, and a denial calls
 * onPermissionDenied, whose default does nothing.
 */
package com.cytavel.userbundle.business.certificatephone.utils

import android.Manifest
import android.app.Activity
import com.cytavel.userbundle.business.certificatephone.listener.UserCameraPermissionListener
import com.yanzhenjie.permission.AndPermission

/** Asks for the camera (and storage, for the album) and tells [listener]. */
class UserCameraPermission(private val activity: Activity, private val listener: UserCameraPermissionListener) {
    fun request() {
        AndPermission.with(activity).runtime()
            .permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
            .onGranted { listener.onPermissionGranted() }
            .onDenied { listener.onPermissionDenied() }
            .start()
    }
}
