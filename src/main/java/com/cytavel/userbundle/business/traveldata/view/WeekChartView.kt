/*
 * Hosts a week-paged calendar chart that runs from the registration day to today and reports day
 * taps and week changes to a single listener. Construction takes a page key and a registration
 * time as epoch milliseconds in text. It inflates the layout and sets the range before the
 * listeners are attached. A tap on a day with positive mileage becomes a 1-based position within
 * the visible week. Each week change reports that week's first day and relabels the chart's top
 * and middle axis values.
 */
package com.cytavel.userbundle.business.traveldata.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.cytavel.majia.R
import com.cytavel.userbundle.business.traveldata.view.calendar.BaseView
import com.cytavel.userbundle.business.traveldata.view.calendar.CalendarUtil
import com.cytavel.userbundle.business.traveldata.view.calendar.HBMonthCalendarView
import com.cytavel.userbundle.business.traveldata.view.calendar.HBWeekCalendarView
import com.cytavel.userbundle.business.traveldata.view.calendar.LocalCalendar

import java.util.Calendar

/**
 * Every constructor needs key and registerDate first, so the view cannot be inflated from XML and
 * must be created in code.
 */
class WeekChartView : LinearLayout, HBMonthCalendarView.OnCalendarSelectListener, HBMonthCalendarView.OnWeekChangeListener {


    var mCalendarListener: OnCalendarPageChange? = null

    var mHBCalendarView: HBWeekCalendarView? = null
    lateinit var key: String
    lateinit var registerDate: String

    constructor(key: String, registerDate: String, context: Context) : super(context) {
        this.registerDate = registerDate
        this.key = key
        init()
    }

    constructor(key: String, registerDate: String, context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.registerDate = registerDate
        this.key = key
        init()
    }

    constructor(key: String, registerDate: String, context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.registerDate = registerDate
        this.key = key
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.user_travel_chart_week_view, this)
        mHBCalendarView = findViewById<HBWeekCalendarView>(R.id.hb_calendarview)
        mHBCalendarView?.weekViewPager?.setPageKey(key)

        // An empty registration time falls back to now, so the range covers only today; a value
        // that is not a number makes toLong throw.
        if (TextUtils.isEmpty(registerDate)) {
            registerDate = System.currentTimeMillis().toString()
        }
        val registerTime = CalendarUtil.dayString(registerDate.toLong())
        val endTime = CalendarUtil.dayString(System.currentTimeMillis())

        var startCalendar = Calendar.getInstance()
        startCalendar.time = CalendarUtil.parseDay(registerTime)
        val endCalendar = Calendar.getInstance()
        endCalendar.time = CalendarUtil.parseDay(endTime)

        // When CalendarUtil.differ reports more than 168 (7 * 24), the start is rebuilt from today
        // and moved back 168 days through DAY_OF_YEAR.
        if (CalendarUtil.differ(endCalendar, startCalendar) > 7 * 24) {
            startCalendar = Calendar.getInstance()
            startCalendar.time = CalendarUtil.parseDay(endTime)
            startCalendar.add(Calendar.DAY_OF_YEAR, -7 * 24)
        }
        // Calendar.MONTH is zero-based, so 1 is added: a January date passes month 1.
        mHBCalendarView?.setRange(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH) + 1, startCalendar.get(Calendar.DAY_OF_MONTH), endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH) + 1, endCalendar.get(Calendar.DAY_OF_MONTH))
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
        // A day is reported only when a listener is set and its outSideMileage, read as a Float,
        // is above 0. A null calendar throws at calendar!!, and mileage text that is not a number
        // throws from toFloat.
        if (mCalendarListener != null && calendar!!.calendarEntity != null && calendar.calendarEntity.outSideMileage != null && calendar.calendarEntity.outSideMileage.toString().toFloat() > 0) {
            val calendarDay = mHBCalendarView?.weekViewPager?.currentItem
            // The current page is found by its tag, so pages must be tagged with their pager
            // position.
            val baseView = mHBCalendarView?.weekViewPager?.findViewWithTag<BaseView>(calendarDay)
            val readerItems = baseView?.mItems
            // sort counts 1-based through the page's items, matching on toString. A tap on the
            // third item reports 3, with 7 as the week length. The loop returns after the first
            // match, and nothing is reported when no item matches.
            var sort = 1
            readerItems?.forEach {
                if (calendar.toString() == it.toString()) {
                    mCalendarListener?.onClickItem(sort, 7, calendar.calendarEntity.outSideMileage.toString(), TravelChartView.TAB_WEEK)
                    return
                }
                sort++
            }
        }
    }

    override fun onCalendarSelect(view: View, x: Int, y: Int, calendar: LocalCalendar?, isClick: Boolean) {
    }

    override fun onWeekChange(weekCalendars: MutableList<LocalCalendar>) {
        // Haptic feedback fires on every week change, even when no listener is set.
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        try {
            if (mCalendarListener != null) {
                mCalendarListener?.weekChange(weekCalendars[0])
                // Any failure here, such as an empty list or a null maxMileage hitting !!, is
                // caught below and ignored, which leaves the axis labels as they were.
                val highInt = CalendarUtil.getChartLimitHeight(weekCalendars[0]?.calendarEntity?.maxMileage!!)
                findViewById<TextView>(R.id.highTv).text = CalendarUtil.formatIntToStr(highInt)
                // The middle label uses integer division, so a limit of 25 passes 12 to
                // formatIntToStr.
                findViewById<TextView>(R.id.midTv).text = CalendarUtil.formatIntToStr(highInt / 2)
            }
        } catch (e: Exception) {

        }

    }

}
