package com.cytavel.middle.securitycenter.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytavel.eco.data.model.ApiResult
import com.cytavel.middle.securitycenter.net.SCRepo
import com.cytavel.middle.securitycenter.net.request.SubmitRecordRequest
import com.cytavel.middle.securitycenter.net.result.GetRecordStatusResult
import com.cytavel.middle.securitycenter.net.result.RecordAuthResult
import com.cytavel.middle.securitycenter.net.state.ApiState
import kotlinx.coroutines.launch

/** The trip recording detail page: its texts and switch state, the consent status and switch submits. */
class RecordDetailVm : ViewModel() {

    /** A switch submit: [enabled] what was asked; a failure the server answered (data false) may be stopped. */
    class SubmitResult(private val success: Boolean, private val enabled: Boolean, private val rejected: Boolean,
                       private val msg: String?) {
        fun isSuccess() = success
        fun isEnabled() = enabled
        fun canStop() = rejected
        fun message() = msg
    }

    private val auth = MutableLiveData<RecordAuthResult?>()
    private val state = MutableLiveData<ApiState.State>()
    private val status = MutableLiveData<GetRecordStatusResult?>()
    private val submit = MutableLiveData<SubmitResult>()
    private var userType = "1"

    fun authResult(): LiveData<RecordAuthResult?> = auth
    fun apiState(): LiveData<ApiState.State> = state
    fun recordStatus(): LiveData<GetRecordStatusResult?> = status
    fun submitResult(): LiveData<SubmitResult> = submit

    /** Loads the page (texts, soundOpenStatus) for the user type. */
    fun queryRecordStatus(userType: String) {
        this.userType = userType
        viewModelScope.launch {
            state.value = ApiState.showLoading()
            val rs = SCRepo.authorizeRecord(SCENE_DETAIL, userType)
            state.value = ApiState.hideLoading()
            when {
                rs.isSuccess() -> auth.value = rs.data
                rs.isTokenError() -> state.value = ApiState.tokenError()
                else -> state.value = ApiState.error(rs.code, rs.msg)
            }
        }
    }

    /** The switch was turned on: asks whether the user consented to recording (null when unknown). */
    fun enableRecord() {
        viewModelScope.launch {
            val rs = SCRepo.getRecordStatus()
            if (!rs.isSuccess()) state.value = ApiState.error(rs.code, rs.msg)
            status.value = if (rs.isSuccess()) rs.data else null
        }
    }

    /** Without the audio permission the order's recording is off: tells the server so. */
    fun queryAuthStatus(orderGuid: String?) {
        if (orderGuid.isNullOrEmpty()) return
        viewModelScope.launch {
            SCRepo.submitRecordStatus(SubmitRecordRequest(userType, orderGuid, "0", SCENE_DETAIL))
        }
    }

    fun updateSoundStatus(orderGuid: String?, enable: Boolean) {
        viewModelScope.launch {
            val rs = SCRepo.submitRecordStatus(SubmitRecordRequest(userType, orderGuid, if (enable) "1" else "0", SCENE_DETAIL))
            submit.value = when (rs) {
                is ApiResult.Success -> SubmitResult(rs.data != false, enable, rs.data == false, null)
                is ApiResult.Error -> SubmitResult(false, enable, false, rs.msg)
                is ApiResult.TokenError -> SubmitResult(false, enable, false, null).also { state.value = ApiState.tokenError() }
                is ApiResult.Exception -> SubmitResult(false, enable, false, rs.result.msg)
            }
        }
    }

    companion object {
        /** The scene number of the detail page. */
        const val SCENE_DETAIL = "1005"
    }
}
