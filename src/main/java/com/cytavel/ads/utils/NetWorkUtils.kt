/*
 * Looks up the device's local IPv4 address among its network interfaces.
 */
package com.cytavel.ads.utils

import android.content.Context
import java.net.Inet4Address
import java.net.NetworkInterface

object NetWorkUtils {
    /** The first non-loopback IPv4 address of the device, or null. */
    fun getIPAddress(context: Context): String? {
        return try {
            // A null interface list scans nothing and gives null, and any error while listing also
            // gives null.
            NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
                .flatMap { it.inetAddresses.toList() }
                .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }?.hostAddress
        } catch (e: Exception) {
            null
        }
    }
}
