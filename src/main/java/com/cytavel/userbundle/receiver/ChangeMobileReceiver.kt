/*
 * Forwards the new number from a mobile-change broadcast to the single callback that was set. With
 * no callback set, the broadcast is dropped, and a missing extra arrives as null.
 */
package com.cytavel.userbundle.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Hears "com.talrelia.mobile.change" and hands on its "newMobile". */
class ChangeMobileReceiver : BroadcastReceiver() {
    private var callback: OnChangeMobileCallback? = null

    fun setCallback(callback: OnChangeMobileCallback?) {
        this.callback = callback
    }

    override fun onReceive(context: Context, intent: Intent) {
        callback?.callback(intent.getStringExtra("newMobile"))
    }

    interface OnChangeMobileCallback {
        fun callback(newMobile: String?)
    }
}
