package com.cytavel.vehicle.ui.utils

/** This many dp in pixels, by the system display density. */
@JvmName("intDp2px")
fun Int.dp2px(): Int = dpToPx(this)

fun dp2px(dp: Int): Int = dpToPx(dp)
