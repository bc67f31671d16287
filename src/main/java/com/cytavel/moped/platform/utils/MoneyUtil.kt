/*
 * Adds two decimal strings exactly, so "0.1" plus "0.2" gives 0.3.
 */
package com.cytavel.moped.platform.utils

import java.math.BigDecimal

object MoneyUtil {

    fun add2(money1: String?,money2:String?):BigDecimal{
        return BigDecimal(money1).add(BigDecimal(money2))

    }

}
