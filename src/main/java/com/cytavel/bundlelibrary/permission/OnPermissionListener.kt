package com.cytavel.bundlelibrary.permission

/** The result of a permission request: every permission asked for is held, or one is still denied. */
interface OnPermissionListener {
    fun onPermissionGranted()

    fun onPermissionDenied()
}

/** The user left the go-to-settings dialog without going to the settings page. */
interface OnSettingPermissionListener {
    fun onSettingCancel()
}
