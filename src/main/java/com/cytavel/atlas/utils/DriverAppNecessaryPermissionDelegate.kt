/*
 * Requests location, phone state and storage together through AndPermission. It then passes the
 * outcome out three ways: per-group calls to an optional HomePermissionListener, then the
 * whole-request PermissionCallback, then the refresh callback. Set the listener before
 * requestPermissions, because report reads it only when the result arrives.
 */
package com.cytavel.atlas.utils

import android.Manifest
import android.content.Context
import com.yanzhenjie.permission.AndPermission

/**
 * Asks for the permissions the driver app needs on its home page (location, phone state, storage) and
 * reports the result as a whole, per group, and to an optional refresh callback.
 */
class DriverAppNecessaryPermissionDelegate @JvmOverloads constructor(
    private val context: Context,
    private val callback: PermissionCallback?,
    private val refreshCallback: RefreshDataPermissionCallback? = null
) {

    /**
     * Gets one answer for the whole request: granted when AndPermission reports every permission
     * granted, denied when it reports any denied.
     */
    interface PermissionCallback {
        fun onPermissionGranted()
        fun onPermissionDenied()
    }

    interface RefreshDataPermissionCallback {
        fun onGranted()
        fun onDenied()
    }

    /** Per permission group; override only the groups of interest. */
    abstract class HomePermissionListener {
        open fun onExternalStorageAllowed() {}
        open fun onExternalStorageDenied() {}
        open fun onPhoneStateAllowed() {}
        open fun onPhoneStateDenied() {}
        open fun onLocationAllowed() {}
        open fun onLocationDenied() {}
    }

    private var homePermissionListener: HomePermissionListener? = null

    fun setHomePermissionListener(listener: HomePermissionListener?) {
        homePermissionListener = listener
    }

    fun requestPermissions() {
        AndPermission.with(context).runtime()
            .permission(*getNecessaryPermissions().toTypedArray())
            .onGranted {
                // An empty denied list makes report call the Allowed method of every group.
                report(emptyList())
                callback?.onPermissionGranted()
                refreshCallback?.onGranted()
            }
            .onDenied { denied ->
                report(denied)
                callback?.onPermissionDenied()
                refreshCallback?.onDenied()
            }
            .start()
    }

    /**
     * A group counts as denied if any of its permissions is in the denied list. For example,
     * denying only coarse location reports location denied, while storage and phone report
     * allowed.
     */
    private fun report(denied: List<String>) {
        // With no listener set, the groups are not reported, but both callbacks still run
        // afterwards.
        val listener = homePermissionListener ?: return
        if (STORAGE.any { it in denied }) listener.onExternalStorageDenied() else listener.onExternalStorageAllowed()
        if (PHONE.any { it in denied }) listener.onPhoneStateDenied() else listener.onPhoneStateAllowed()
        if (LOCATION.any { it in denied }) listener.onLocationDenied() else listener.onLocationAllowed()
    }

    companion object {
        private val LOCATION = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        private val PHONE = listOf(Manifest.permission.READ_PHONE_STATE)
        private val STORAGE = listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        /**
         * The order is location, phone, storage; requestPermissions spreads this list into one
         * request.
         */
        @JvmStatic
        fun getNecessaryPermissions(): List<String> = LOCATION + PHONE + STORAGE
    }
}
