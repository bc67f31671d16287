package com.cytavel.devicefingerprint

import com.cytavel.networking.http.core.FetchProxy

/**
 * The fingerprint sent to the server with every request (header hello_token), known once the user has
 * agreed to the privacy policy.
 */
object ServerFingerprint {

    @Volatile
    var helloToken: String? = null
        private set

    fun onAgreePrivacy() {
        val context = FetchProxy.context ?: return
        DeviceFingerprint.setEnabled(true)
        helloToken = DeviceFingerprint.generate(context, false).fingerprint
    }
}
