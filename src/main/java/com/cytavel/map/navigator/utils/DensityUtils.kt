package com.cytavel.map.navigator.utils

import android.content.Context
import kotlin.math.roundToInt

/** dp to pixels on the screen of [context]. */
object DensityUtils {
    fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density).roundToInt()

    fun dp2px(context: Context, dp: Float): Int = dpToPx(context, dp)
}
