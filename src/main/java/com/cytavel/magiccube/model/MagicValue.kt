package com.cytavel.magiccube.model

/**
 * 魔方数值单位：像素（已按屏幕密度换算）、百分比，或无法识别
 */
enum class MagicUnit {
    PIXEL,
    PERCENT,
    UNDEFINED
}

/**
 * A parsed DSL size. PIXEL values are already in device pixels.
 */
class MagicValue(val value: Float, val unit: MagicUnit) {

    fun floatValue(): Float = value

    fun intValue(): Int = toInt(value)

    companion object {
        /**
         * Rounds to the nearest pixel, so 1.5 gives 2.
         */
        fun toInt(value: Float): Int = Math.round(value)
    }
}
