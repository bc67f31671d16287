/*
 * Request whose contacts travel as one nullable string that defaults to empty.
 */
package com.cytavel.eco_middle_business.data.business.security.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.networking.http.core.ActionValue

@ActionValue("taxi.onlinecar.updateEmergencyContacts")
class EcoUpdateEmergencyRequest : EcoApiModel() {
    var contacts: String? = ""
}
