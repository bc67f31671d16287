package com.cytavel.vehicle.ui.utils

import android.content.res.Resources

/** dp in pixels, by the system display density. */
fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
