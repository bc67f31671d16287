package com.cytavel.unpaid.model.entity

import org.codehaus.jackson.annotate.JsonIgnoreProperties
import java.io.Serializable

/** A product (coupon card) offered with an unpaid order; isSelect when it is bought with the order. */
@JsonIgnoreProperties(ignoreUnknown = true)
class CouponDetailBean : Serializable {
    var productId: String = ""
    var businessType: String? = null
    var isSelect: Boolean = false
    var name: String? = null
    var tagName: String? = null
    var content: String? = null
    var purchasePrice: String? = null
    var originPrice: String? = null
    var useCouponDesc: String? = null
    var noticeUrl: String? = null
}
