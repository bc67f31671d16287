package com.cytavel.middle.securitycenter.vm

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytavel.eco.data.model.ApiResult
import com.cytavel.middle.securitycenter.net.SCRepo
import com.cytavel.middle.securitycenter.net.request.SafeGuaranteeRequest
import com.cytavel.middle.securitycenter.net.request.SubmitRecordRequest
import com.cytavel.middle.securitycenter.net.result.GetRecordStatusResult
import com.cytavel.middle.securitycenter.net.result.SafeGuaranteeResult
import kotlinx.coroutines.launch

/**
 * The trip guarantee panel: its items, the recording consent status, and the recording switch
 * submits (scene "1003"). The status last accepted for an order is kept until cleared, and the
 * same status is not sent again meanwhile.
 */
class SafeGuaranteeVm : ViewModel() {

    /** [isRejected]: the server answered and refused (data false). */
    class SubmitResult(val isSuccess: Boolean, val isEnabled: Boolean, val isRejected: Boolean, val message: String?)

    val guaranteeResult = MutableLiveData<SafeGuaranteeResult?>()
    val recordStatus = MutableLiveData<GetRecordStatusResult?>()
    val submitResult = MutableLiveData<SubmitResult>()
    /** Set when a page was opened from the panel; the next [loadGuarantee] then reloads it. */
    val pendingRefresh = MutableLiveData<Boolean>()

    private val soundStatus = mutableMapOf<String, Boolean>()

    fun loadGuarantee(orderGuid: String) {
        if (pendingRefresh.value != true) return
        pendingRefresh.value = false
        viewModelScope.launch {
            val rs = SCRepo.getSafeGuarantee(SafeGuaranteeRequest(orderGuid))
            if (rs.isSuccess()) rs.data?.let { guaranteeResult.value = it }
        }
    }

    /** The switch was turned on: asks whether the user consented to recording (null when unknown). */
    fun enableSoundRecord() {
        viewModelScope.launch {
            val rs = SCRepo.getRecordStatus()
            recordStatus.value = if (rs.isSuccess()) rs.data else null
        }
    }

    fun updateSoundStatus(orderGuid: String, enable: Boolean) {
        if (soundStatus[orderGuid] == enable) {
            submitResult.value = SubmitResult(true, enable, false, null)
            return
        }
        viewModelScope.launch {
            val rs = SCRepo.submitRecordStatus(SubmitRecordRequest("1", orderGuid, if (enable) "1" else "0", SCENE))
            val ok = rs is ApiResult.Success && rs.data != false
            if (ok) soundStatus[orderGuid] = enable
            submitResult.value = SubmitResult(ok, enable, rs is ApiResult.Success && rs.data == false, rs.msg)
        }
    }

    fun clearSoundStatus(orderGuid: String?) {
        soundStatus.remove(orderGuid)
    }

    fun detachOwner(owner: LifecycleOwner) {
        guaranteeResult.removeObservers(owner)
        recordStatus.removeObservers(owner)
        submitResult.removeObservers(owner)
    }

    companion object {
        const val SCENE = "1003"
    }
}
