/*
 * Request model that carries a driver type string, is tagged with an action value and ignores
 * unknown JSON properties when deserialized.
 */
package com.cytavel.eco_middle_business.data.business.driver.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.networking.http.core.ActionValue

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@ActionValue("hitch.driver.auditStatusFinal")
@JsonIgnoreProperties(ignoreUnknown = true)
class DriverAuditRequest : EcoApiModel() {
    var driverType: String? = ""
}
