package com.cytavel.advertbundle.business.advactivitycenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.cytavel.advertbundle.model.MsgContentModel
import com.cytavel.bundlelibrary.util.BroadcastUtils
import com.cytavel.publicbundle.utils.JsonUtils

/**
 * Hears the socket kit's TCP notifications and hands each body, read as a marketing message, to the
 * listener; the listener drops messages that name no page.
 */
class AdvTCPReciever : BroadcastReceiver() {

    interface ReceiveMsgListener {
        fun onReceive(model: MsgContentModel)
    }

    private var listener: ReceiveMsgListener? = null

    fun setListener(listener: ReceiveMsgListener) {
        this.listener = listener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action != BroadcastUtils.ACTION_TCP_NOTIFY) return
        val body = intent.getStringExtra("com.talrelia.cksocketkit.socketmanager.notifyBody") ?: return
        val model = try {
            JsonUtils.fromJson(body, MsgContentModel::class.java)
        } catch (e: Exception) {
            null
        } ?: return
        listener?.onReceive(model)
    }
}
