package com.cytavel.allpay.agentpay.contanst

/** How a pay module's failure is reported. */
enum class PayErrorTypes(val errorCode: Int, val errorMsg: String) {
    UNKNOWN_ERROR(-1001, "支付失败"),
    TOKEN_OR_BALANCE_STATUS_FAILED(-1001, "支付失败，请稍后再试")
}
