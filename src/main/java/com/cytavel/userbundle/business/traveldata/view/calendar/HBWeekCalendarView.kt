package com.cytavel.userbundle.business.traveldata.view.calendar

import android.content.Context
import android.util.AttributeSet

/**
 * Week pages of a travel chart, one bar a day (see [CalendarViewPager]). The year chart uses it
 * with the pager in year mode, one bar a month.
 */
class HBWeekCalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HBMonthCalendarView(context, attrs, CalendarViewPager.Mode.WEEK) {

    val weekViewPager: CalendarViewPager
        get() = pager
}
