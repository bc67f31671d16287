/*
 * Loads the safety-centre data for a journey and publishes it to the screen through LiveData. Each
 * public loader starts a coroutine in viewModelScope and shows the loading state around one
 * repository call. It then routes the ApiResult: Success with non-null data goes into the matching
 * LiveData, while Error and TokenError go into loadingState. fetchShareConfig calls
 * loadOrderDetails only after a successful share config. loadSecurityCenterData rewrites item
 * statuses using two suspend checks that each make their own repository call.
 */
package com.cytavel.eco_middle_business.business.securitycenter.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.cytavel.eco.data.model.ApiResult
import com.cytavel.eco.data.model.ApiState
import com.cytavel.eco.data.model.isLogin
import com.cytavel.eco_middle_business.data.business.driver.EcoDriverRepo
import com.cytavel.eco_middle_business.data.business.driver.model.DriverOrderDetail
import com.cytavel.eco_middle_business.data.business.driver.model.DriverProcessingOrderList
import com.cytavel.eco_middle_business.data.business.driver.model.DriverProcessingOrderRequest
import com.cytavel.eco_middle_business.data.business.security.EcoSafeRepo
import com.cytavel.eco_middle_business.data.business.security.model.EcoEmergencyContactRequest
import com.cytavel.eco_middle_business.data.business.security.model.EcoSafeMainRequest
import com.cytavel.eco_middle_business.data.business.security.model.EcoSecurityMainResult
import com.cytavel.eco_middle_business.data.business.security.model.PassengerOrderDetail
import com.cytavel.eco_middle_business.data.business.security.model.PaxProcessingList
import com.cytavel.eco_middle_business.data.business.security.model.PaxProcessingOrderRequest
import com.cytavel.eco_middle_business.data.business.security.model.ShareConfigInfo
import com.cytavel.eco_middle_business.data.business.security.model.ShareConfigRequest

import kotlinx.coroutines.launch

class SecurityCenterVm : ViewModel() {

    private val _driverOrderDetail = MutableLiveData<DriverOrderDetail?>()
    /**
     * Every loader writes to this one LiveData, so when calls overlap the last write wins. An
     * error set after hideLoading replaces the hidden state.
     */
    private val _loadingState = MutableLiveData<ApiState.State>()
    private val _passengerOrderDetail = MutableLiveData<PassengerOrderDetail?>()
    private val _paxProcessingList = MutableLiveData<PaxProcessingList?>()
    private val _driverProcessingList = MutableLiveData<DriverProcessingOrderList?>()
    private val _securityMainResult = MutableLiveData<EcoSecurityMainResult?>()
    private val _shareConfig = MutableLiveData<ShareConfigInfo?>()

    /**
     * These expose the same instances as the private fields, so a write through either name
     * reaches the same observers.
     */
    val driverOrderDetail: MutableLiveData<DriverOrderDetail?> = _driverOrderDetail
    val loadingState: MutableLiveData<ApiState.State> = _loadingState
    val passengerOrderDetail: MutableLiveData<PassengerOrderDetail?> = _passengerOrderDetail
    val paxProcessingList: MutableLiveData<PaxProcessingList?> = _paxProcessingList
    val driverProcessingList: MutableLiveData<DriverProcessingOrderList?> = _driverProcessingList
    val securityMainResult: MutableLiveData<EcoSecurityMainResult?> = _securityMainResult
    val shareConfig: MutableLiveData<ShareConfigInfo?> = _shareConfig

    /**
     * driverGuid is not part of the share-config request and is only passed on to
     * loadOrderDetails. userType is sent as its decimal string, for example 1 becomes "1".
     */
    fun fetchShareConfig(paxGuid: String, driverGuid: String, userType: Int) {
        viewModelScope.launch {
            val request = ShareConfigRequest().apply {
                paxJourneyId = paxGuid
                roleType = userType.toString()
            }

            _loadingState.value = ApiState.showLoading()
            val result = EcoSafeRepo.getShareConfig(request)
            // Loading is hidden before the result is inspected, so any error or token state
            // written below is the final value observers see.
            _loadingState.value = ApiState.hideLoading()

            when (result) {
                is ApiResult.Success -> {
                    // A Success with null data leaves shareConfig unchanged and skips the
                    // order-detail load.
                    result.data?.let { data ->
                        _shareConfig.value = data
                        // Runs in its own coroutine without showing or hiding loading, so only its
                        // errors reach loadingState.
                        loadOrderDetails(paxGuid, driverGuid, userType)
                    }
                }
                is ApiResult.Error -> {
                    _loadingState.value = ApiState.error(result.code, result.msg)
                }
                is ApiResult.TokenError -> {
                    _loadingState.value = ApiState.tokenError()
                }
                else -> {}
            }
        }
    }

