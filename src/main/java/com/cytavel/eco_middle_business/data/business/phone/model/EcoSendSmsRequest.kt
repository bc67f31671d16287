/*
 * Request body for sendSmsCode, with businessType preset to USER_VERIFY_PHONE and versionFlag
 * preset to "new".
 */
package com.cytavel.eco_middle_business.data.business.phone.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.networking.http.core.ActionValue

@ActionValue("hitch.common.sendSmsCode")
class EcoSendSmsRequest : EcoApiModel() {

    /**
     * EcoVerifyCodeRequest shares USER_VERIFY_PHONE, so a send and a verify left at their defaults
     * match.
     */
    companion object {

        /**
         * 指定用户使用手机验证码校验
         */
        const val USER_VERIFY_PHONE = 1

    }

    var mobile: String = ""
    var capText: String? = ""
    var businessType: Int = USER_VERIFY_PHONE

    var versionFlag: String = "new"
}
