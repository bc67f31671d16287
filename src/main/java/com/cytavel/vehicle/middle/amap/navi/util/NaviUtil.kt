package com.cytavel.vehicle.middle.amap.navi.util

/** Distances for the navigation panels. */
object NaviUtil {
    /** A distance split into its number and unit. */
    class DistanceDesc(val distance: String, val unit: String) {
        override fun toString() = distance + unit
    }

    /** Under 1000 m whole metres in 米, else kilometres in 公里 (see [formatKilometers]). */
    @JvmStatic
    fun formatDistance(meters: Int): DistanceDesc =
        if (meters < 1000) DistanceDesc("$meters", "米") else DistanceDesc(formatKilometers(meters), "公里")
}

/** Kilometres cut to whole hundreds of metres, without a trailing ".0": 1234 -> "1.2", 2000 -> "2". */
fun formatKilometers(meters: Int): String {
    val hundreds = meters / 100
    return if (hundreds % 10 == 0) "${hundreds / 10}" else "${hundreds / 10}.${hundreds % 10}"
}
