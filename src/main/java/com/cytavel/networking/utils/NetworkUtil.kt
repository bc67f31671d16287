package com.cytavel.networking.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {
    /** "WIFI", "MOBILE" and so on for the active network, "NONE" without one. */
    @JvmStatic
    fun getNetworkType(context: Context): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        @Suppress("DEPRECATION")
        val info = manager?.activeNetworkInfo
        @Suppress("DEPRECATION")
        return if (info != null && info.isConnected) info.typeName?.uppercase() ?: "UNKNOWN" else "NONE"
    }
}
