package com.cytavel.userbundle.business.certificatephone.listener

/** The camera permission's answer. */
interface UserCameraPermissionListener {
    fun onPermissionGranted()
    fun onPermissionDenied() {}
}
