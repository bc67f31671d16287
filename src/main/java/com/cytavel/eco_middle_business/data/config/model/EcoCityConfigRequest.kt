/*
 * Request model for the open-city configuration action; key starts empty, endCode null and
 * hasScheduleOrder false until the caller sets them.
 */
package com.cytavel.eco_middle_business.data.config.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.networking.http.core.ActionValue

@ActionValue("taxi.common.openCity")
class EcoCityConfigRequest : EcoApiModel() {

    var endCode: String? = null
    var hasScheduleOrder: Boolean = false
    var key: String = ""

}
