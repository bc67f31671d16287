package com.cytavel.vehicle.ui.utils

import android.content.res.Resources

/** dp in pixels, by the system display density. */
fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

/** This many dp in pixels. */
fun Int.toPx(): Int = dpToPx(this)

/** This many sp in pixels, by the system font scale. */
fun Int.spToPx(): Int = (this * Resources.getSystem().displayMetrics.scaledDensity + 0.5f).toInt()
