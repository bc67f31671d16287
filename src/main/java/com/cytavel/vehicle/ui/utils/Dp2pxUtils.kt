package com.cytavel.vehicle.ui.utils

/** This many dp in pixels, by the system display density. */
@JvmName("intDp2px")
fun Int.dp2px(): Int = dpToPx(this)

fun dp2px(dp: Int): Int = dpToPx(dp)

/** This many dp in pixels, as the HMUI cards write it (`12.dp`). */
val Int.dp: Int get() = dpToPx(this)
