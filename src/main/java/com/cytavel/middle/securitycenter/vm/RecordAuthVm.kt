package com.cytavel.middle.securitycenter.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytavel.eco.data.model.ApiResult
import com.cytavel.middle.securitycenter.net.SCRepo
import com.cytavel.middle.securitycenter.net.request.SubmitRecordRequest
import com.cytavel.middle.securitycenter.net.state.ApiState
import kotlinx.coroutines.launch

/** The recording consent page: submits the user's answer for the scene and order. */
class RecordAuthVm : ViewModel() {

    /**
     * A submit's outcome. A granted answer finishes the page; one the user gave on the page (not a
     * refresh after the settings page) is confirmed by a toast.
     */
    class AuthData(val isSuccess: Boolean, val needToast: Boolean, val needFinish: Boolean)

    val authData = MutableLiveData<AuthData>()
    val apiState = MutableLiveData<ApiState.State>()

    /** [auth]: "1" record, "0" consent without recording; [authResult]: the audio permission is granted. */
    fun submitAuth(sceneNo: String?, orderGuid: String?, auth: String, authResult: Boolean, isAuthResult: Boolean) {
        viewModelScope.launch {
            apiState.value = ApiState.showLoading()
            val rs = SCRepo.submitRecordStatus(SubmitRecordRequest("1", orderGuid, auth, sceneNo ?: ""))
            apiState.value = ApiState.hideLoading()
            if (rs is ApiResult.TokenError) apiState.value = ApiState.tokenError()
            authData.value = AuthData(rs is ApiResult.Success, authResult && isAuthResult, authResult)
        }
    }
}
