package com.cytavel.mapcommon.util

import java.util.Locale

/**
 * Distance in metres as shown in map bubbles: "850米" below a kilometre, else "1.5公里".
 */
fun formatDistance(distance: Float): String {
    return if (distance < 1000f) {
        "${distance.toInt().coerceAtLeast(0)}米"
    } else {
        String.format(Locale.CHINA, "%.1f公里", distance / 1000f)
    }
}

/**
 * Duration in seconds as shown in map bubbles, rounded up to whole minutes: "4分钟", "1小时5分钟".
 */
fun formatDuration(duration: Long): String {
    val minutes = ((duration.coerceAtLeast(0) + 59) / 60).coerceAtLeast(1)
    return if (minutes < 60) "${minutes}分钟" else if (minutes % 60 == 0L) "${minutes / 60}小时" else "${minutes / 60}小时${minutes % 60}分钟"
}

/**
 * Remaining countdown in milliseconds as "mm:ss", seconds rounded up.
 */
fun formatCountdownTime(millis: Long): String {
    val seconds = (millis.coerceAtLeast(0) + 999) / 1000
    return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60)
}

val Float.distanceText: String
    get() = formatDistance(this)

val Long.durationText: String
    get() = formatDuration(this)
