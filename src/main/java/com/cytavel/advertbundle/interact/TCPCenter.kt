package com.cytavel.advertbundle.interact

import android.content.Context
import com.cytavel.advertbundle.business.advactivitycenter.AdvTCPReciever
import com.cytavel.advertbundle.model.MsgContentModel
import com.cytavel.bundlelibrary.util.BroadcastUtils
import java.util.concurrent.ConcurrentHashMap

/**
 * Routes pushed marketing messages to the page they name, with the activity centre's rules: a
 * message of version above 1 is dropped; with a version, ejectType 1 is handed on at once, 0 is kept
 * until the page asks for its userEvent, any other is dropped; without a version it is handed on.
 */
class TCPCenter private constructor(context: Context) : AdvTCPReciever.ReceiveMsgListener {

    interface IOnTCPCenterCallback {
        fun handleEvent(model: MsgContentModel)
    }

    private var appContext: Context = context.applicationContext
    private val subscribers = ConcurrentHashMap<String, IOnTCPCenterCallback>()
    private val events = ConcurrentHashMap<String, MsgContentModel>()
    private var receiver: AdvTCPReciever? = null

    private fun key(pageId: String, userEvent: String) = "$pageId\n$userEvent"

    @Synchronized
    fun subscribe(pageId: String, callback: IOnTCPCenterCallback) {
        subscribers[pageId] = callback
        if (receiver == null) {
            receiver = AdvTCPReciever().also {
                it.setListener(this)
                BroadcastUtils.registerReceiver(appContext, it)
            }
        }
    }

    @Synchronized
    fun unsubscribe(pageId: String) {
        subscribers.remove(pageId)
        events.keys.removeAll { it.startsWith("$pageId\n") }
        if (subscribers.isEmpty()) {
            receiver?.let { appContext.unregisterReceiver(it) }
            receiver = null
        }
    }

    /** The kept message for this page's event, taken out so it runs once. */
    fun fetchEvent(pageId: String, eventType: String): MsgContentModel? = events.remove(key(pageId, eventType))

    override fun onReceive(model: MsgContentModel) {
        val pageId = model.pageId ?: return
        val callback = subscribers[pageId] ?: return
        if (model.version != null) {
            if ((model.version ?: 0) > 1) return
            if (model.ejectType != 1) {
                if (model.ejectType == 0) events[key(pageId, model.userEvent)] = model
                return
            }
        }
        callback.handleEvent(model)
    }

    companion object {
        private var instance: TCPCenter? = null

        @JvmStatic
        fun getInstance(context: Context): TCPCenter = synchronized(this) {
            // the receiver goes on the application context of the latest page while none is registered
            instance?.also { if (it.receiver == null) it.appContext = context.applicationContext }
                ?: TCPCenter(context).also { instance = it }
        }
    }
}
