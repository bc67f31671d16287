package com.cytavel.allpay.utils

import java.math.BigDecimal

/** Checks on amounts sent as text. */
object PayNumUtils {
    private val NUMBER = Regex("^-?\\d+(\\.\\d+)?$")

    /** A plain decimal number (optionally negative), no exponent or spaces. */
    @JvmStatic
    fun isNumeric(str: String?): Boolean = !str.isNullOrEmpty() && NUMBER.matches(str)

    /** A pay amount: a number, not negative. */
    @JvmStatic
    fun isLegalNum(str: String?): Boolean = isNumeric(str) && BigDecimal(str).signum() >= 0

    @JvmStatic
    fun isPositiveNumber(str: String?): Boolean = isNumeric(str) && BigDecimal(str).signum() > 0
}
