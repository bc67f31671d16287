package com.cytavel.versionupdate.utils

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.provider.Settings
import com.cytavel.versionupdate.init.InitDataHolder

object UpdateUtils {

    @JvmStatic
    fun getAppName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()

    @JvmStatic
    @JvmOverloads
    fun onUpdateError(code: Int, msg: String? = null) {
        InitDataHolder.appConfig.onUpdateErrorListener?.invoke(code, msg)
    }

    /** Opens this app's page in system settings, where a denied permission can be granted. */
    @JvmStatic
    fun openSystemSetting(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** The update screens keep their layout under a large system font: font scale is fixed at 1. */
    @JvmStatic
    fun getContextCustom(base: Context): Context {
        val config = android.content.res.Configuration(base.resources.configuration)
        config.fontScale = 1f
        return base.createConfigurationContext(config)
    }

    @JvmStatic
    fun checkWifi(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }
}
