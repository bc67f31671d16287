package com.cytavel.magiccube.utils

import android.content.Context

object AppBasicInfoUtils {

    /**
     * The app's version name, "" when the package cannot be read.
     */
    fun getVersionName(context: Context): String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
