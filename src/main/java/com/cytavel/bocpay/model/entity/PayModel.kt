/*
 * Serializable model with two nullable text fields, the order status and the pay amount.
 */
package com.cytavel.bocpay.model.entity

import java.io.Serializable

class PayModel : Serializable {

    /**
     * 订单当前状态
     */
    var orderStatus: String? = null

    var payAmount: String? = null

}
