/*
 * Small UI helpers: screen width from the system display metrics, tolerant number parsing, price
 * text and the DIN font.
 */
package com.cytavel.pegasus.ecommerce.utils

import android.content.Context
import android.content.res.Resources
import android.widget.TextView

import com.cytavel.ui.model.entity.TypefacesType
import com.cytavel.ui.util.HMUITypefacesTool

fun getScreenWidth(): Int {
    return Resources.getSystem().displayMetrics.widthPixels
}

/**
 * Goes through BigDecimal, so decimals are truncated: "12.7" gives 12. Null, empty or unparsable
 * text gives 0.
 */
fun parseIntOrZero(str: String?): Int {
    if (str.isNullOrEmpty()) return 0
    return try {
        str.toBigDecimalOrNull()?.toInt() ?: 0
    } catch (e: Exception) {
        0
    }
}

fun formatPrice(price: Double?): String {
    if (price == null) return "0"
    val priceStr = price.toString()
    // 12.0 prints as "12.0" and becomes "12"; 12.5 stays "12.5".
    return if (priceStr.endsWith(".0")) {
        parseIntOrZero(priceStr).toString()
    } else {
        priceStr
    }
}

fun setDinTypeface(tv: TextView?, context: Context) {
    tv?.typeface = HMUITypefacesTool.getTypeface(context, TypefacesType.DIN_ALTERNATE)
}
