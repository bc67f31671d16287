/*
 * Reads device, display and locale facts from Build, resources and Settings. The identifier
 * methods return an empty string instead of null. getOaid and getSystemDeviceId both return
 * SystemUtils.getDeviceId.
 */
package com.cytavel.homepage.attrbution

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import android.provider.Settings
import com.cytavel.publicbundle.utils.SystemUtils
import java.util.Locale

object DeviceUtils {
    val osVersion: String
        get() = Build.VERSION.RELEASE

    val deviceModel: String
        get() = Build.MODEL

    val manufacturer: String
        get() = Build.MANUFACTURER

    /**
     * From API 24 this uses the first entry of the default LocaleList, and earlier
     * Locale.getDefault. English with country US gives "en-US", and a locale with no country gives
     * "en-".
     */
    val localeTag: String
        get() {
            val locale: Locale =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LocaleList.getDefault()[0]
                } else {
                    Locale.getDefault()
                }
            return locale.language + "-" + locale.country
        }

    fun getDensityDpi(context: Context): Int {
        return context.resources.displayMetrics.densityDpi
    }

    /**
     * Returns 0 for portrait and 90 for any other orientation value, including undefined.
     */
    fun getScreenOrientation(context: Context): Int {
        return if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            0
        } else {
            90
        }
    }

    fun getOaid(context: Context): String {
        return SystemUtils.getDeviceId(context) ?: ""
    }

    fun getSystemDeviceId(context: Context): String {
        return SystemUtils.getDeviceId(context) ?: ""
    }

    fun getAndroidId(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }
}
