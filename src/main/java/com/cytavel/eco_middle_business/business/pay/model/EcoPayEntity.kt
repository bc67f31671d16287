/*
 * A serializable payment request, passed between screens, that holds the order identifiers,
 * display titles, coupon and package fields, price and payment flags. The nested Ubt class carries
 * tracking fields, and its companion turns raw order data into string codes. paymentType holds one
 * of the outer companion's ECO_PAYMENT constants.
 */
package com.cytavel.eco_middle_business.business.pay.model

import java.io.Serializable

class EcoPayEntity : Serializable {
    /**
     * New entities default to an ordinary payment; set ECO_PAYMENT_PUNISH for the other payment
     * kind.
     */
    var paymentType: Int = ECO_PAYMENT_PAY
    var paxOrderGuid: String = ""

    var ubt: Ubt? = null
    var hzGuidType: String = ""
    var payMainTitle: String = ""
    var paySubTitle: String = ""
    //优惠券原价
    var couponOriginalPrice: Int = 0
    //优惠券售价
    var couponSalePrice: Int = 0
    var discount: Int = 0
    //是否免密支付
    var freePay: Boolean = false
    var hzGuid: Boolean = false

    var autoFreePay: Boolean = false
    /**
     * 支付科目，pax或者driver
     */
    var paySubject: String? = null

    var useCouponPackage: Boolean = false//是否使用套餐
    var couponPackageProsAndCons: Int = -1//套餐的优惠力度

    var skuId: String = ""
    var couponGuid: String = ""
    var couponBatch: String = ""
    var amount: String = ""
    var payId: String = ""
    var couponPackSource: String = ""
    var price: Int = 0

    class Ubt : Serializable {
        var orderGuid: String = ""//订单号
        var orderStatus: String = ""//订单状态
        var orderPayType: String = ""//支付状态

        companion object {
            /**
             * Only an exact 1 yields "1"; null, 0 or any other value yields "0".
             */
            fun payType(hasPostPay: Int?): String {
                if (hasPostPay != 1) {
                    return "0"
                }
                return "1"
            }

            /**
             * Maps the raw order status to a tracking code, and returns an empty string for
             * unknown statuses.
             */
            fun ubtOrderStatus(
                orderStatus: String,
                hasPostPay: Int?,
                hasPayPostOrder: Int?,
                prePayFlag: Boolean
            ): String {
                // A null hasPostPay counts as false here.
                val hasPostPayBoolean: Boolean = hasPostPay == 1

                return when (orderStatus) {
                    "10" -> {
                        // Reduces to hasPostPayBoolean || prePayFlag. For example, hasPostPay=null
                        // with prePayFlag=false gives "0", and hasPostPay=1 gives "1" whatever
                        // prePayFlag is.
                        if (!hasPostPayBoolean && prePayFlag || hasPostPayBoolean) {
                            "1"
                        } else {
                            "0"
                        }
                    }
                    "20" -> {
                        "2"
                    }
                    "40" -> {
                        "3"
                    }
                    "50" -> {
                        "4"
                    }
                    "60" -> {
                        // A null hasPayPostOrder also counts as unpaid, so hasPostPay=1 with
                        // hasPayPostOrder=null gives "5".
                        if (hasPostPayBoolean && hasPayPostOrder != 1) {
                            "5"//后付费未付款
                        } else {
                            "6"//已付款
                        }
                    }
                    "-1" -> {
                        "7"
                    }
                    else -> ""
                }
            }
        }
    }

    companion object {
        /**
         * 支付科目-乘客
         */
        const val PAY_SUBJECT_PAX = "pax"

        /**
         * 支付科目-司机
         */
        const val PAY_SUBJECT_DRIVER = "driver"

        /**
         * 支付单
         */
        const val ECO_PAYMENT_PAY = 1

        /**
         * 欠费单
         */
        const val ECO_PAYMENT_PUNISH = 2

    }
}
