package com.cytavel.sparrow_event

import com.idlefish.flutterboost.FlutterBoost
import io.flutter.plugin.common.MethodCall

/**
 * Native-to-Flutter events: an event goes to the Dart listener of the named event channel on FlutterBoost's engine,
 * as the channel's "event" call. With no engine started the event is dropped.
 */
class SparrowEvent private constructor() {

    fun sendEvent(channelName: String, arguments: Map<String, Any?>) {
        FlutterBoost.instance().engine?.dartExecutor?.sendToDart(channelName, MethodCall("event", arguments), null)
    }

    companion object {
        private val instance = SparrowEvent()

        @JvmStatic
        fun getInstance() = instance
    }
}
