package com.cytavel.allpay.utils

import android.content.Context

object SizeUtil {
    /** [designPx] of a 375-wide design, in pixels of this screen's width. */
    @JvmStatic
    fun scaleToScreen(context: Context, designPx: Int): Int =
        (designPx * context.resources.displayMetrics.widthPixels / 375f + 0.5f).toInt()
}
