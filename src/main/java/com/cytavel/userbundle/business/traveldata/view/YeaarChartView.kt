/*
 * Puts a year-mode pager into the week chart layout and ranges it from the register year to the
 * current year. Each page shown is passed to the host as yearChange and sets the two axis labels.
 * A tap on a month with mileage is passed on as onClickItem. The host's listener can be set after
 * construction, because the first page is only reported after layout.
 */
package com.cytavel.userbundle.business.traveldata.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.cytavel.majia.R
import com.cytavel.userbundle.business.traveldata.view.calendar.CalendarUtil
import com.cytavel.userbundle.business.traveldata.view.calendar.CalendarViewPager
import com.cytavel.userbundle.business.traveldata.view.calendar.HBMonthCalendarView
import com.cytavel.userbundle.business.traveldata.view.calendar.HBWeekCalendarView
import com.cytavel.userbundle.business.traveldata.view.calendar.LocalCalendar
import java.util.Calendar

/**
 * The year chart: one page a year from the register year to this one, a bar a month. Like the
 * week chart it is built in code with its key and register date (epoch milliseconds, empty for
 * now).
 */
class YeaarChartView @JvmOverloads constructor(
    var key: String,
    var registerDate: String,
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), HBMonthCalendarView.OnCalendarSelectListener,
    HBMonthCalendarView.OnWeekChangeListener {

    var mCalendarListener: OnCalendarPageChange? = null
    var mHBCalendarView: HBWeekCalendarView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.user_travel_chart_week_view, this)
        mHBCalendarView = findViewById(R.id.hb_calendarview)
        // The mode has to be set before setRange, because the pager reads it to find page starts
        // and steps.
        mHBCalendarView?.weekViewPager?.mode = CalendarViewPager.Mode.YEAR
        mHBCalendarView?.weekViewPager?.setPageKey(key)
        val start = Calendar.getInstance().apply {
            // An empty or non-numeric registerDate falls back to now, which gives a single page
            // for the current year.
            timeInMillis = registerDate.toLongOrNull() ?: System.currentTimeMillis()
        }
        val end = Calendar.getInstance()
        // Both ends fall on January 1. A register year of 2021 viewed in 2024 gives the pages 2021
        // to 2024, four in all.
        mHBCalendarView?.setRange(start.get(Calendar.YEAR), 1, 1, end.get(Calendar.YEAR), 1, 1)
        mHBCalendarView?.scrollToCurrent()
        mHBCalendarView?.setOnWeekChangeListener(this)
        mHBCalendarView?.setOnCalendarSelectListener(this)
    }

    fun setPageChangeListener(onCalendarPageChange: OnCalendarPageChange) {
        mCalendarListener = onCalendarPageChange
    }

    fun notifyCurrentPage() {
        mHBCalendarView?.weekViewPager?.notifyCurrentPage()
    }

    override fun onCalendarOutOfRange(calendar: LocalCalendar?) {
    }

    override fun onCalendarSelect(calendar: LocalCalendar?, isClick: Boolean) {
        // Nothing is reported for a month without data or with zero mileage.
        val mileage = calendar?.calendarEntity?.outSideMileage ?: return
        if (mileage > 0) {
            // The month number is passed as the position, 12 as the page size and the mileage as
            // text.
            mCalendarListener?.onClickItem(calendar.month, 12, mileage.toString(), TravelChartView.TAB_YEAR)
        }
    }

    override fun onCalendarSelect(view: View, x: Int, y: Int, calendar: LocalCalendar?, isClick: Boolean) {
    }

    override fun onWeekChange(weekCalendars: MutableList<LocalCalendar>) {
        val first = weekCalendars.firstOrNull() ?: return
        mCalendarListener?.yearChange(first)
        // The first month carries the page's largest mileage. For example, 7.3 gives an axis top
        // of 8, so the labels read 8 and 4.
        val high = CalendarUtil.getChartLimitHeight(first.calendarEntity?.maxMileage ?: 0f)
        findViewById<TextView>(R.id.highTv).text = CalendarUtil.formatIntToStr(high)
        findViewById<TextView>(R.id.midTv).text = CalendarUtil.formatIntToStr(high / 2)
    }
}
