/*
 * Flutter event stream handler that sends method names as success events while a listener is
 * attached; with no listener, invoke drops them.
 */
package com.cytavel.sparrow

import io.flutter.plugin.common.EventChannel

class FlutterEventInvoker : EventChannel.StreamHandler {

    var eventSink: EventChannel.EventSink? = null

    fun invoke(method: String) {
        eventSink?.success(method)
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events
    }
}
