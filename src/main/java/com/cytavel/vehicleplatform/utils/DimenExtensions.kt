package com.cytavel.vehicleplatform.utils

import android.content.res.Resources

/** This many dp in pixels, by the system display density. */
val Int.dpToPx: Int
    get() = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

fun Int.dpToPx(): Int = dpToPx

/** This many dp in whole pixels. */
fun Int.dp2px(): Int = dpToPx
