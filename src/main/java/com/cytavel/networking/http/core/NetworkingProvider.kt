package com.cytavel.networking.http.core

/**
 * Where one gateway client sends its calls. [url] is asked on every call, so a changed setting
 * takes effect at once.
 */
abstract class NetworkingProvider {
    abstract fun url(): String

    /** Called when [url] gives nothing a call can be sent to; that call then fails. */
    abstract fun onTestFailed()
}
