/*
 * Declares the carpool chat connection: a caller asks to connect and hears back through
 * ImConnectListener, either connected or failed with a message.
 */
package com.cytavel.routerprotocol.service.hitch.services

import android.content.Context

/** The carpool module's chat connection. */
interface IHitchImManagerService {
    fun connect(context: Context, listener: ImConnectListener)

    interface ImConnectListener {
        fun onConnected()
        fun onConnectFailed(errorMsg: String)
    }
}
