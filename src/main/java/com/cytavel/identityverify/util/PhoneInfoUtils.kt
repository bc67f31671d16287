/*
 * Reads device details: screen size and density from the context's display metrics, manufacturer
 * and model from Build, and a Wi-Fi MAC address. The MAC lookup tries three sources in turn:
 * WifiManager, then the wlan0 network interface, then the wlan0 sysfs file. Each source reports
 * failure as the shared DEFAULT_MAC_ADDRESS sentinel, and getDeviceMacAddress turns that into an
 * empty string once all three fail. Each source catches its own exceptions, so the MAC lookups
 * return a value rather than throw.
 */
package com.cytavel.identityverify.util

import android.content.Context
import android.graphics.Point
import android.net.wifi.WifiManager
import android.os.Build
import java.io.BufferedReader
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.io.StringWriter
import java.net.NetworkInterface
import java.util.Collections

object PhoneInfoUtils {

    /**
     * 将输入流转为字符串
     */
    private fun readStreamToString(inputStream: InputStream?): String {
        // Decodes the stream as UTF-8 in 2048-char chunks into a StringWriter. A null stream
        // yields DEFAULT_MAC_ADDRESS instead of text, so the file lookup treats it as no address
        // found.
        return if (inputStream != null) {
            var reader: Reader? = null
            val writer = StringWriter()
            try {
                reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
                val buffer = CharArray(2048)
                var n = 0
                while (reader!!.read(buffer).also { n = it } != -1) {
                    writer.write(buffer, 0, n)
                }
                writer.toString()
            } finally {
                closeQuietly(inputStream, reader!!, writer)
                inputStream.close()
            }
        } else {
            DEFAULT_MAC_ADDRESS
        }
    }

    /**
     * Closes each non-null argument, printing and swallowing IOException so one failed close does
     * not stop the rest; other exception types still propagate.
     */
    private fun closeQuietly(vararg closeables: Closeable?) {
        for (closeable in closeables) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 通过网络接口获取wlan0的MAC
     */
    private fun getWlanMacFromInterfaces(): String {
        try {
            for (networkInterface in Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0 counts. If it is absent or has a null or empty
                // hardware address, the loop ends and the sentinel is returned.
                if ("wlan0" != networkInterface.name) {
                    continue
                }
                val hardwareAddress = networkInterface.hardwareAddress
                if (hardwareAddress != null && hardwareAddress.isNotEmpty()) {
                    val buf = StringBuilder()
                    for (b in hardwareAddress) {
                        // Each byte becomes two lowercase hex digits plus a colon, with a negative
                        // byte shown as its unsigned value. For example, bytes 0x0a and -1 give
                        // "0a:ff:", and the deleteCharAt below trims that to "0a:ff".
                        buf.append(String.format("%02x:", b)) //$NON-NLS-1$
                    }
                    return buf.deleteCharAt(buf.length - 1).toString()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return DEFAULT_MAC_ADDRESS
    }

    /**
     * 从wlan0直接读文件
     */
    private fun getWlanMacFromFile(): String {
        return try {
            val fileLocation =
                File("/sys/class/net/wlan0/address")
            // A missing or unreadable file throws here and lands in the catch, which returns the
            // sentinel.
            val inputStream = FileInputStream(fileLocation)
            // The file content is returned with surrounding whitespace trimmed.
            readStreamToString(inputStream).trim()
        } catch (e: Exception) {
            e.printStackTrace()
            DEFAULT_MAC_ADDRESS
        }
    }

    /**
     * Sentinel meaning no MAC was found. getDeviceMacAddress compares against it by value, so a
     * device that really reports this address is treated as unknown.
     */
    private val DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00"

    /**
     * 通过WifiManager获取MAC地址
     */
    private fun getWifiMacAddress(context: Context): String {
        // A null WifiManager, connection info or MAC falls back to the sentinel through the elvis
        // operator, and so does any exception.
        return try {
            (context.applicationContext
                .getSystemService(Context.WIFI_SERVICE) as? WifiManager)?.connectionInfo?.macAddress
                ?: DEFAULT_MAC_ADDRESS
        } catch (e: Exception) {
            e.printStackTrace()
            DEFAULT_MAC_ADDRESS
        }
    }

    fun getScreenSize(context: Context): Point = context.resources.displayMetrics.run {
        Point().apply {
            x = widthPixels
            y = heightPixels
        }
    }

    fun getManufacturer(): String {
        return android.os.Build.MANUFACTURER
    }

    fun getScreenDensity(context: Context): Float {
        return context.resources.displayMetrics.density
    }

    fun getModel(): String {
        val model = Build.MODEL
        // Trims leading and trailing chars up to space, then strips every whitespace run. For
        // example, " Pixel 3 XL " becomes "Pixel3XL"; a null MODEL gives "".
        return model?.trim { it <= ' ' }?.replace("\\s*".toRegex(), "") ?: ""
    }

    fun getMacAddress(context: Context): String {
        // 仅在 API 28 及以下获取MAC，否则返回空串
        return if (Build.VERSION.SDK_INT <= 28) getDeviceMacAddress(context) else ""
    }


    /**
     * Stops at the first source that yields a non-sentinel value, so later sources are not
     * queried. It returns "" rather than the sentinel when all three fail.
     */
    fun getDeviceMacAddress(context: Context): String {
        // 依次通过WifiManager、网络接口、系统文件获取
        var mac = getWifiMacAddress(context)
        if (DEFAULT_MAC_ADDRESS != mac) {
            return mac
        }
        mac = getWlanMacFromInterfaces()
        if (DEFAULT_MAC_ADDRESS != mac) {
            return mac
        }
        mac = getWlanMacFromFile()
        return if (DEFAULT_MAC_ADDRESS != mac) {
            mac
        } else {
            ""
        }
    }
}
