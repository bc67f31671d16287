package com.cytavel.middle.securitycenter.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytavel.middle.securitycenter.net.SCRepo
import com.cytavel.middle.securitycenter.net.request.SaveCallPoliceRequest
import kotlinx.coroutines.launch

/** Tells the server about a one-key police call; the answers are not shown. */
class CallPoliceVm : ViewModel() {

    /** The call for an order: its id, the caller's user type and the product. */
    fun callPolice(orderGuid: String, userType: Int, productType: Int) {
        viewModelScope.launch {
            SCRepo.saveCallPolice(SaveCallPoliceRequest(orderGuid = orderGuid, userType = userType.toString(), productType = productType))
        }
    }

    /** The call with where it was made: [mobile] and [plateNum] AES-encrypted, the reverse-geocoded [address]. */
    fun reportCallPoliceInfo(mobile: String, address: String, plateNum: String, orderStatus: String, userType: String,
                             orderGuid: String, productType: Int, longitude: String, latitude: String) {
        viewModelScope.launch {
            SCRepo.saveCallPolice(SaveCallPoliceRequest(mobile, address, plateNum, orderStatus, userType, orderGuid,
                productType, longitude, latitude))
        }
    }
}
