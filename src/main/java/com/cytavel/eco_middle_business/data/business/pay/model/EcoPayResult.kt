/*
 * Response model for a payment, holding its identifiers, amounts, titles and statuses;
 * freePayStatus takes one of the ECO_FREE_PAY_* codes in the companion object.
 */
package com.cytavel.eco_middle_business.data.business.pay.model

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * Every parameter has a default, so Kotlin generates a no-arg constructor for Jackson;
 * chargeStatus, payStatus and orderBusinessType stay null when absent, while the other ints fall
 * back to 0.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class EcoPayResult(
    var guid: String = "",//支付GUID
    var businessId: String = "",//业务id
    var userGuid: String = "",//用户GUID
    var amount: Int = 0,//金额
    var chargeStatus: Int? = null,//费用状态
    var payStatus: Int? = null,//支付状态
    var freePayStatus: Int = 0,//免密支付状态，取值见ECO_FREE_PAY_*
    var chargeType: String = "",//计费类型
    var payMainTitle: String = "",//支付标题
    var paySubTitle: String = "",//支付副标题
    var couponPackageWaitPayOrderGuid: String = "",//券包待支付订单GUID
    var couponPackageWaitPayOrderAmount: Int = 0,//券包待支付订单金额
    var totalWaitPayOrderAmount: Int = 0,//待支付订单总金额
    var businessType: String = "",//业务类型
    var orderBusinessType: Int? = null,//订单业务类型
) {
    /**
     * ECO_FREE_PAY_FAIL is -1, below ECO_FREE_PAY_NO, so these codes are not ordered by progress
     * and must be compared by equality.
     */
    companion object {
        //支付错误码
        const val PAY_ERROR_CODE_HUAZHI = 620

        //免密支付状态：无
        const val ECO_FREE_PAY_NO = 0

        //免密支付状态：进行中
        const val ECO_FREE_PAY_DOING = 1

        //免密支付状态：成功
        const val ECO_FREE_PAY_SUCCESS = 2

        //免密支付状态：失败
        const val ECO_FREE_PAY_FAIL = -1
    }
}
