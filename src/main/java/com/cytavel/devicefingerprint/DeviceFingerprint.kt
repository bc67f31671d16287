package com.cytavel.devicefingerprint

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import com.cytavel.devicefingerprint.entity.Fingerprint
import java.security.MessageDigest
import java.util.UUID

/**
 * This device's fingerprint: a hash of the device id, the model and a stored install seed. Nothing is
 * read from the device until it is enabled (after privacy consent); until then the fingerprint is empty.
 */
object DeviceFingerprint {

    private const val PREFS = "device_fingerprint"
    private const val KEY_SEED = "seed"

    @Volatile
    private var enabled = false

    @JvmStatic
    fun setEnabled(enable: Boolean) {
        enabled = enable
    }

    /** With [renew] a new install seed is made, so the fingerprint changes. */
    @JvmStatic
    @SuppressLint("HardwareIds")
    fun generate(context: Context, renew: Boolean): Fingerprint {
        if (!enabled) return Fingerprint("", System.currentTimeMillis())
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        var seed = prefs.getString(KEY_SEED, null)
        if (renew || seed == null) {
            seed = UUID.randomUUID().toString()
            prefs.edit().putString(KEY_SEED, seed).apply()
        }
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        val digest = MessageDigest.getInstance("SHA-256").digest("$androidId|${Build.MANUFACTURER}|${Build.MODEL}|$seed".toByteArray())
        return Fingerprint(digest.joinToString("") { "%02x".format(it) }, System.currentTimeMillis())
    }
}
