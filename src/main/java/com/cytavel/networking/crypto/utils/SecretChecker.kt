package com.cytavel.networking.crypto.utils

/** The app key and secret the gateway gave this device, bound to its fingerprint until [expireTime] (ms). */
data class SecretChecker(val appKey: String?, val secret: String?, val fingerprint: String?, val expireTime: Long) {
    fun isExpired(now: Long = System.currentTimeMillis()) = expireTime <= now
}
