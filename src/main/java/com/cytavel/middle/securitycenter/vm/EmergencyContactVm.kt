/*
 * Loads and saves the emergency contact list as one AES-encrypted JSON string. The screen watches
 * four LiveData streams: the list, the request state, a changed flag, and the save result. Loading
 * and saving each wrap the request between a showing and a hiding of loading, then post the
 * outcome. A load decrypts and parses the string; a save expects the caller to have encrypted the
 * edited list already.
 */
package com.cytavel.middle.securitycenter.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytavel.eco.data.model.ApiResult
import com.cytavel.middle.securitycenter.entity.EmergencyContact
import com.cytavel.middle.securitycenter.net.SCRepo
import com.cytavel.middle.securitycenter.net.state.ApiState
import com.cytavel.middle.securitycenter.util.AesUtils
import com.cytavel.publicbundle.utils.JsonUtils
import kotlinx.coroutines.launch

/**
 * The user's emergency contacts: loaded from and saved to the gateway as one AES-encrypted JSON
 * list.
 */
class EmergencyContactVm : ViewModel() {

    /**
     * Returned as MutableLiveData, so the screen can edit or replace the list directly.
     */
    private val contacts = MutableLiveData<ArrayList<EmergencyContact>>()
    private val state = MutableLiveData<ApiState.State>()
    /**
     * Only ever set to true, after a successful save.
     */
    private val changed = MutableLiveData<Boolean>()
    private val saveResult = MutableLiveData<Boolean>()

    /**
     * The same MutableLiveData instance each time, not a copy.
     */
    fun contactList(): MutableLiveData<ArrayList<EmergencyContact>> = contacts

    fun apiState(): LiveData<ApiState.State> = state

    /** True after a save of the (already edited) list went through. */
    fun dataChanged(): LiveData<Boolean> = changed

    fun getSaveResult(): LiveData<Boolean> = saveResult

    /**
     * The sequence is SHOW_LOADING, then HIDE_LOADING, then either the list or an error state.
     * Loading is hidden before an error is posted.
     */
    fun loadContacts() {
        viewModelScope.launch {
            state.value = ApiState.showLoading()
            val rs = SCRepo.getEmergencyContacts()
            // Posted whatever the outcome, so loading never stays shown.
            state.value = ApiState.hideLoading()
            when (rs) {
                is ApiResult.Success -> contacts.value = parse(rs.data)
                is ApiResult.Error -> state.value = ApiState.error(rs.code, rs.msg)
                is ApiResult.TokenError -> state.value = ApiState.tokenError()
                is ApiResult.Exception -> state.value = ApiState.error(rs.result.code, rs.result.msg)
            }
        }
    }

    /** [encrypted]: the whole list, AES-encrypted JSON. */
    fun saveContacts(encrypted: String?) {
        viewModelScope.launch {
            state.value = ApiState.showLoading()
            // A null argument is sent as an empty string.
            val rs = SCRepo.updateEmergencyContacts(encrypted ?: "")
            state.value = ApiState.hideLoading()
            // Posted before changed, which a success then sets to true.
            saveResult.value = rs is ApiResult.Success
            when (rs) {
                is ApiResult.Success -> changed.value = true
                is ApiResult.Error -> state.value = ApiState.error(rs.code, rs.msg)
                is ApiResult.TokenError -> state.value = ApiState.tokenError()
                is ApiResult.Exception -> state.value = ApiState.error(rs.result.code, rs.result.msg)
            }
        }
    }

    /**
     * Null or empty data gives an empty list, and so does a parse that returns null. Otherwise the
     * data is decrypted first, then read as a JSON list.
     */
    private fun parse(data: String?): ArrayList<EmergencyContact> =
        if (data.isNullOrEmpty()) ArrayList()
        else JsonUtils.parseList(AesUtils.decrypt(data), EmergencyContact::class.java) ?: ArrayList()
}
