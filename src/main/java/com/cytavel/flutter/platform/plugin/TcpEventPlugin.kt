/*
 * Streams socket notifications from Android broadcasts into a Flutter event channel named
 * platform/tcp_event. When Dart starts listening, onListen wraps the event sink in a receiver and
 * registers it; each matching broadcast goes down the sink as a map, and onCancel unregisters that
 * receiver again. receiver is the only shared state and links the two callbacks.
 */
package com.cytavel.flutter.platform.plugin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.cytavel.bundlelibrary.business.receiver.BaseReceiver
import com.cytavel.bundlelibrary.util.BroadcastUtils
import com.cytavel.publicbundle.logger.Logger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.PluginRegistry
import java.util.logging.StreamHandler

/**
 * Forwards TCP notify broadcasts to Flutter as events.
 */
class TcpEventPlugin(var registrar: PluginRegistry.Registrar): StreamHandler(), EventChannel.StreamHandler {

    var receiver:BroadcastReceiver? = null

    companion object {
        @JvmStatic
        fun register(registrar: PluginRegistry.Registrar){
            val channel = EventChannel(registrar.messenger(), "platform/tcp_event")
            channel.setStreamHandler(TcpEventPlugin(registrar))
        }
    }

    override fun onCancel(arguments: Any?) {
        Logger.log("onCancel")
        // receiver is not cleared here, so it keeps the old instance until the next onListen
        // replaces it.
        receiver?.let {
            registrar.context().unregisterReceiver(it)
        }
    }

    override fun onListen(arguments: Any?, sink: EventChannel.EventSink) {
        receiver = TcpEventReceiver(sink)
        BroadcastUtils.registerReceiver(registrar.context(), receiver)
        Logger.log("onListen")
    }

    class TcpEventReceiver(val sink: EventChannel.EventSink):BaseReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts with any other action are ignored; either extra may be absent, in which
            // case the map carries null for that key.
            if("com.talrelia.cksocketkit.socketmanager.action_tcp_notify".equals(intent.action)){
                val notifyCode = intent.getStringExtra("com.talrelia.cksocketkit.socketmanager.notifyCode")
                val notifyBody = intent.getStringExtra("com.talrelia.cksocketkit.socketmanager.notifyBody")
                Logger.log("FlutterTcpEventReceiver", "---> $notifyCode : $notifyBody")
                sink.success(mapOf("notifyCode" to notifyCode ,"notifyBody" to notifyBody))
            }
        }
    }
}
