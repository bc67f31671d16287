package com.cytavel.networking.crypto.utils

import android.content.Context

/**
 * Holds this device's [SecretChecker]; the checker's fingerprint is kept in [prefs]. There is
 * no instance until the gateway client is set up with a context.
 */
class SecretHelper private constructor(val prefs: Prefs) {

    var secretChecker: SecretChecker? = null
        set(value) {
            field = value
            value?.fingerprint?.let { prefs.setDeviceFingerprint(it) }
        }

    /** The device fingerprint the checker was made with. */
    var fp: com.cytavel.devicefingerprint.entity.Fingerprint? = null

    /** Drops an expired checker; true when there is none left. */
    fun checkSecretIsExpired(): Boolean {
        if (secretChecker?.isExpired() == true) secretChecker = null
        return secretChecker == null
    }

    companion object {
        private var instance: SecretHelper? = null

        fun getInstance(): SecretHelper? = instance

        @Synchronized
        fun init(context: Context) {
            if (instance == null) instance = SecretHelper(Prefs(context))
        }
    }
}
