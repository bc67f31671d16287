package com.cytavel.atlas.netapi

import android.content.Context

/**
 * Stand-in for the app's long-lived push socket to its server (a server that sends commands to the app is
 * not part of this build): the portal asks for it at start and when the network returns; nothing connects.
 */
object AppTcpManager {
    @JvmStatic
    fun initSocket(context: Context) {
    }
}
