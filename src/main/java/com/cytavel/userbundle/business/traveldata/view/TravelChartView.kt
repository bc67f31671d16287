/*
 * Shows a card of travel statistics for a week, month, year or all-time period by hosting one of
 * four chart views at a time in date_framelayout. The four-argument constructor stores the
 * registration date, the role and the default tab, then calls init(). init() builds the charts,
 * registers this view as their page-change listener, shows the default tab and wires the four tab
 * buttons. When a chart reports its current page through weekChange, monthChange, yearChange or
 * amountChange, this view fills the shared summary fields from the matching period fields of
 * calendarEntity, or with zeros when there is none. Tapping a bar calls onClickItem, which places
 * a floating mileage popup above it, and page views and clicks send HiUBT events tagged with
 * dataIdentity.
 */
package com.cytavel.userbundle.business.traveldata.view

import android.content.Context
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.majia.R
import com.cytavel.ui.model.entity.TypefacesType
import com.cytavel.ui.util.HMUITypefacesTool
import com.cytavel.userbundle.business.traveldata.view.calendar.CalendarUtil
import com.cytavel.userbundle.business.traveldata.view.calendar.FloatItemVIew
import com.cytavel.userbundle.business.traveldata.view.calendar.LocalCalendar

class TravelChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr), OnCalendarPageChange {

    /**
     * Each chart is created once in init() and kept in a field. Switching tabs removes a chart
     * from the frame and adds it back, so the same instance and its page are reused.
     */
    var weekChartView: WeekChartView? = null
    var monthChartView: MonthChartView? = null
    var yearChartView: YeaarChartView? = null
    var amountChartView: AmountChartView? = null
    /**
     * Passed to every chart's constructor. The four-argument constructor sets it to KEY_DRIVER or
     * KEY_USER, and it stays empty if init() runs without that constructor.
     */
    var pageKey = ""

    /**
     * Forwarded unchanged to all four charts when init() creates them.
     */
    var registerDate = ""

    /**
     * Read once by initTab during init(). An empty value, or any value other than WEEK, YEAR or
     * TOTAL, shows the month tab.
     */
    var defaultTab = DEFAULT_TAB_VALUE_MONTH

    /**
     * Set to TRACK_KEY_USER (1) or TRACK_KEY_DRIVER (0) and attached to every tracking event this
     * view sends.
     */
    var dataIdentity = TRACK_KEY_USER

    /**
     * Holds the last calendar string plus a period suffix, so an exposure event fires only when
     * that pair changes. Because all four callbacks share this field, a week page followed by a
     * month page and then the same week page fires the week exposure twice.
     */
    var currentCalendar = ""

