/*
 * Backs the SMS verification screen by sending the stored mobile number to PhoneRepo to verify a
 * code, resend an SMS or refresh the image captcha. Each of the three methods launches a
 * coroutine, sets state to loading, awaits the repo call, hides loading and then maps the
 * ApiResult onto LiveData. A successful call writes to verifySuccess, sendSmsResult or
 * imageCaptcha. Error and token-error results go to state, so the screen must observe state as
 * well as the result fields.
 */
package com.cytavel.eco_middle_business.business.phone.verify

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.eco.data.model.ApiResult
import com.cytavel.eco.data.model.ApiState
import com.cytavel.eco_middle_business.data.business.phone.model.EcoRefreshSmsRequest
import com.cytavel.eco_middle_business.data.business.phone.model.EcoSendSmsRequest
import com.cytavel.eco_middle_business.data.business.phone.model.EcoSendSmsResult
import com.cytavel.eco_middle_business.data.business.phone.model.EcoVerifyCodeRequest
import com.cytavel.eco_middle_business.data.business.phone.repo.PhoneRepo
import kotlinx.coroutines.launch

/**
 * 验证码页面数据操作类
 */
class EcoVerifyCodeVm : ViewModel() {
    /**
     * 当前用户的手机号
     *
     */
    val phoneNum by lazy { DBAccessor.getInstance().userDBAccessor?.mobile ?: "" }
    /**
     * 发送验证码返回的数据
     *
     */
    val sendSmsResult = MutableLiveData<EcoSendSmsResult>()
    /**
     * 验证验证码的返回结果
     *
     */
    val verifySuccess = MutableLiveData<Boolean>()
    /**
     * Api的状态
     *
     */
    val state = MutableLiveData<ApiState.State>()
    /**
     * 图片验证码
     */
    val imageCaptcha = MutableLiveData<String>()

    /**
     * 验证短信验证码的接口调用
     *
     * @param codeInput String 用户输入的验证码
     */
    fun verifyCode(codeInput: String) {
        // viewModelScope cancels the request when the view model is cleared and runs on the main
        // thread, which assigning LiveData.value requires.
        viewModelScope.launch {
            state.value = ApiState.showLoading()
            val request = EcoVerifyCodeRequest().apply {
                // phoneNum is lazy, so the database is read on first use and the same number is
                // reused for every later request.
                mobile = phoneNum
                code = codeInput
            }
            val result = PhoneRepo.verifySmsCode(request)
            // Loading is hidden before the result is checked, so an error or token-error set below
            // becomes the last value observers of state see.
            state.value = ApiState.hideLoading()
            when (result) {
                is ApiResult.Success -> verifySuccess.value = true
                is ApiResult.Error -> {
                    // The error is posted before verifySuccess is set to false, so the error
                    // message reaches observers first; a token error leaves verifySuccess
                    // unchanged.
                    state.value = ApiState.error(result.code, result.msg)
                    verifySuccess.value = false
                }
                is ApiResult.TokenError -> state.value = ApiState.tokenError()
                else -> {}
            }
        }
    }

    /**
     * 重新发送短信的网络请求
     *
     */
    fun reSendSmsCode(captcha: String?) {
        viewModelScope.launch {
            val request = EcoSendSmsRequest().apply {
                mobile = phoneNum
                // capText may be null when no captcha was entered; it is passed through unchanged.
                capText = captcha
            }
            state.value = ApiState.showLoading()
            val result = PhoneRepo.sendSmsCode(request)
            state.value = ApiState.hideLoading()
            when (result) {
                is ApiResult.Success -> {
                    // A Success with null data leaves sendSmsResult untouched, so observers get no
                    // update at all.
                    result.data?.let {
                        sendSmsResult.value = it
                    }
                }
                is ApiResult.Error -> state.value = ApiState.error(result.code, result.msg)
                is ApiResult.TokenError -> state.value = ApiState.tokenError()
                else -> {}
            }
        }
    }

    /**
     * 刷新短信验证码
     */
    fun refreshSms() {
        viewModelScope.launch {
            val request = EcoRefreshSmsRequest().apply {
                mobile = phoneNum
            }
            state.value = ApiState.showLoading()
            val result = PhoneRepo.refreshSmsCode(request)
            state.value = ApiState.hideLoading()
            when (result) {
                is ApiResult.Success -> {
                    result.data?.let {
                        // Only the imageCaptcha field of the refresh response is kept.
                        imageCaptcha.value = it.imageCaptcha
                    }
                }
                is ApiResult.Error -> state.value = ApiState.error(result.code, result.msg)
                is ApiResult.TokenError -> state.value = ApiState.tokenError()
                else -> {}
            }
        }
    }
}
