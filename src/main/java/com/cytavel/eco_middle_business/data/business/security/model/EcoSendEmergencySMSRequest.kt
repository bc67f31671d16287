/*
 * Request model bound to the sms-sending action, carrying phone, name, address, location, share
 * link and journey fields.
 */
package com.cytavel.eco_middle_business.data.business.security.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.networking.http.core.ActionValue

@ActionValue("taxi.safe.pax.sendSms")
class EcoSendEmergencySMSRequest : EcoApiModel() {
    var phone = ""
    var longAddr = ""
    /**
     * Overrides the base model's lon and lat; both start empty.
     */
    override var lon = ""
    override var lat = ""
    var shareUrl = ""
    var name = ""
    var from = ""
    var type = ""
    var paxJourneyGuid = ""
    var journeyType = 4
}
