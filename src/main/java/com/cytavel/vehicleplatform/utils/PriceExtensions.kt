package com.cytavel.vehicleplatform.utils

import java.math.BigDecimal

/** A price in fen as yuan without trailing zeros: 1250 -> "12.5", 1200 -> "12". */
fun formatPrice(fen: Int): String =
    BigDecimal(fen).movePointLeft(2).stripTrailingZeros().toPlainString()

@JvmName("formatPriceOf")
fun Int.formatPrice(): String = formatPrice(this)

/** An amount in fen as yuan with two decimals: 1250 -> "12.50". */
fun formatAmount(fen: Int): String = BigDecimal(fen).movePointLeft(2).setScale(2).toPlainString()
