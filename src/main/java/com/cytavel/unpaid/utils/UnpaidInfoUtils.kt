package com.cytavel.unpaid.utils

import com.cytavel.unpaid.model.entity.UnPaidInfo

/** Order info the cashier can show and pay: at least one order and a total that is a number. */
fun isValidInfo(info: UnPaidInfo?): Boolean =
    info != null && info.orders.isNotEmpty() && info.totalAmount.toBigDecimalOrNull() != null
