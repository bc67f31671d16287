/*
 * Registers two handlers at construction: one records Flutter's action names and marks the channel
 * ready, the other forwards native action calls to LumosWrapper and wraps the outcome in a map.
 * Ready state, the action set and a ready listener are kept here for callers to query.
 */
package com.cytavel.lumos.channel

import com.cytavel.lumos.core.LumosResultCallback
import com.cytavel.lumos.core.LumosWrapper
import io.flutter.plugin.common.MethodChannel

/**
 * Calls from Flutter: "flutterReady" (arguments: the actions Flutter handles) makes the channel ready, and
 * "callNativeAction" ({action, params}) runs a native action, answered as {success, data, errorCode, errorMsg}.
 */
class LumosReceiveChannel(channel: ChannelHolder) {
    companion object {
        const val FLUTTER_READY = "flutterReady"
        const val CALL_NATIVE_ACTION = "callNativeAction"
    }

    @Volatile
    private var ready = false
    /**
     * Filled only by flutterReady; repeated ready calls add to the set and never clear it.
     */
    private val flutterActions = mutableSetOf<String>()
    private var onReady: (() -> Unit)? = null

    init {
        channel.registerHandler(FLUTTER_READY) { arguments, result ->
            (arguments as? List<*>)?.forEach { it?.let { action -> flutterActions.add(action.toString()) } }
            ready = true
            result.success(true)
            // Runs after ready is set and the result sent; a listener set later is not called for
            // an earlier ready.
            onReady?.invoke()
        }
        channel.registerHandler(CALL_NATIVE_ACTION) { arguments, result -> callNative(arguments as? Map<*, *>, result) }
    }

    private fun callNative(arguments: Map<*, *>?, result: MethodChannel.Result) {
        val action = arguments?.get(LumosSendChannel.ACTION_KEY) as? String
        // A missing or empty action, or arguments that are not a map, answer notImplemented.
        if (action.isNullOrEmpty()) {
            result.notImplemented()
            return
        }
        @Suppress("UNCHECKED_CAST")
        val params = arguments[LumosSendChannel.PARAMS_KEY] as? Map<String, Any?>
        LumosWrapper.callNative(action, params, object : LumosResultCallback<Any> {
            override fun onSuccess(data: Any?) {
                result.success(mapOf("success" to true, "data" to data))
            }

            // Errors still go through result.success, with success false, so Flutter gets a map
            // rather than a platform error.
            override fun onError(errorCode: String?, errorMsg: String?) {
                result.success(mapOf("success" to false, "errorCode" to errorCode, "errorMsg" to errorMsg))
            }
        })
    }

    fun setOnReadyListener(listener: () -> Unit) {
        onReady = listener
    }

    fun isReady(): Boolean = ready

    fun isFlutterAction(action: String): Boolean = action in flutterActions
}
