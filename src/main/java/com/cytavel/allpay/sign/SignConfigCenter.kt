package com.cytavel.allpay.sign

/**
 * The pages Alipay's sign-and-pay flow returns to: the success and fail urls are sent with the
 * order, and [SignAndGrantActivity] ends when the flow reaches one of them.
 */
object SignConfigCenter {
    @JvmStatic
    var paySignSuccessUrl: String = "cytavel://allpay/sign/success"

    @JvmStatic
    var paySignFailUrl: String = "cytavel://allpay/sign/fail"
}
