package com.cytavel.messagekit.view

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.cytavel.atlas.business.push.popwindow.AppPushPopWindow
import com.cytavel.bundlelibrary.util.BroadcastUtils
import org.json.JSONObject

/**
 * In-page messages over the TCP channel: while a page is registered, a TCP notify whose body has a "msg" (and,
 * if it names one, this page's url as "pageUrl") is shown over the page.
 */
class HLMessagePusher private constructor() {
    private var receiver: BroadcastReceiver? = null
    private var registeredContext: Context? = null
    private var listener: ((String) -> Unit)? = null

    fun receiveMessageTCP(activity: Activity, pageUrl: String) {
        unregisterReceiver(registeredContext ?: activity)
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (ACTION_TCP_NOTIFY != intent.action) return
                val body = runCatching { JSONObject(intent.getStringExtra(EXTRA_BODY) ?: "") }.getOrNull() ?: return
                val target = body.optString("pageUrl")
                val msg = body.optString("msg")
                if (msg.isEmpty() || (target.isNotEmpty() && target != pageUrl) || activity.isFinishing) return
                listener?.invoke(msg) ?: AppPushPopWindow(activity).showMessage(msg)
            }
        }
        this.receiver = receiver
        registeredContext = activity
        BroadcastUtils.registerReceiver(activity, receiver)
    }

    /** Messages go to [listener] instead of the popup. */
    fun setListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    fun unregisterReceiver(context: Context) {
        // A page that is no longer the registered one leaves the current page's receiver alone.
        if (registeredContext != null && registeredContext !== context) return
        receiver?.let { runCatching { context.unregisterReceiver(it) } }
        receiver = null
        registeredContext = null
    }

    fun unregisterListener() {
        listener = null
    }

    companion object {
        const val ACTION_TCP_NOTIFY = "com.talrelia.cksocketkit.socketmanager.action_tcp_notify"
        const val EXTRA_BODY = "com.talrelia.cksocketkit.socketmanager.notifyBody"
        private val instance = HLMessagePusher()

        @JvmStatic
        fun getInstance() = instance
    }
}
