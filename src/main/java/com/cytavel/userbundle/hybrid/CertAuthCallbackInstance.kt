package com.cytavel.userbundle.hybrid

/**
 * The outcome of the real-name check an H5 page started (certStatus 0 passed, 2 failed, message on
 * failure), and the page's callback, told once by [invoke].
 */
class CertAuthCallbackInstance private constructor() {

    var certStatus: Int = -1
    var message: String? = null
    private var callback: CertAuthCallback? = null

    fun setCallback(callback: CertAuthCallback?) {
        this.callback = callback
        certStatus = -1
        message = null
    }

    fun setErrorMsg(msg: String?) {
        message = msg
    }

    fun invoke() {
        val waiting = callback ?: return
        callback = null
        waiting.onCertResult()
    }

    companion object {
        private val instance = CertAuthCallbackInstance()

        @JvmStatic
        fun getInstance(): CertAuthCallbackInstance = instance
    }
}
