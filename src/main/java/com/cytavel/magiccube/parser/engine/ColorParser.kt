/*
 * Parses color strings with Color.parseColor, first reordering nine-character hex colors from
 * RRGGBBAA to the AARRGGBB form Android reads.
 */
package com.cytavel.magiccube.parser.engine

import android.graphics.Color

/**
 * 颜色tricky处理
 */
internal object ColorParser {

    fun parseColor(colorStr: String): Int {
        val color = if (colorStr.isBlank()) {
            colorStr
        } else if (colorStr.startsWith("#") && colorStr.length == 9) {
            // E.g. "#11223344" gives content "112233" and alpha "44", so "#44112233" is parsed.
            var content = colorStr.substring(colorStr.length - 8, colorStr.length - 2)
            val alpha = colorStr.substring(colorStr.length - 2)
            "#$alpha$content"
        } else {
            colorStr
        }
        return Color.parseColor(color)
    }
}
