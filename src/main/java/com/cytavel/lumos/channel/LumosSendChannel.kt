/*
 * Sends an action from native code to Dart over the shared channel and turns Dart's reply into a
 * typed callback. sendAction wraps the action and its params into one map for the
 * callFlutterAction method. The reply object maps each outcome (not implemented, error or success)
 * to onError or onSuccess and records a tracking event through reportError. Successful replies are
 * serialized back to JSON and parsed into a LumosResult of the caller's data type.
 */
package com.cytavel.lumos.channel

import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.cytavel.component.logger.Logger
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.lumos.core.LumosResultCallback
import com.cytavel.lumos.entity.LumosResult
import com.cytavel.lumos.helper.JsonHelper

import io.flutter.plugin.common.MethodChannel

import java.lang.reflect.Type

class LumosSendChannel(private val channel: ChannelHolder) {

    companion object {
        const val CALL_FLUTTER_ACTION = "callFlutterAction"
        const val PARAMS_KEY = "params"
        const val ACTION_KEY = "action"
    }

    /**
     * 调用结果报点
     */
    fun reportError(action: String, success: Int, errorCode: String?) {
        // errorMsg falls back to a single space when errorCode is null. The callers below pass
        // success as 0 when Dart replied through success and 1 otherwise.
        val event = BasePointUbtEvent("apmError_lumos", "platform").apply {
            put("action", action)
            put("errorMsg", errorCode ?: " ")
            put("success", success)
        }.put("platform", "android")

        HiUBT.getInstance().track(event)
    }

    fun <D> sendAction(action: String, params: Map<String, Any?>?, callback: LumosResultCallback<D>?, dataType: Type) {
        val callParams = mapOf(
            ACTION_KEY to action,
            PARAMS_KEY to params
        )

        channel.callMethod(CALL_FLUTTER_ACTION, callParams, object : MethodChannel.Result {
            override fun notImplemented() {
                Logger.e("Flutter->Native: action=$action notImplemented")
                callback?.onError("ERROR_CODE_NOT_IMPLEMENTED", "method not impl")
                reportError(action, 1, "ERROR_CODE_NOT_IMPLEMENTED")
            }

            override fun success(result: Any?) {
                // Reported as success as soon as Dart replies, before the null and JSON checks, so
                // failures found below are not tracked as errors.
                reportError(action, 0, null)
                if (result == null) {
                    callback?.onError("ERROR_CODE_RESULT_NULL", "result null")
                    Logger.e("Flutter->Native: action=$action result= null")
                    return
                }

                // The reply arrives as plain maps and lists from the channel codec, so it is
                // turned back into JSON and parsed with a runtime type; e.g. a dataType of String
                // gives LumosResult<String>, whose data reaches onSuccess.
                val jsonStr = JsonHelper.toJson(result)
                val type = TypeToken.getParameterized(LumosResult::class.java, dataType).type
                var lumosResult: LumosResult<D>? = null
                try {
                    lumosResult = JsonHelper.fromJson<LumosResult<D>>(jsonStr, type)
                } catch (e: JsonSyntaxException) {
                    callback?.onError("ERROR_CODE_JSON_FORMAT", e.message)
                    return
                }

                if (lumosResult == null) {
                    callback?.onError("ERROR_CODE_JSON_FORMAT", "lumos result null")
                    return
                }

                if (!lumosResult.success) {
                    callback?.onError(lumosResult.errorCode, lumosResult.errorMsg)
                } else {
                    callback?.onSuccess(lumosResult.data)
                }

            }

            override fun error(errorCode: String?, errorMsg: String?, errorDetails: Any?) {
                Logger.e("Flutter->Native: action=$action errorCode=$errorCode errorMessage=$errorMsg")
                callback?.onError(errorCode, errorMsg)
                // Tracked with the error message rather than the error code.
                reportError(action, 1, errorMsg)
            }

        })
    }

}
