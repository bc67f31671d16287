/*
 * Supplies device and SDK details: a fixed version string, the OS release, model, brand, the
 * http.agent property, and a device ID that is computed once, cached in memory and stored in
 * private preferences, so it stays the same across calls and launches.
 */
package com.bytedance.labcv.bytedcertsdk.utils

import android.content.Context
import android.os.Build
import android.provider.Settings
import java.nio.charset.Charset
import java.util.UUID

object DeviceUtils {

    private var cachedDeviceUuid: UUID? = null
    const val DEVICE_PLATFORM = "android"

    @JvmStatic
    fun getSDKVersion(): String {
        return "1.0.4"
    }

    @JvmStatic
    fun getDeviceId(context: Context): String {
        // Double-checked locking: the outer test skips the lock once the ID is cached, and the
        // inner test stops a thread that waited on the lock from generating the ID again.
        if (cachedDeviceUuid == null) {
            synchronized(DeviceUtils::class.java) {
                if (cachedDeviceUuid == null) {
                    var sp = context.getSharedPreferences(
                        "device_id.xml",
                        Context.MODE_PRIVATE
                    )
                    val deviceIdStr = sp.getString("device_id", null)
                    if (deviceIdStr != null) {
                        cachedDeviceUuid = UUID.fromString(deviceIdStr)
                    } else {
                        val androidId =
                            Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                        // This particular ANDROID_ID is not treated as unique, so a random UUID is used instead
                        cachedDeviceUuid =
                            if ("9774d56d682e549c" != androidId) {
                                // Name-based UUID built from the ID's UTF-8 bytes, so the same
                                // ANDROID_ID always yields the same UUID.
                                UUID.nameUUIDFromBytes(androidId.toByteArray(Charset.forName("utf8")))
                            } else {
                                UUID.randomUUID()
                            }
                        // commit writes to disk before returning, unlike apply.
                        sp.edit().putString("device_id", cachedDeviceUuid.toString()).commit()
                    }
                }
            }
        }
        return cachedDeviceUuid.toString()
    }

    @JvmStatic
    fun osVersion(): String = Build.VERSION.RELEASE

    @JvmStatic
    fun deviceModel(): String = Build.MODEL

    @JvmStatic
    fun deviceBrand(): String = Build.BRAND

    @JvmStatic
    fun userAgent(): String? {
        // Null when the property is unset.
        return System.getProperty("http.agent")
    }
}
