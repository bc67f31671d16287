package com.cytavel.fmap.protocol.map.listener

/** Sends one map event ([action], with its payload) to the Flutter map whose channel is [channelId]. */
interface IHBFMapSendActionToFlutter {
    fun doAction(channelId: Double, action: String, params: Any? = null)
}
