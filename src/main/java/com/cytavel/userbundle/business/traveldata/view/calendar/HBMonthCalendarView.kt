package com.cytavel.userbundle.business.traveldata.view.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import java.util.Calendar

/**
 * Month pages of a travel chart (see [CalendarViewPager]); also holds the listener types that the
 * week chart shares.
 */
open class HBMonthCalendarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    mode: CalendarViewPager.Mode = CalendarViewPager.Mode.MONTH
) : FrameLayout(context, attrs) {

    protected val pager = CalendarViewPager(context).also {
        it.mode = mode
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    val monthViewPager: CalendarViewPager
        get() = pager

    /** Months count from 1. */
    fun setRange(startYear: Int, startMonth: Int, startDay: Int, endYear: Int, endMonth: Int, endDay: Int) {
        val start = Calendar.getInstance().apply { clear(); set(startYear, startMonth - 1, startDay) }
        val end = Calendar.getInstance().apply { clear(); set(endYear, endMonth - 1, endDay) }
        pager.setRange(start, end)
    }

    fun scrollToCurrent() {
        pager.scrollToCurrent()
        // The page listener may be set after this: the first page is told once the view is laid out.
        post { pager.notifyCurrentPage() }
    }

    fun setOnMonthChangeListener(listener: OnMonthChangeListener) {
        pager.pageListener = { listener.onMonthChange(it) }
    }

    fun setOnWeekChangeListener(listener: OnWeekChangeListener) {
        pager.pageListener = { listener.onWeekChange(it) }
    }

    fun setOnCalendarSelectListener(listener: OnCalendarSelectListener) {
        pager.selectListener = listener
    }

    interface OnCalendarSelectListener {
        fun onCalendarOutOfRange(calendar: LocalCalendar?)
        fun onCalendarSelect(calendar: LocalCalendar?, isClick: Boolean)
        /** x and y: the selected day's place in [view]. */
        fun onCalendarSelect(view: View, x: Int, y: Int, calendar: LocalCalendar?, isClick: Boolean)
    }

    interface OnMonthChangeListener {
        fun onMonthChange(monthCalendars: MutableList<LocalCalendar>)
    }

    interface OnWeekChangeListener {
        fun onWeekChange(weekCalendars: MutableList<LocalCalendar>)
    }
}
