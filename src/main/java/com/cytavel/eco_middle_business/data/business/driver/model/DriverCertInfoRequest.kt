/*
 * An empty request that adds nothing to EcoApiModel except the action name in its ActionValue
 * annotation.
 */
package com.cytavel.eco_middle_business.data.business.driver.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.networking.http.core.ActionValue
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@ActionValue("taxi.driver.info.cert")
@JsonIgnoreProperties(ignoreUnknown = true)
class DriverCertInfoRequest : EcoApiModel() {


}
