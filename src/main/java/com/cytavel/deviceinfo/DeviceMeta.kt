package com.cytavel.deviceinfo

import android.content.Context
import android.os.Build
import android.webkit.WebSettings
import com.cytavel.publicbundle.utils.VersionUtils

/** Facts about the device and this app, read through one context. */
class DeviceMeta private constructor(private val context: Context) {

    fun getOsVersion(): String = Build.VERSION.RELEASE ?: ""

    fun getPackageName(): String = context.packageName

    fun getVersionName(): String = VersionUtils.getVersionName(context)

    /** The WebView user agent, or the system HTTP agent where WebView cannot be asked. */
    fun getUserAgent(): String {
        val agent = try {
            WebSettings.getDefaultUserAgent(context)
        } catch (e: Exception) {
            null
        }
        return agent ?: System.getProperty("http.agent") ?: ""
    }

    companion object {
        @Volatile
        private var instance: DeviceMeta? = null

        @JvmStatic
        fun getInstance(context: Context): DeviceMeta =
            instance ?: synchronized(this) {
                instance ?: DeviceMeta(context.applicationContext ?: context).also { instance = it }
            }
    }
}
