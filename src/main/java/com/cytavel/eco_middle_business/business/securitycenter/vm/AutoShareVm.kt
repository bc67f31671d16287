/*
 * Updates and loads the automatic sharing settings through EcoSafeRepo, each call in its own
 * viewModelScope coroutine, and publishes the outcomes on LiveData fields for observers.
 * updateAutoShare reports true or false on updateResult, and getAutoShareInfo posts the fetched
 * settings on infoResult. Both methods post error and token-error states on the shared state
 * field. ApiResult types other than Success, Error and TokenError are ignored.
 */
package com.cytavel.eco_middle_business.business.securitycenter.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.cytavel.eco.data.model.ApiResult
import com.cytavel.eco.data.model.ApiState
import com.cytavel.eco_middle_business.data.business.security.EcoSafeRepo
import com.cytavel.eco_middle_business.data.business.security.model.EcoAutoShareInfoResult
import com.cytavel.eco_middle_business.data.business.security.model.EcoUpdateAutoShareRequest

import kotlinx.coroutines.launch

class AutoShareVm : ViewModel() {
    /**
     * Only failures write to this field; a later success never resets it, so observers keep the
     * last error until a new one arrives.
     */
    val state = MutableLiveData<ApiState.State>()

    val updateResult = MutableLiveData<Boolean>()

    val infoResult = MutableLiveData<EcoAutoShareInfoResult>()

    fun updateAutoShare(
        isInner: Boolean,
        status: Int,
        startTime: String,
        endTime: String
    ) {
        viewModelScope.launch {
            // Only one group of fields is filled, inner or cross, and the other group keeps the
            // request's defaults. For example, isInner=false with status 1 sets only crossStatus,
            // crossStartTime and crossEndTime.
            val request = EcoUpdateAutoShareRequest()
            if (isInner) {
                request.innerStatus = status
                request.innerStartTime = startTime
                request.innerEndTime = endTime
            } else {
                request.crossStatus = status
                request.crossStartTime = startTime
                request.crossEndTime = endTime
            }

            when (val res = EcoSafeRepo.updateAutoShareInfo(request)) {
                is ApiResult.Success -> {
                    // Assigning value directly is allowed here because viewModelScope runs on the
                    // main thread.
                    updateResult.value = true
                }
                is ApiResult.Error -> {
                    updateResult.value = false
                    state.value = ApiState.error(res.code, res.msg)
                }
                is ApiResult.TokenError -> {
                    updateResult.value = false
                    state.value = ApiState.tokenError()
                }
                else -> {}
            }
        }
    }

    fun getAutoShareInfo() {
        viewModelScope.launch {
            when (val res = EcoSafeRepo.getAutoShareInfo()) {
                is ApiResult.Success -> {
                    // A success with null data posts nothing, so observers of infoResult get no
                    // callback.
                    res.data?.let {
                        infoResult.value = it
                    }
                }
                is ApiResult.Error -> {
                    state.value = ApiState.error(res.code, res.msg)
                }
                is ApiResult.TokenError -> {
                    state.value = ApiState.tokenError()
                }
                else -> {}
            }
        }
    }
}
