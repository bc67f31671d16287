package com.cytavel.userbundle.utils

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Calendar-day checks on epoch milliseconds, in the device's time zone. */
object DateUtil {

    private fun day(millis: Long): Calendar = Calendar.getInstance().apply { timeInMillis = millis }

    @JvmStatic
    fun isSameDay(first: Long, second: Long): Boolean {
        val a = day(first)
        val b = day(second)
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
    }

    @JvmStatic
    fun isToday(millis: Long): Boolean = isSameDay(millis, System.currentTimeMillis())

    @JvmStatic
    fun isTomorrow(millis: Long): Boolean =
        isSameDay(millis, Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1) }.timeInMillis)

    /** A message's time: "HH:mm" when it is today, else "yyyy-MM-dd HH:mm". */
    @JvmStatic
    fun formatTime(context: Context?, millis: Long): String =
        if (isToday(millis)) SimpleDateFormat("HH:mm", Locale.CHINA).format(millis) else millis.toDateString()

    /** Whole days from [millis] to now, both read back through [format], so only what it shows counts. */
    @JvmStatic
    fun getDiffDays(format: SimpleDateFormat, millis: Long): Int {
        val then = format.parse(format.format(millis))!!.time
        val now = format.parse(format.format(System.currentTimeMillis()))!!.time
        return ((now - then) / (24 * 60 * 60 * 1000L)).toInt()
    }
}

/** The time as "yyyy-MM-dd HH:mm". */
fun Long.toDateString(): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(this)
