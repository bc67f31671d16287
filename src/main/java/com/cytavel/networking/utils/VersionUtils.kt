package com.cytavel.networking.utils

import android.content.Context

object VersionUtils {
    /** The app's versionName, or "" without a context or package info. */
    @JvmStatic
    fun getVersionName(context: Context?): String = try {
        context?.packageManager?.getPackageInfo(context.packageName, 0)?.versionName ?: ""
    } catch (e: Exception) {
        ""
    }

    @JvmStatic
    fun getAppVersion(context: Context?): String = getVersionName(context)
}
