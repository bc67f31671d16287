package com.cytavel.allpay.utils

import android.content.Context
import java.net.Inet4Address
import java.net.NetworkInterface

object IPUtils {
    /** The device's first IPv4 address that is not loopback, or "". */
    @JvmStatic
    fun getIPAddress(context: Context?): String = try {
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { it is Inet4Address && !it.isLoopbackAddress }?.hostAddress ?: ""
    } catch (e: Exception) {
        ""
    }
}
