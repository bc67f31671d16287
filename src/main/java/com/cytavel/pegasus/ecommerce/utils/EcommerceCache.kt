/*
 * Shared layout sizes for two-column item lists. screenWidth and padding must be set before the
 * first width call, because each width is computed once and kept.
 */
package com.cytavel.pegasus.ecommerce.utils

import com.cytavel.pegasus.ecommerce.exts.dpToPx

object EcommerceCache {

    var screenWidth: Int = 0
    var padding: Int = 0

    const val STATE_IDLE = 0
    const val STATE_RUNNING = 1
    const val STATE_DONE = 2

    private var cachedNarrowItemWidth: Int = 0
    private var cachedWideItemWidth: Int = 0

    /**
     * With screenWidth 1080, padding 24 and 8.dpToPx() giving 24, the wide width is (1080-48-24)/2
     * = 504 and the narrow width is (504-72)/2 = 216. A result of 0 is recomputed on the next
     * call.
     */
    fun getNarrowItemWidth(): Int {
        if (cachedNarrowItemWidth == 0) {
//            宽度 =（（屏幕宽度 - padding*2 - 左右两侧item之间间距）/2 - 8*3）/2
            cachedNarrowItemWidth =
                ((screenWidth - padding * 2 - getItemSpacing() * 1) / 2 - 8.dpToPx() * 3) / 2
        }
        return cachedNarrowItemWidth
    }

    fun getWideItemWidth(): Int {
        if (cachedWideItemWidth == 0) {
//            宽度 = （屏幕宽度 - padding*2 - 左右两侧item之间间距）/2
            cachedWideItemWidth = (screenWidth - padding * 2 - getItemSpacing() * 1) / 2
        }
        return cachedWideItemWidth
    }

    fun getItemSpacing() = 8.dpToPx()

    fun getLineSpacing() = 8.dpToPx()
}
