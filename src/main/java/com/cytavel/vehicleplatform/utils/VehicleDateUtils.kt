package com.cytavel.vehicleplatform.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object VehicleDateUtils {

    /** A millisecond time ("1700000000000") as "MM月dd日 HH:mm"; any other text is shown as it came. */
    @JvmStatic
    fun formatDate(time: String?): String {
        val millis = time?.trim()?.toLongOrNull() ?: return time ?: ""
        return SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(Date(millis))
    }
}
