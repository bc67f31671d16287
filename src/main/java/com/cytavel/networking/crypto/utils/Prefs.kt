package com.cytavel.networking.crypto.utils

import android.content.Context

/** The gateway's stored secrets; the device fingerprint is the one a checker was made with. */
class Prefs(context: Context) {
    private val prefs = context.getSharedPreferences("networking_crypto", Context.MODE_PRIVATE)

    fun getDeviceFingerprint(): String? = prefs.getString(KEY_FINGERPRINT, null)

    fun setDeviceFingerprint(fingerprint: String) {
        prefs.edit().putString(KEY_FINGERPRINT, fingerprint).apply()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }

    private companion object {
        const val KEY_FINGERPRINT = "device_fingerprint"
    }
}
