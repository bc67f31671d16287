/*
 * Screen size in pixels read from an activity's display, and conversion of dp and sp sizes into
 * whole pixels using the context's display metrics.
 */
package com.cytavel.chezhu.common

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics

object DeviceUtil {

    fun getDeviceWidth(activity: Activity): Int = metrics(activity).widthPixels

    fun getDeviceHeight(activity: Activity): Int = metrics(activity).heightPixels

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 +
     * 0.5 = 28.
     */
    fun dp2px(context: Context, dp: Float): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun sp2px(context: Context, sp: Float): Int =
        (sp * context.resources.displayMetrics.scaledDensity + 0.5f).toInt()

    /**
     * Width and height both come from here: a new DisplayMetrics is filled from the activity's
     * default display on each call.
     */
    private fun metrics(activity: Activity): DisplayMetrics {
        val dm = DisplayMetrics()
        @Suppress("DEPRECATION")
        activity.windowManager.defaultDisplay.getMetrics(dm)
        return dm
    }
}
