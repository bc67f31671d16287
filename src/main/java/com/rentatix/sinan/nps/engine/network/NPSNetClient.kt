/*
 * Sends three survey calls through the platform Retrofit taken from a Config: loading a template,
 * submitting answers and cancelling. Each method builds an NPSService from that Retrofit, wraps
 * its argument in a request object and subscribes. A response code of zero means success; any
 * other code, or a stream error, goes to the failure callback instead. Callbacks are optional and
 * skipped when null. One shared instance lives in the companion, and initialize must run before
 * getInstance.
 */
package com.rentatix.sinan.nps.engine.network

import android.util.Log
import com.cytavel.networking.http.core.HiResponse
import com.rentatix.sinan.engine.Config
import com.rentatix.sinan.nps.engine.network.model.NPSSaveDataInfo
import com.rentatix.sinan.nps.engine.network.model.NPSTemplateInfo
import com.rentatix.sinan.nps.engine.network.req.NPSCancelRequest
import com.rentatix.sinan.nps.engine.network.req.NPSSaveDataRequest
import com.rentatix.sinan.nps.engine.network.req.NPSTemplateRequest
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import retrofit2.Retrofit

/**
 * The private constructor means instances come only from initialize.
 */
class NPSNetClient private constructor(config: Config) {

    private val retrofit: Retrofit

    init {
        retrofit = config.platformRetrofit
    }

    interface LoadTemplateCallback {
        fun onSuccess(npsTemplateInfo: NPSTemplateInfo)
        fun onError()
    }


    interface SurveySubmitCallback {
        fun onSuccess()
        fun onFailure()
    }

    fun submitSurveyData(npsSaveData: NPSSaveDataInfo, callback: SurveySubmitCallback?) {
        // A new service proxy is created on every call and never cached.
        var npsService = retrofit.create(NPSService::class.java)
        var request = NPSSaveDataRequest(npsSaveData)
        npsService.saveData(request).subscribe(object : Observer<HiResponse<Any>> {

            override fun onSubscribe(d: Disposable) {
            }

            // Each emitted response goes to the local onResponse helper below, which decides
            // between success and failure.
            override fun onNext(resp: HiResponse<Any>) {
                onResponse(resp)
            }


            override fun onError(e: Throwable) {
                Log.e("NPSNetClient", "submitSurveyData...error ${e.message}")
                callback?.let { callback.onFailure() }
            }

            override fun onComplete() {
            }

            fun onResponse(resp: HiResponse<Any>) {
                Log.d("NPSNetClient", "get response {$resp}")

                // A reply that arrives but has a code such as 1 or -1 still counts as a failure,
                // and the callback gets no details.
                if (resp.code != 0) {
                    Log.e(
                        "NPSNetClient",
                        "get response fail msg = " + resp.msg + " , code = " + resp.code
                    )

                    callback?.let {
                        callback.onFailure()
                    }
                    return
                }

                callback?.let {
                    callback.onSuccess()
                }
            }
        })
    }


    fun cancelRequest(adGuid: String) {
        var npsService = retrofit.create(NPSService::class.java)
        var request = NPSCancelRequest(adGuid)
        // The result is discarded and errors are only logged, so callers never learn whether the
        // cancel worked.
        npsService.cancel(request).subscribe({}, { e -> Log.e("NPSNetClient", "cancelRequest...error ${e.message}") })
    }

    fun loadNPSTemplate(adGuid: String, callback: LoadTemplateCallback?) {
        var npsService = retrofit.create(NPSService::class.java)
        var request = NPSTemplateRequest(adGuid)
        npsService.loadTemplate(request).subscribe(object : Observer<HiResponse<NPSTemplateInfo>> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(resp: HiResponse<NPSTemplateInfo>) {
                onResponse(resp)

            }

            override fun onError(e: Throwable) {
                Log.e("NPSNetClient", "loadNPSTemplate...error ${e.message}")
                callback?.let { callback.onError() }
            }

            override fun onComplete() {}

            fun onResponse(resp: HiResponse<NPSTemplateInfo>) {
                Log.d("NPSNetClient", "get response {$resp}")
                // As in submitSurveyData, a nonzero code reports an error and skips the data.
                if (resp.code != 0) {
                    callback?.let { callback.onError() }
                    Log.e(
                        "NPSNetClient",
                        "get response fail msg = " + resp.msg + " , code = " + resp.code
                    )
                    return
                }
                // resp.data is passed through unchecked.
                callback?.let { callback.onSuccess(resp.data) }
            }
        })

    }

    companion object {
        /**
         * Volatile makes a client set on one thread visible to others; calling initialize again
         * replaces it.
         */
        @Volatile
        private lateinit var client: NPSNetClient

        @JvmStatic
        fun initialize(config: Config) {
            client = NPSNetClient(config)
        }

        /**
         * Reading the lateinit client before initialize throws
         * UninitializedPropertyAccessException.
         */
        @JvmStatic
        fun getInstance(): NPSNetClient = client

    }
}
