package com.cytavel.rewardad.utils

import android.content.Context

object DeviceUtils {
    /** The app's label as the launcher shows it, or the package name when it has none. */
    fun getAppName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager)?.toString() ?: context.packageName
}
