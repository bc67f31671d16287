/*
 * Runs one suspend request on a scope the caller supplies, and reports its progress and result
 * through optional LiveData holders and callbacks. The Builder collects the settings, and build()
 * passes the builder itself to the request object. call() reads those fields only when it runs, so
 * builder changes made before call() still take effect. Within one call, the start-of-loading
 * event is posted first, then the result is dispatched, then an empty-text event is posted last.
 */
package com.cytavel.ebike.vvm.modelcontrol

import androidx.lifecycle.MutableLiveData
import com.cytavel.networking.http.core.HiResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Keeps a reference to the builder rather than a snapshot of its fields.
 */
class EBikeModelRequestOnView<T>(builder: Builder<T>) {

    private val builder: Builder<T> = builder

    /**
     * Each invocation launches a separate coroutine, so calling it twice sends the request twice.
     */
    fun call() {
        builder.coroutine.launch {
            if (builder.showLoading == true) {
                // Uses loadingText when it is non-null and otherwise a fixed default text.
                builder.loadingText?.let {
                    builder.loadingData?.postValue(EBikeNotifyEvent(it))
                } ?: run {
                    builder.loadingData?.postValue(EBikeNotifyEvent("加载中"))
                }
            }
            // Suspends until the response arrives; nothing below runs before then.
            val body = builder.requestBlock.invoke()

            if (body.isSuccess) {
                // On success only the payload is passed on, and it may be null.
                builder.onSuccess?.invoke(body.data)
            } else {
                if (body.isTokenError) {
                    // The token-error flag is posted before onFailure, and onFailure still runs
                    // afterwards.
                    builder.tokenErrorData?.postValue(true)
                }
                builder.onFailure?.invoke(body)
                if (builder.showErrorMessage) {
                    // A message is posted only when showErrorMessage is true and msg is non-null.
                    body.msg?.let {
                        builder.messageData?.postValue(EBikeNotifyEvent(it))
                    }
                }
            }

            if (builder.showLoading == true) {
                // An empty-text event follows both success and failure and pairs with the start
                // event above.
                builder.loadingData?.postValue(EBikeNotifyEvent(""))
            }
        }
    }

    class Builder<T> {
        /**
         * Both lateinit fields, coroutine and requestBlock, must be set before call(), or reading
         * them throws.
         */
        lateinit var coroutine: CoroutineScope
        var loadingData: MutableLiveData<EBikeNotifyEvent<String>>? = null
        var tokenErrorData: MutableLiveData<Boolean>? = null
        lateinit var requestBlock: suspend () -> HiResponse<T>
        var onSuccess: ((T?) -> Unit)? = null
        var onFailure: ((body: HiResponse<T>) -> Unit)? = null
        var messageData: MutableLiveData<EBikeNotifyEvent<String>>? = null
        var loadingText: String? = null
        /**
         * Both flags default to true, so loading and error events are posted unless they are
         * turned off.
         */
        var showErrorMessage: Boolean = true
        var showLoading: Boolean = true

        fun withLoadingText(loadingText: String?): Builder<T> {
            this.loadingText = loadingText
            return this
        }

        fun withRequestBlock(requestBlock: (suspend () -> HiResponse<T>)): Builder<T> {
            this.requestBlock = requestBlock
            return this
        }

        fun withShowErrorMessage(showErrorMessage: Boolean): Builder<T> {
            this.showErrorMessage = showErrorMessage
            return this
        }

        fun withLoadingData(loadingData: MutableLiveData<EBikeNotifyEvent<String>>?): Builder<T> {
            this.loadingData = loadingData
            return this
        }

        fun withScope(coroutine: CoroutineScope): Builder<T> {
            this.coroutine = coroutine
            return this
        }

        /**
         * Passing null or no argument clears a callback that was set earlier.
         */
        fun withOnSuccess(onSuccess: ((T?) -> Unit)? = null): Builder<T> {
            this.onSuccess = onSuccess
            return this
        }

        fun withOnFailure(onFailure: ((body: HiResponse<T>) -> Unit)? = null): Builder<T> {
            this.onFailure = onFailure
            return this
        }

        fun withShowLoading(showLoading: Boolean): Builder<T> {
            this.showLoading = showLoading
            return this
        }

        fun withMessageData(messageData: MutableLiveData<EBikeNotifyEvent<String>>?): Builder<T> {
            this.messageData = messageData
            return this
        }

        fun withTokenErrorData(tokenErrorData: MutableLiveData<Boolean>?): Builder<T> {
            this.tokenErrorData = tokenErrorData
            return this
        }

        fun build(): EBikeModelRequestOnView<T> {
            return EBikeModelRequestOnView(this)
        }
    }
}
