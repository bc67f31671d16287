/*
 * Loads the data for a security-center order screen and exposes it through LiveData.
 * loadSecurityOrderData runs the order request, and for userType 1 also the driver page and driver
 * cert requests, all at the same time. It stores the results in the public fields and rebuilds the
 * shared items list and currentIndex from them. Only then does it post the order result and hide
 * loading. loadShareConfig is a separate single request that feeds shareConfigLiveData. Observers
 * should read items and currentIndex after orderResultLiveData fires, because both are replaced on
 * every load.
 */
package com.cytavel.eco_middle_business.business.securitycenter.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytavel.eco.data.model.ApiResult
import com.cytavel.eco.data.model.ApiState
import com.cytavel.eco.data.model.isLogin
import com.cytavel.eco_middle_business.business.securitycenter.adapter.SecurityCenterOrderItem
import com.cytavel.eco_middle_business.business.securitycenter.adapter.SecurityCenterOrderItemHead
import com.cytavel.eco_middle_business.business.securitycenter.adapter.SecurityCenterOrderItemNormal
import com.cytavel.eco_middle_business.business.securitycenter.adapter.SecurityCenterOrderItemTop
import com.cytavel.eco_middle_business.data.business.driver.EcoDriverRepo
import com.cytavel.eco_middle_business.data.business.driver.model.DriverCertInfo
import com.cytavel.eco_middle_business.data.business.driver.model.EcoDriverPageInfo
import com.cytavel.eco_middle_business.data.business.security.EcoSafeRepo
import com.cytavel.eco_middle_business.data.business.security.model.EcoEmergencyContactRequest
import com.cytavel.eco_middle_business.data.business.security.model.EcoSafeOrderRequest
import com.cytavel.eco_middle_business.data.business.security.model.EcoSecurityOrderResult
import com.cytavel.eco_middle_business.data.business.security.model.SecurityOrderSettings
import com.cytavel.eco_middle_business.data.business.security.model.ShareConfigInfo
import com.cytavel.eco_middle_business.data.business.security.model.ShareConfigRequest
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SecurityOrderVm : ViewModel() {

    /**
     * Results cached from the last loadSecurityOrderData call and overwritten on each call.
     * orderResult is null when the order request fails. The two driver fields stay null unless
     * userType is 1.
     */
    var orderResult: EcoSecurityOrderResult? = null
    var driverPageInfo: EcoDriverPageInfo? = null
    var driverCertInfo: DriverCertInfo? = null

    /**
     * Carries show/hide loading from both loaders, plus the error and token-error states from
     * loadShareConfig.
     */
    val loadingState = MutableLiveData<ApiState.State>()

    // 订单返回
    val orderResultLiveData = MutableLiveData<EcoSecurityOrderResult?>()

    // 分享返回
    val shareConfigLiveData = MutableLiveData<ShareConfigInfo?>()

    /**
     * Stays -1 until the first load. After that it holds the position of the last entry with
     * lightUp 2, or 0 if no entry has it.
     */
    var currentIndex = -1

    /**
     * Shared between the ViewModel and the screen. Both builders clear it and append one item per
     * safeCenterDetail entry.
     */
    val items = mutableListOf<SecurityCenterOrderItem>()

    /**
     * Turns each safeCenterDetail entry into a list item: the first becomes a head item and the
     * rest become normal items. Each item carries settings built from result.itemList. Returns the
     * index of the current (lightUp 2) entry.
     */
    private fun buildOrderItems(
        list: MutableList<SecurityCenterOrderItem>,
        result: EcoSecurityOrderResult?
    ): Int {
        // Clears the items field, not the list parameter. The only caller passes items, so list is
        // empty before appending.
        items.clear()
        // Shadows the field of the same name. The field is set from this return value by
        // loadSecurityOrderData.
        var currentIndex = 0
        if (result?.safeCenterDetail != null) {
            var isFirstEnable = false
            result.safeCenterDetail?.forEachIndexed { index, orderEntity ->
                var orderType = 4

                // A new iterator is made for each entry, and every setting whose type is not 1 or
                // 2 takes the next status in turn. Example: itemStatus [3,5] with item types
                // [1,4,5,6] gives type 4 status 3, type 5 status 5, and type 6 status 0 once the
                // iterator is exhausted.
                val itemStatusObj = orderEntity.itemStatus?.iterator()
                val settings = mutableListOf<SecurityOrderSettings>()

                result.itemList?.forEach { item ->
                    val setting = SecurityOrderSettings(
                        item.name,
                        item.type,
                        item.url
                    )

                    // Types 1 and 2 copy isStatusOn, which loadSecurityOrderData has already
                    // filled from the emergency-contact and auto-share checks.
                    when (item.type) {
                        2 -> {
                            // 是否设置
                            setting.isStatusOn = item.isStatusOn
                        }
                        1 -> {
                            // 是否设置
                            setting.isStatusOn = item.isStatusOn
                        }
                        else -> {
                            setting.setLabelByStatus(
                                if (itemStatusObj != null && itemStatusObj.hasNext()) {
                                    itemStatusObj.next()
                                } else {
                                    0
                                }
                            )
                        }
                    }

                    settings.add(setting)
                }

                val item = if (index == 0) {
                    SecurityCenterOrderItemHead(orderEntity).apply {
                        this.settings = settings
                    }
                } else {
                    SecurityCenterOrderItemNormal(orderEntity).apply {
                        this.settings = settings
                    }
                }

                // Maps lightUp to a status: 1 gives 1, 2 gives 2, and any other value gives 3 for
                // the first such entry and 4 for the later ones. Example: lightUp [1,2,0,0] gives
                // statuses [1,2,3,4] and returns 1.
                when (orderEntity.lightUp) {
                    1 -> {
                        orderType = 1
                    }
                    2 -> {
                        orderType = 2
                        // list.size is read before the add, so it equals this entry's position in
                        // the list that was just cleared.
                        currentIndex = list.size
                    }
                    else -> {
                        if (!isFirstEnable) {
                            isFirstEnable = true
                            orderType = 3
                        }
                    }
                }

                item.status = orderType

                list.add(item)
            }
        }
        return currentIndex
    }

    /**
     * The userType 1 variant of buildOrderItems. The entry at position 1 becomes a top item that
     * carries the driver page and cert info instead of settings, and the head item gets null
     * settings. Status mapping and the returned index follow the same rules.
     */
    private fun buildOrderItemsWithDriver(
        list: MutableList<SecurityCenterOrderItem>,
        result: EcoSecurityOrderResult?,
        driverPageInfo: EcoDriverPageInfo?,
        driverCertInfo: DriverCertInfo?
    ):Int {
        items.clear()
        var currentIndex = 0
        if (result?.safeCenterDetail != null) {
            var isFirstEnable = false
            result.safeCenterDetail?.forEachIndexed { index, orderEntity ->
                var orderType = 4

                // Entry 1 gets no status iterator, so its non-1/2 settings all receive label 0.
                // That settings list is never attached to the top item anyway.
                val itemStatusObj =
                    when (index) {
                        0 -> {
                            orderEntity.itemStatus?.iterator()
                        }
                        1 -> {
                            null
                        }
                        else -> {
                            orderEntity.itemStatus?.iterator()
                        }

                    }
                val settings = mutableListOf<SecurityOrderSettings>()

                result.itemList?.let {
                    for (i in it.indices) {
                        val item = it[i]
                        val setting = SecurityOrderSettings(
                            item.name,
                            item.type,
                            item.url
                        )
                        when (item.type) {
                            2 -> {
                                // 是否设置
                                setting.isStatusOn = item.isStatusOn
                            }
                            1 -> {
                                // 是否设置
                                setting.isStatusOn = item.isStatusOn
                            }
                            else -> {
                                setting.setLabelByStatus(
                                    if (itemStatusObj != null && itemStatusObj.hasNext()) {
                                        itemStatusObj.next()
                                    } else {
                                        0
                                    }
                                )
                            }
                        }
                        settings.add(setting)
                    }
                }

                // Only entries from position 2 onward keep their built settings. The head item is
                // explicitly given null settings.
                val item = when (index) {
                    0 -> {
                        SecurityCenterOrderItemHead(orderEntity).apply {
                            this.settings = null
                        }
                    }
                    1 -> {
                        SecurityCenterOrderItemTop(orderEntity).also {
                            it.driverPageInfo = driverPageInfo
                            it.certInfo = driverCertInfo
                        }
                    }
                    else -> {
                        SecurityCenterOrderItemNormal(orderEntity).apply {
                            this.settings = settings
                        }
                    }
                }

                when (orderEntity.lightUp) {
                    1 -> {
                        orderType = 1
                    }
                    2 -> {
                        orderType = 2
                        currentIndex = list.size
                    }
                    else -> {
                        if (!isFirstEnable) {
                            isFirstEnable = true
                            orderType = 3
                        }
                    }
                }

                item.status = orderType

                list.add(item)
            }
        }
        return currentIndex
    }

    /**
     * Returns true only when the user is logged in, the request succeeds with data, and the parsed
     * contact list is non-empty. Any other outcome gives false.
     */
    private suspend fun checkEmergencyContactsSet():Boolean{
        if(!isLogin()){
            return false
        }

        val result = EcoSafeRepo.getEmergencyContacts()
        if(result is ApiResult.Success){
            val data = result.data
            if(data != null){
                return !EcoEmergencyContactRequest.getEmergencyContactList(data).isNullOrEmpty()
            }
        }

        return false
    }

    /**
     * Returns true when either crossStatus or innerStatus equals 1. It returns false when not
     * logged in, on a failed request, or on null data.
     */
    private suspend fun checkAutoShareSet():Boolean{
        if(!isLogin()){
            return false
        }

        val result = EcoSafeRepo.getAutoShareInfo()
        if(result is ApiResult.Success){
            val share = result.data
            if(share != null){
                return share.crossStatus == 1 || share.innerStatus == 1
            }
        }
        return false
    }

    /**
     * roleType is sent as the decimal string of userType. Loading is hidden before the result is
     * examined, so an error state replaces the hide state. A success with null data leaves
     * shareConfigLiveData unchanged.
     */
    fun loadShareConfig(userType: Int, paxGuid: String){
        viewModelScope.launch {
            val request = ShareConfigRequest()
            request.paxJourneyId = paxGuid
            request.roleType = "$userType"

            loadingState.value = ApiState.showLoading()
            val result = EcoSafeRepo.getShareConfig(request)
            loadingState.value = ApiState.hideLoading()

            when (result) {
                is ApiResult.Success -> {
                    result.data?.let {
                        shareConfigLiveData.value = it
                    }
                }
                is ApiResult.Error -> {
                    loadingState.value = ApiState.error(result.code, result.msg)
                }
                is ApiResult.TokenError -> {
                    loadingState.value = ApiState.tokenError()
                }
                else -> {}
            }
        }
    }

    /**
     * journeyType defaults to 4 and is passed straight into the order request.
     */
    fun loadSecurityOrderData(userType: Int, orderGuid: String, driverId:String,journeyType: Int = 4){

        viewModelScope.launch {
            loadingState.value = ApiState.showLoading()

            // Any non-success result turns into a null order. No error state is emitted for it, so
            // observers only see a null value.
            val deferredOrder = async {
                val request = EcoSafeOrderRequest(orderGuid, userType, journeyType)
                val result = EcoSafeRepo.getSecurityCenterOrderData(request)
                if (result !is ApiResult.Success) {
                    return@async null
                }
                // 紧急联系人(1)与自动分享(2)的开关状态在本地查询后填入
                result.data?.itemList?.forEach { settings ->
                    when (settings.type) {
                        // Each check makes its own request. They run one after another for each
                        // matching item inside this async block, so the order result waits for all
                        // of them.
                        1 -> {
                            settings.isStatusOn = checkEmergencyContactsSet()
                        }
                        2 -> {
                            settings.isStatusOn = checkAutoShareSet()
                        }
                    }
                }
                result.data
            }

            val deferredOrderDriver: Deferred<EcoDriverPageInfo?>?
            var deferredDriverCertInfo: Deferred<DriverCertInfo?>? = null
            // Driver data is only needed for userType 1. Both requests start right away and run
            // alongside the order request.
            if (userType == 1) {
                deferredOrderDriver = async {
                    val result = EcoDriverRepo.getDriverPageInfo(driverId)
                    if (result is ApiResult.Success) result.data else null
                }
                deferredDriverCertInfo = async {
                    val result = EcoDriverRepo.getDriverCertInfo()
                    if (result is ApiResult.Success) result.data else null
                }
            } else {
                deferredOrderDriver = null
            }

            // The awaits come one after another, but all three jobs are already running, so the
            // total wait is roughly the slowest request.
            orderResult = deferredOrder.await()
            driverPageInfo = deferredOrderDriver?.await()
            driverCertInfo = deferredDriverCertInfo?.await()

            // items and currentIndex are rebuilt before the LiveData is posted, so an observer
            // reacting to orderResultLiveData sees the new list.
            currentIndex = if (userType == 1){
                buildOrderItemsWithDriver(items, orderResult,driverPageInfo,driverCertInfo)
            } else {
                buildOrderItems(items, orderResult)
            }

            // Ensures the LiveData values are set on the main thread.
            withContext(Dispatchers.Main) {
                // When userType is 1 and the cert-info job reports isActive, this returns without
                // posting the result or hiding loading.
                if (userType == 1 && deferredDriverCertInfo?.isActive == true) {
                   return@withContext
                }
                // Posts orderResult even when it is null, so observers must handle a null order.
                orderResultLiveData.value = orderResult
                loadingState.value = ApiState.hideLoading()
            }
        }

    }

}
