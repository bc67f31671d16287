package com.cytavel.eco_middle_business.util

import android.content.Context
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun Context.getColorCompat(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

/** The short address, led by its city when the trip crosses cities: "杭州·西湖". */
fun TextView.setAddressText(crossCity: Boolean, cityName: String?, shortAddr: String?) {
    text = if (crossCity && !cityName.isNullOrEmpty()) "$cityName·${shortAddr.orEmpty()}" else shortAddr.orEmpty()
}
