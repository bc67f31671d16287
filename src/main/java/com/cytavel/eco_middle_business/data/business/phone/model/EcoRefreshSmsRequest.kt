/*
 * Request body for refreshSmsCode; mobile stays an empty string until the caller sets it.
 */
package com.cytavel.eco_middle_business.data.business.phone.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.networking.http.core.ActionValue

@ActionValue("hitch.common.refreshSmsCode")
class EcoRefreshSmsRequest : EcoApiModel() {
    var mobile: String = ""
}
