/*
 * Debounces clicks using one timestamp shared by every caller.
 */
package com.cytavel.vehiclemap.util

object UiUtils {
    private var lastClickTime: Long = 0
    @JvmOverloads
    fun isFastClick(mils: Long = 200): Boolean {
        val mCurrentTime = System.currentTimeMillis()
        val timeSpace = mCurrentTime - lastClickTime
        // With mils 200, clicks at 1000 and 1150 give true and keep 1000; a zero or negative gap
        // resets it.
        return if (timeSpace in 1 until mils) {
            true
        } else {
            lastClickTime = mCurrentTime
            false
        }
    }
}
