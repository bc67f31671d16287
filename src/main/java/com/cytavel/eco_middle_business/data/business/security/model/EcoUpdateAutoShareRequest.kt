/*
 * Request for the auto-share update action: a status plus start and end times for each of the
 * cross and inner scopes, all null until set; unknown JSON properties are skipped.
 */
package com.cytavel.eco_middle_business.data.business.security.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.networking.http.core.ActionValue

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@ActionValue("taxi.usercenter.autoshare.update")
@JsonIgnoreProperties(ignoreUnknown = true)
class EcoUpdateAutoShareRequest : EcoApiModel() {
    var crossStatus: Int? = null
    var innerStatus: Int? = null
    var crossStartTime: String? = null
    var crossEndTime: String? = null
    var innerStartTime: String? = null
    var innerEndTime: String? = null
}
