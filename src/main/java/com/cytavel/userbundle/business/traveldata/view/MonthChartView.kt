/*
 * Hosts a month calendar whose pages run from the registration month to now, capped at six months.
 * The view listens to its own calendar: month changes are forwarded to OnCalendarPageChange, and
 * taps on days that carry an outTitle show a popup bubble near the tap point and send a click
 * event. The key goes to the pager as its page key and also decides whether the tracked identity
 * is driver or user. The popup closes when tapped or after two seconds.
 */
package com.cytavel.userbundle.business.traveldata.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.majia.R
import com.cytavel.userbundle.business.traveldata.view.calendar.CalendarUtil
import com.cytavel.userbundle.business.traveldata.view.calendar.HBMonthCalendarView
import com.cytavel.userbundle.business.traveldata.view.calendar.LocalCalendar

import java.util.Calendar

class MonthChartView @JvmOverloads constructor(
    key: String,
    registerDate: String,
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr), HBMonthCalendarView.OnCalendarSelectListener,
    HBMonthCalendarView.OnMonthChangeListener {
    var mHBCalendarView: HBMonthCalendarView? = null
    var key = ""
    var registerDate = ""
    var mCalendarListener: OnCalendarPageChange? = null

    init {
        this.key = key
        this.registerDate = registerDate
        LayoutInflater.from(context).inflate(R.layout.user_travel_chart_month_view, this)
        mHBCalendarView = findViewById(R.id.hb_calendarview)
        mHBCalendarView?.monthViewPager?.setPageKey(this.key)
        // An empty date falls back to now, which collapses the range to the current month.
        // registerDate must hold a decimal millisecond timestamp, since toLong throws otherwise.
        if (registerDate.isNullOrEmpty()) {
            this.registerDate = "${System.currentTimeMillis()}"
        }
        val registerMonth = CalendarUtil.dayString(this.registerDate.toLong())
        val nowMonth = CalendarUtil.dayString(System.currentTimeMillis())
        var startCal = Calendar.getInstance().apply {
            time = CalendarUtil.parseDay(registerMonth)
        }
        var endCal = Calendar.getInstance().apply {
            time = CalendarUtil.parseDay(nowMonth)
        }
        // Caps the range at six months ending now. For example, if it is now June and registration
        // was two years ago, the start becomes January of this year (June minus five).
        if (CalendarUtil.differMonth(endCal, startCal) >= 6) {
            startCal = Calendar.getInstance().apply {
                time = CalendarUtil.parseDay(nowMonth)
                add(Calendar.MONTH, -5)
            }
        }
        // Calendar.MONTH is zero-based, hence the +1 at both ends.
        mHBCalendarView?.setRange(
            startCal.get(Calendar.YEAR),
            startCal.get(Calendar.MONTH) + 1,
            startCal.get(Calendar.DAY_OF_MONTH),
            endCal.get(Calendar.YEAR),
            endCal.get(Calendar.MONTH) + 1,
            endCal.get(Calendar.DAY_OF_MONTH)
        )
        mHBCalendarView?.scrollToCurrent()
        // Listeners are attached last, and month changes are forwarded only once
        // setPageChangeListener has supplied mCalendarListener.
        mHBCalendarView?.setOnMonthChangeListener(this)
        mHBCalendarView?.setOnCalendarSelectListener(this)
    }


    fun measureTextWidth(str: String, textView: TextView): Float {
        // Only the text size is copied from the TextView, so the width reflects the Paint's
        // default typeface.
        var textPaint = Paint()
        val textSize = textView.textSize
        textPaint.textSize = textSize
        return textPaint.measureText(str)
    }


    override fun onCalendarOutOfRange(calendar: LocalCalendar?) {

    }

    override fun onCalendarSelect(calendar: LocalCalendar?, isClick: Boolean) {
    }


    override fun onCalendarSelect(
        view: View,
        x: Int,
        y: Int,
        calendar: LocalCalendar?,
        isClick: Boolean
    ) {
        // Days without a non-empty outTitle produce no popup and no tracking event.
        if (calendar?.calendarEntity == null) {
            return
        }
        if (calendar?.calendarEntity?.outTitle.isNullOrEmpty()) {
            return
        }
        calendar?.calendarEntity?.outTitle?.let { title ->
            showPopupView(title, view, x, y)
            // The identity is "driver" when key contains that substring, otherwise "user".
            trackClickDetailEvent(
                TravelChartView.TAB_MONTH,
                if (key.contains("driver")) "driver" else "user"
            )

        }
    }

    override fun onMonthChange(monthCalendars: MutableList<LocalCalendar>) {
        // Forwards the first calendar of the new page. The list must be non-empty, or get(0)
        // throws.
        mCalendarListener?.monthChange(monthCalendars.get(0))
    }

    fun setPageChangeListener(onCalendarPageChange: OnCalendarPageChange) {
        this.mCalendarListener = onCalendarPageChange
    }

    fun notifyCurrentPage() {
        mHBCalendarView?.monthViewPager?.notifyCurrentPage()
    }

    @SuppressLint("InflateParams")
    fun showPopupView(title: String, view: View, x: Int, y: Int) {
        var popView =
            View.inflate(context, R.layout.user_travel_calendar_popup, null)
        var popWindow: PopupWindow? = null
        var triangleImg = popView.findViewById<ImageView>(R.id.triangleImg)
        var rootRl = popView.findViewById<RelativeLayout>(R.id.rootRl)

        var titleTv = popView.findViewById<TextView>(R.id.titleTv)
        titleTv.text = title
        // negative until a two-line title has been measured
        var popWidth = -1f
        // A two-line title is sized by its wider line. If that fails, or the title has one line,
        // the whole string is measured.
        if (title.contains("\n")) {
            var titles = title.split("\n")
            try {
                popWidth = Math.max(
                    measureTextWidth(titles[0], titleTv),
                    measureTextWidth(titles[1], titleTv)
                )
            } catch (e: Exception) {
            }
        }
        if (popWidth < 0f) {
            popWidth = measureTextWidth(title, titleTv)
        }

        var gapOfIcon = this.resources.getDimension(R.dimen.padding_4)
        // Adds three icon gaps as padding around the text.
        popWidth += gapOfIcon * 3

        var popHeight = this.resources.getDimension(R.dimen.padding_28)
        if (title.contains("\n")) {
            popHeight *= 1.8f
        }

        val lp: RelativeLayout.LayoutParams = titleTv.layoutParams as RelativeLayout.LayoutParams

        var moveX: Int
        // Shifts the bubble left when it would run past the view's right edge. With width 1000, x
        // 900 and popWidth 250 there are 100 px of room, so moveX = 900 - 150 - 10 = 740 and the
        // bubble ends 10 px inside the edge.
        if ((view.width - x).toFloat() < popWidth) {
            moveX = x - (popWidth - (view.width - x).toFloat()).toInt() - 10
        } else {
            moveX = x
        }
        var marginTop = y + popHeight.toInt() / 2 + gapOfIcon.toInt()
        if (title.contains("\n")) {
            marginTop = marginTop - gapOfIcon.toInt() / 2
        }
        lp.setMargins(moveX, marginTop, 0, 0)
        titleTv.layoutParams = lp
        val triangleParam = triangleImg.layoutParams as RelativeLayout.LayoutParams
        // The pointer sits a fourteenth of the view width to the right of x, less padding_5, just
        // below the bubble height plus three gaps.
        triangleParam.setMargins(
            x + view.width / 14 - view.resources.getDimension(R.dimen.padding_5).toInt(),
            y + popHeight.toInt() + (gapOfIcon * 3).toInt(), 0, 0
        )
        triangleImg.layoutParams = triangleParam

        // The popup is exactly the size of the host view and is raised by popHeight, so the
        // margins above are relative to the view's top-left corner. Clipping is off so it may
        // extend past the window.
        popWindow =
            PopupWindow(popView, view.width, view.height)
        popWindow?.animationStyle = R.style.popupAnimation
        popWindow?.isClippingEnabled = false
        popWindow?.isFocusable = true
        popWindow?.isOutsideTouchable = true
        val location = IntArray(2)
        view.getLocationInWindow(location)
        val viewX = location[0]
        val viewY = location[1]
        popWindow?.showAtLocation(view, Gravity.TOP or Gravity.LEFT, viewX, viewY - popHeight.toInt())

        val finalPopWindow: PopupWindow = popWindow
        rootRl.setOnClickListener {
            finalPopWindow.dismiss()
        }
        // Closes the popup after 2000 ms unless a tap has already dismissed it.
        rootRl.postDelayed({
            if (finalPopWindow.isShowing) finalPopWindow.dismiss()
        }, 2000)
    }

    //详情点击上报
    fun trackClickDetailEvent(dataTab: String, dataIdentity: String) {
        // The event identifiers are fixed, and only the tab and the driver or user identity change
        // per call.
        var buttonEvent = ClickButtonEvent(
            "platform",
            "app_TravelDataInside",
            "TravelDataInside_dataTabDetailClick"
        )
        buttonEvent.putBusinessInfo("dataTab", dataTab)
        buttonEvent.putBusinessInfo("dataIdentity", dataIdentity)
        HiUBT.getInstance().track(buttonEvent)
    }

}
