/*
 * Declares the getEmergencyContacts request model and turns its AES-encrypted result into an
 * EmergencyContact list.
 */
package com.cytavel.eco_middle_business.data.business.security.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.middle.securitycenter.util.AesUtils
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.publicbundle.utils.JsonUtils

@ActionValue(value = "taxi.onlinecar.getEmergencyContacts")
class EcoEmergencyContactRequest : EcoApiModel() {
    /**
     * 将aes加密的紧急联系人数据解密并解析为列表，解析失败时返回空列表
     */
    companion object {
        /**
         * A null from parseList becomes a new empty list, while any exception from decrypt or
         * parsing reaches the caller.
         */
        @Throws(Exception::class)
        fun getEmergencyContactList(result: String): ArrayList<EmergencyContact> = JsonUtils.parseList(AesUtils.decrypt(result), EmergencyContact::class.java)
                ?: ArrayList()
    }
}
