/*
 * Request model for the action named in @ActionValue, sending an optional greyKey in addition to
 * what EcoApiModel carries.
 */
package com.cytavel.eco_middle_business.data.config.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.networking.http.core.ActionValue
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@ActionValue("taxi.common.greyResult")
@JsonIgnoreProperties(ignoreUnknown = true)
class EcoGreyConfigReq : EcoApiModel() {
    var greyKey: String? = null
}