    fun loadDriverProcessingOrders() {
        viewModelScope.launch {
            val request = DriverProcessingOrderRequest()
            _loadingState.value = ApiState.showLoading()
            val result = EcoDriverRepo.getDriverProcessingList(request)
            _loadingState.value = ApiState.hideLoading()

            when (result) {
                is ApiResult.Success -> {
                    // A Success with null data keeps the previous list, whereas an Error clears it
                    // to null.
                    result.data?.let { list ->
                        _driverProcessingList.value = list
                    }
                }
                is ApiResult.Error -> {
                    _loadingState.value = ApiState.error(result.code, result.msg)
                    _driverProcessingList.value = null
                }
                is ApiResult.TokenError -> {
                    _loadingState.value = ApiState.tokenError()
                }
                else -> {}
            }
        }
    }

    fun loadPaxProcessingList() {
        viewModelScope.launch {
            // The 4 matches the default journeyType used by loadSecurityCenterData.
            val request = PaxProcessingOrderRequest(4)
            _loadingState.value = ApiState.showLoading()
            val result = EcoSafeRepo.getPaxProcessingList(request)
            _loadingState.value = ApiState.hideLoading()

            when (result) {
                is ApiResult.Success -> {
                    result.data?.let { list ->
                        _paxProcessingList.value = list
                    }
                }
                is ApiResult.Error -> {
                    _loadingState.value = ApiState.error(result.code, result.msg)
                    // Clearing the list lets observers drop stale rows, and a TokenError leaves
                    // the list as it was.
                    _paxProcessingList.value = null
                }
                is ApiResult.TokenError -> {
                    _loadingState.value = ApiState.tokenError()
                }
                else -> {}
            }
        }
    }

    /**
     * Both arguments go into the request unchanged, and journeyType defaults to 4 when omitted.
     */
    fun loadSecurityCenterData(userType: Int, journeyType: Int = 4) {
        viewModelScope.launch {
            val request = EcoSafeMainRequest(userType, journeyType)
            _loadingState.value = ApiState.showLoading()
            val result = EcoSafeRepo.getSecurityCenterData(request)
            _loadingState.value = ApiState.hideLoading()

            when (result) {
                is ApiResult.Success -> {
                    result.data?.let { data ->
                        // Type 1 reflects emergency contacts, type 2 reflects auto share
                        data.ecsortSet?.setList?.forEach { setItem ->
                            when (setItem.type) {
                                1 -> setItem.status = if (isEmergencyContactsSet()) 1 else 0
                                2 -> setItem.status = if (isAutoShareSet()) 1 else 0
                            }
                        }
                        // Published only after every item status has been rewritten, so observers
                        // never see half-updated items.
                        _securityMainResult.value = data
                    }
                }
                is ApiResult.Error -> {
                    _loadingState.value = ApiState.error(result.code, result.msg)
                    _securityMainResult.value = null
                }
                is ApiResult.TokenError -> {
                    _loadingState.value = ApiState.tokenError()
                }
                else -> {}
            }
        }
    }

    /**
     * userType 1 loads the passenger detail by paxGuid, where null becomes an empty string, and
     * any other value loads the driver detail with both ids. Unlike the list loaders, errors here
     * leave the previous detail in place.
     */
    private fun loadOrderDetails(paxGuid: String?, driverGuid: String?, userType: Int) {
        viewModelScope.launch {
            if (userType == 1) {
                val result = EcoSafeRepo.getPassengerOrderDetail(paxGuid.orEmpty())
                when (result) {
                    is ApiResult.Success -> {
                        result.data?.let { detail ->
                            _passengerOrderDetail.value = detail
                        }
                    }
                    is ApiResult.Error -> {
                        _loadingState.value = ApiState.error(result.code, result.msg)
                    }
                    is ApiResult.TokenError -> {
                        _loadingState.value = ApiState.tokenError()
                    }
                    else -> {}
                }
            } else {
                val result = EcoDriverRepo.getDriverOrderDetail(driverGuid, paxGuid)
                when (result) {
                    is ApiResult.Success -> {
                        result.data?.let { detail ->
                            _driverOrderDetail.value = detail
                        }
                    }
                    is ApiResult.Error -> {
                        _loadingState.value = ApiState.error(result.code, result.msg)
                    }
                    is ApiResult.TokenError -> {
                        _loadingState.value = ApiState.tokenError()
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Returns false without a network call when not logged in. Otherwise it returns true if either
     * crossStatus or innerStatus equals 1, so crossStatus 0 with innerStatus 1 gives true. Failure
     * or null data gives false.
     */
    private suspend fun isAutoShareSet(): Boolean {
        if (!isLogin()) {
            return false
        }

        val result = EcoSafeRepo.getAutoShareInfo()
        return if (result is ApiResult.Success) {
            result.data?.let { info ->
                info.crossStatus == 1 || info.innerStatus == 1
            } ?: false
        } else {
            false
        }
    }

    /**
     * Returns true only when the list that getEmergencyContactList builds from the response is
     * non-empty. A logged-out user, a failed call or null data all give false.
     */
    private suspend fun isEmergencyContactsSet(): Boolean {
        if (!isLogin()) {
            return false
        }

        val result = EcoSafeRepo.getEmergencyContacts()
        return if (result is ApiResult.Success) {
            result.data?.let { data ->
                EcoEmergencyContactRequest.getEmergencyContactList(data).isNotEmpty()
            } ?: false
        } else {
            false
        }
    }
}
