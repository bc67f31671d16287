/*
 * Request body for verifySmsCode, pairing mobile with code.
 */
package com.cytavel.eco_middle_business.data.business.phone.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.networking.http.core.ActionValue

@ActionValue("hitch.common.verifySmsCode")
class EcoVerifyCodeRequest : EcoApiModel() {

    var mobile: String = ""
    var code: String = ""
    /**
     * Reuses the send request's default business type so that both steps match.
     */
    var businessType: Int = EcoSendSmsRequest.USER_VERIFY_PHONE

}
