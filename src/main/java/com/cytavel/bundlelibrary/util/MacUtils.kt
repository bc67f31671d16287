package com.cytavel.bundlelibrary.util

import android.content.Context
import java.net.NetworkInterface

/** The Wi-Fi interface's hardware address as "aa:bb:..", or "" when the system does not give it. */
object MacUtils {
    @JvmStatic
    fun getMacAddress(context: Context): String = try {
        NetworkInterface.getByName("wlan0")?.hardwareAddress
            ?.joinToString(":") { String.format("%02x", it) }.orEmpty()
    } catch (e: Exception) {
        ""
    }
}
