/*
 * Request body for the hitch.pay.queryFreePayStatus action, carrying the payment type, passenger
 * order GUID and payment GUID of a password-free payment to query.
 */
package com.cytavel.eco_middle_business.data.business.pay.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.networking.http.core.ActionValue
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@ActionValue("hitch.pay.queryFreePayStatus")
@JsonIgnoreProperties(ignoreUnknown = true)
class EcoFreePayStatusRequest : EcoApiModel() {
    // 支付类型
    var paymentType: Int = 0

    // 支付订单
    var paxOrderGuid: String = ""

    // 支付GUID
    var payId: String = ""
}
