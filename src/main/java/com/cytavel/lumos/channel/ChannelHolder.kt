/*
 * Wraps one MethodChannel. Calls arriving from Dart are dispatched by method name to handlers
 * registered on the native side, and callMethod sends calls the other way. Empty or unknown method
 * names are answered with notImplemented.
 */
package com.cytavel.lumos.channel

import android.text.TextUtils

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

class ChannelHolder(name: String, messenger: BinaryMessenger) {

    private val channel = MethodChannel(messenger, name)

    private val handlers = mutableMapOf<String, (Any?, MethodChannel.Result) -> Unit>()

    init {
        channel.setMethodCallHandler { call, result ->
            val method = call.method
            if (TextUtils.isEmpty(method)) {
                result.notImplemented()
                return@setMethodCallHandler
            }

            val handler = handlers[method]
            if (handler == null) {
                result.notImplemented()
                return@setMethodCallHandler
            }

            handler.invoke(call.arguments, result)
        }
    }

    fun callMethod(method: String, arguments: Any?, result: MethodChannel.Result) {
        channel.invokeMethod(method, arguments, result)
    }

    /**
     * Writes into the handler map, so registering again under the same name replaces the earlier
     * handler.
     */
    fun registerHandler(name: String, handler: (arguments: Any?, result: MethodChannel.Result) -> Unit) {
        handlers[name] = handler
    }

}
