package com.cytavel.routerprotocol.service.homepage

import android.content.Context

/** Told the result of the home page's permission request, as a whole and per permission group. */
interface IHomepagePermissionService {
    fun onAllHomePermissionAllowed(context: Context)
    fun onUserDenied(context: Context)
    fun onExternalStoragePermissionAllowed(context: Context)
    fun onExternalStoragePermissionDenied(context: Context)
    fun onPhoneStatePermissionAllowed(context: Context)
    fun onPhoneStatePermissionDenied(context: Context)
    fun onLocationPermissionAllowed(context: Context)
    fun onLocationPermissionDenied(context: Context)
}
