/*
 * Single entry point that routes Lumos actions either to Dart or to native handlers. init must run
 * with a messenger before any call can reach Dart; it builds the shared channel holder and both
 * channel wrappers, and registers resumePendingCall to run when the receive channel signals ready.
 * Until then invokeAction queues calls in pendingCallMap. Afterwards, and on resume, each action
 * goes to Dart if the receive channel claims it, and to callNative otherwise.
 */
package com.cytavel.lumos.core

import android.content.Context

import com.cytavel.component.logger.Logger
import com.cytavel.lumos.channel.ChannelHolder
import com.cytavel.lumos.channel.LumosReceiveChannel
import com.cytavel.lumos.channel.LumosSendChannel
import com.cytavel.lumos.entity.LumosCall
import com.cytavel.lumos.utils.AppContextUtil
import com.cytavel.sparrow_gateway.bases.SparrowMethodCallback
import com.cytavel.sparrow_gateway.handler.FlutterMethodChannelHandler

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.view.FlutterMain

import java.lang.ref.WeakReference
import java.lang.reflect.Type

object LumosWrapper {

    // flutter 引擎未就绪时暂存的调用
    val pendingCallMap: MutableMap<LumosCall, LumosResultCallback<*>> by lazy {
        mutableMapOf<LumosCall, LumosResultCallback<*>>()
    }

    private const val NATIVE_SERVICE_ACTION = "nativeServiceAction"

    var sendChannel: LumosSendChannel? = null

    var receiveChannel: LumosReceiveChannel? = null

    /**
     * Held weakly; callNative refills it from AppContextUtil when it has been cleared.
     */
    var contextRef: WeakReference<Context>? = null

    var channelHolder: ChannelHolder? = null

    private const val PATH_KEY = "path"

    private const val PARAMS_KEY = "params"

    private fun resumePendingCall() {
        if (pendingCallMap.isEmpty()) return
        Logger.d("resumePendingCall is called ")
        // Entries follow the same routing as invokeAction. Dart-bound calls keep their stored
        // result type; native ones have their callback cast, since callNative passes results
        // through unconverted.
        pendingCallMap.forEach {
            val lumosCall = it.key
            val callback = it.value
            if (receiveChannel?.isFlutterAction(lumosCall.action) == true) {
                sendChannel!!.sendAction(lumosCall.action, lumosCall.params, callback, lumosCall.type)
            } else {
                @Suppress("UNCHECKED_CAST")
                callNative(lumosCall.action, lumosCall.params, callback as LumosResultCallback<Any?>)
            }
        }
        // Cleared once after the loop, because removing entries during iteration would throw
        // ConcurrentModificationException.
        pendingCallMap.clear()
    }

    fun init(context: Context, binaryMessenger: BinaryMessenger) {
        // Only the first init takes effect. Later calls, including those from initFlutterEngine or
        // another engine attach, keep the first messenger and context.
        if (channelHolder != null) {
            Logger.w("init repeat .....")
            return
        }
        contextRef = WeakReference(context)
        channelHolder = ChannelHolder("cytavel_channel_lumos", binaryMessenger)
        sendChannel = LumosSendChannel(channelHolder!!)
        receiveChannel = LumosReceiveChannel(channelHolder!!)
        receiveChannel?.setOnReadyListener { resumePendingCall() }
    }

    fun initFlutterEngine(context: Context, cacheId: String) {
        // An engine cached under cacheId is reused, and cacheId is also used as the Dart
        // entrypoint function name.
        var flutterEngine = FlutterEngineCache.getInstance().get(cacheId)
        if (flutterEngine == null) {
            flutterEngine = FlutterEngine(context)
            FlutterEngineCache.getInstance()
                    .put(cacheId, flutterEngine)
        }

        val dartEntrypoint = DartExecutor.DartEntrypoint(FlutterMain.findAppBundlePath(), cacheId)
        flutterEngine.dartExecutor.executeDartEntrypoint(dartEntrypoint)
        // The engine's DartExecutor serves as the binary messenger for the channel.
        init(context, flutterEngine.dartExecutor)
    }

    fun <D> callNative(action: String, params: Map<String, Any?>?, callback: LumosResultCallback<D>?) {

        var finalAction = action
        var finalParams = params
        // action:// 模式要转换为nativeServiceAction调原生
        if (action.startsWith("action:/")) {
            finalParams = mutableMapOf(PARAMS_KEY to params, PATH_KEY to action)
            finalAction = NATIVE_SERVICE_ACTION
        }

        // A context is passed to performAction. If neither the weak reference nor AppContextUtil
        // yields one, the callback gets ERROR_CONTEXT_NULL and nothing runs.
        var context: Context? = contextRef?.get()
        if (context == null) {
            context = AppContextUtil.getContext()
            if (context != null) {
                contextRef = WeakReference(context)
            }
        }
        if (context == null) {
            callback?.onError("ERROR_CONTEXT_NULL", "context null")
            return
        }
        FlutterMethodChannelHandler.performAction(context, null, finalAction,
                finalParams, object : SparrowMethodCallback {
                    override fun success(result: Any?) {
                        @Suppress("UNCHECKED_CAST")
                        callback?.onSuccess(result as D?)
                    }

                    override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
                        callback?.onError(errorCode, errorMessage)
                    }

                    override fun notImplemented() {
                        callback?.onError("ERROR_CODE_NOT_IMPLEMENTED", "method not impl")
                    }
                })
    }


    fun <D> invokeAction(action: String, params: Map<String, Any?>?, callback: LumosResultCallback<D>?, dataType: Type) {
        // Not ready covers both a missing receive channel (init has not run yet) and one that has
        // not signalled ready. Calls without a callback are not queued, so they are dropped.
        if (receiveChannel?.isReady() != true) {
            Logger.w("flutterEngine not ready so pending lumos call ...")
            LumosCall(action, params, dataType).let {
                if (callback != null) {
                    pendingCallMap[it] = callback
                }
            }
            return
        }
        // flutter 侧能处理的 action 走 flutter，否则走原生
        if (receiveChannel?.isFlutterAction(action) == true) {
            sendChannel!!.sendAction(action, params, callback, dataType)
        } else {
            callNative(action, params, callback)
        }

    }
}
