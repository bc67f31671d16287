/*
 * Asks a repository to send or refresh an SMS code for the phone number stored in the user
 * database, and publishes each outcome through LiveData. Both request methods run in
 * viewModelScope, show loading before the repository call and hide it afterwards, then route the
 * result. Success data goes to smsResult or captchaImage, while Error and TokenError overwrite
 * loadingState so observers see the failure last.
 */
package com.cytavel.eco_middle_business.business.phone.confirm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.eco.data.model.ApiResult
import com.cytavel.eco.data.model.ApiState
import com.cytavel.eco_middle_business.data.business.phone.model.EcoRefreshSmsRequest
import com.cytavel.eco_middle_business.data.business.phone.model.EcoSendSmsRequest
import com.cytavel.eco_middle_business.data.business.phone.model.EcoSendSmsResult
import com.cytavel.eco_middle_business.data.business.phone.repo.PhoneRepo
import kotlinx.coroutines.launch

class EcoPhoneVerifyVm : ViewModel() {

    /**
     * Read only on first access, so this instance keeps the first value even if the stored number
     * changes later; with no user accessor or a null number it is an empty string.
     */
    val phoneNumber: String by lazy {
        DBAccessor.getInstance().getUserDBAccessor()?.getPhoneNumber() ?: ""
    }
    val smsResult = MutableLiveData<EcoSendSmsResult>()

    //通用的Loading态
    val loadingState = MutableLiveData<ApiState.State>()
    //验证码弹框图片
    val captchaImage = MutableLiveData<String?>()

    /**
     * When no captcha is given, an empty capText is sent. A success whose data is null leaves
     * smsResult unchanged, so observers get no callback.
     */
    fun sendSms(captcha: String = "") {
        viewModelScope.launch {
            val data = EcoSendSmsRequest()
            data.mobile = phoneNumber
            data.capText = captcha
            loadingState.value = ApiState.showLoading()
            val result = PhoneRepo.sendSmsCode(data)
            loadingState.value = ApiState.hideLoading()
            when (result) {
                is ApiResult.Success -> {
                    result.data?.let {
                        smsResult.value = it
                    }
                }
                is ApiResult.Error -> {
                    // Replaces the hide-loading state set just above, so the error code and
                    // message are the last loading state observers receive.
                    loadingState.value =
                        ApiState.error(code = result.code, msg = result.msg)
                }
                is ApiResult.TokenError -> {
                    loadingState.value =
                        ApiState.tokenError()
                }
                else -> {}
            }
        }
    }

    /**
     * Requests a fresh captcha image for the same number. The image string may be null and is
     * posted as is.
     */
    fun refreshSmsCode() {
        viewModelScope.launch {
            val data = EcoRefreshSmsRequest()
            data.mobile = phoneNumber
            loadingState.value = ApiState.showLoading()
            val result = PhoneRepo.refreshSmsCode(data)
            loadingState.value = ApiState.hideLoading()
            when (result) {
                is ApiResult.Success -> {
                    result.data?.let {
                        //弹框刷新验证码图片
                        captchaImage.value = it.imageCaptcha
                    }
                }
                is ApiResult.Error -> {
                    loadingState.value =
                        ApiState.error(code = result.code, msg = result.msg)
                }
                is ApiResult.TokenError -> {
                    loadingState.value =
                        ApiState.tokenError()
                }
                else -> {}
            }
        }
    }


}
