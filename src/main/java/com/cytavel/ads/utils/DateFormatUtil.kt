package com.cytavel.ads.utils

import java.text.SimpleDateFormat
import java.util.Locale

object DateFormatUtil {
    /** Milliseconds of a "yyyy-MM-dd HH:mm:ss" time; 0 when it cannot be read. */
    fun dateToStamp(date: String?): Long {
        if (date.isNullOrBlank()) return 0
        return try {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date)?.time ?: 0
        } catch (e: Exception) {
            0
        }
    }
}
