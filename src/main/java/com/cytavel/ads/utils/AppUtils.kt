/*
 * Builds an AppInfo holding the host app's version name and package name, both read through
 * DeviceMeta for the given context.
 */
package com.cytavel.ads.utils

import android.content.Context
import com.cytavel.ads.base.http.request.info.AppInfo
import com.cytavel.deviceinfo.DeviceMeta

object AppUtils {

    fun getAppInfo(context: Context): AppInfo {
        // Each field comes from its own DeviceMeta.getInstance call.
        return AppInfo().apply {
            ver = getAppVersionName(context)
            packageName = getAppPackageName(context)
        }
    }

    fun getAppPackageName(context: Context): String {
        return DeviceMeta.getInstance(context).getPackageName()
    }


    fun getAppVersionName(context: Context): String {
        return DeviceMeta.getInstance(context).getVersionName()
    }


}