    /**
     * 添加重载
     */
    constructor(date: String, key: String, tab: String, context: Context) : this(context, null) {
        // These fields must be set before init(), because init() reads them to build the charts
        // and choose the tab. The delegated constructor, including the init block that inflates
        // the layout, has already finished when this body runs.
        registerDate = date
        defaultTab = tab
        // Any key that contains "driver" anywhere selects driver mode. Driver mode sets type to 3
        // for the left power view, and every other key uses 1.
        if (key.contains("driver")) {
            pageKey = KEY_DRIVER
            type = 3
            dataIdentity = TRACK_KEY_DRIVER
        } else {
            pageKey = KEY_USER
            type = 1
            dataIdentity = TRACK_KEY_USER
        }
        init()
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.user_travel_chart_card, this)
        findViewById<FrameLayout>(R.id.date_framelayout).removeAllViews()
    }

    /**
     * 格式化词条
     */
    fun formatNumbStrWithUnit(numbStr: String?, textView: TextView) {
        // A string that is not purely numeric is treated as a number followed by a one-character
        // unit, and that last character is drawn at half size. For example, "12.5k" has length 5,
        // so the span covers index 4 to 5. A single non-numeric character fails start > 0, so the
        // text view keeps its previous text. Null and numeric strings are set as they are.
        if (numbStr != null && !CalendarUtil.isNumeric(numbStr)) {
            val numb = numbStr.length
            val start = numb - 1
            if (start > 0) {
                val builder = SpannableString(numbStr)
                // Passing false as the dip flag makes the size a pixel value. textSize is also in
                // pixels, so the unit comes out at half the current size.
                builder.setSpan(AbsoluteSizeSpan((textView.textSize / 2).toInt(), false), start, numb, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                textView.text = builder
            }
        } else {
            textView.text = numbStr
        }
    }

    /**
     * Creates all four charts from the current pageKey and registerDate and makes this view their
     * OnCalendarPageChange listener. It then adds the default chart and attaches the tab click
     * handlers.
     */
    fun init() {
        weekChartView = WeekChartView(pageKey, registerDate, context, null, 0)
        monthChartView = MonthChartView(pageKey, registerDate, context, null, 0)
        yearChartView = YeaarChartView(pageKey, registerDate, context, null, 0)
        amountChartView = AmountChartView(pageKey, registerDate, context, null, 0)

        weekChartView?.setPageChangeListener(this)
        yearChartView?.setPageChangeListener(this)
        monthChartView?.setPageChangeListener(this)
        amountChartView?.setPageChangeListener(this)
        // The three numeric summary fields share the DIN_ALTERNATE typeface. Their text is
        // replaced later by the page-change callbacks.
        val typeface = HMUITypefacesTool.getTypeface(context, TypefacesType.DIN_ALTERNATE)
        findViewById<TextView>(R.id.weekMileageTv).typeface = typeface
        findViewById<TextView>(R.id.weekDaysTv).typeface = typeface
        findViewById<TextView>(R.id.weekTimesTv).typeface = typeface

        // Adds the default chart to the frame, which was emptied in the init block, before any tab
        // can be clicked.
        initTab(defaultTab)
        // Every tab handler follows the same steps: select its own button, clear the other three,
        // swap the chart through onTabSelected, set the three dividers, then track the click. The
        // week tab hides only div1.
        findViewById<TextView>(R.id.weekTv).setOnClickListener {
            it.isSelected = true
            findViewById<TextView>(R.id.monthTv).isSelected = false
            findViewById<TextView>(R.id.yearTv).isSelected = false
            findViewById<TextView>(R.id.totalTv).isSelected = false
            onTabSelected(0)
            findViewById<View>(R.id.div1).visibility = View.GONE
            findViewById<View>(R.id.div2).visibility = View.VISIBLE
            findViewById<View>(R.id.div3).visibility = View.VISIBLE
            // 查看其他tab，上报相应按钮点击事件
            trackClickTabEvent(TAB_WEEK, dataIdentity)
        }
        // The month tab hides div1 and div2. initTab uses the same pattern, so both places must
        // change together.
        findViewById<TextView>(R.id.monthTv).setOnClickListener {
            it.isSelected = true
            findViewById<TextView>(R.id.weekTv).isSelected = false
            findViewById<TextView>(R.id.yearTv).isSelected = false
            findViewById<TextView>(R.id.totalTv).isSelected = false
            onTabSelected(1)
            findViewById<View>(R.id.div1).visibility = View.GONE
            findViewById<View>(R.id.div2).visibility = View.GONE
            findViewById<View>(R.id.div3).visibility = View.VISIBLE
            // 查看其他tab，上报相应按钮点击事件
            trackClickTabEvent(TAB_MONTH, dataIdentity)
        }
        // The year tab hides div2 and div3.
        findViewById<TextView>(R.id.yearTv).setOnClickListener {
            it.isSelected = true
            findViewById<TextView>(R.id.weekTv).isSelected = false
            findViewById<TextView>(R.id.monthTv).isSelected = false
            findViewById<TextView>(R.id.totalTv).isSelected = false
            onTabSelected(2)
            findViewById<View>(R.id.div1).visibility = View.VISIBLE
            findViewById<View>(R.id.div2).visibility = View.GONE
            findViewById<View>(R.id.div3).visibility = View.GONE
            // 查看其他tab，上报相应按钮点击事件
            trackClickTabEvent(TAB_YEAR, dataIdentity)
        }
        // The total tab hides only div3.
        findViewById<TextView>(R.id.totalTv).setOnClickListener {
            it.isSelected = true
            findViewById<TextView>(R.id.weekTv).isSelected = false
            findViewById<TextView>(R.id.monthTv).isSelected = false
            findViewById<TextView>(R.id.yearTv).isSelected = false
            onTabSelected(3)
            findViewById<View>(R.id.div1).visibility = View.VISIBLE
            findViewById<View>(R.id.div2).visibility = View.VISIBLE
            findViewById<View>(R.id.div3).visibility = View.GONE
            // 查看其他tab，上报相应按钮点击事件
            trackClickTabEvent(TAB_TOTAL, dataIdentity)
        }
    }

    /**
     *  初始化tab 切换未默认 月，这是第一次打开，可以
     */
    fun initTab(tab: String) {
        // The empty string gets the same result as the final else branch: the month chart, the
        // selected month button and the month divider pattern.
        if (tab.isEmpty()) {
            findViewById<FrameLayout>(R.id.date_framelayout).addView(monthChartView)
            findViewById<TextView>(R.id.monthTv).isSelected = true
            findViewById<View>(R.id.div1).visibility = View.GONE
            findViewById<View>(R.id.div2).visibility = View.GONE
            findViewById<View>(R.id.div3).visibility = View.VISIBLE
        } else {
            // equals is case-sensitive, so a value such as "week" falls through to the month
            // branch.
            if (tab.equals(DEFAULT_TAB_VALUE_WEEK)) {
                findViewById<FrameLayout>(R.id.date_framelayout).addView(weekChartView)
                findViewById<TextView>(R.id.weekTv).isSelected = true
                findViewById<View>(R.id.div1).visibility = View.GONE
                findViewById<View>(R.id.div2).visibility = View.VISIBLE
                findViewById<View>(R.id.div3).visibility = View.VISIBLE
            } else if (tab.equals(DEFAULT_TAB_VALUE_YEAR)) {
                findViewById<FrameLayout>(R.id.date_framelayout).addView(yearChartView)
                findViewById<TextView>(R.id.yearTv).isSelected = true
                findViewById<View>(R.id.div1).visibility = View.VISIBLE
                findViewById<View>(R.id.div2).visibility = View.GONE
                findViewById<View>(R.id.div3).visibility = View.GONE
            } else if (tab.equals(DEFAULT_TAB_VALUE_TOTAL)) {
                findViewById<FrameLayout>(R.id.date_framelayout).addView(amountChartView)
                findViewById<TextView>(R.id.totalTv).isSelected = true
                findViewById<View>(R.id.div1).visibility = View.VISIBLE
                findViewById<View>(R.id.div2).visibility = View.VISIBLE
                findViewById<View>(R.id.div3).visibility = View.GONE
            } else {
                // 其余取值（含 MONTH）均显示月
                findViewById<FrameLayout>(R.id.date_framelayout).addView(monthChartView)
                findViewById<TextView>(R.id.monthTv).isSelected = true
                findViewById<View>(R.id.div1).visibility = View.GONE
                findViewById<View>(R.id.div2).visibility = View.GONE
                findViewById<View>(R.id.div3).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Passed as the first argument to leftPowerView.setData: 1 for a user and 3 for a driver. The
     * right power view always receives 2.
     */
    var type = 1
    /**
     * Called by the total chart. It refreshes the shared summary fields from the total* fields of
     * calendarEntity.
     */
    override fun amountChange(localCalendar: LocalCalendar) {
        // The "total" suffix keeps a calendar string shared with another period from suppressing
        // this exposure event.
        if (!currentCalendar.equals(localCalendar.toString() + "total")) {
            currentCalendar = localCalendar.toString() + "total"
            // 总量曝光埋点 (当日期变化时说明是新的页面)
            trackTotalExpose()
        }
        // Hides the popup, because its position was computed for the bars of the previous page.
        findViewById<FloatItemVIew>(R.id.floatItemView).visibility = View.GONE
        // When calendarEntity is null, every field shows "0" and the power views get "0" strings.
        // Only mileage goes through formatNumbStrWithUnit, and the other fields are set raw.
        if (localCalendar.calendarEntity != null) {
            findViewById<TextView>(R.id.titleTv).text = localCalendar.calendarEntity.totalDesc
            formatNumbStrWithUnit(localCalendar.calendarEntity.totalMileage, findViewById<TextView>(R.id.weekMileageTv))
            findViewById<TextView>(R.id.weekDaysTv).text = localCalendar.calendarEntity.totalOrderDays
            findViewById<TextView>(R.id.weekTimesTv).text = localCalendar.calendarEntity.totalOrderCount
            findViewById<ChartExpendPowerView>(R.id.leftPowerView)
                .setData(type, localCalendar.calendarEntity.totalBurnCalories, localCalendar.calendarEntity.totalMakeMoney)
            findViewById<ChartExpendPowerView>(R.id.rightPowerView).setData(2, localCalendar.calendarEntity.totalCarbonEmission)
        } else {
            // The total period has a fixed no-data title. The other periods build theirs from the
            // calendar.
            findViewById<TextView>(R.id.titleTv).text = "暂无出行数据"
            findViewById<TextView>(R.id.weekMileageTv).text = "0"
            findViewById<TextView>(R.id.weekDaysTv).text = "0"
            findViewById<TextView>(R.id.weekTimesTv).text = "0"
            findViewById<ChartExpendPowerView>(R.id.leftPowerView).setData(type, "0", "0")
            findViewById<ChartExpendPowerView>(R.id.rightPowerView).setData(2, "0")
        }
    }

    /**
     * Same flow as amountChange, using the year* fields and the "year" suffix.
     */
    override fun yearChange(localCalendar: LocalCalendar) {
        if (!currentCalendar.equals(localCalendar.toString() + "year")) {
            currentCalendar = localCalendar.toString() + "year"
            // 年数据曝光埋点 (当日期变化时说明是新的页面)
            trackYearExpose()
        }
        findViewById<FloatItemVIew>(R.id.floatItemView).visibility = View.GONE
        if (localCalendar.calendarEntity != null) {
            findViewById<TextView>(R.id.titleTv).text = localCalendar.calendarEntity.yearDesc
            formatNumbStrWithUnit(localCalendar.calendarEntity.yearMileage, findViewById<TextView>(R.id.weekMileageTv))
            findViewById<TextView>(R.id.weekDaysTv).text = localCalendar.calendarEntity.yearOrderDays
            findViewById<TextView>(R.id.weekTimesTv).text = localCalendar.calendarEntity.yearOrderCount
            findViewById<ChartExpendPowerView>(R.id.leftPowerView)
                .setData(type, localCalendar.calendarEntity.yearBurnCalories, localCalendar.calendarEntity.yearMakeMoney)
            findViewById<ChartExpendPowerView>(R.id.rightPowerView).setData(2, localCalendar.calendarEntity.yearCarbonEmission)
        } else {
            // The fallback title is built from localCalendar.year.
            findViewById<TextView>(R.id.titleTv).text = "${localCalendar.year} 出行数据"
            findViewById<TextView>(R.id.weekMileageTv).text = "0"
            findViewById<TextView>(R.id.weekDaysTv).text = "0"
            findViewById<TextView>(R.id.weekTimesTv).text = "0"
            findViewById<ChartExpendPowerView>(R.id.leftPowerView).setData(type, "0", "0")
            findViewById<ChartExpendPowerView>(R.id.rightPowerView).setData(2, "0")
        }
    }

    /**
     * Same flow, using the week* fields and the "week" suffix. The fallback title comes from
     * toWeekString().
     */
    override fun weekChange(localCalendar: LocalCalendar) {
        if (!currentCalendar.equals(localCalendar.toString() + "week")) {
            currentCalendar = localCalendar.toString() + "week"
            // 周数据曝光埋点 (当日期变化时说明是新的页面)
            trackWeekExpose()
        }
        findViewById<FloatItemVIew>(R.id.floatItemView).visibility = View.GONE
        if (localCalendar.calendarEntity != null) {
            findViewById<TextView>(R.id.titleTv).text = localCalendar.calendarEntity.weekDesc
            formatNumbStrWithUnit(localCalendar.calendarEntity.weekMileage, findViewById<TextView>(R.id.weekMileageTv))
            findViewById<TextView>(R.id.weekDaysTv).text = localCalendar.calendarEntity.weekOrderDays
            findViewById<TextView>(R.id.weekTimesTv).text = localCalendar.calendarEntity.weekOrderCount
            findViewById<ChartExpendPowerView>(R.id.leftPowerView)
                .setData(type, localCalendar.calendarEntity.weekBurnCalories, localCalendar.calendarEntity.weekMakeMoney)
            findViewById<ChartExpendPowerView>(R.id.rightPowerView).setData(2, localCalendar.calendarEntity.weekCarbonEmission)
        } else {
            findViewById<TextView>(R.id.titleTv).text = "${localCalendar.toWeekString()}出行数据"
            findViewById<TextView>(R.id.weekMileageTv).text = "0"
            findViewById<TextView>(R.id.weekDaysTv).text = "0"
            findViewById<TextView>(R.id.weekTimesTv).text = "0"
            findViewById<ChartExpendPowerView>(R.id.leftPowerView).setData(type, "0", "0")
            findViewById<ChartExpendPowerView>(R.id.rightPowerView).setData(2, "0")
        }
    }

    /**
     * Same flow, using the month* fields and the "month" suffix. The fallback title comes from
     * toMonthStringWithUnit().
     */
    override fun monthChange(localCalendar: LocalCalendar) {
        if (!currentCalendar.equals(localCalendar.toString() + "month")) {
            currentCalendar = localCalendar.toString() + "month"
            // 月数据曝光埋点 (当日期变化时说明是新的页面)
            trackMonthExpose()
        }
        findViewById<FloatItemVIew>(R.id.floatItemView).visibility = View.GONE
        if (localCalendar.calendarEntity != null) {
            findViewById<TextView>(R.id.titleTv).text = localCalendar.calendarEntity.monthDesc
            formatNumbStrWithUnit(localCalendar.calendarEntity.monthMileage, findViewById<TextView>(R.id.weekMileageTv))
            findViewById<TextView>(R.id.weekDaysTv).text = localCalendar.calendarEntity.monthOrderDays
            findViewById<TextView>(R.id.weekTimesTv).text = localCalendar.calendarEntity.monthOrderCount
            findViewById<ChartExpendPowerView>(R.id.leftPowerView)
                .setData(type, localCalendar.calendarEntity.monthBurnCalories, localCalendar.calendarEntity.monthMakeMoney)
            findViewById<ChartExpendPowerView>(R.id.rightPowerView).setData(2, localCalendar.calendarEntity.monthCarbonEmission)
        } else {
            findViewById<TextView>(R.id.titleTv).text = "${localCalendar.toMonthStringWithUnit()} 出行数据"
            findViewById<TextView>(R.id.weekMileageTv).text = "0"
            findViewById<TextView>(R.id.weekDaysTv).text = "0"
            findViewById<TextView>(R.id.weekTimesTv).text = "0"
            findViewById<ChartExpendPowerView>(R.id.leftPowerView).setData(type, "0", "0")
            findViewById<ChartExpendPowerView>(R.id.rightPowerView).setData(2, "0")
        }
    }

    /**
     * The detail click is tracked before any check, so a negative position is reported too and
     * then only hides the popup. Otherwise data must parse as a float, because toFloat throws on
     * anything else. size must be positive, because it divides an Int.
     */
    override fun onClickItem(currentPosition: Int, size: Int, data: String, dataTab: String) {
        // 查看详细数据 进行埋点
        trackClickDetailEvent(dataTab, dataIdentity)
        if (currentPosition < 0) {
            if (findViewById<FloatItemVIew>(R.id.floatItemView).visibility == View.VISIBLE) {
                findViewById<FloatItemVIew>(R.id.floatItemView).visibility = View.GONE
            }
            return
        }
        // The popup text is the mileage formatted by CalendarUtil with a kilometre suffix. Its
        // width, plus padding_10, is measured with a Paint at the popup's text size.
        val stringData = CalendarUtil.formatFloatToStr(data.toFloat()) + " 公里"
        findViewById<FloatItemVIew>(R.id.floatItemView).setData(stringData)
        val dp12 = context.resources.getDimensionPixelSize(R.dimen.padding_12)
        val textPaint = Paint()
        textPaint.textSize = findViewById<FloatItemVIew>(R.id.floatItemView).textSize
        val textWidth: Float = textPaint.measureText(stringData) + context.resources.getDimensionPixelSize(R.dimen.padding_10)

        val availableWidth = findViewById<LinearLayout>(R.id.floatLl).width - dp12
        // Integer division, so the remainder pixels are dropped. Example: an availableWidth of 360
        // with 12 bars gives an itemWidth of 30.
        val itemWidth = availableWidth / size

        /**
         * 原本的最左偏移坐标
         */
        var measurable = ((currentPosition - 0.5f) * itemWidth - textWidth / 2).toInt() + dp12
        val maxLeft = availableWidth - textWidth
        var rotateRight = false
        // Near the right edge the popup is pinned so it still fits. Example: position 12 gives
        // 317, which is above maxLeft 280, so the offset becomes 280 + 12 - 2 = 290 and
        // rotateRight is set.
        if (measurable > maxLeft) {
            measurable = maxLeft.toInt() + dp12 - 2
            rotateRight = true
        }
        // Near the left edge the offset goes negative and is clamped to 0. Example: position 1
        // gives 15 - 40 + 12 = -13, which becomes 0.
        if (measurable < 0) {
            measurable = 0
        }

        // Tapping while the popup is visible with the same computed offset, normally the same bar,
        // toggles it off instead of redrawing it.
        if (measurable == findViewById<FloatItemVIew>(R.id.floatItemView).paddingLeft && findViewById<FloatItemVIew>(
                R.id.floatItemView
            ).visibility == View.VISIBLE
        ) {
            findViewById<FloatItemVIew>(R.id.floatItemView).visibility = View.GONE
        } else {
            findViewById<FloatItemVIew>(R.id.floatItemView).setPadding(measurable, 0, 0, 0)

            // By default the arrow sits at the popup's middle, minus dp12 / 3. Example: 40 - 4 =
            // 36.
            var mileagePadding: Float = textWidth / 2 - (dp12 / 3).toFloat()
            if (rotateRight) {
                // With the popup pinned right, the arrow moves toward the tapped bar. Example:
                // position 12 of 12 gives 80 - 15 - 4 - 0 = 61.
                mileagePadding = textWidth - (itemWidth / 2).toFloat() - (dp12 / 3).toFloat() - (size - currentPosition) * itemWidth
            } else if (measurable == 0) {
                // The popup is pinned left, so the arrow goes over the tapped bar's centre past
                // dp12.
                mileagePadding = (dp12 + (currentPosition - 0.5f) * itemWidth - (dp12 / 3)).toFloat()
            }
            // The arrow's offset is applied as left padding on mileageLl, and the popup's offset
            // as left padding on floatItemView.
            findViewById<LinearLayout>(R.id.mileageLl).setPadding(mileagePadding.toInt(), 0, 0, 0)
            findViewById<FloatItemVIew>(R.id.floatItemView).visibility = View.VISIBLE
        }
    }

    /**
     * Positions 0 to 3 match the tab order and the TAB_* strings. Any other value leaves the frame
     * empty with the popup hidden. notifyCurrentPage is called after the chart is attached.
     */
    fun onTabSelected(position: Int) {
        findViewById<FloatItemVIew>(R.id.floatItemView).visibility = View.GONE
        findViewById<FrameLayout>(R.id.date_framelayout).removeAllViews()
        when (position) {
            0 -> {
                findViewById<FrameLayout>(R.id.date_framelayout).addView(weekChartView)
                weekChartView?.notifyCurrentPage()
            }
            1 -> {
                findViewById<FrameLayout>(R.id.date_framelayout).addView(monthChartView)
                monthChartView?.notifyCurrentPage()
            }
            2 -> {
                findViewById<FrameLayout>(R.id.date_framelayout).addView(yearChartView)
                yearChartView?.notifyCurrentPage()
            }
            3 -> {
                findViewById<FrameLayout>(R.id.date_framelayout).addView(amountChartView)
                // Only the total chart is asked to load network data on selection, before it is
                // told to report its page.
                amountChartView?.getNetData()
                amountChartView?.notifyCurrentPage()
            }
        }
    }

    /**
     *  月数据曝光埋点
     */
    fun trackMonthExpose() {
        // Each exposure helper sends one ExposeEvent whose two name arguments are identical, with
        // dataIdentity attached. It is called only when currentCalendar changes.
        ExposeEvent("platform", "app_TravelDataInside", "TravelDataInside_mouthDataExposure", "TravelDataInside_mouthDataExposure", 1).apply { putBusinessInfo("dataIdentity", dataIdentity) }
            .also { HiUBT.getInstance().track(it) }
    }

    /**
     *  总数据曝光埋点
     */
    fun trackTotalExpose() {
        // Sent from amountChange for each new total page.
        ExposeEvent("platform", "app_TravelDataInside", "TravelDataInside_wholeDataExposure", "TravelDataInside_wholeDataExposure", 1).apply { putBusinessInfo("dataIdentity", dataIdentity) }
            .also { HiUBT.getInstance().track(it) }
    }

    /**
     * 周数据曝光埋点
     */
    fun trackWeekExpose() {
        // Sent from weekChange for each new week page.
        ExposeEvent("platform", "app_TravelDataInside", "TravelDataInside_weekDataExposure", "TravelDataInside_weekDataExposure", 1).apply { putBusinessInfo("dataIdentity", dataIdentity) }
            .also { HiUBT.getInstance().track(it) }
    }

    /**
     * 年数据曝光埋点
     */
    fun trackYearExpose() {
        // Sent from yearChange for each new year page.
        ExposeEvent("platform", "app_TravelDataInside", "TravelDataInside_yearDataExposure", "TravelDataInside_yearDataExposure", 1).apply { putBusinessInfo("dataIdentity", dataIdentity) }
            .also { HiUBT.getInstance().track(it) }
    }

    /**
     *  点击 tab 切换埋点
     */
    fun trackClickTabEvent(dataTab: String, dataIdentity: Int) {
        // dataTab is one of the TAB_* strings, "0" to "3", which equal the position passed to
        // onTabSelected by the same handler.
        ClickButtonEvent("platform", "app_TravelDataInside", "TravelDataInside_dataTabClick").apply {
            putBusinessInfo("dataTab", dataTab)
            putBusinessInfo("dataIdentity", dataIdentity)
        }.run { HiUBT.getInstance().track(this) }
    }

    /**
     *  点击 查看详情 按钮埋点
     */
    fun trackClickDetailEvent(dataTab: String, dataIdentity: Int) {
        // Fired from onClickItem with the chart's own dataTab for every tap, including the
        // negative positions that only hide the popup.
        ClickButtonEvent("platform", "app_TravelDataInside", "TravelDataInside_dataTabDetailClick").apply {
            putBusinessInfo("dataTab", dataTab)
            putBusinessInfo("dataIdentity", dataIdentity)
        }.run { HiUBT.getInstance().track(this) }
    }

    companion object {
        /**
         * 区分日期埋点标识  用户端 1 司机端 0
         */
        @JvmStatic
        val TRACK_KEY_DRIVER = 0
        @JvmStatic
        val TRACK_KEY_USER = 1

        /**
         * Values given to the charts as pageKey. The four-argument constructor picks one by
         * checking whether its key contains "driver".
         */
        @JvmStatic
        val KEY_DRIVER = "driver_detail_module"
        @JvmStatic
        val KEY_USER = "user_detail_module"

        /**
         * The values the defaultTab string is compared with in initTab. Month has no branch of its
         * own and is handled by the fallback.
         */
        val DEFAULT_TAB_VALUE_WEEK = "WEEK"
        val DEFAULT_TAB_VALUE_MONTH = "MONTH"
        val DEFAULT_TAB_VALUE_YEAR = "YEAR"
        val DEFAULT_TAB_VALUE_TOTAL = "TOTAL"

        /**
         * Tab identifiers sent as dataTab in tab-click events. Each equals the onTabSelected
         * position of its tab as a string.
         */
        @JvmStatic
        val TAB_WEEK = "0"
        @JvmStatic
        val TAB_MONTH = "1"
        @JvmStatic
        val TAB_YEAR = "2"
        @JvmStatic
        val TAB_TOTAL = "3"
    }

}
