package com.cytavel.userbundle.business.traveldata.view.calendar

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.ceil

/**
 * Date and number helpers of the travel charts.
 */
object CalendarUtil {

    private const val DAY_PATTERN = "yyyy-MM-dd"

    @JvmStatic
    fun isNumeric(str: String): Boolean = str.matches(Regex("-?\\d+(\\.\\d+)?"))

    /** At most two decimals, trailing zeros dropped: 12.50 gives "12.5". */
    @JvmStatic
    fun formatFloatToStr(value: Float): String = DecimalFormat("0.##").format(value.toDouble())

    @JvmStatic
    fun formatIntToStr(value: Int): String = value.toString()

    /**
     * Top of a chart's axis for the largest mileage: the mileage rounded up to an even number, at
     * least 2, so the middle line falls on a whole number.
     */
    @JvmStatic
    fun getChartLimitHeight(maxMileage: Float): Int {
        val top = ceil(maxMileage.toDouble()).toInt()
        return if (top <= 2) 2 else top + top % 2
    }

    /** Whole days from start to end. */
    @JvmStatic
    fun differ(end: Calendar, start: Calendar): Int =
        Math.round((dayStart(end) - dayStart(start)) / (24.0 * 60 * 60 * 1000)).toInt()

    /** Calendar months from start to end. */
    @JvmStatic
    fun differMonth(end: Calendar, start: Calendar): Int =
        (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12 + end.get(Calendar.MONTH) - start.get(Calendar.MONTH)

    /** The day of a time, as yyyy-MM-dd. */
    @JvmStatic
    fun dayString(millis: Long): String = SimpleDateFormat(DAY_PATTERN, Locale.US).format(Date(millis))

    /** Midnight of a day written by [dayString]. */
    @JvmStatic
    fun parseDay(day: String): Date = SimpleDateFormat(DAY_PATTERN, Locale.US).parse(day)!!

    private fun dayStart(c: Calendar): Long = Calendar.getInstance().apply {
        clear()
        set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
    }.timeInMillis
}
