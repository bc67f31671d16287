/*
 * Holds a target image width and height. They are filled either from a view's measured size or
 * from a column layout plus a ratio string. Whichever of measure or calculateSize ran last decides
 * what getWidth and getHeight return.
 */
package com.cytavel.pegasus.ecommerce.utils.strategy

import android.content.Context
import android.view.View
import com.cytavel.publicbundle.utils.ScreenUtils

/**
 * 1. 固定宽度探测器
 */
class FixSizeProbe(context: Context) : ISizeProbe {
    /**
     * The screen width is read once, on first use, and then kept for the probe's lifetime.
     */
    private val screenWidthLazy = lazy { ScreenUtils.getScreenWidth(context) }
    private val screenWidth: Int
        get() = screenWidthLazy.value.toInt()
    private var width = 0
    private var height = 0
    override fun getWidth(): Int {
        return width
    }

    override fun getHeight(): Int {
        return height
    }

    override fun measure(view: View) {
        width = view.measuredWidth
        height = view.measuredHeight
    }

    override fun calculateSize(
        scale: String?,
        padding: Int,
        columns: Int,
        horizontalSpacing: Int
    ) {
        // Resetting first means every early return below leaves 0 × 0, and MTImageUrlReplacer then
        // returns the URL unchanged.
        width = 0
        height = 0
        if (scale.isNullOrEmpty()) return

        if (columns <= 0) return

        val s = if (scale.contains("h,")) {
            scale.replace("h,", "", true)
        } else {
            scale
        }
        val w = if (s.contains("w,")) {
            s.replace("w,", "", true)
        } else {
            s
        }
        val params = w.trim().split(":")
        if (params.size != 2) return
        var heightScale = 0F
        // A part that fails to parse stays 0; a zero or negative heightScale then makes height 0
        // while width is still set.
        try {
            heightScale = params[0].toFloat()
        } catch (e: Exception) {
        }
        var widthScale = 0F
        try {
            widthScale = params[1].toFloat()
        } catch (e: Exception) {
        }
        // Example: screen 1080, padding 36, 2 columns and spacing 24 give 1080-72-24=984, so width
        // is 492; scale "h,1:1.5" then gives height 492*1.5/1=738.
        val contentWidth =
            screenWidth - padding * 2 - (columns - 1) * horizontalSpacing
        width = contentWidth / columns
        val uWidth = width
        height = if (heightScale <= 0) 0 else (uWidth * widthScale / heightScale).toInt()
    }
}
