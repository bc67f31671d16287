package com.cytavel.ads.base.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** A view model whose loads are written as [quickLaunch] { onRequest; onSuccess; onError; onCancel }. */
abstract class BaseViewModel : ViewModel() {

    class Launch<T> {
        internal var request: (suspend () -> T?)? = null
        internal var success: (suspend (T) -> Unit)? = null
        internal var error: (suspend (Throwable?) -> Unit)? = null
        internal var cancel: (() -> Unit)? = null

        fun onRequest(block: suspend () -> T?) { request = block }
        fun onSuccess(block: suspend (T) -> Unit) { success = block }
        fun onError(block: suspend (Throwable?) -> Unit) { error = block }
        fun onCancel(block: () -> Unit) { cancel = block }
    }

    /** Runs the request in [viewModelScope]: a value goes to onSuccess; null or a failure to onError; cancelling to onCancel. */
    fun <T> quickLaunch(block: Launch<T>.() -> Unit): Job {
        val launch = Launch<T>().apply(block)
        return viewModelScope.launch {
            val result = try {
                launch.request?.invoke()
            } catch (e: CancellationException) {
                launch.cancel?.invoke()
                throw e
            } catch (e: Exception) {
                launch.error?.invoke(e)
                return@launch
            }
            if (result != null) launch.success?.invoke(result) else launch.error?.invoke(null)
        }
    }
}
