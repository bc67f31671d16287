/*
 * Loads the pre-trip security centre page and publishes it through two read-only LiveData views,
 * one for the page result and one for loading and error state. Each call to loadSecurityCenter
 * launches in viewModelScope, so the load is dropped when the ViewModel is cleared. It shows
 * loading, waits for the repository, hides loading, and then either publishes the data or posts an
 * error state and clears the result. Repeated calls each run their own load, and the last one to
 * finish wins.
 */
package com.cytavel.middle.securitycenter.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytavel.eco.data.model.ApiResult
import com.cytavel.eco_middle_business.data.business.security.model.EcoSecurityMainResult
import com.cytavel.middle.securitycenter.net.SCRepo
import com.cytavel.middle.securitycenter.net.request.SecurityCenterMainRequest
import com.cytavel.middle.securitycenter.net.state.ApiState
import kotlinx.coroutines.launch

/** The pre-trip security centre page: tips, column and settings; null after a failed load. */
class SecurityCenterVm : ViewModel() {

    private val mainResult = MutableLiveData<EcoSecurityMainResult?>()
    private val apiState = MutableLiveData<ApiState.State>()

    fun mainResultLiveData(): LiveData<EcoSecurityMainResult?> = mainResult

    fun apiStateLiveData(): LiveData<ApiState.State> = apiState

    fun loadSecurityCenter(userType: Int, productType: Int) {
        viewModelScope.launch {
            // Loading is hidden before the result is branched on, so an error or token state
            // posted next is the last state observers receive.
            apiState.value = ApiState.showLoading()
            val rs = SCRepo.getSecurityCenterData(SecurityCenterMainRequest(userType, productType))
            apiState.value = ApiState.hideLoading()
            when (rs) {
                is ApiResult.Success -> mainResult.value = rs.data
                is ApiResult.Error -> {
                    apiState.value = ApiState.error(rs.code, rs.msg)
                    // The result is cleared after the error state is set, so an observer of both
                    // sees the failure before the empty page.
                    mainResult.value = null
                }
                is ApiResult.TokenError -> {
                    apiState.value = ApiState.tokenError()
                    mainResult.value = null
                }
                is ApiResult.Exception -> {
                    // An Exception result keeps its code and message in rs.result, unlike Error,
                    // which carries them itself.
                    apiState.value = ApiState.error(rs.result.code, rs.result.msg)
                    mainResult.value = null
                }
            }
        }
    }
}
