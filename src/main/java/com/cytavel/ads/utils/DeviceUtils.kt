/*
 * Reads two device identifiers: the telephony device id and the secure Android ID setting.
 */
package com.cytavel.ads.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager

object DeviceUtils {

    /** Empty when the permission is missing or the device has none. */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getImei(context: Context): String? {
        // Reading the id without the permission throws, and the catch then returns null, as the
        // safe cast does when no TelephonyManager is available.
        return try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.deviceId
        } catch (e: Exception) {
            null
        }
    }

    @SuppressLint("HardwareIds")
    fun getAndroidID(context: Context): String? {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }
}
