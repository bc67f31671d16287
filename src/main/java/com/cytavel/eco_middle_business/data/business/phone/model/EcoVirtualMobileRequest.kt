/*
 * Request body that PhoneRepo.getVirtualMobile builds; both fields default to null, and
 * @JsonIgnoreProperties makes Jackson skip unknown properties when it reads this type.
 */
package com.cytavel.eco_middle_business.data.business.phone.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.networking.http.core.ActionValue
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@ActionValue("taxi.driver.getVirtualMobile")
@JsonIgnoreProperties(ignoreUnknown = true)
class EcoVirtualMobileRequest : EcoApiModel() {
    var passengerJourneyId: String? = null
    var roleType: Int? = null
}
