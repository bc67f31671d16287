package com.cytavel.magiccube.v2.reports.session

import android.os.SystemClock
import com.cytavel.magiccube.v2.reports.HBReportConstants

/**
 * One record of a load session: the time it was made and its report values.
 */
class HBSessionInfo(val sessionId: String) {

    val time: Long = SystemClock.elapsedRealtime()
    private val values = LinkedHashMap<String, String>()

    init {
        values[HBReportConstants.SESSION] = sessionId
    }

    /**
     * Stores the record's time under [key].
     */
    fun mark(key: String): HBSessionInfo = put(key, time.toString())

    /**
     * Null values are not stored.
     */
    fun put(key: String, value: String?): HBSessionInfo {
        if (value != null) values[key] = value
        return this
    }

    /**
     * Stores the milliseconds from [start] to this record under [key]; nothing without a start.
     */
    fun measureFrom(start: HBSessionInfo?, key: String = HBReportConstants.TOTAL_DURING): HBSessionInfo {
        start ?: return this
        return put(key, (time - start.time).toString())
    }

    fun toMap(): Map<String, String> = values
}
