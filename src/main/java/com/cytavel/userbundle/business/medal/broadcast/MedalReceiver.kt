/*
 * A local-broadcast receiver that calls onLogout for each broadcast with ACTION_LOGOUT. register
 * and unregister go through LocalBroadcastManager, which works per application. Each register
 * needs a matching unregister.
 */
package com.cytavel.userbundle.business.medal.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/** Closes the medal pages when the member signs out (the local logout broadcast). */
class MedalReceiver(private val onLogout: () -> Unit) : BroadcastReceiver() {
    /**
     * The intent is not inspected; the filter in register already limits it to the logout action.
     */
    override fun onReceive(context: Context, intent: Intent) = onLogout()

    fun register(context: Context) =
        LocalBroadcastManager.getInstance(context).registerReceiver(this, IntentFilter(ACTION_LOGOUT))

    fun unregister(context: Context) = LocalBroadcastManager.getInstance(context).unregisterReceiver(this)

    companion object {
        const val ACTION_LOGOUT = "com.cytavel.logout.action"
    }
}
