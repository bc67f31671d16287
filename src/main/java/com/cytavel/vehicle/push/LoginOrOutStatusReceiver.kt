/*
 * Registers itself with the process-local broadcast manager for both actions and passes the
 * listener on to the base receiver; unregister must go through the same manager before the owner
 * goes away.
 */
package com.cytavel.vehicle.push

import android.content.Context
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.bundlelibrary.business.receiver.LoginOrOutReceiver

/**
 * Hears the app's local login and logout broadcasts for the sync channel.
 */
class LoginOrOutStatusReceiver : LoginOrOutReceiver() {

    fun setLoginOrOutListener(listener: OnLoginOrOutListener) = setListener(listener)

    fun register(context: Context) {
        // One filter carries both actions, so a single registration hears either.
        val filter = IntentFilter(ACTION_LOGIN).apply { addAction(ACTION_LOGOUT) }
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter)
    }

    fun unregister(context: Context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
    }
}
