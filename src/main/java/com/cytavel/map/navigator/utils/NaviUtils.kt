package com.cytavel.map.navigator.utils

import android.view.View

object NaviUtil {
    /** Metres as shown on the guidance panel: under a kilometre in metres, else kilometres with one decimal ("1.2公里"). */
    @JvmStatic
    fun formatDistance(meters: Int): String =
        if (meters < 1000) "${meters}米" else String.format(java.util.Locale.ENGLISH, "%.1f公里", meters / 1000.0)

    /** Seconds as hours and minutes ("1小时5分钟"); under a minute counts as one minute. */
    @JvmStatic
    fun formatTime(seconds: Int): String {
        val minutes = maxOf(1, (seconds + 59) / 60)
        return if (minutes < 60) "${minutes}分钟" else "${minutes / 60}小时" + (if (minutes % 60 > 0) "${minutes % 60}分钟" else "")
    }
}

fun View.visible() { visibility = View.VISIBLE }

fun View.invisible() { visibility = View.INVISIBLE }

fun View.gone() { visibility = View.GONE }

fun View.visibleIf(condition: Boolean) { visibility = if (condition) View.VISIBLE else View.GONE }
