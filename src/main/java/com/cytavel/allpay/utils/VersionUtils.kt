package com.cytavel.allpay.utils

import android.content.Context

object VersionUtils {
    /** The app's version name, null when the package cannot be read. */
    @JvmStatic
    fun getVersionName(context: Context): String? = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    } catch (e: Exception) {
        null
    }
}
