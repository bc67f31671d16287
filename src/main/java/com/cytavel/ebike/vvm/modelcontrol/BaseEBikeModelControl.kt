/*
 * Base ViewModel that runs work on a CoroutineSupport scope and reports messages and loading
 * through LiveData the view observes. fastRequest hands that scope and the three LiveData to an
 * EBikeModelRequestOnView built per call. Request results, error messages and loading therefore
 * reach the view through the same channels as showToast and showLoading. The scope is destroyed in
 * onCleared, when the ViewModel is discarded.
 */
package com.cytavel.ebike.vvm.modelcontrol

import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.networking.http.core.HiResponse
import kotlinx.coroutines.launch

open class BaseEBikeModelControl : ViewModel() {

    val coroutineSupport = CoroutineSupport()

    //供view层注册用提示消息事件
    var messageEvent: MutableLiveData<EBikeNotifyEvent<String>> = MutableLiveData()

    //供view层注册用显示loading事件
    var loadingEvent: MutableLiveData<EBikeNotifyEvent<String>> = MutableLiveData()

    /**
     * fastRequest passes this as the token-error data, not as the loading data.
     */
    var loadingState: MutableLiveData<Boolean> = MutableLiveData()

    open fun initData(bundle: Bundle) {

    }

    override fun onCleared() {
        coroutineSupport.destroy()
        super.onCleared()
    }

    fun launch(func: suspend () -> Unit) {
        coroutineSupport.launch {
            func.invoke()
        }
    }

    /**
     * By default an error message is shown on failure, no loading is shown, and the loading text
     * is null. onSuccess receives the response data, which may be null, while onFailure receives
     * the whole response.
     */
    fun <T> fastRequest(
        requestBlock: suspend () -> HiResponse<T>,
        onSuccess: ((T?) -> Unit)? = null,
        onFailure: ((HiResponse<T>) -> Unit)? = null,
        showErrorMessage: Boolean = true,
        showLoading: Boolean = false,
        loadingText: String? = null
    ) {
        EBikeModelRequestOnView.Builder<T>()
            .withScope(coroutineSupport)
            .withLoadingData(loadingEvent)
            .withMessageData(messageEvent)
            .withTokenErrorData(loadingState)
            .withRequestBlock(requestBlock)
            .withOnSuccess(onSuccess)
            .withOnFailure(onFailure)
            .withShowErrorMessage(showErrorMessage)
            .withShowLoading(showLoading)
            .withLoadingText(loadingText)
            .build()
            .call()
    }

    //显示toast
    fun showToast(text: String) {
        // postValue can be called off the main thread, and each message is wrapped in a new event.
        messageEvent.postValue(EBikeNotifyEvent(text))
    }

    //显示loading
    fun showLoading(msg: String = "加载中") {
        loadingEvent.postValue(EBikeNotifyEvent(msg))
    }

    //隐藏loading
    fun hideLoading() {
        // Posts on the same loadingEvent as showLoading, with empty content.
        loadingEvent.postValue(EBikeNotifyEvent(""))
    }

    //是否已登录
    fun isLoggedIn(): Boolean {
        return !TextUtils.isEmpty(DBAccessor.getInstance().userDBAccessor.userToken)
    }
}
