package com.cytavel.helloscan.manager

/** The torch that ScanEcho may switch on in the dark. */
interface ScanEchoListener {
    fun isLightOn(): Boolean
    fun toggleLight(on: Boolean)
}
