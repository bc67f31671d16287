/*
 * Receives the home page's per-permission results. Only a granted location permission does
 * anything, by starting app location; every other result is ignored.
 */
package com.cytavel.atlas.services

import android.content.Context
import com.cytavel.mapbundle.LocationManager
import com.cytavel.routerprotocol.service.homepage.IHomepagePermissionService

/** The app's answer to the home page's permission results: a granted location permission starts locating. */
class HomepagePermissionCallback : IHomepagePermissionService {
    /**
     * These are no-ops, present because the interface declares every permission callback.
     */
    override fun onAllHomePermissionAllowed(context: Context) {}
    override fun onUserDenied(context: Context) {}
    override fun onExternalStoragePermissionAllowed(context: Context) {}
    override fun onExternalStoragePermissionDenied(context: Context) {}
    override fun onPhoneStatePermissionAllowed(context: Context) {}
    override fun onPhoneStatePermissionDenied(context: Context) {}
    override fun onLocationPermissionAllowed(context: Context) {
        LocationManager.getInstance().initAppLocation(context)
    }
    override fun onLocationPermissionDenied(context: Context) {}
}
