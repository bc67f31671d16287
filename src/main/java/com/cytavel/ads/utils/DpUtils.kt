package com.cytavel.ads.utils

import android.content.res.Resources

/** Density-independent pixels to pixels of this screen. */
object DpUtils {

    private val density get() = Resources.getSystem().displayMetrics.density

    @JvmStatic
    fun dp2px(dp: Float): Float = dp * density

    /** Rounded to whole pixels. */
    @JvmStatic
    fun dip2px(dp: Float): Int = (dp * density + 0.5f).toInt()
}
