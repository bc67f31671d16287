/*
 * Handles the reply to a request that yields a ProtocolResult, using the context, navigation type,
 * params, extra string, callback and business type captured at construction. A result starts
 * navigation through HelloMapNavigator, a null result takes its fallback path, and a failed call
 * ends in an init failure.
 */
package com.cytavel.map.navigator

import android.content.Context

import com.cytavel.map.navigator.callback.HelloMapNaviCallback
import com.cytavel.map.navigator.protocol.model.entity.ProtocolResult
import com.cytavel.map.navigator.utils.ToastManager
import com.cytavel.networking.http.core.callback.ApiObserver

internal class StartNaviObserver(
    private val context: Context,
    private val type: HelloNaviType,
    private val params: HelloNaviParams,
    private val extra: String,
    private val callback: HelloMapNaviCallback,
    private val businessType: Int
) : ApiObserver<ProtocolResult>() {

    /**
     * The two checks are exclusive, so exactly one of navigate or fallback runs for any reply.
     */
    override fun onApiSuccess(data: ProtocolResult?) {
        if (data is ProtocolResult) {
            HelloMapNavigator.navigate(context, data, type, params, callback, businessType, extra)
        }
        if (data == null) {
            HelloMapNavigator.fallback(context, type, params, extra, callback)
        }
    }

    /**
     * Shows a toast, then reports the failure through the callback's onInitFailure.
     */
    override fun onApiFailed(code: Int, msg: String) {
        ToastManager.showToast(context, "")
        callback.onInitFailure()
    }
}
