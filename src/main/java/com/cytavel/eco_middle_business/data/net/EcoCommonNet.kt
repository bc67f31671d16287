package com.cytavel.eco_middle_business.data.net

import com.cytavel.eco.data.net.EcoNetClient
import com.cytavel.eco_middle_business.data.business.pay.EcoPayService
import com.cytavel.eco_middle_business.data.business.phone.EcoPhoneService

/** The eco business's gateway services: pay and virtual numbers on the eco-taxi client, SMS checks on the hitch client. */
object EcoCommonNet {
    fun payService(): EcoPayService = EcoNetClient.createEcoTaxiService()

    fun getHitchPhoneService(): EcoPhoneService = EcoNetClient.createHitchService()

    fun getEcoTaxiPhoneService(): EcoPhoneService = EcoNetClient.createEcoTaxiService()
}
