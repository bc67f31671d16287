/*
 * Loads and saves emergency contacts through EcoSafeRepo inside viewModelScope and publishes the
 * outcomes as LiveData for a screen to observe. Each call sets uiState to loading, waits for the
 * repository, hides loading, then turns the ApiResult into data, a flag or an error state. Both
 * calls write to the same uiState.
 */
package com.cytavel.eco_middle_business.business.securitycenter.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytavel.eco.data.model.ApiResult
import com.cytavel.eco.data.model.ApiState
import com.cytavel.eco_middle_business.data.business.security.EcoSafeRepo
import com.cytavel.eco_middle_business.data.business.security.model.EcoEmergencyContactRequest
import com.cytavel.eco_middle_business.data.business.security.model.EmergencyContact
import kotlinx.coroutines.launch

class EmergencyContactVm : ViewModel() {

    /**
     * Carries the loading, error and token-error states for both requests; hideLoading is always
     * posted before any error state.
     */
    val uiState: MutableLiveData<ApiState.State> = MutableLiveData()

    val contactList: MutableLiveData<ArrayList<EmergencyContact>> = MutableLiveData()

    val updateResult: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * The contacts string goes to the repository unchanged, and the outcome is reported only
     * through updateResult and uiState.
     */
    fun updateEmergencyContacts(contacts: String) {
        viewModelScope.launch {
            uiState.value = ApiState.showLoading()
            val rs = EcoSafeRepo.updateEmergencyContacts(contacts)
            uiState.value = ApiState.hideLoading()
            when (rs) {
                is ApiResult.Success -> {
                    updateResult.value = true
                }
                is ApiResult.Error -> {
                    updateResult.value = false
                    uiState.value = ApiState.error(rs.code, rs.msg)
                }
                is ApiResult.TokenError -> {
                    updateResult.value = false
                    uiState.value = ApiState.tokenError()
                }
                else -> {}
            }
        }
    }

    fun getEmergencyContacts() {
        viewModelScope.launch {
            uiState.value = ApiState.showLoading()
            val rs = EcoSafeRepo.getEmergencyContacts()
            uiState.value = ApiState.hideLoading()
            when (rs) {
                is ApiResult.Success -> {
                    // A success with null data leaves contactList untouched, so observers get no
                    // update.
                    rs.data?.let {
                        contactList.value = EcoEmergencyContactRequest.getEmergencyContactList(it)
                    }
                }
                is ApiResult.Error -> {
                    uiState.value = ApiState.error(rs.code, rs.msg)
                    // An error also publishes an empty list in place of any earlier contacts,
                    // while a token error leaves contactList as it was.
                    contactList.value = ArrayList()
                }
                is ApiResult.TokenError -> {
                    uiState.value = ApiState.tokenError()
                }
                else -> {}
            }
        }
    }
}
