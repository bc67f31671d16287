/*
 * Gives the screen's pixel width from the context's display metrics.
 */
package com.cytavel.ccbpay.util

import android.content.Context

object DeviceUtils {
    /** Screen width in pixels. */
    @JvmStatic
    fun getDeviceWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
