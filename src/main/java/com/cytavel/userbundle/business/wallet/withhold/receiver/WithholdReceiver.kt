/*
 * Turns a sign-status broadcast into a listener call with the scene type and whether it was
 * signed. Broadcasts without a type are ignored. The listener can be swapped or cleared at any
 * time.
 */
package com.cytavel.userbundle.business.wallet.withhold.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Hears "com.cytavel.sign.withhold": the scene type in "type", and "status" 1 when signed. */
class WithholdReceiver : BroadcastReceiver() {

    interface OnWithholdStatusListener {
        fun onStatusChanged(type: String, isSigned: Boolean)
    }

    private var listener: OnWithholdStatusListener? = null

    fun setOnWithholdStatusListener(listener: OnWithholdStatusListener?) {
        this.listener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without "type" is dropped.
        val type = intent.getStringExtra("type") ?: return
        // A missing status reads as 0, meaning not signed. With no listener set, the broadcast is
        // dropped.
        listener?.onStatusChanged(type, intent.getIntExtra("status", 0) == 1)
    }
}
