/*
 * Sends emergency requests through EcoSafeRepo: saving a police-call record and sending an
 * emergency SMS. Each method starts its own viewModelScope coroutine. Neither method returns or
 * publishes a result, and the work is cancelled if the ViewModel is cleared before it finishes.
 */
package com.cytavel.eco_middle_business.business.securitycenter.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.cytavel.eco_middle_business.data.business.security.EcoSafeRepo
import com.cytavel.eco_middle_business.data.business.security.model.EcoSendEmergencySMSRequest
import com.cytavel.eco_middle_business.data.business.security.model.SaveCallPoliceRequest

import kotlinx.coroutines.launch

class CallPoliceVm : ViewModel() {

    /**
     * guid, type and journeyType go by position into SaveCallPoliceRequest in that order;
     * journeyType is 4 when omitted.
     */
    fun saveCallPolice(
        guid: String,
        type: Int,
        journeyType: Int = 4
    ) {
        viewModelScope.launch {
            EcoSafeRepo.saveCallPolice(
                SaveCallPoliceRequest(
                    guid,
                    type,
                    journeyType
                )
            )
        }
    }

    /**
     * Every parameter has a default, so callers can pass only the values they have by name. Any
     * text field left unset is sent as an empty string, and journeyType as 4.
     */
    fun sendSms(
        phone: String = "",
        longAddr: String = "",
        shareUrl: String = "",
        name: String = "",
        from: String = "",
        type: String = "",
        paxJourneyGuid: String = "",
        journeyType: Int = 4,
        lon: String = "",
        lat: String = ""
    ) {
        viewModelScope.launch {
            val request = EcoSendEmergencySMSRequest().apply {
                this.phone = phone
                this.longAddr = longAddr
                this.shareUrl = shareUrl
                this.name = name
                this.from = from
                this.type = type
                this.paxJourneyGuid = paxJourneyGuid
                this.journeyType = journeyType
                this.lon = lon
                this.lat = lat
            }
            // The result of the send is discarded, so the caller never learns whether the SMS went
            // out.
            EcoSafeRepo.sendEmergencySms(request)
        }
    }
}
