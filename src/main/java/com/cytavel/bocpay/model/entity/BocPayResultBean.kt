/*
 * Serializable payment result holder; text fields start null and payStatus starts at 0.
 */
package com.cytavel.bocpay.model.entity

import java.io.Serializable

class BocPayResultBean : Serializable {

    var businessId: String? = null

    var guid: String? = null

    var amount: String? = null

    var payStatus: Int = 0
}
