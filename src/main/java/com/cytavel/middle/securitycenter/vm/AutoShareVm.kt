/*
 * Loads and saves the automatic trip-share settings through SCRepo. Results are posted in three
 * LiveData streams: the loaded info, whether a save succeeded, and ApiState errors for the screen
 * to handle. Each save sends only one group, inner or cross.
 */
package com.cytavel.middle.securitycenter.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytavel.eco.data.model.ApiResult
import com.cytavel.eco_middle_business.data.business.security.model.EcoAutoShareInfoResult
import com.cytavel.middle.securitycenter.net.SCRepo
import com.cytavel.middle.securitycenter.net.request.UpdateAutoShareRequest
import com.cytavel.middle.securitycenter.net.state.ApiState
import kotlinx.coroutines.launch

/**
 * The automatic trip-share schedule: "cross" (whole trips, by default 00:00-24:00) and "inner"
 * (night trips, by default 21:00-06:00), each on or off with its period.
 */
class AutoShareVm : ViewModel() {

    /**
     * Set only on a successful load with non-null data; a null result leaves the last value in
     * place.
     */
    private val shareInfo = MutableLiveData<EcoAutoShareInfoResult>()
    private val saveResult = MutableLiveData<Boolean>()
    private val state = MutableLiveData<ApiState.State>()

    fun shareInfoLiveData(): LiveData<EcoAutoShareInfoResult> = shareInfo
    fun saveResultLiveData(): LiveData<Boolean> = saveResult
    fun apiStateLiveData(): LiveData<ApiState.State> = state

    /**
     * For ApiResult.Exception, the code and message come from rs.result rather than from rs
     * itself.
     */
    fun queryAutoShareInfo(journeyType: Int) {
        viewModelScope.launch {
            when (val rs = SCRepo.getAutoShareInfo(journeyType)) {
                is ApiResult.Success -> rs.data?.let { shareInfo.value = it }
                is ApiResult.Error -> state.value = ApiState.error(rs.code, rs.msg)
                is ApiResult.TokenError -> state.value = ApiState.tokenError()
                is ApiResult.Exception -> state.value = ApiState.error(rs.result.code, rs.result.msg)
            }
        }
    }

    /** Saves one group: inner when [isInner], else cross; [switch] 1 on, 0 off. */
    fun updateAutoShareSetting(isInner: Boolean, switch: Int, startTime: String, endTime: String) {
        // Only the chosen group's status and times are set. The other group's three fields go out
        // as null.
        val request = if (isInner) UpdateAutoShareRequest(innerStatus = switch, innerStartTime = startTime, innerEndTime = endTime)
        else UpdateAutoShareRequest(crossStatus = switch, crossStartTime = startTime, crossEndTime = endTime)
        viewModelScope.launch {
            val rs = SCRepo.updateAutoShareInfo(request)
            // Posted before any error state, and false for every non-Success outcome.
            saveResult.value = rs is ApiResult.Success
            // An ApiResult.Exception posts no state, so the screen sees only the false save
            // result.
            when (rs) {
                is ApiResult.Error -> state.value = ApiState.error(rs.code, rs.msg)
                is ApiResult.TokenError -> state.value = ApiState.tokenError()
                else -> {}
            }
        }
    }
}
