/*
 * Converts dp to px by system density, adding 0.5 to round.
 */
package com.cytavel.library.lego.utils

import android.content.res.Resources

object DpUtils {
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
